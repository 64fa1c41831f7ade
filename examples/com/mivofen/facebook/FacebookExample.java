/*
 * Plays the script side of one FacebookLib context created after AppEntry is set up. It logs in,
 * makes a graph call, a request dialog, an event and a token refresh, then logs out. Each screen
 * the extension starts for a result is answered by handing a result code and intent back through
 * AppEntry's shadow. All calls go through AppStartExample.call, and the main looper is drained
 * after the asynchronous ones so their status events print before the next step.
 */
package com.mivofen.facebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.mivofen.ane.AppStartExample;
import com.mivofen.ane.Extension;

import air.com.sgn.cookiejamblast.gp.AppEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

/**
 * Plays the AS3 side of the Facebook extension: creates its context, logs in, calls a few
 * functions, logs out, and prints what comes back and the status events. The user's answers on
 * the sign-in and request screens are the results handed back to AppEntry.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookExample {
    /**
     * Set once in run; every call goes to this context.
     */
    private FREContext ctx;

    private Object call(String name, Object... args) {
        return AppStartExample.call(ctx, name, args);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next activity AppEntry started for a result, prints its action and delivers the
     * given answer to it. If nothing was started for a result, started is null and getAction
     * throws. The looper drain lets the answer's callbacks run.
     */
    private static void answer(ShadowActivity screen, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
        System.out.println("screen " + started.intent.getAction() + " answers " + resultCode);
        screen.receiveResult(started.intent, resultCode, data);
        idle();
    }

    @Test
    public void run() {
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(AppEntry.class).setup().get());
        FREContext.setStatusEventListener((c, code, level) -> System.out.println("status " + code + " " + level));
        ctx = new Extension().createContext("com.mivofen.facebook.FacebookLib");
        // Drains once before the first call, so work posted while the context was being created
        // runs first.
        idle();
        call("applicationId");
        call("isSessionValid");

        // Passes the permission list and, last, a callback name.
        call("loginWithReadPermissions", List.of("public_profile", "email"), "onLogin");
        // RESULT_OK with user_id 1001 plays a completed sign-in, so the next three calls read the
        // signed-in state.
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("user_id", "1001"));
        call("userId");
        call("permissions");
        call("expirationDate");

        call("graph", "me", Map.of(), "GET", "onGraph");
        idle();
        call("showDialog", "apprequests", Map.of("message", "Join me!", "to", "1002,1003"), "onDialog");
        // RESULT_OK with no data: the request screen returns only its result code.
        answer(screen, Activity.RESULT_OK, null);
        call("logEvent", "level_up", 1, Map.of("level", 3));
        call("refreshCurrentAccessToken", "onRefresh");
        idle();

        call("logout");
        idle();
        // isSessionValid is read again after logout, for comparison with the reading at the start.
        call("isSessionValid");
    }
}
