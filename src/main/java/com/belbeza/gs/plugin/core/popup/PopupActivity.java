/*
 * Shows a popup dialog and reports the user's choice. showPopup stores the callback in a static
 * field and starts this activity with the container in the intent. onCreate builds an AlertDialog
 * with only the non-empty buttons. Every button press or cancel goes through respond, which logs,
 * reports and finishes. Because the callback is static, a second showPopup before the first answer
 * replaces it, and the earlier popup's answer goes to the new callback.
 */
package com.belbeza.gs.plugin.core.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belbeza.gs.plugin.core.logger.Logger;
import com.belbeza.gsma.utils.IMobileAdditionsCallback;

/**
 * Shows a PopupContainer as a dialog over the game and reports the button pressed, or a cancel,
 * to the callback given to showPopup.
 */
public class PopupActivity extends Activity {

    public enum PopupResponse {
        POSITIVE,
        NEUTRAL,
        NEGATIVE,
        CANCEL
    }

    /**
     * Intent extra key under which the serialized PopupContainer travels to onCreate.
     */
    private static final String EXTRA_CONTAINER = "container";

    /**
     * Only one popup is open at a time: the latest showPopup call's callback gets the answer.
     */
    private static IMobileAdditionsCallback callback;

    public static void showPopup(Activity activity, PopupContainer container, IMobileAdditionsCallback popupCallback) {
        // Stored before the activity starts, so it is in place by the time the dialog answers.
        callback = popupCallback;
        Intent intent = new Intent(activity, PopupActivity.class);
        intent.putExtra(EXTRA_CONTAINER, container);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container must be in the intent; started without it, container is null and getTitle
        // throws.
        PopupContainer container = (PopupContainer) getIntent().getSerializableExtra(EXTRA_CONTAINER);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(container.getTitle())
                .setMessage(container.getMessage())
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        respond(PopupResponse.CANCEL);
                    }
                });
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any which other than positive or neutral maps to NEGATIVE.
                respond(which == DialogInterface.BUTTON_POSITIVE ? PopupResponse.POSITIVE
                        : which == DialogInterface.BUTTON_NEUTRAL ? PopupResponse.NEUTRAL : PopupResponse.NEGATIVE);
            }
        };
        // TextUtils.isEmpty is true for null and "", so such a button is left out. With all three
        // empty, the dialog can only be cancelled.
        if (!TextUtils.isEmpty(container.getPositive()))
            builder.setPositiveButton(container.getPositive(), onClick);
        if (!TextUtils.isEmpty(container.getNeutral()))
            builder.setNeutralButton(container.getNeutral(), onClick);
        if (!TextUtils.isEmpty(container.getNegative()))
            builder.setNegativeButton(container.getNegative(), onClick);
        builder.show();
    }

    private void respond(PopupResponse response) {
        Logger.debug("Popup closed with " + response);
        // With no callback set, the answer is only logged before the activity finishes.
        if (callback != null)
            callback.dialogCallback(response);
        // Finishes after every answer, returning to the activity below.
        finish();
    }
}
