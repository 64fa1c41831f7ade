/*
 * Exercises each MobileAdditions job against AppEntry: a three-button dialog, a toast, the
 * display-cutout safe area, a share chooser with a blacklist, runtime permissions and the
 * advertising id. When a job starts another activity, the test takes the started intent from the
 * game's shadow and builds that activity itself. It then plays the user by pressing a button,
 * clicking a list item or feeding back a permission result. The context and callbacks only print,
 * so the output shows what each user action produced.
 */
package com.belbeza.gsma;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.WindowManager;

import air.com.sgn.cookiejamblast.gp.AppEntry;
import com.belbeza.gs.plugin.core.context.IPluginContext;
import com.belbeza.gs.plugin.core.context.PluginLog;
import com.belbeza.gs.plugin.core.popup.PopupActivity;
import com.belbeza.gsma.permission.RuntimePermissionsActivity;
import com.belbeza.gsma.utils.IMobileAdditionsCallback;
import com.belbeza.gsma.utils.Logger;
import com.lantatra.mobile.DisplayCutoutHelper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the game-side bridge: hands MobileAdditions a plugin context and game callbacks that
 * print what they get, then calls each job. The user's taps are made through Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileAdditionsExample {
    /**
     * Kept as a field so the anonymous context can return it from getActivity.
     */
    private Activity game;

    @Test
    public void run() throws Exception {
        game = Robolectric.buildActivity(AppEntry.class).setup().get();
        IPluginContext context = new IPluginContext() {
            public Activity getActivity() { return game; }
            public void log(PluginLog log) { System.out.println("log " + log.getSeverity() + ": " + log.getMessage()); }
        };
        IMobileAdditionsCallback callbacks = new IMobileAdditionsCallback() {
            public void shareCallback(String pkg, String label) { System.out.println("shareCallback: " + pkg + " (" + label + ")"); }
            public void dialogCallback(PopupActivity.PopupResponse r) { System.out.println("dialogCallback: " + r); }
            public void requestPermissionCallback(Map<String, Boolean> g) { System.out.println("requestPermissionCallback: " + g); }
        };
        // Logger gets the same context before the first job, so plugin log lines print through its
        // log method instead of going to the Android log.
        Logger.setContext(context);
        MobileAdditions ma = new MobileAdditions(context, callbacks);

        ma.showDialog("Out of lives", "Ask friends?", "Ask", "Later", "No");
        // Builds the activity from the intent the game was asked to start; its onCreate is what
        // shows the alert dialog.
        Robolectric.buildActivity(PopupActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Presses the positive button ("Ask"), which PopupActivity maps to PopupResponse.POSITIVE
        // before finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ma.toast("Level complete");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        DisplayCutoutHelper cutout = new DisplayCutoutHelper(game, ma);
        // The helper is given ma. Both safe-area readings are printed side by side after the
        // short-edges mode is set.
        cutout.setDisplayCutoutMode(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        System.out.println("safe area: " + ma.getSafeAreaInset() + ", helper: " + cutout.getSafeAreaInset());

        // Registers two apps whose activities accept ACTION_SEND with text/plain, so a share query
        // can find both of them.
        for (String pkg : new String[]{"com.example.chat", "com.example.mail"}) {
            ComponentName app = new ComponentName(pkg, pkg + ".Share");
            shadowOf(game.getPackageManager()).addActivityIfNotPresent(app);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("text/plain");
            shadowOf(game.getPackageManager()).addIntentFilterForActivity(app, filter);
        }
        // com.example.mail is blacklisted, so the chooser row count printed below shows whether it
        // was left out.
        ma.setBlacklistApps(new String[]{"com.example.mail"});
        ma.share("Game", "Play with me!");
        System.out.println("share chooser rows: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getCount());
        // Clicks the first row. The next started activity's component then shows which app the
        // share went to.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        System.out.println("started: " + shadowOf(game).getNextStartedActivity().getComponent());

        // CAMERA is granted up front and RECORD_AUDIO is not, so the request below mixes a granted
        // and an ungranted permission.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.out.println("has CAMERA: " + ma.hasPlatformPermission(Manifest.permission.CAMERA)
                + ", rationale: " + ma.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA));
        ma.requestPlatformPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
        RuntimePermissionsActivity rp = Robolectric.buildActivity(RuntimePermissionsActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Feeds back CAMERA granted (0 is PERMISSION_GRANTED) and RECORD_AUDIO denied (-1 is
        // PERMISSION_DENIED), in the order the activity last requested them, with request code 1.
        rp.onRequestPermissionsResult(1, shadowOf(rp).getLastRequestedPermission().requestedPermissions, new int[]{0, -1});

        System.out.println("advertising id: " + ma.getAdvertisingId());
    }
}
