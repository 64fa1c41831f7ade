package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Amazon Device Messaging's receiver: it forwards each ADM broadcast, action and
 * extras unchanged, to the handler service it was made for.
 */
public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<? extends ADMMessageHandlerBase> handlerClass;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
        this.handlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, handlerClass));
    }
}
