/*
 * Wraps a Play Billing Purchase as IPurchaseInfo: the constructor copies the raw JSON and
 * signature, then fills the public fields and a StorekitReceiptData record from the purchase. If
 * reading the purchase throws, the error is logged and sent to the probe, getPurchaseData returns
 * null, and fields set before the failure keep their values.
 */
package com.belbeza.gs.plugin.storekit.google;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.belbeza.gs.plugin.storekit.IAnalyticsProbe;
import com.belbeza.gs.plugin.storekit.billing.IPurchaseInfo;
import com.belbeza.gs.plugin.storekit.models.StorekitReceiptData;

import java.util.Date;
import java.util.List;

public class GooglePurchaseInfo implements IPurchaseInfo {
	private static final String LOG_TAG = "gs.PurchaseInfo";

	private final IAnalyticsProbe probe;

	public String productId;
	public String purchaseToken;
	public Date purchaseDate;
	public String orderId;
	/**
	 * Raw JSON and signature as received, later checked by the manager's signature verification.
	 */
	public final String responseData;
	public final String signature;
	public final StorekitReceiptData purchaseData;

	public GooglePurchaseInfo(Purchase purchase, IAnalyticsProbe analyticsProbe) {
		this.probe = analyticsProbe;

		this.responseData = purchase.getOriginalJson();
		this.signature = purchase.getSignature();

		// Must run after signature is set, because it copies the signature into the receipt data.
		this.purchaseData = parseResponseFromPurchase(purchase);
	}

	private StorekitReceiptData parseResponseFromPurchase(Purchase purchase) {
		try {
			final StorekitReceiptData data = new StorekitReceiptData();

			this.orderId = purchase.getOrderId();
			this.productId = parseProductId(purchase);

			data.packageName = purchase.getPackageName();

			// A zero purchase time leaves purchaseDate null and purchaseTime 0.
			this.purchaseDate = purchase.getPurchaseTime() != 0
					? new Date(purchase.getPurchaseTime())
					: null;

			data.purchaseTime = null != this.purchaseDate ? this.purchaseDate.getTime() : 0;
			data.purchaseState = purchase.getPurchaseState();
			data.purchaseToken = purchase.getPurchaseToken();
			this.purchaseToken = data.purchaseToken;
			data.autoRenewing = purchase.isAutoRenewing();
			data.acknowledged = purchase.isAcknowledged();
			data.signature = this.signature;

			return data;
		} catch (Exception exception) {
			Log.e(LOG_TAG, "Failed to parse response data", exception);

			this.probe.set("purchaseInfoError", exception.getMessage());
		}

		return null;
	}

	/**
	 * Throws when there is no sku, which sends parsing to the catch block, so purchaseData and
	 * productId stay null while orderId keeps its value.
	 */
	private String parseProductId(Purchase purchase) {
		List<String> productIds = purchase.getSkus();

		if (productIds.isEmpty()) {
			throw new RuntimeException("parseProductId::Failed to get productId from purchase");
		}

		return productIds.get(0);
	}

	@Override
	public String getResponseData() {
		return responseData;
	}

	@Override
	public String getSignature() {
		return signature;
	}

	@Override
	public String getOrderId() {
		return orderId;
	}

	@Override
	public String getProductId() {
		return productId;
	}

	@Override
	public String getPurchaseToken() {
		return purchaseToken;
	}

	@Override
	public StorekitReceiptData getPurchaseData() {
		return purchaseData;
	}
}
