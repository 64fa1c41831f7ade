package com.belbeza.gs.plugin.storekit.billing;

import com.belbeza.gs.plugin.storekit.models.StorekitProduct;

import org.joda.time.Period;

/**
 * A product's details as a store listed them.
 */
public interface ISkuDetails {
	String getProductId();

	String getTitle();

	String getDescription();

	String getCurrency();

	String getCurrencySymbol();

	String getPrice();

	String getPriceValue();

	double getPriceDouble();

	String getIntroductoryPrice();

	String getIntroductoryPriceValue();

	double getIntroductoryPriceDouble();

	String getUserId();

	Period getSubscriptionPeriod();

	Period getSubscriptionFreeTrialPeriod();

	Period getIntroductoryPricePeriod();

	int getIntroductoryPriceCycles();

	boolean isFreeTrial();

	boolean hasIntroductoryPeriod();

	StorekitProduct.StorekitProductType getProductType();

	/**
	 * The store's own JSON for these details; null when the store gave none.
	 */
	default String getJSON() {
		return null;
	}
}
