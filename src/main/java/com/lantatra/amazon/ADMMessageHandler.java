/*
 * Receives Amazon Device Messaging callbacks as a handler for the ADM base class, with the nested
 * Receiver routing ADM broadcasts here. A new registration id is stored through RegistrationUtils
 * under "AmazonDeviceId". Each incoming message intent is wrapped in a NotificationWrapper and
 * passed to PushMessagesHandler together with its "pushid" extra.
 */
package com.lantatra.amazon;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.belbeza.notifications.NotificationWrapper;
import com.belbeza.notifications.PushMessagesHandler;
import com.belbeza.notifications.Utils.RegistrationUtils;
import com.mivofen.ane.Extension;

public class ADMMessageHandler extends ADMMessageHandlerBase {
	/**
	 * Passing ADMMessageHandler.class to the base receiver is what directs ADM intents to this
	 * handler class.
	 */
	public static class Receiver extends ADMMessageReceiver {
        public Receiver() {
        	super(ADMMessageHandler.class);
        }
	}

    public ADMMessageHandler() {
        super(ADMMessageHandler.class.toString());
    }

    public ADMMessageHandler(final String className) {
        super(className);
    }

    @Override
    protected void onRegistered(final String newRegistrationId) {
    	Extension.debug("ADMMessageHandler %s", newRegistrationId);
        RegistrationUtils.setRegistrationId(this, newRegistrationId, "AmazonDeviceId");
    }

    @Override
    protected void onUnregistered(final String deviceId) {
    	Extension.debug("onUnregistered %s", deviceId);
    }

    @Override
    protected void onRegistrationError(final String reason) {
    	Extension.warn("onRegistrationError %s", reason);
    }

    @Override
    protected void onMessage(final Intent intent) {
    	Extension.debug("ADMMessageHandler.onMessage() %s", intent.getExtras());

        final NotificationWrapper wrapper = new NotificationWrapper(intent);
        // getStringExtra gives null when the message has no "pushid" extra, so processMessage may
        // receive a null id.
        PushMessagesHandler.processMessage(this, wrapper.container, intent.getStringExtra("pushid"));
    }
}
