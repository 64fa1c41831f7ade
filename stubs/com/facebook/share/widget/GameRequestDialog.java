package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's GameRequestDialog. Showing starts the request screen (action
 * "com.facebook.DIALOG", extra "message") for result; its answer, handed to the CallbackManager,
 * ends it: RESULT_OK succeeds with a new request to the recipients asked (an "error" extra, or no
 * valid token, fails it); any other code cancels.
 */
public class GameRequestDialog {
    private static final int REQUEST_CODE = 0xface + 4;
    private static int requests;

    private final Activity activity;
    private GameRequestContent shown;

    public GameRequestDialog(Activity activity) { this.activity = activity; }

    public void show(GameRequestContent content) {
        shown = content;
        activity.startActivityForResult(new Intent("com.facebook.DIALOG").putExtra("message", content.getMessage()), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (resultCode != Activity.RESULT_OK)
                callback.onCancel();
            else if (data != null && data.hasExtra("error"))
                callback.onError(new FacebookException(data.getStringExtra("error")));
            else if (token == null || token.isExpired())
                callback.onError(new FacebookException("No valid access token"));
            else
                callback.onSuccess(new Result(token.getUserId() + "_" + ++requests, shown.getRecipients()));
            return true;
        });
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() { return requestId; }

        public List<String> getRequestRecipients() { return recipients; }
    }
}
