package com.belbeza.gs.plugin.storekit.google;

import java.util.List;

/**
 * One batch of a details query: its skus and sku type, and the batch to ask for after it (null
 * for the last).
 */
public class AsyncSkuDetails {
	private final List<String> skus;
	private final String type;
	private final AsyncSkuDetails next;

	public AsyncSkuDetails(List<String> skus, String type, AsyncSkuDetails next) {
		this.skus = skus;
		this.type = type;
		this.next = next;
	}

	public List<String> getSkus() {
		return skus;
	}

	public String getType() {
		return type;
	}

	public AsyncSkuDetails getNext() {
		return next;
	}
}
