/*
 * Holds one receipt as public fields that other code sets and reads directly, with no behaviour
 * beyond what JSONSerializable gives.
 */
package com.belbeza.gs.plugin.storekit.models;

import com.belbeza.gs.plugin.core.json.JSONSerializable;

/**
 * The store's receipt for one purchase.
 */
public class StorekitReceiptData extends JSONSerializable {
    public String packageName;
    public long purchaseTime;
    public int purchaseState;
    public String purchaseToken;
    public boolean autoRenewing;
    public boolean acknowledged;
    public String signature;
}
