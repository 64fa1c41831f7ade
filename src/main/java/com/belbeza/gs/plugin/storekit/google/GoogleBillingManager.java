/*
 * Connects the plugin's store layer to Google Play Billing: GoogleBillingManager opens a
 * BillingClient connection, retries with a doubling delay when the service drops, launches
 * purchase flows, takes purchase updates, checks signatures and merchant ids, consumes or
 * acknowledges purchases, and loads owned purchases and product details. Each purchase from the
 * client is wrapped as a GooglePurchaseInfo and stored in the inherited purchaseReceipts or
 * subscriptionsReceipts map, keyed by product id, and results go to the inherited eventHandler.
 * initialize must run first, because most operations need a ready client. Failures go through the
 * inherited report methods with numeric codes.
 */
package com.belbeza.gs.plugin.storekit.google;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.belbeza.gs.plugin.core.context.IPluginContext;
import com.belbeza.gs.plugin.storekit.IAnalyticsProbe;
import com.belbeza.gs.plugin.storekit.Utils;
import com.belbeza.gs.plugin.storekit.billing.BillingBase;
import com.belbeza.gs.plugin.storekit.billing.IBillingManager;
import com.belbeza.gs.plugin.storekit.billing.IPurchaseInfo;
import com.belbeza.gs.plugin.storekit.billing.ISkuDetails;
import com.belbeza.gs.plugin.storekit.billing.Security;
import com.belbeza.gs.plugin.storekit.models.StorekitProduct;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GoogleBillingManager extends BillingBase implements BillingClientStateListener, PurchasesUpdatedListener {
	/**
	 * Purchase date bounds used by checkMerchant: outside of them the merchant
	 * id is not verified against the order id.
	 */
	private static final Date DATE_MERCHANT_LIMIT_1;
	private static final Date DATE_MERCHANT_LIMIT_2;

	/**
	 * Shared by all instances; reconnect attempts are posted to the main thread's queue with a
	 * delay instead of being run on the spot.
	 */
	private static final Handler mainLooperHandler = new Handler(Looper.getMainLooper());

	/**
	 * The reconnect delay starts at 500 ms and doubles after each retry up to the cap below
	 * (900000 ms): 500, 1000, 2000 and so on, reaching the cap after eleven doublings.
	 */
	private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 500L;
	private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L;

	/**
	 * Delay before the next reconnect attempt; onBillingSetupFinished resets it to the start value
	 * after a successful setup.
	 */
	private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

	static {
		// Calendar.set with year, month and day keeps the current time of day, so both limits
		// carry the clock time at class load, not midnight.
		final Calendar calendar = Calendar.getInstance();
		calendar.set(2012, Calendar.DECEMBER, 5);
		DATE_MERCHANT_LIMIT_1 = calendar.getTime();

		calendar.set(2015, Calendar.JULY, 21);
		DATE_MERCHANT_LIMIT_2 = calendar.getTime();
	}


	/**
	 * Becomes null after endConnection, after which isOneTimePurchaseSupported returns false and
	 * pending reconnect tasks do nothing.
	 */
	private BillingClient billingClient;
	/**
	 * Caches only a positive answer from isSubsSupported; a false result is queried again on the
	 * next call.
	 */
	private boolean isSubsSupported;
	/**
	 * Product id of the flow started by purchase; used to name errors when an update carries no
	 * usable id, and cleared at the end of onPurchasesUpdated.
	 */
	private String purchasingSku;

	private final String developerMerchantId;
	private final String signatureBase64;

	/**
	 * Builds its own client with this object as the purchase listener and pending purchases
	 * enabled; the connection is not opened until initialize.
	 */
	public GoogleBillingManager(
			IPluginContext pluginContext,
			IBillingManager.IBillingHandler billingHandler,
			IAnalyticsProbe analyticsProbe,
			String signatureBase64,
			String developerMerchantId
	) {
		super(pluginContext, billingHandler, analyticsProbe);

		this.developerMerchantId = developerMerchantId;
		this.signatureBase64 = signatureBase64;

		billingClient = BillingClient.newBuilder(getContext())
				.setListener(this)
				.enablePendingPurchases()
				.build();
	}

	/**
	 * Uses the supplied client as is; no listener is set on it here, so purchase updates reach
	 * this object only if the client was built with it.
	 */
	protected GoogleBillingManager(
			IPluginContext pluginContext,
			IBillingManager.IBillingHandler billingHandler,
			IAnalyticsProbe analyticsProbe,
			String signatureBase64,
			String developerMerchantId,
			BillingClient billingClient
	) {
		super(pluginContext, billingHandler, analyticsProbe);

		this.developerMerchantId = developerMerchantId;
		this.signatureBase64 = signatureBase64;

		this.billingClient = billingClient;
	}

    @Override
	public void initialize(
			Map<String, StorekitProduct.StorekitProductType> consumables,
			Map<String, StorekitProduct.StorekitProductType> subscriptions
	) {
    	super.initialize(consumables, subscriptions);

        //start setup. This is asynchronous and the specified listener will be called once setup completes.
        logInfo("Starting connection");
        // Guards against a client that endConnection has already cleared.
        if (null != billingClient) {
			billingClient.startConnection(this);
		}
    }

	@Override
	public void endConnection() {
		// Only a ready client is ended; dropping the reference afterwards also stops pending
		// reconnect tasks from opening a new connection.
		if (null != billingClient && billingClient.isReady()) {
			probe.enterContext("endConnection", () -> {
				logInfo("Ending previous connection");
				billingClient.endConnection();
				billingClient = null;
			});
		}
	}

	@Override
	public void onBillingSetupFinished(final BillingResult billingResult) {
		probe.enterContext("onBillingSetupFinished", () -> {
			final String debugMessage = billingResult.getDebugMessage();
			final int responseCode = billingResult.getResponseCode();
			probe.set("responseCode", responseCode);
			probe.set("debugMessage", debugMessage);

			logInfo(String.format("onBillingSetupFinished. Code (%s) DebugMessage (%s)", responseCode, debugMessage));

			// A successful connection resets the backoff, so a later disconnect retries quickly
			// again.
			if (responseCode == BillingClient.BillingResponseCode.OK) {
				reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

				if (null != eventHandler) {
					eventHandler.onBillingInitialized();
				}
			} else {
				// A failed setup is reported but not retried here; retries start only from
				// onBillingServiceDisconnected.
				reportInitializeError(responseCode, null);
			}
		});
	}

	@Override
	public void onBillingServiceDisconnected() {
		probe.enterContext("onBillingServiceDisconnected", () -> {
			logInfo("Service Disconnected.");
			retryBillingServiceConnectionWithExponentialBackoff();
		});
	}

	/**
	 * Posts one reconnect attempt after the current delay, then doubles the delay for the next
	 * one; the first disconnect waits 500 ms, a second one without a successful setup in between
	 * waits 1000 ms.
	 */
	private void retryBillingServiceConnectionWithExponentialBackoff() {
		mainLooperHandler.postDelayed(
				() -> {
					// Skipped when the client was ended or has already reconnected in the
					// meantime.
					if (null != billingClient && !billingClient.isReady()) {
						billingClient.startConnection(GoogleBillingManager.this);
					}
				},
				reconnectMilliseconds
		);

		reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
	}

	/**
	 * Each verified purchase in the update is stored in the consumable or subscription receipt map
	 * and passed to the handler; failures are reported with the best product id known. The second
	 * lambda given to enterContext reports error 113 for a failure in the body.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
		probe.enterContext("onPurchasesUpdated", () -> {
			final int responseCode = billingResult.getResponseCode();
			probe.set("responseCode", responseCode);

			// -1 marks a null list, so the probe can tell it apart from an empty one.
			final int purchases = null != purchaseList ? purchaseList.size() : -1;
			probe.set("purchases", purchases);
			probe.set("purchasingSku", purchasingSku);

			if (responseCode == BillingClient.BillingResponseCode.OK && null != purchaseList) {
				for (Purchase purchase : purchaseList) {
					try {
						final String productId = getProductIdFromPurchase(purchase);
						// A purchase without a product id ends the loop, so later purchases in the
						// same list are not processed.
						if (TextUtils.isEmpty(productId)) {
							reportBillingError(
									110,
									purchasingSku,
									"Failed to get productId from purchases",
									null
							);

							break;
						}

						if (verifyPurchaseSignature(purchase.getOriginalJson(), purchase.getSignature())) {
							final IPurchaseInfo purchaseInfo = new GooglePurchaseInfo(purchase, probe);
							Map<String, IPurchaseInfo> productsReceipts;
							// Any product isSkuConsumable rejects is stored with the
							// subscriptions.
							if (isSkuConsumable(productId)) {
								productsReceipts = purchaseReceipts;
							} else {
								productsReceipts = subscriptionsReceipts;
							}

							// Must run before the put below, because it compares against the
							// receipt already stored for the same product.
							final boolean fromStore = checkIsFromStoreUpdate(productsReceipts, purchaseInfo);

							productsReceipts.put(productId, purchaseInfo);

							if (null != eventHandler) {
								eventHandler.onProductPurchased(productId, purchaseInfo, fromStore);
							}
						} else {
							reportBillingError(
									102,
									productId,
									"Public key signature doesn't match!",
									null
							);
						}
					} catch (Exception purchaseException) {
						// An exception for one purchase is reported and the loop moves on to the
						// next one.
						reportBillingError(
								110,
								purchasingSku,
								purchaseException
						);
					}
				}
			} else {
				// Covers every non-OK code and an OK code with a null list; the raw response code
				// is passed as the error code.
				reportBillingError(
						responseCode,
						getErrorPurchaseSku(purchaseList),
						"ResponseCode: " + responseCode,
						null
				);
			}

			// Cleared on both success and failure, so a stale id is not used for a later update.
			purchasingSku = null;
		}, (error) -> reportBillingError(
				113,
				getErrorPurchaseSku(purchaseList),
				"Exception during onPurchasesUpdated.",
				error
		));
	}

	/**
	 * True only when a receipt for this product was already stored in a non-purchased state, such
	 * as pending, and the new one is purchased; a purchase seen for the first time gives false.
	 */
	private boolean checkIsFromStoreUpdate(Map<String, IPurchaseInfo> existingReceipts, IPurchaseInfo newPurchase) {
		final IPurchaseInfo purchase = existingReceipts.get(newPurchase.getProductId());
		return null != purchase
				&& purchase.getPurchaseData().purchaseState != Purchase.PurchaseState.PURCHASED
				&& newPurchase.getPurchaseData().purchaseState == Purchase.PurchaseState.PURCHASED;
	}

	/**
	 * Prefers the first product id found in the update; falls back to purchasingSku when the list
	 * is null or no purchase yields an id.
	 */
	private String getErrorPurchaseSku(List<Purchase> purchases) {
		if (purchases == null) {
			return purchasingSku;
		}

		for (Purchase purchase : purchases) {
			final String productId = getProductIdFromPurchase(purchase);
			if (productId != null) {
				return productId;
			}
		}

		return purchasingSku;
	}

	/**
	 * Returns the first sku of the purchase, or null for a null purchase or an empty sku list.
	 */
	private String getProductIdFromPurchase(Purchase purchase) {
		if (purchase != null) {
			List<String> skus = purchase.getSkus();
			if (!skus.isEmpty()) {
				return skus.get(0);
			}
		}
		return null;
	}

	/**
	 * Checks the client, the sku and subscription support, then records the product id and starts
	 * the store flow; the outcome arrives later in onPurchasesUpdated.
	 */
	@Override
	public void purchase(ISkuDetails sku) {
   		if (!isOneTimePurchaseSupported()) {
   			reportBillingError(
   					117,
					null,
					null
			);

   			return;
		}

   		if (null == sku || TextUtils.isEmpty(sku.getProductId())) {
			reportBillingError(
					118,
					null,
					null
			);

			return;
		}

		//check subscription is supported
		if (sku.getProductType() == StorekitProduct.StorekitProductType.Subscription && !isSubsSupported()) {
			reportBillingError(
					115,
					sku.getProductId()
			);

			return;
		} else {

			try {
				purchasingSku = sku.getProductId();

				logDebug(String.format("Purchasing product (%s)", purchasingSku));

				// The store's SkuDetails is rebuilt from the JSON held by sku; a JSONException
				// here is reported as error 112.
				SkuDetails skuDetails = new SkuDetails(sku.getJSON());

				BillingFlowParams flowParams = BillingFlowParams.newBuilder()
						.setSkuDetails(skuDetails)
						.build();

				// A non-OK launch result is only logged; no error is reported for it here.
				final BillingResult billingResult = billingClient.launchBillingFlow(getActivity(), flowParams);

				logDebug(String.format("Initial store request result: (%s)", billingResult.getResponseCode()));
			} catch (JSONException e) {
				reportBillingError(
						112,
						sku.getProductId(),
						e
				);
			}
		}
	}

	@Override
	public boolean isOneTimePurchaseSupported() {
		return (null != billingClient && billingClient.isReady());
	}

	/**
	 * Queries in-app purchases first and subscriptions only after the in-app query returns OK;
	 * onPurchasesLoaded fires only when both succeed.
	 */
	@Override
	public void loadOwnedPurchases() {
		loadPurchasesByType(
				BillingClient.SkuType.INAPP,
				purchaseReceipts,
				() -> loadPurchasesByType(BillingClient.SkuType.SUBS, subscriptionsReceipts, () -> {
					if (null != eventHandler) {
						eventHandler.onPurchasesLoaded();
					}
				})
		);
	}

	/**
	 * Asynchronously replaces the contents of productMap with the owned purchases of skuType, then
	 * runs completedRunnable; on a non-OK response the map is left as it was and the runnable does
	 * not run.
	 */
	private void loadPurchasesByType(
			String skuType,
			final Map<String, IPurchaseInfo> productMap,
			Runnable completedRunnable) {

		if (!isOneTimePurchaseSupported()) {
			reportInitializeError(117, null);
		}

		try {
			final PurchasesResponseListener purchasesResponseListener = (purchasesResult, purchasedSkus) -> {
				probe.set("responseCode:" + skuType, purchasesResult.getResponseCode());

				if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					probe.set("purchaseList:" + skuType, purchasedSkus);
					// Clearing first drops receipts for purchases that are no longer owned.
					productMap.clear();
					for (Purchase purchase : purchasedSkus) {
						productMap.put(getProductIdFromPurchase(purchase), new GooglePurchaseInfo(purchase, probe));
					}

					if (completedRunnable != null) {
						try {
							// Exceptions from the continuation are caught, so they cannot escape
							// into the client's callback.
							completedRunnable.run();
						} catch (Exception e) { }
					}
				}
			};

			billingClient.queryPurchasesAsync(skuType, purchasesResponseListener);
		} catch (Exception exception) {
			reportInitializeError(100, exception);
		}
	}

	/**
	 * Needs both a valid signature and a merchant check that passes; the cast throws
	 * ClassCastException for any IPurchaseInfo that is not a GooglePurchaseInfo.
	 */
	@Override
	public boolean verifyPurchase(IPurchaseInfo purchase) {
		final GooglePurchaseInfo info = (GooglePurchaseInfo) purchase;
		return verifyPurchaseSignature(info.responseData, info.signature)
				&& checkMerchant(info);
	}

	/**
	 * Consumables are consumed so they can be bought again, and other types are acknowledged; both
	 * report success through onAsyncProductConsumed.
	 */
	@Override
    public void consumePurchase(ISkuDetails sku, String purchaseToken) {
		if (!isOneTimePurchaseSupported()) {
			reportConsumeError(117, null, purchaseToken);
			return;
		}

		if (null == sku || TextUtils.isEmpty(sku.getProductId())) {
			reportConsumeError(118, null, purchaseToken);
			return;
		}

		if (TextUtils.isEmpty(purchaseToken)) {
			reportConsumeError(119, sku.getProductId(), purchaseToken);

			return;
		}

		final String productId = sku.getProductId();
		probe.set("productId", productId);
		probe.set("purchaseToken", purchaseToken);
		probe.set("productType", sku.getProductType());

		try {
			logDebug(String.format("Consuming purchase. Product (%s) Token (%s)", productId, purchaseToken));
			if (sku.getProductType() == StorekitProduct.StorekitProductType.Consumable) {
				consumePurchase(productId, purchaseToken);
			} else {
				acknowledgePurchase(productId, purchaseToken);
			}
		} catch (Exception e) {
			reportConsumeError(110, productId, purchaseToken, e);
		}
	}

	/**
	 * The second parameter carries the purchase token; on success the receipt is removed from
	 * purchaseReceipts.
	 */
	private void consumePurchase(final String productId, final String developerPayload) {
		ConsumeParams params = ConsumeParams.newBuilder()
				.setPurchaseToken(developerPayload)
				.build();

		probe.set("actionType", "consume");

		billingClient.consumeAsync(params, (result, token) -> {
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				purchaseReceipts.remove(productId);

				if (null != eventHandler) {
					eventHandler.onAsyncProductConsumed(productId, developerPayload);
				}
			} else {
				reportConsumeError(
						result.getResponseCode(),
						productId,
						developerPayload,
						"ResponseCode " + result.getResponseCode(),
						null
				);
			}
		});
	}

	/**
	 * Unlike consume, acknowledging leaves the receipt in its map.
	 */
	private void acknowledgePurchase(final String productId, final String developerPayload) {
		AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(developerPayload)
				.build();

		probe.set("actionType", "acknowledge");

		billingClient.acknowledgePurchase(params, (result) -> {
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				if (null != eventHandler) {
					eventHandler.onAsyncProductConsumed(productId, developerPayload);
				}
			} else {
				reportConsumeError(
						result.getResponseCode(),
						productId,
						developerPayload,
						"Failed to acknowledge. ResponseCode: " + result.getResponseCode(),
						null
				);
			}
		});
	}

	/**
	 * Reloads subscription receipts before answering, so the answer uses fresh store data; no
	 * callback is made if the query fails.
	 */
	@Override
	public void isSubscriptionActive(String productId) {
		loadPurchasesByType(
				BillingClient.SkuType.SUBS,
				subscriptionsReceipts,
				() -> {
					if (null!=eventHandler) {
						eventHandler.onSubscriptionChecked(productId, isSubscribed(productId));
					}
				}
		);
	}

	/**
	 * Ids are split by Utils.getPartitions into groups of 18, and each new AsyncSkuDetails
	 * receives the previous one, forming a chain that querySkuDetailsAsync walks through getNext,
	 * starting with the last group built. With no ids at all the chain is null and
	 * querySkuDetailsAsync reports error 112.
	 */
	@Override
	public void getSkuDetailsAsync() {
		AsyncSkuDetails asyncSkuDetails = null;

		List<List<String>> productPartitions = Utils.getPartitions(Utils.getSkuListFromProducts(gameProducts), 18);
		for (final List<String> productSkus : productPartitions) {
			asyncSkuDetails = new AsyncSkuDetails(productSkus, BillingClient.SkuType.INAPP, asyncSkuDetails);
		}

		List<List<String>> subscriptionPartitions = Utils.getPartitions(Utils.getSkuListFromProducts(gameSubscriptions), 18);
		for (final List<String> subSkus : subscriptionPartitions) {
			asyncSkuDetails = new AsyncSkuDetails(subSkus, BillingClient.SkuType.SUBS, asyncSkuDetails);
		}

		querySkuDetailsAsync(asyncSkuDetails, new ArrayList<>());
	}

	/**
	 * Queries one group, appends its results to info, then recurses on the next group from inside
	 * the callback, so groups run one after another. Only after the last group is
	 * loadedProductsDetails replaced and the handler notified; any failing group stops the chain
	 * with an error and leaves the earlier results unpublished.
	 */
	private void querySkuDetailsAsync(AsyncSkuDetails asyncParams, final List<ISkuDetails> info) {
		if (null != billingClient && billingClient.isReady() && null != asyncParams) {
			final SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
					.setType(asyncParams.getType())
					.setSkusList(asyncParams.getSkus())
					.build();

			billingClient.querySkuDetailsAsync(
					skuDetailsParams,
					(response, skuDetailsList) -> {
						if (response.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							reportInitializeError(
									response.getResponseCode(),
									"Failed to retrieve info for products. Message: " + response.getDebugMessage(),
									null
							);

							return;
						} else if (skuDetailsList == null) {
							reportInitializeError(
									112,
									"Failed to retrieve info for products. Message: Sku list was null",
									null
							);

							return;
						}

						try {
							for (final SkuDetails details : skuDetailsList) {
								if (details != null) {
									info.add(new GoogleSkuDetails(details, gameProducts.get(details.getSku())));
								}
							}
						} catch (Exception e) {
							reportInitializeError(
									112,
									"Failed to parse json onSkuDetailsResponse",
									e
							);

							return;
						}

						if (asyncParams.getNext() == null) {
							loadedProductsDetails.clear();
							for (final ISkuDetails skuDetails : info) {
								loadedProductsDetails.put(skuDetails.getProductId(), skuDetails);
							}

							if (null != eventHandler) {
								eventHandler.onAsyncProductsDetailsLoaded(info);
							}
						} else {
							querySkuDetailsAsync(asyncParams.getNext(), info);
						}
					}
			);
		} else {
			reportInitializeError(
					112,
					null
			);
		}
	}

	/**
	 * When the client is not ready the stored value is returned, which stays false until a check
	 * succeeds.
	 */
	private boolean isSubsSupported() {
		if (isSubsSupported) return true;

		try {
			if (isOneTimePurchaseSupported()) {
				isSubsSupported = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK;
			}
		} catch (Exception e) {
			logError(String.format("Exception during isSubsSupported. Error (%s)", e.getMessage()));
		}

		return isSubsSupported;
	}

	/**
	 * Accepts every purchase when receipt validation is off or no public key is set; otherwise
	 * Security.verifyPurchase decides. An exception counts as invalid, and the inputs and the
	 * outcome are recorded on the probe.
	 */
	private boolean verifyPurchaseSignature(
			String signedData,
			String signature
	) {
		boolean valid = false;

		try {
			probe.set("purchaseData", signedData);
			probe.set("dataSignature", signature);
			probe.set("receiptValidation", receiptValidation);
			probe.set("validKey", !TextUtils.isEmpty(signatureBase64));

			if (!receiptValidation || TextUtils.isEmpty(signatureBase64)) {
				valid = true;
			} else {
				valid = Security.verifyPurchase(signatureBase64, signedData, signature);
			}
		} catch (Exception exception) {
			probe.set("validationException", exception.getMessage());
		}

		probe.set("purchaseValid", valid);

		return valid;
	}

	/**
	 * Returns true when no merchant id is set or validation is off, and for purchases outside the
	 * two limit dates; between them the order id must start with the merchant id followed by a
	 * dot. With merchant id 123, order 123.456 passes and 124.456 fails.
	 */
	private boolean checkMerchant(GooglePurchaseInfo info) {
		probe.set("validMerchant", !TextUtils.isEmpty(developerMerchantId));
		if (TextUtils.isEmpty(developerMerchantId) || !receiptValidation) {
			return true;
		}

		// Purchases made before the first limit date are accepted unchecked.
		if (info.purchaseDate.before(DATE_MERCHANT_LIMIT_1)) {
			return true;
		}

		// Purchases made after the second limit date are accepted unchecked.
		if (info.purchaseDate.after(DATE_MERCHANT_LIMIT_2)) {
			return true;
		}

		// The part of the order id before the first dot is the merchant id.
		if (null == info.orderId || info.orderId.trim().length() == 0) {
			return false;
		}

		int index = info.orderId.indexOf('.');
		// An index of 0 means an empty prefix, which cannot match.
		if (index <= 0) {
			return false;
		}

		String m = info.orderId.substring(0, index);
		if (m.compareTo(developerMerchantId) != 0) {
			return false;
		}

		return true;
	}
}
