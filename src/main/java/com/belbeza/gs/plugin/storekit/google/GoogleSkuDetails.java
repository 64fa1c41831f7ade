/*
 * Builds the store-neutral ISkuDetails view of a Google Play Billing product from its JSON form.
 * Every field is final and filled once in the JSON constructor; the SkuDetails constructor only
 * hands over the original JSON. Prices are kept twice: as formatted text wrapped in Price, and as
 * micros converted to double. Period fields stay ISO-8601 strings and are parsed into Joda Periods
 * only when a getter is called. The parsed JSON is also kept for getJSON.
 */
package com.belbeza.gs.plugin.storekit.google;

import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.belbeza.gs.plugin.storekit.billing.ISkuDetails;
import com.belbeza.gs.plugin.storekit.billing.Price;
import com.belbeza.gs.plugin.storekit.models.StorekitProduct;

import org.joda.time.Period;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSkuDetails implements ISkuDetails {
    public final String productId, title, description, currency, subscriptionPeriod, subscriptionFreeTrialPeriod, introductoryPricePeriod;
    public final Price price, introductoryPrice;
    public final Double priceValue;
    public final long priceLong;
    public final double introductoryPriceValue;
    public final long introductoryPriceLong;
    public final boolean isSubscription;
    public final boolean haveTrialPeriod;
    public final boolean haveIntroductoryPeriod;
    public final int introductoryPriceCycles;
    private final String json;

    /**
     * The type argument is not used; the product type comes from the JSON "type" key instead.
     */
    public GoogleSkuDetails(SkuDetails details, StorekitProduct.StorekitProductType type) throws JSONException {
        this(new JSONObject(details.getOriginalJson()));
    }

    public GoogleSkuDetails(JSONObject object) throws JSONException {
        String type = object.optString("type");
        if (type == null) {
            type = "inapp";
        }
        this.productId = object.optString("productId");
        this.title = object.optString("title");
        this.description = object.optString("description");
        // Only "subs", in any case, marks a subscription; every other value, including a missing
        // key, counts as a non-subscription.
        this.isSubscription = type.equalsIgnoreCase("subs");
        this.currency = object.optString("price_currency_code");
        // The formatted price string feeds getPrice, getPriceValue and the currency symbol, while
        // getPriceDouble uses the micros amount below.
        this.price = new Price(object.optString("price"));
        this.priceLong = object.optLong("price_amount_micros");
        // Micros are millionths of the currency unit, so 990000 gives 0.99; a missing key gives 0
        // and thus 0.0.
        this.priceValue = priceLong / 1000000.0;
        this.subscriptionPeriod = object.optString("subscriptionPeriod");
        this.subscriptionFreeTrialPeriod = object.optString("freeTrialPeriod");
        // TextUtils.isEmpty is true for both null and an empty string, so a missing
        // freeTrialPeriod leaves this flag false.
        this.haveTrialPeriod = !TextUtils.isEmpty(subscriptionFreeTrialPeriod);

        this.introductoryPriceLong = object.optLong("introductoryPriceAmountMicros");
        // Converted the same way as the main price, e.g. 490000 micros gives 0.49.
        this.introductoryPriceValue = introductoryPriceLong / 1000000.0;
        this.introductoryPrice = new Price(object.optString("introductoryPrice"));
        this.introductoryPricePeriod = object.optString("introductoryPricePeriod");
        this.haveIntroductoryPeriod = !TextUtils.isEmpty(introductoryPricePeriod);
        // Defaults to 0 when the key is absent.
        this.introductoryPriceCycles = object.optInt("introductoryPriceCycles");
        // A re-serialized copy of the parsed object, returned as-is by getJSON.
        this.json = object.toString();
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public String getCurrencySymbol() {
        return price.getSymbol();
    }

    @Override
    public String getPrice() {
        return price.toString();
    }

    @Override
    public String getPriceValue() {
        return price.getValue();
    }

    @Override
    public double getPriceDouble() {
        return priceValue;
    }

    @Override
    public String getIntroductoryPrice() {
        return introductoryPrice.toString();
    }

    @Override
    public String getIntroductoryPriceValue() {
        return introductoryPrice.getValue();
    }

    @Override
    public double getIntroductoryPriceDouble() {
        return introductoryPriceValue;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public Period getSubscriptionPeriod() {
        // Parses the ISO-8601 string anew on each call, e.g. "P1M" gives a one-month Period; an
        // empty or null string yields null instead of a parse failure.
        return subscriptionPeriod != null && !subscriptionPeriod.isEmpty() ? Period.parse(subscriptionPeriod) : null;
    }

    @Override
    public Period getSubscriptionFreeTrialPeriod() {
        // The flag was computed from this same string, so Period.parse is never given an empty
        // value.
        return isFreeTrial() ? Period.parse(subscriptionFreeTrialPeriod) : null;
    }

    @Override
    public Period getIntroductoryPricePeriod() {
        return hasIntroductoryPeriod() ? Period.parse(introductoryPricePeriod) : null;
    }

    @Override
    public int getIntroductoryPriceCycles() {
        return introductoryPriceCycles;
    }

    @Override
    public boolean isFreeTrial() {
        return haveTrialPeriod;
    }

    @Override
    public boolean hasIntroductoryPeriod() {
        return haveIntroductoryPeriod;
    }

    @Override
    public String getJSON() {
        return json;
    }

    @Override
    public StorekitProduct.StorekitProductType getProductType() {
        // Only two outcomes exist here: any non-subscription is reported as Consumable, and there
        // is no NonConsumable branch.
        return isSubscription ? StorekitProduct.StorekitProductType.Subscription : StorekitProduct.StorekitProductType.Consumable;
    }
}
