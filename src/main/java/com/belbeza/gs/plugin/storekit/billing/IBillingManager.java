/*
 * Contract for a store billing backend together with the callbacks it reports through. Callers
 * pass product and subscription type maps to initialize; the getters then answer from stored
 * state. Methods that return void, such as loading details, purchasing and consuming, have
 * outcomes that can only reach the caller through the nested IBillingHandler.
 */
package com.belbeza.gs.plugin.storekit.billing;

import com.belbeza.gs.plugin.storekit.models.StorekitProduct;

import java.util.List;
import java.util.Map;

public interface IBillingManager {

	//region Billing Interface

	void initialize(Map<String, StorekitProduct.StorekitProductType> skuSet, Map<String, StorekitProduct.StorekitProductType> offerSkuSet);

	void setReceiptValidation(boolean receiptValidation);

	boolean isSubscribed(String sku);

	IPurchaseInfo getPurchaseInfo(String productId);

	IPurchaseInfo getSubscriptionPurchaseInfo(String sku);

	void getSkuDetailsAsync();

	void loadOwnedPurchases();

	/**
	 * Returns nothing; onSubscriptionChecked is the handler method that carries a SKU with an
	 * active flag.
	 */
	void isSubscriptionActive(String sku);

	void purchase(ISkuDetails details);

	void endConnection();

	boolean isOneTimePurchaseSupported();

	void consumePurchase(ISkuDetails details, String token);

	boolean verifyPurchase(IPurchaseInfo purchaseInfo);

	//endregion Billing Interface

	//region Event Handler Interface

	public interface IBillingHandler {

		void onBillingInitialized();

		/**
		 * BillingBase's two-argument reportInitializeError passes null here.
		 */
		void onBillingInitializeFail(int errorCode, String errorMessage, Throwable error);

		void onPurchasesLoaded();

		void onAsyncProductsDetailsLoaded(List<ISkuDetails> skuDetails);

		void onSubscriptionChecked(String sku, boolean isActive);

		void onProductPurchased(String sku, IPurchaseInfo purchaseInfo, boolean validated);

		void onAsyncProductConsumed(String sku, String token);

		/**
		 * BillingBase passes an empty string when no debug message is given.
		 */
		void onBillingError(int errorCode, String sku, String errorMessage, Throwable error);

		/**
		 * The token identifies the purchase that could not be consumed, as passed to
		 * consumePurchase.
		 */
		void onConsumeError(int errorCode, String sku, String token, String errorMessage, Throwable error);

	}

	//endregion Event Handler Interface
}
