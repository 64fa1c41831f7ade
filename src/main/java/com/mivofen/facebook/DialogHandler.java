/*
 * Opens Facebook game request dialogs and turns each outcome into a map that goes to one pending
 * closure. The constructor registers a single SDK callback on the given CallbackManager, and all
 * three of its branches end in handleResponse. show stores the closure first, so even an
 * unsupported method is answered. handleResponse then delivers the map and clears the closure, so
 * each closure gets at most one result, and a later show replaces an earlier closure that has not
 * been answered.
 */
package com.mivofen.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.mivofen.ane.Closure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the SDK dialog that a method names: "apprequests" is a game request with params "message"
 * and "to" (comma-separated ids). The closure gets an object whose "eventType" is DIALOG_SUCCESS
 * (with "requestId" and "to"), DIALOG_CANCELED or DIALOG_FAILED (with "error").
 */
public class DialogHandler {

    /**
     * One dialog is reused for every show, so its single registered callback serves all of them.
     */
    private final GameRequestDialog gameRequestDialog;
    /**
     * The closure waiting for the current dialog's result, or null when none is pending.
     */
    private Closure dialogCallback;

    public DialogHandler(Activity activity, CallbackManager callbackManager) {
        gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Map<String, Object> response = response("DIALOG_SUCCESS");
                response.put("requestId", result.getRequestId());
                // The recipients the SDK reports, placed as a list under "to".
                response.put("to", result.getRequestRecipients());
                handleResponse(response);
            }

            @Override
            public void onCancel() {
                handleResponse(response("DIALOG_CANCELED"));
            }

            @Override
            public void onError(FacebookException error) {
                handleResponse(failure(error.getLocalizedMessage()));
            }
        });
    }

    /**
     * The closure of the dialog shown last gets its result.
     */
    public void show(String method, Bundle params, Closure callback) {
        dialogCallback = callback;
        // Any other method fails at once through the closure just stored, so the caller still
        // hears back.
        if (!"apprequests".equals(method)) {
            handleResponse(failure("Unsupported dialog: " + method));
            return;
        }
        // Without params the message is null and there are no recipients. "to" is split on commas
        // without trimming, so "1, 2" gives "1" and " 2".
        String to = params != null ? params.getString("to") : null;
        gameRequestDialog.show(new GameRequestContent.Builder()
                .setMessage(params != null ? params.getString("message") : null)
                .setRecipients(to != null ? Arrays.asList(to.split(",")) : new ArrayList<String>())
                .build());
    }

    private Map<String, Object> response(String eventType) {
        Map<String, Object> response = new HashMap<String, Object>();
        response.put("eventType", eventType);
        return response;
    }

    private Map<String, Object> failure(String error) {
        Map<String, Object> response = response("DIALOG_FAILED");
        response.put("error", error);
        return response;
    }

    /**
     * Clearing after delivery drops a late or repeated SDK callback, because it finds no closure.
     */
    private void handleResponse(Map<String, Object> response) {
        if (dialogCallback != null)
            dialogCallback.asyncInvoke(response);
        dialogCallback = null;
    }

}
