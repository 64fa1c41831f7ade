/*
 * Bridges the Facebook Android SDK to the Flash side. The constructor registers the callable
 * functions, and initContext starts the SDK, the login callback and the dialog and Graph handlers.
 * Login results arrive through callbackManager, which fires only when onActivityResult is
 * forwarded, and go to the closure stored by the latest login call. Session details are written to
 * a SharedPreferences file named after the package when a login succeeds or a token refresh
 * succeeds, including the refresh run at SDK start. Logout, or a refresh that leaves no valid
 * session, clears that file. Getters report null whenever the current token is missing or expired.
 */
package com.mivofen.facebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.Utility;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mivofen.ane.Closure;
import com.mivofen.ane.Context;
import com.mivofen.ane.ContextVersion;
import com.mivofen.ane.Extension;
import com.mivofen.ane.ResourcesRemapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FacebookLib extends Context {

    private static final String USER_ID_CACHE_KEY = "userId";
    private static final String APP_ID_CACHE_KEY = "appId";
    private static final String ACCESS_TOKEN_CACHE_KEY = "accessToken";
    private static final String EXPIRATION_DATE_CACHE_KEY = "expirationDate";
    private static final String PERMISSIONS_CACHE_KEY = "permissions";
    private static final String DECLINED_PERMISSIONS_CACHE_KEY = "declinedPermissions";
    private static final String FB_SDK_VERSION_CACHE_KEY = "fbSdkVersion";

    /**
     * Set by the constructor, so it refers to the most recently constructed instance.
     */
    private static FacebookLib currentInstance;

    public static FacebookLib getCurrentInstance() {
        return currentInstance;
    }

    private android.content.Context nativeContext;
    private String sessionDataCacheKey;
    private CallbackManager callbackManager;
    private AppEventsLogger fbLogger;
    private String applicationId;
    private Closure loginCallback;
    private Closure fetchSessionDataCallback;

    private DialogHandler dialogHandler;
    private GraphApiHandler graphApiHandler;

    public FacebookLib() {
        super(ContextVersion.V2);
        generateResponseObject = true;
        // Pairs such as userId and getUserId expose a method under a different name, while single
        // names expose the method of the same name.
        this.registerFunction("userId", "getUserId");
        this.registerFunction("applicationId", "getApplicationId");
        this.registerFunction("accessToken", "getAccessToken");
        this.registerFunction("expirationDate", "getExpirationDate");
        this.registerFunction("loginWithReadPermissions");
        this.registerFunction("loginWithPublishPermissions");
        this.registerFunction("logout");
        this.registerFunction("isSessionValid");
        this.registerFunction("showDialog");
        this.registerFunction("graph");
        this.registerFunction("permissions");
        this.registerFunction("declinedPermissions");
        this.registerFunction("useNativePopups");
        this.registerFunction("logEvent");
        this.registerFunction("refreshCurrentAccessToken");
        this.registerFunction("setGraphApiVersion");
        this.registerFunction("getGraphApiVersion");
        currentInstance = this;
    }

    @Override
    protected void initContext() {
        this.nativeContext = getActivity().getApplicationContext();
        // For package com.example.game, the preferences file is
        // com.example.game.FBANESessionDataCache.
        sessionDataCacheKey = String.format("%s.FBANESessionDataCache", nativeContext.getPackageName());

        //Enable legacy token upgrade support
        FacebookSdk.setLegacyTokenUpgradeSupported(true);

        FacebookSdk.sdkInitialize(nativeContext, new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                // The token is refreshed before onFBInitialized is sent. fetchSessionData
                // completes on both success and failure, so the Flash side is notified either way.
                fetchSessionData(new FetchSessionCallback() {
                    @Override
                    public void OnFetchComplete() {
                        asyncFlashCall(null, null, "onFBInitialized");
                    }
                });
            }
        });

        // The same CallbackManager is passed to DialogHandler and registered for login, which is
        // why onActivityResult forwards into it.
        callbackManager = CallbackManager.Factory.create();
        fbLogger = AppEventsLogger.newLogger(getActivity());
        // The app ID comes from manifest metadata through the SDK utility and is kept for
        // getApplicationId.
        applicationId = Utility.getMetadataApplicationId(getActivity());
        Extension.debug("FB SDK: " + FacebookSdk.getSdkVersion());
        Extension.debug("FacebookAppID = " + applicationId);

        dialogHandler = new DialogHandler(getActivity(), callbackManager);
        graphApiHandler = new GraphApiHandler();

        // Success caches the new session before reporting LOGIN, so the cached data is current
        // when the callback runs.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        cacheSessionData();
                        handleLoginResponse("LOGIN", null);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Extension.debug("%s\n%s", exception.getMessage(), exception.getStackTrace().toString());
                        handleLoginResponse("LOGIN_FAILED", exception);
                    }

                    @Override
                    public void onCancel() {
                        handleLoginResponse("LOGIN_CANCELED", null);
                    }
                });
    }

    @Override
    protected ResourcesRemapper getResourcesRemapper() {
        return new FBResourcesRemapper();
    }

    /**
     * Only a pending login closure is answered. It is cleared after use, so each login call gets
     * one reply, for example eventType LOGIN_FAILED plus the error message.
     */
    private void handleLoginResponse(String type, FacebookException exception) {
        if (loginCallback != null) {
            Map<String, Object> params = new HashMap<String,Object>();
            params.put("eventType", type);
            if (exception != null)
                params.put("error", exception.getLocalizedMessage());
            loginCallback.asyncInvoke(params);
            loginCallback = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Accepts and ignores the value.
     */
    public void useNativePopups(Boolean value) {
        return;
    }

    /**
     * Each of these token getters returns null when isSessionValid is false, instead of reading an
     * expired token.
     */
    public String getUserId() {
        return isSessionValid() ? AccessToken.getCurrentAccessToken().getUserId() : null;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getAccessToken() {
        return isSessionValid() ? AccessToken.getCurrentAccessToken().getToken() : null;
    }

    public Date getExpirationDate() {
        return isSessionValid() ? AccessToken.getCurrentAccessToken().getExpires() : null;
    }

    /**
     * Keeps array1 in order and appends the array2 entries not yet present: [a, b] with [b, c]
     * gives [a, b, c]. Duplicates already inside array1 remain.
     */
    private List<String> mergeArrays(List<String> array1, List<String> array2) {
        List<String> result = new ArrayList<String>(array1);
        for (String content : array2)
            if (!result.contains(content))
                result.add(content);
        return result;
    }
    
    public void loginWithReadPermissions(String[] readPermissions, Closure callback) {
        // A null permission array becomes an empty list. Storing the callback replaces any closure
        // still waiting from an earlier login.
        List permissions = readPermissions != null ? Arrays.asList(readPermissions) : new ArrayList<String>();
        loginCallback = callback;
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), permissions);
    }

    /**
     * defaultAudience is the index of a DefaultAudience: 0 NONE, 1 ONLY_ME, 2 FRIENDS, 3 EVERYONE.
     */
    public void loginWithPublishPermissions(String[] publishPermissions, int defaultAudience, Closure callback) {
        List permissions = publishPermissions != null ? Arrays.asList(publishPermissions) : new ArrayList<String>();
        loginCallback = callback;
        // An index outside 0 to 3 throws here, after the callback is stored, so no login starts.
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.values()[defaultAudience]);
        LoginManager.getInstance().logInWithPublishPermissions(getActivity(), permissions);
    }

    public void logout() {
        // The cache is cleared only for a valid session, but the LOGOUT status event is dispatched
        // in every case.
        if (isSessionValid()) {
            LoginManager.getInstance().logOut();
            deleteSessionDataCache();
        }
        dispatchStatusEventAsync("LOGOUT", "SESSION");
    }

    /**
     * A session counts as valid only when there is a current token that has not expired; every
     * token and permission getter depends on this.
     */
    public static boolean isSessionValid() {
        AccessToken at = AccessToken.getCurrentAccessToken();
        return at != null && !at.isExpired();
    }

    public void showDialog(String method, Bundle params, Closure callback) {
        this.dialogHandler.show(method, params, callback);
    }

    public void graph(String graphPath, Bundle params, String httpMethodString, Closure callback) {
        this.graphApiHandler.submit(graphPath, params, httpMethodString, callback);
    }

    /**
     * valueToSum is unboxed, so it must not be null. A value of 0 logs the event without an
     * amount, while any other amount, such as 9.99, is summed. Before initContext the logger is
     * null and events are dropped.
     */
    public void logEvent(String name, Double valueToSum, Bundle params) {
        if (fbLogger != null) {
            if (valueToSum.doubleValue() == 0)
                fbLogger.logEvent(name, params);
            else
                fbLogger.logEvent(name, valueToSum.doubleValue(), params);
        }
    }

    public void setGraphApiVersion(String version) {
        // The old version is read first so the debug line shows the change from the old value to
        // the new one.
        String oldVersion = getGraphApiVersion();
        FacebookSdk.setGraphApiVersion(version);
        Extension.debug("Changed FB GRAPH API VERSION: %s -> %s", oldVersion, getGraphApiVersion());
    }

    public String getGraphApiVersion() {
        return FacebookSdk.getGraphApiVersion();
    }

    /**
     * Returns a copy, or null with a warning when there is no valid session; cacheSessionData
     * checks for that null.
     */
    public List<String> permissions() {
        List<String> permissions = null;
        if (isSessionValid())
            permissions = new ArrayList<String>(AccessToken.getCurrentAccessToken().getPermissions());
        else
            Extension.warn("Error: Asking permissions without being logged into Facebook");
        return permissions;
    }

    public List<String> declinedPermissions() {
        List<String> declinedPermissions =  null;
        if (isSessionValid())
            declinedPermissions = new ArrayList<String>(AccessToken.getCurrentAccessToken().getDeclinedPermissions());
        else
            Extension.warn("Error: Asking declined permissions without being logged into Facebook");
        return declinedPermissions;
    }

    /**
     * The closure is held in a field and cleared after it runs, so it fires at most once, after
     * either outcome of the refresh.
     */
    public void refreshCurrentAccessToken(final Closure callback) {
        fetchSessionDataCallback = callback;
        fetchSessionData(new FetchSessionCallback() {
            @Override
            public void OnFetchComplete() {
                if (fetchSessionDataCallback != null)
                    fetchSessionDataCallback.asyncInvoke();
                fetchSessionDataCallback = null;
            }
        });
    }

    private void fetchSessionData(final FetchSessionCallback callback) {
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                cacheSessionData();
                callback.OnFetchComplete();
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                // A failed refresh clears the cache only when the current token is no longer
                // valid; a still-valid token keeps its cached data.
                if (!isSessionValid())
                    deleteSessionDataCache();
                callback.OnFetchComplete();
            }
        });
    }

    private Map<String, Object> sessionData() {
        Map<String, Object> sessionData = null;
        SharedPreferences preferences = this.nativeContext.getSharedPreferences(sessionDataCacheKey, android.content.Context.MODE_PRIVATE);
        // Returns null unless a cached token exists. A missing expiration reads as 0, which
        // becomes the epoch Date, and permission order is not kept because permissions are stored
        // as sets.
        if (preferences.getString(ACCESS_TOKEN_CACHE_KEY, null) != null) {
            sessionData = new HashMap<String, Object>();
            sessionData.put(ACCESS_TOKEN_CACHE_KEY, preferences.getString(ACCESS_TOKEN_CACHE_KEY, null));
            sessionData.put(USER_ID_CACHE_KEY, preferences.getString(USER_ID_CACHE_KEY, null));
            sessionData.put(APP_ID_CACHE_KEY, preferences.getString(APP_ID_CACHE_KEY, null));
            sessionData.put(EXPIRATION_DATE_CACHE_KEY, new Date(preferences.getLong(EXPIRATION_DATE_CACHE_KEY, 0)));
            sessionData.put(PERMISSIONS_CACHE_KEY, new ArrayList<String>(preferences.getStringSet(PERMISSIONS_CACHE_KEY, null)));
            sessionData.put(DECLINED_PERMISSIONS_CACHE_KEY, new ArrayList<String>(preferences.getStringSet(DECLINED_PERMISSIONS_CACHE_KEY, null)));
            sessionData.put(FB_SDK_VERSION_CACHE_KEY, preferences.getString(FB_SDK_VERSION_CACHE_KEY, null));
        }
        return sessionData;
    }

    private void cacheSessionData() {
        // Values are read through the public getters, so without a valid session the token and
        // user ID are null and the expiration is 0. Passing null to putString or putStringSet
        // removes that key, so sessionData later returns null for such a cache.
        Date expirationDate = getExpirationDate();
        List<String> permissions = permissions();
        List<String> declinedPermissions = declinedPermissions();
        SharedPreferences.Editor editor = this.nativeContext.getSharedPreferences(sessionDataCacheKey, android.content.Context.MODE_PRIVATE).edit();
        editor.putString(ACCESS_TOKEN_CACHE_KEY, getAccessToken());
        editor.putString(USER_ID_CACHE_KEY, getUserId());
        editor.putString(APP_ID_CACHE_KEY, getApplicationId());
        editor.putLong(EXPIRATION_DATE_CACHE_KEY, expirationDate != null ? expirationDate.getTime() : 0);
        editor.putStringSet(PERMISSIONS_CACHE_KEY, permissions != null ? new HashSet<String>(permissions) : null);
        editor.putStringSet(DECLINED_PERMISSIONS_CACHE_KEY, declinedPermissions != null ? new HashSet<String>(declinedPermissions) : null);
        editor.putString(FB_SDK_VERSION_CACHE_KEY, FacebookSdk.getSdkVersion());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    private void deleteSessionDataCache() {
        SharedPreferences.Editor editor = this.nativeContext.getSharedPreferences(sessionDataCacheKey, android.content.Context.MODE_PRIVATE).edit();
        // Removes every key in this package's session file, not only the keys written by
        // cacheSessionData.
        editor.clear();
        editor.apply();
    }

    /**
     * Completion hook that fetchSessionData calls once per refresh, whether the refresh succeeded
     * or failed.
     */
    interface FetchSessionCallback {
        void OnFetchComplete();
    }

}
