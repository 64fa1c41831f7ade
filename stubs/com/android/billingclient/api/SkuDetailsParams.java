// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served here:
// which products a details query asks for, and their sku type.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final String type;
    final List<String> skus;

    private SkuDetailsParams(String type, List<String> skus) {
        this.type = type;
        this.skus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String type;
        private List<String> skus;

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setSkusList(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(type, skus);
        }
    }
}
