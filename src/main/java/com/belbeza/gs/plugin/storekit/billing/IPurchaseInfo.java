package com.belbeza.gs.plugin.storekit.billing;

import com.belbeza.gs.plugin.storekit.models.StorekitReceiptData;

/**
 * One purchase as the store reported it.
 */
public interface IPurchaseInfo {
	String getResponseData();

	String getSignature();

	String getOrderId();

	String getProductId();

	String getPurchaseToken();

	StorekitReceiptData getPurchaseData();
}
