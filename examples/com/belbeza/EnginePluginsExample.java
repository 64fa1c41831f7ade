/*
 * Drives the engine-facing static helpers the way the engine would. It builds AppEntry from a view
 * intent and publishes it as UnityPlayer.currentActivity. It then calls the crash-report,
 * deep-link, review and vibration helpers in turn, printing what comes back. The deep-link and
 * review helpers answer through callbacks, so their lines print only once the main looper is
 * drained, before the vibration calls.
 */
package com.belbeza;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import air.com.sgn.cookiejamblast.gp.AppEntry;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The engine's part: sets its activity, calls the plugins' static methods, prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class EnginePluginsExample {
    @Test
    public void run() {
        // Sends Android log output to standard out, so the plugins' own log lines appear between
        // the printed results.
        ShadowLog.stream = System.out;
        Intent opened = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://game.page.link/?link=https%3A%2F%2Fgame.example%2Flevel%3Fid%3D7&apn=x"));
        // The activity is published before any plugin call below, and none of those calls takes an
        // activity as an argument.
        UnityPlayer.currentActivity = Robolectric.buildActivity(AppEntry.class, opened).setup().get();

        Crashlytics.setUserId("player-42");
        Crashlytics.setCustomKey("level", "12");
        Crashlytics.log("entered boss fight");
        CrashlyticsExtension.logNonFatal("shop request failed");
        Crashlytics.logEvent("level_up", "{\"level\":12,\"stars\":3,\"bonus\":{\"coins\":250}}");

        DynamicLinks.tryGetDynamicDeepLink(link -> System.out.println("deep link: \"" + link + "\""));
        GoogleInAppReview.instance().PerformInAppReview(
                (ok, message) -> System.out.println("review: " + ok + " \"" + message + "\""));
        // Drains the main looper, so anything the deep-link and review calls posted there runs now
        // rather than after the test.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("hasVibrator: " + Vibration.hasVibrator());
        Vibration.vibrate(200);
        Vibration.vibrate(new long[] {0, 100, 50, 100}, -1);
        Vibration.cancel();
        System.out.println("vibrated and cancelled");
    }
}
