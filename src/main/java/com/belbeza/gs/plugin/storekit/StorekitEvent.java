package com.belbeza.gs.plugin.storekit;

import com.belbeza.gs.plugin.core.json.JSONSerializable;
import com.belbeza.gs.plugin.storekit.models.StorekitFailure;
import com.belbeza.gs.plugin.storekit.models.StorekitProduct;

/**
 * This class represents the serialized events
 * that can be sent back through the context.
 */
public class StorekitEvent extends JSONSerializable {
    /**
     * Represents the necessary data in case we purchase,
     * restore or update a product.
     */
    public StorekitProduct StorekitProduct;

    /**
     * The list of available {@link StorekitProduct} that the
     * store returned upon successful querying for products.
     */
    public StorekitProduct[] StorekitProducts;

    /**
     * The reason why something failed.
     */
    public StorekitFailure FailureReason;

    /**
     * Status of the subscription.
     */
    public boolean SubscriptionStatus;

    /**
     * Each constructor fills only its own fields; the others stay null, or false for
     * SubscriptionStatus.
     */
    public StorekitEvent(StorekitProduct product) {
        StorekitProduct = product;
    }

    public StorekitEvent(StorekitProduct[] products) {
        StorekitProducts = products;
    }

    /**
     * Pairs a failure with the product it concerns, so the receiver can tell which product failed.
     */
    public StorekitEvent(StorekitProduct product, StorekitFailure failure) {
        StorekitProduct = product;
        FailureReason = failure;
    }

    public StorekitEvent(StorekitFailure failure) {
        FailureReason = failure;
    }

    public StorekitEvent(StorekitProduct product, boolean subscriptionStatus) {
        StorekitProduct = product;
        SubscriptionStatus = subscriptionStatus;
    }
}
