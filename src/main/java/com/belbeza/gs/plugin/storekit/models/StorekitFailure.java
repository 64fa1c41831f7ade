package com.belbeza.gs.plugin.storekit.models;

import com.belbeza.gs.plugin.core.json.JSONSerializable;

/**
 * Why a store request failed: the billing error code and its message.
 */
public class StorekitFailure extends JSONSerializable {
    public int Code;
    public String Message;

    public StorekitFailure(int code, String message) {
        Code = code;
        Message = message;
    }
}
