package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager. A login starts the sign-in screen (action
 * "com.facebook.LOGIN", extras "permissions" and "default_audience") for result; its answer,
 * handed to the CallbackManager, ends it: RESULT_OK with the signed-in "user_id" (optional
 * "expires_in" seconds, "denied_scopes") or with an "error"; any other code cancels. The new token
 * holds the permissions asked and those the user had granted, less the denied ones.
 */
public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();

    private List<String> asked = new ArrayList<>();
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;

    public static LoginManager getInstance() { return instance; }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String userId = data != null ? data.getStringExtra("user_id") : null;
            if (resultCode != Activity.RESULT_OK)
                callback.onCancel();
            else if (userId == null)
                callback.onError(new FacebookException(data != null && data.hasExtra("error")
                        ? data.getStringExtra("error") : "Login returned no user"));
            else
                callback.onSuccess(new LoginResult(logIn(userId, data)));
            return true;
        });
    }

    private AccessToken logIn(String userId, Intent data) {
        List<String> denied = data.hasExtra("denied_scopes") ? data.getStringArrayListExtra("denied_scopes") : List.of();
        Set<String> granted = new HashSet<>(asked);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && userId.equals(current.getUserId()))
            granted.addAll(current.getPermissions());
        granted.removeAll(denied);
        long expires = System.currentTimeMillis() + 1000 * data.getLongExtra("expires_in", 60L * 24 * 3600);
        AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), userId, granted, denied, new Date(expires)));
        return AccessToken.getCurrentAccessToken();
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        asked = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(asked))
                .putExtra("default_audience", defaultAudience.name()), REQUEST_CODE);
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    /**
     * Unlike the Facebook SDK, which throws FacebookException when a read permission is passed for
     * publish authorization, this stub checks nothing and starts the same login as
     * logInWithReadPermissions.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logInWithReadPermissions(activity, permissions);
    }

    /**
     * Only the current access token is cleared here, while the SDK's logOut also sets the current
     * Profile to null.
     */
    public void logOut() { AccessToken.setCurrentAccessToken(null); }
}
