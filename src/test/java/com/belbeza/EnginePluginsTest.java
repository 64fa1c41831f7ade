/*
 * Robolectric tests for game plugins that find the engine's activity through
 * UnityPlayer.currentActivity. They cover crash and analytics reports written to the log, dynamic
 * deep links, in-app review and vibration. Each test starts from a freshly built activity, and the
 * plugins' cached activities are cleared so that none keeps an earlier test's activity.
 * Asynchronous results land in the one-slot result array and can be read only after the main
 * looper is idled.
 */
package com.belbeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;

import air.com.sgn.cookiejamblast.gp.AppEntry;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class EnginePluginsTest {
    /**
     * An array because lambdas cannot assign a local. JUnit creates a new instance for each test,
     * so the slot starts as null.
     */
    private final String[] result = new String[1];

    @Before
    public void setUp() {
        engineActivity(null);
    }

    /** What the engine does: its activity, as the plugins find it; the plugins' caches start empty. */
    private Activity engineActivity(String data) {
        // With null data the intent has no URI, which the empty deep-link case relies on.
        Intent intent = new Intent(Intent.ACTION_VIEW, data == null ? null : Uri.parse(data));
        UnityPlayer.currentActivity = Robolectric.buildActivity(AppEntry.class, intent).setup().get();
        // Clearing the static caches makes each plugin pick up the new activity instead of an old
        // one.
        Crashlytics.activity = DynamicLinks.activity = Vibration.activity = null;
        return UnityPlayer.currentActivity;
    }

    private String deepLink(String data) {
        engineActivity(data);
        DynamicLinks.tryGetDynamicDeepLink(link -> result[0] = link);
        // Idling runs the callbacks posted to the main looper, so result[0] is set before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void crashReportsGoToTheLog() {
        Crashlytics.setUserId("player-42");
        Crashlytics.setCustomKey("level", "12");
        Crashlytics.log("boss fight");
        CrashlyticsExtension.logNonFatal("shop failed");
        CrashlyticsExtension.logNonFatal(null);
        CrashlyticsExtension.logNonFatal("");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseCrashlytics");
        // Four entries: the user id, the key, the log text and one non-fatal; the null and empty
        // non-fatals add none.
        assertEquals(4, logs.size());
        assertTrue(logs.get(0).msg.contains("player-42"));
        assertTrue(logs.get(1).msg.contains("level=12"));
        assertTrue(logs.get(2).msg.contains("boss fight"));
        // A non-fatal is logged with a throwable whose message is the given text.
        assertEquals("shop failed", logs.get(3).throwable.getMessage());
    }

    @Test
    public void analyticsEventIsLoggedWithItsJsonAsBundle() {
        Crashlytics.logEvent("level_up", "{\"level\":\"12\"}");
        assertEquals("event level_up Bundle[{level=12}]", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
        // Each JSON type maps to a Bundle type, and 3000000000 exceeds int, so it is stored as a
        // long. The null value and the array are dropped, so eight keys give six entries.
        Bundle b = Crashlytics.bundleFromJson("{\"s\":\"a\",\"n\":3,\"big\":3000000000,\"d\":1.5,"
                + "\"yes\":true,\"o\":{\"x\":1},\"none\":null,\"list\":[1,2]}");
        assertEquals("a", b.getString("s"));
        assertEquals(3, b.getInt("n"));
        assertEquals(3000000000L, b.getLong("big"));
        assertEquals(1.5, b.getDouble("d"), 0);
        assertTrue(b.getBoolean("yes"));
        assertEquals(1, b.getBundle("o").getInt("x"));
        assertFalse(b.containsKey("none"));
        assertFalse(b.containsKey("list"));
        assertEquals(6, b.size());

        // Malformed JSON gives an empty bundle rather than an exception.
        assertTrue(Crashlytics.bundleFromJson("{not json").isEmpty());
    }

    @Test
    public void deepLinkComesFromTheIntentOrIsEmpty() {
        // A page.link URL gives its decoded "link" parameter and another https URL passes through.
        // No data or a mailto URI gives an empty string.
        assertEquals("https://game.example/level?id=7",
                deepLink("https://game.page.link/?link=https%3A%2F%2Fgame.example%2Flevel%3Fid%3D7&apn=x"));
        assertEquals("https://game.example/shop", deepLink("https://game.example/shop"));
        assertEquals("", deepLink(null));
        assertEquals("", deepLink("mailto:someone@example.com"));
    }

    @Test
    public void reviewFlowCompletes() {
        Activity activity = UnityPlayer.currentActivity;
        // Success reports true with an empty message, so the concatenation is just "true".
        GoogleInAppReview.instance().PerformInAppReview((ok, message) -> result[0] = ok + message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", result[0]);

        // Once the activity is finishing, the flow fails and the failure text follows "false".
        activity.finish();
        GoogleInAppReview.instance().PerformInAppReview((ok, message) -> result[0] = ok + message);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result[0], result[0].startsWith("falseRequestReviewFlow failed. Message: "));
    }

    @Test
    public void vibrationDrivesTheVibrator() {
        ShadowVibrator vibrator = shadowOf(UnityPlayer.currentActivity.getSystemService(Vibrator.class));
        assertTrue(Vibration.hasVibrator());
        Vibration.vibrate(100);
        assertTrue(vibrator.isVibrating());
        assertEquals(100, vibrator.getMilliseconds());
        // A repeat index of -1 plays the pattern once without repeating.
        Vibration.vibrate(new long[] {0, 50, 20, 50}, -1);
        assertArrayEquals(new long[] {0, 50, 20, 50}, vibrator.getPattern());
        Vibration.cancel();
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void noVibratorDoesNothing() {
        ShadowVibrator vibrator = shadowOf(UnityPlayer.currentActivity.getSystemService(Vibrator.class));
        // With no vibrator every call does nothing, so the vibrator is neither vibrating nor
        // marked cancelled.
        vibrator.setHasVibrator(false);
        assertFalse(Vibration.hasVibrator());
        Vibration.vibrate(100);
        Vibration.vibrate(new long[] {0, 50}, 0);
        Vibration.cancel();
        assertFalse(vibrator.isVibrating());
        assertFalse(vibrator.isCancelled());
    }
}
