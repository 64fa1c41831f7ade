package com.belbeza.gs.plugin.storekit.models;

import com.belbeza.gs.plugin.core.json.JSONSerializable;

/**
 * A store product as the game sees it, with its receipt once bought.
 */
public class StorekitProduct extends JSONSerializable {
    public enum StorekitProductType {
        Consumable,
        NonConsumable,
        Subscription
    }

    public String ProductId;
    public StorekitProductType ProductType;
    public String Title;
    public String Description;
    public String Price;
    public String Currency;
    public StorekitReceiptData Receipt;
}
