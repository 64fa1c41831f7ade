/*
 * Shared base for billing managers that holds product type maps, cached store data keyed by SKU,
 * the analytics probe and the handler that receives results. The caches start empty in the
 * constructor and are only read here, so each lookup returns null for a SKU that has not been
 * stored. Every error report first records its arguments on the probe inside a named context, then
 * forwards them to the handler if one is set. Log lines are prefixed with the runtime subclass's
 * simple name and passed to the plugin context.
 */
package com.belbeza.gs.plugin.storekit.billing;

import android.app.Activity;
import android.content.Context;

import com.belbeza.gs.plugin.core.context.IPluginContext;
import com.belbeza.gs.plugin.core.context.PluginLog;
import com.belbeza.gs.plugin.storekit.IAnalyticsProbe;
import com.belbeza.gs.plugin.storekit.models.StorekitProduct;

import java.util.HashMap;
import java.util.Map;

public abstract class BillingBase implements IBillingManager {

	private static final String LOG_FORMAT = "[%s] %s";

	//region Public Members

	protected boolean receiptValidation = true;

	/**
	 * Product type per SKU for one-time products, set by initialize; it stays null until
	 * initialize runs.
	 */
	protected Map<String, StorekitProduct.StorekitProductType> gameProducts;

	/**
	 * Product type per SKU for subscriptions, set by initialize; it stays null until initialize
	 * runs.
	 */
	protected Map<String, StorekitProduct.StorekitProductType> gameSubscriptions;

	/**
	 * Listing details keyed by SKU, read by getPurchaseListingDetails and isSkuConsumable.
	 */
	protected Map<String, ISkuDetails> loadedProductsDetails;

	protected Map<String, IPurchaseInfo> purchaseReceipts;

	/**
	 * A non-null entry here is all that isSubscribed needs to report a SKU as subscribed.
	 */
	protected Map<String, IPurchaseInfo> subscriptionsReceipts;

	//endregion Public Members

	//region Protected Members

	protected final IAnalyticsProbe probe;

	/**
	 * Not final, so the report methods read it once into a local before checking it for null and
	 * calling it.
	 */
	protected IBillingHandler eventHandler;

	//endregion Protected Members

	//region Private Members

	private final String currentBillingManagerName;

	private final IPluginContext pluginContext;

	private final Activity applicationActivity;

	private final Context applicationContext;

	//endregion Private Members

	//region public methods

	@Override
	public void initialize(Map<String, StorekitProduct.StorekitProductType> skuSet, Map<String, StorekitProduct.StorekitProductType> offerSkuSet) {
		// The caller's maps are kept by reference, so later changes the caller makes to them are
		// seen here.
		this.gameProducts = skuSet;
		this.gameSubscriptions = offerSkuSet;
	}

	@Override
	public void setReceiptValidation(boolean receiptValidation) {
		this.receiptValidation = receiptValidation;
	}

	@Override
	public boolean isSubscribed(String sku) {
		// Only checks for a cached receipt; no expiry or store state is consulted.
		return subscriptionsReceipts.get(sku) != null;
	}

	@Override
	public IPurchaseInfo getPurchaseInfo(String productId) {
		return purchaseReceipts.get(productId);
	}

	@Override
	public IPurchaseInfo getSubscriptionPurchaseInfo(String sku) {
		return subscriptionsReceipts.get(sku);
	}

	public ISkuDetails getPurchaseListingDetails(String sku) {
		return loadedProductsDetails.get(sku);
	}

	//endregion public methods

	//region constructor

	public BillingBase(IPluginContext pluginContext, IBillingHandler eventHandler, IAnalyticsProbe analytics) {
		// This check runs before any field is set; pluginContext is not checked, and a null one
		// fails at getActivity below.
		if (eventHandler == null)
			throw new IllegalArgumentException("Event handler cannot be null.");

		this.pluginContext = pluginContext;
		this.applicationActivity = pluginContext.getActivity();
		this.applicationContext = applicationActivity.getApplicationContext();
		this.eventHandler = eventHandler;

		this.probe = analytics;
		this.loadedProductsDetails = new HashMap<>();
		this.purchaseReceipts = new HashMap<>();
		this.subscriptionsReceipts = new HashMap<>();
		// The runtime class is used, so a subclass named MyBilling logs "started" as "[MyBilling]
		// started".
		this.currentBillingManagerName = this.getClass().getSimpleName();
	}

	//endregion constructor

	//region reporting Methods

	protected void reportBillingError(int errorCode, String sku) {
		// Passes an empty debug message and no throwable.
		reportBillingError(errorCode, sku, "", null);
	}

	protected void reportBillingError(int errorCode, String sku, Throwable error) {
		reportBillingError(errorCode, sku, "", error);
	}

	protected void reportBillingError(int errorCode, String sku, String debugMessage, Throwable error) {
		// The probe values are set before the handler runs, so they are recorded even when no
		// handler is present.
		this.probe.enterContext("reportBillingError", () -> {
			probe.set("errorCode", errorCode);
			probe.set("sku", sku);
			probe.set("error", error);
			probe.set("debugMessage", debugMessage);
			IBillingHandler handler = this.eventHandler;
			if (handler != null) {
				handler.onBillingError(errorCode, sku, debugMessage, error);
			}
		});
	}

	protected void reportConsumeError(int errorCode, String sku, String token) {
		reportConsumeError(errorCode, sku, token, "", null);
	}

	protected void reportConsumeError(int errorCode, String sku, String token, Throwable error) {
		reportConsumeError(errorCode, sku, token, "", error);
	}

	protected void reportConsumeError(int errorCode, String sku, String token, String debugMessage, Throwable error) {
		this.probe.enterContext("reportConsumeError", () -> {
			probe.set("errorCode", errorCode);
			probe.set("sku", sku);
			probe.set("token", token);
			probe.set("error", error);
			probe.set("debugMessage", debugMessage);
			IBillingHandler handler = this.eventHandler;
			if (handler != null) {
				handler.onConsumeError(errorCode, sku, token, debugMessage, error);
			}
		});
	}

	protected void reportInitializeError(int errorCode, Throwable error) {
		// Unlike the billing and consume overloads, which pass "", this passes a null debug
		// message on to the handler.
		reportInitializeError(errorCode, null, error);
	}

	protected void reportInitializeError(int errorCode, String debugMessage, Throwable error) {
		this.probe.enterContext("reportInitializeError", () -> {
			probe.set("errorCode", errorCode);
			probe.set("error", error);
			probe.set("debugMessage", debugMessage);
			IBillingHandler handler = this.eventHandler;
			if (handler != null) {
				handler.onBillingInitializeFail(errorCode, debugMessage, error);
			}
		});
	}

	//endregion reporting Methods

	//region logger

	/**
	 * Performs a logging operation with DEBUG severity
	 */
	protected void logDebug(String message) {
		pluginLog(PluginLog.LogSeverity.DEBUG, message);
	}

	/**
	 * Performs a logging operation with INFO severity
	 */
	protected void logInfo(String message) {
		pluginLog(PluginLog.LogSeverity.INFO, message);
	}

	/**
	 * Performs a logging operation with WARN severity
	 */
	protected void logWarning(String message) {
		pluginLog(PluginLog.LogSeverity.WARN, message);
	}

	/**
	 * Performs a logging operation with ERROR severity
	 */
	protected void logError(String message) {
		pluginLog(PluginLog.LogSeverity.ERROR, message);
	}

	/**
	 * Initializes a plugin log with given logging severity and message
	 *
	 * @param severity Severity of log
	 * @param message  Message to log
	 */
	private void pluginLog(PluginLog.LogSeverity severity, String message) {
		// LOG_FORMAT puts the class name in brackets before the message.
		this.pluginContext.log(new PluginLog(severity, String.format(LOG_FORMAT, this.currentBillingManagerName, message)));
	}

	//endregion logger

	//region Helper Methods

	protected boolean isSkuConsumable(String sku) {
		ISkuDetails details = this.loadedProductsDetails.get(sku);

		// Yields false both for a known non-consumable SKU and for an unknown one; only the
		// unknown case is logged.
		if (details != null)
			return details.getProductType() == StorekitProduct.StorekitProductType.Consumable;
		else {
			this.logError(String.format("isSkuConsumable. The productId (%s) is not present in the loadedProducts list.", sku));
		}
		return false;
	}

	protected Context getContext() {
		return this.applicationContext;
	}

	protected Activity getActivity() {
		return this.applicationActivity;
	}
	//endregion Helper Methods
}
