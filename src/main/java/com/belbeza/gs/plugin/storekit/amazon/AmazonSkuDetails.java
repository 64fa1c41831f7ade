/*
 * Adapts one Amazon in-app product into the store-neutral ISkuDetails shape. The constructor does
 * all the work: it parses the formatted price string into a Price and derives the currency code
 * from the marketplace id. The getters only read those fields. The introductory, trial and
 * subscription-period queries have no Amazon data here, so they always answer with fixed "absent"
 * values (null, -1, 0 or false). getProductType translates Amazon's ProductType into
 * StorekitProductType.
 */
package com.belbeza.gs.plugin.storekit.amazon;

import com.amazon.device.iap.model.ProductType;
import com.belbeza.gs.plugin.storekit.billing.ISkuDetails;
import com.belbeza.gs.plugin.storekit.billing.Price;
import com.belbeza.gs.plugin.storekit.models.StorekitProduct;

import java.util.Currency;
import java.util.Locale;

import org.joda.time.Period;

/**
 * Class for Sku Details product for Amazon.
 */
public class AmazonSkuDetails implements ISkuDetails {
    public Price price;
    public String productId;
    public String title;
    public String description;
    public String currency;
    public ProductType productType;
    /**
     * The user id kept with the product; it is exposed only through getUserId.
     */
    private String userId;

    public AmazonSkuDetails(String productId, String title, String description, String marketplaceId, String userId, String priceStr, ProductType productType) {
        this.price = new Price(priceStr);
        this.productId = productId;
        this.title = title;
        this.description = description;
        // The marketplace id is used as the country part of a Locale, so "US" yields "USD"; an id
        // that Currency does not accept as a country makes the constructor throw
        // IllegalArgumentException.
        this.currency = Currency.getInstance(new Locale("", marketplaceId)).getCurrencyCode();
        this.productType = productType;
        this.userId = userId;
    }

    @Override
    public String getProductId() {
        return this.productId;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getCurrency() {
        return this.currency;
    }

    @Override
    public String getCurrencySymbol() {
        return this.price.getSymbol();
    }

    @Override
    public String getPrice() {
        return this.price.toString();
    }

    @Override
    public String getPriceValue() {
        return this.price.getValue();
    }

    @Override
    public double getPriceDouble() {
        // Parses the Price text again on every call; text that is not a plain decimal number
        // throws NumberFormatException here.
        return Double.valueOf(this.price.getValue());
    }

    @Override
    public String getIntroductoryPrice() {
        return null;
    }

    @Override
    public String getIntroductoryPriceValue() {
        return null;
    }

    @Override
    public double getIntroductoryPriceDouble() {
        // -1 means "no introductory price" and stays distinct from a genuine price of 0.
        return -1;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public Period getSubscriptionPeriod() {
        return null;
    }

    @Override
    public Period getSubscriptionFreeTrialPeriod() {
        return null;
    }

    @Override
    public Period getIntroductoryPricePeriod() {
        return null;
    }

    @Override
    public int getIntroductoryPriceCycles() {
        return 0;
    }

    @Override
    public boolean isFreeTrial() {
        return false;
    }

    @Override
    public boolean hasIntroductoryPeriod() {
        return false;
    }

    @Override
    public StorekitProduct.StorekitProductType getProductType() {
        StorekitProduct.StorekitProductType type = null;

        // A null productType throws NullPointerException when the switch runs.
        switch (this.productType) {
            case ENTITLED:
                type = StorekitProduct.StorekitProductType.NonConsumable;
                break;
            case CONSUMABLE:
                type = StorekitProduct.StorekitProductType.Consumable;
                break;
            case SUBSCRIPTION:
                type = StorekitProduct.StorekitProductType.Subscription;
                break;
            default:
                // Reached by any ProductType constant other than the three mapped above, so a new
                // Amazon type fails loudly instead of returning null.
                throw new IllegalArgumentException("Illegal product type: " + this.productType.name());
        }

        return type;
    }
}
