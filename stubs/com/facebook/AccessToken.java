/*
 * One current token lives in a static field; a refresh runs posted to the main looper and replaces
 * that field with a copy of the token bearing a new expiry.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken: the signed-in user's token, kept in memory. A refresh
 * renews a valid token for 60 days and fails without one.
 */
public final class AccessToken {
    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
        this.declinedPermissions = new HashSet<>(declinedPermissions);
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() { return current; }

    public static void setCurrentAccessToken(AccessToken accessToken) { current = accessToken; }

    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken t = current;
            if (t == null || t.isExpired()) {
                callback.OnTokenRefreshFailed(new FacebookException("No valid access token to refresh"));
                return;
            }
            current = new AccessToken(t.token, t.userId, t.permissions, t.declinedPermissions,
                    new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
            callback.OnTokenRefreshed(current);
        });
    }

    public String getUserId() { return userId; }

    public String getToken() { return token; }

    public Date getExpires() { return expires; }

    public boolean isExpired() { return !new Date().before(expires); }

    public Set<String> getPermissions() { return permissions; }

    public Set<String> getDeclinedPermissions() { return declinedPermissions; }
}
