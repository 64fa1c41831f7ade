package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

/**
 * Stand-in for Amazon Device Messaging's handler base: an IntentService that gets each intent
 * ADMMessageReceiver forwards and hands it to its callback. A REGISTRATION intent carries an
 * "error", an "unregistered" or a "registration_id" extra; a RECEIVE intent is a message whose
 * extras are its data.
 */
public abstract class ADMMessageHandlerBase extends IntentService {
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    public ADMMessageHandlerBase(String name) {
        super(name);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action))
            onMessage(intent);
        else if (!ACTION_REGISTRATION.equals(action))
            return;
        else if (intent.hasExtra(EXTRA_ERROR))
            onRegistrationError(intent.getStringExtra(EXTRA_ERROR));
        else if (intent.hasExtra(EXTRA_UNREGISTERED))
            onUnregistered(intent.getStringExtra(EXTRA_UNREGISTERED));
        else
            onRegistered(intent.getStringExtra(EXTRA_REGISTRATION_ID));
    }

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onRegistrationError(String reason);

    protected abstract void onMessage(Intent intent);
}
