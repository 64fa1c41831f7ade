/*
 * Robolectric tests for the extension context that exposes the login SDK to AS3: initialization,
 * login, session caching in SharedPreferences, logout, dialogs, graph requests, app events, token
 * refresh and resource remapping. Before each test, start disposes an extension, logs out, builds
 * the host activity and creates a context, recording every status event as code and level joined
 * by a space. call runs a named extension function through As3 and unwraps its result. answer
 * completes the activity the extension started for a result and returns the newest event, which is
 * how login and dialog outcomes are observed.
 */
package com.mivofen.facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.facebook.login.LoginManager;
import com.mivofen.ane.Extension;
import com.mivofen.ane.As3;

import air.com.sgn.cookiejamblast.gp.AppEntry;
import air.com.sgn.cookiejamblast.gp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FacebookLibTest {
    /**
     * Kept in arrival order; helpers treat the last entry as the reply to the most recent action.
     */
    private final List<String> events = new ArrayList<>();
    private AppEntry activity;
    private FREContext ctx;

    @Before
    public void start() {
        // Runs before the new context is created, so each test begins after a dispose.
        new Extension().dispose();
        // Logging out first keeps a session left by an earlier test from counting as current.
        LoginManager.getInstance().logOut();
        activity = Robolectric.buildActivity(AppEntry.class).setup().get();
        FREContext.setStatusEventListener((c, code, level) -> events.add(code + " " + level));
        ctx = new Extension().createContext("com.mivofen.facebook.FacebookLib");
        // Drains the main looper so startup events, such as onFBInitialized, are recorded before
        // the test body runs.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object call(String name, Object... args) {
        return As3.result(As3.call(ctx, name, args));
    }

    private String answer(int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        // Replays the latest activity started for a result with the given code and extras, then
        // idles so the resulting event is posted; if nothing was started, reading intent throws a
        // NullPointerException.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
        idle();
        return events.get(events.size() - 1);
    }

    private String login(int resultCode, Intent data) {
        // The last argument names the AS3 closure, which comes back as "closure":"cb" in the reply
        // event.
        call("loginWithReadPermissions", List.of("email", "user_friends"), "cb");
        return answer(resultCode, data);
    }

    private static Intent user(long expiresIn) {
        // Extras read as a login result with user id 42; a negative expires_in gives a session the
        // tests expect to be invalid.
        return new Intent().putExtra("user_id", "42").putExtra("expires_in", expiresIn);
    }

    private SharedPreferences cache() {
        // The cache file name is the package name plus a fixed suffix, opened with mode 0, which
        // is MODE_PRIVATE.
        return activity.getSharedPreferences(activity.getPackageName() + ".FBANESessionDataCache", 0);
    }

    @Test
    public void startSendsInitializedAndCachesValidSession() {
        // The first event is the initialization call with an empty argument list, and nothing is
        // cached before login.
        assertEquals("asyncFlashCall {\"function\":\"onFBInitialized\",\"args\":[]}", events.get(0));
        assertNull(cache().getString("accessToken", null));
        login(Activity.RESULT_OK, user(3600));
        // Clearing the cache and creating another context shows that initialization writes the
        // still-valid session back, matching the accessToken the extension returns.
        cache().edit().clear().commit();
        new Extension().createContext("com.mivofen.facebook.FacebookLib");
        idle();
        assertTrue(events.get(events.size() - 1).contains("onFBInitialized"));
        assertEquals(cache().getString("accessToken", "none"), call("accessToken"));
    }

    @Test
    public void loginCachesSessionThenAnswersFromToken() {
        // denied_scopes splits the two requested permissions, so email is reported as granted and
        // user_friends as declined.
        Intent data = user(3600).putStringArrayListExtra("denied_scopes", new ArrayList<>(List.of("user_friends")));
        assertEquals("closure {\"closure\":\"cb\",\"args\":[{\"eventType\":\"LOGIN\"}]}", login(Activity.RESULT_OK, data));
        assertEquals("42", cache().getString("userId", null));
        assertEquals("42", call("userId"));
        assertEquals("1234567890", call("applicationId"));
        assertEquals(List.of("email"), call("permissions"));
        assertEquals(List.of("user_friends"), call("declinedPermissions"));
        assertEquals(true, call("isSessionValid"));
        // Returned as a Double greater than the current time in milliseconds.
        assertTrue((Double) call("expirationDate") > System.currentTimeMillis());
    }

    @Test
    public void loginCanceledOrFailed() {
        // A canceled result and an error extra produce different event types, and neither leaves a
        // valid session.
        assertTrue(login(Activity.RESULT_CANCELED, null).contains("LOGIN_CANCELED"));
        String failed = login(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertTrue(failed.contains("\"eventType\":\"LOGIN_FAILED\"") && failed.contains("\"error\":\"denied\""));
        assertEquals(false, call("isSessionValid"));
    }

    @Test
    public void publishLoginAsksForTheGivenAudience() {
        // The middle argument selects the audience; 1 appears as ONLY_ME in the started login
        // intent.
        call("loginWithPublishPermissions", List.of("publish_actions"), 1, "cb");
        assertEquals("ONLY_ME", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("default_audience"));
    }

    @Test
    public void noValidSessionAnswersNull() {
        // Without a session the getter returns null, and the request is still logged under ANE.
        assertNull(call("permissions"));
        assertTrue(ShadowLog.getLogsForTag("ANE").stream().anyMatch(l -> l.msg.contains("Asking permissions")));
        // A negative lifetime gives a session that is not valid, so every token-based getter below
        // returns null as well.
        login(Activity.RESULT_OK, user(-1));
        assertEquals(false, call("isSessionValid"));
        assertNull(call("accessToken"));
        assertNull(call("userId"));
        assertNull(call("declinedPermissions"));
    }

    @Test
    public void logoutClearsCacheOnlyWithSession() {
        // LOGOUT SESSION is sent whether or not a session exists; after a login, logout also
        // empties the cache.
        call("logout");
        idle();
        assertEquals("LOGOUT SESSION", events.get(events.size() - 1));
        login(Activity.RESULT_OK, user(3600));
        call("logout");
        idle();
        assertEquals("LOGOUT SESSION", events.get(events.size() - 1));
        assertTrue(cache().getAll().isEmpty());
        assertNull(call("userId"));
    }

    @Test
    public void dialogResultCancelOrErrorReachClosure() {
        login(Activity.RESULT_OK, user(3600));
        // The comma-separated to value comes back split into a JSON array in the success event.
        call("showDialog", "apprequests", Map.of("message", "Help!", "to", "7,8"), "d");
        String sent = answer(Activity.RESULT_OK, null);
        assertTrue(sent.contains("DIALOG_SUCCESS") && sent.contains("\"to\":[\"7\",\"8\"]"));
        call("showDialog", "apprequests", Map.of(), "d");
        assertTrue(answer(Activity.RESULT_CANCELED, null).contains("DIALOG_CANCELED"));
        call("showDialog", "apprequests", Map.of(), "d");
        assertTrue(answer(Activity.RESULT_OK, new Intent().putExtra("error", "x")).contains("\"error\":\"x\""));
    }

    @Test
    public void graphSendsWithCurrentToken() {
        // Before login the request fails with the token error; after login the raw response string
        // is returned, escaped inside the event JSON.
        call("graph", "me", Map.of(), "GET", "g");
        idle();
        assertTrue(events.get(events.size() - 1).contains("\"error\":\"An active access token must be used\""));
        login(Activity.RESULT_OK, user(3600));
        call("graph", "/me", Map.of(), "GET", "g");
        idle();
        assertTrue(events.get(events.size() - 1).contains("\"response\":\"{\\\"id\\\":\\\"42\\\"}\""));
    }

    @Test
    public void logEventWithValueUnlessZero() {
        call("logEvent", "level", 2.5, Map.of());
        // A zero value is logged without valueToSum, and a non-zero value is logged with it.
        call("logEvent", "start", 0, Map.of());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppEvents");
        assertTrue(logs.get(0).msg.startsWith("level valueToSum=2.5"));
        assertFalse(logs.get(1).msg.contains("valueToSum"));
    }

    @Test
    public void refreshRecachesOrDropsCache() {
        login(Activity.RESULT_OK, user(3600));
        // Refreshing a valid token caches it again and calls the closure with no arguments;
        // refreshing after an invalid login empties the cache, and the closure is called both
        // times.
        cache().edit().clear().commit();
        call("refreshCurrentAccessToken", "r");
        idle();
        assertEquals("closure {\"closure\":\"r\",\"args\":[]}", events.get(events.size() - 1));
        assertEquals("42", cache().getString("userId", null));
        login(Activity.RESULT_OK, user(-1));
        assertFalse(cache().getAll().isEmpty());
        call("refreshCurrentAccessToken", "r");
        idle();
        assertTrue(cache().getAll().isEmpty());
        assertEquals(2, events.stream().filter(e -> e.startsWith("closure {\"closure\":\"r\"")).count());
    }

    @Test
    public void graphApiVersionAndRemapper() {
        call("setGraphApiVersion", "v9.0");
        assertEquals("v9.0", call("getGraphApiVersion"));
        // Zeroing the library's field and then creating a context shows that creation remaps it to
        // the app's R value.
        com.facebook.R.string.com_facebook_loading = 0;
        new Extension().createContext("com.mivofen.facebook.FacebookLib");
        assertEquals(R.string.com_facebook_loading, com.facebook.R.string.com_facebook_loading);
    }
}
