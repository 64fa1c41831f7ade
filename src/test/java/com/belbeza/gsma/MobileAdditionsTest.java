/*
 * Exercises MobileAdditions inside a Robolectric AppEntry activity: dialogs and permission
 * requests that open helper activities, toasts, safe-area insets, share pickers, advertising id
 * and logging. The game callback appends each result to got and the plugin context appends each
 * PluginLog to logs, so tests assert on those lists. Flows that start another activity are
 * followed with next, which checks and launches the started activity so its code runs, and dialog
 * results are read after the main looper runs.
 */
package com.belbeza.gsma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import air.com.sgn.cookiejamblast.gp.AppEntry;
import com.belbeza.gs.plugin.core.context.IPluginContext;
import com.belbeza.gs.plugin.core.context.PluginLog;
import com.belbeza.gs.plugin.core.popup.PopupActivity;
import com.belbeza.gsma.permission.RuntimePermissionsActivity;
import com.belbeza.gsma.utils.IMobileAdditionsCallback;
import com.belbeza.gsma.utils.Logger;
import com.lantatra.mobile.DisplayCutoutHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MobileAdditionsTest {
    /**
     * Callback results in order: strings for shares, PopupResponse values for dialogs, and
     * permission maps.
     */
    private final List<Object> got = new ArrayList<>();
    private final List<PluginLog> logs = new ArrayList<>();
    private Activity activity;
    private MobileAdditions ma;
    /**
     * getActivity returns the current test activity and log keeps every entry.
     */
    private final IPluginContext ctx = new IPluginContext() {
        public Activity getActivity() { return activity; }
        public void log(PluginLog log) { logs.add(log); }
    };
    private final IMobileAdditionsCallback game = new IMobileAdditionsCallback() {
        public void shareCallback(String pkg, String label) { got.add(pkg + "|" + label); }
        public void dialogCallback(PopupActivity.PopupResponse r) { got.add(r); }
        public void requestPermissionCallback(Map<String, Boolean> g) { got.add(g); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppEntry.class).setup().get();
        ma = new MobileAdditions(ctx, game);
        // The gsma Logger logs to the same context; the logger test later clears it.
        Logger.setContext(ctx);
    }

    /**
     * Pops the next activity the test activity started, checks its class and builds it from that
     * intent, so it runs as if launched.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void dialogReportsButtonOrCancel() {
        // A null neutral label hides that button rather than showing an empty one.
        ma.showDialog("Title", "Msg", "Yes", null, "No");
        Activity popup = next(PopupActivity.class);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The result is checked after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(PopupActivity.PopupResponse.NEGATIVE), got);
        // Answering also finishes the popup activity.
        assertTrue(popup.isFinishing());

        ma.showDialog("Title", "Msg", "Yes", null, null);
        next(PopupActivity.class);
        // Cancelling rather than clicking reports CANCEL as the second result.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PopupActivity.PopupResponse.CANCEL, got.get(1));
    }

    @Test
    public void noGameCallbacksDropsResults() {
        // With no game callback a click still completes, and nothing is recorded.
        new MobileAdditions(ctx, null).showDialog("T", "M", "Ok", null, null);
        next(PopupActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.isEmpty());
    }

    @Test
    public void toastShows() {
        ma.toast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void safeAreaAndCutoutMode() {
        WindowInsets insets = new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(10, 80, 20, 30), null, null, null, null)).build();
        // The insets are planted in the view root's private last-insets field, which
        // getSafeAreaInset picks up as the assertion shows.
        ReflectionHelpers.setField(activity.getWindow().getDecorView().getViewRootImpl(), "mLastWindowInsets", insets);
        Map<String, Object> inset = ma.getSafeAreaInset();
        assertEquals(Map.of("top", 80, "bottom", 30, "left", 10, "right", 20), inset);
        // A DisplayCutoutHelper over ma gives the same map, and its mode setter writes the
        // window's layoutInDisplayCutoutMode.
        DisplayCutoutHelper helper = new DisplayCutoutHelper(activity, ma);
        assertEquals(inset, helper.getSafeAreaInset());
        helper.setDisplayCutoutMode(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void shareListsAppsLessBlacklistAndReportsPick() throws Exception {
        // Both packages accept SEND and SEND_MULTIPLE with image data, so both shares below can
        // list them.
        for (String pkg : new String[]{"com.chat", "com.mail"}) {
            ComponentName cn = new ComponentName(pkg, pkg + ".Send");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cn);
            IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
            f.addAction(Intent.ACTION_SEND_MULTIPLE);
            f.addDataType("image/*");
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cn, f);
        }
        // Blacklisting com.mail leaves one item in the picker.
        ma.setBlacklistApps(new String[]{"com.mail"});
        ma.share("Title", "Look", "http://x.y", "/sdcard/a.png");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, shadowOf(d).getAdapter().getCount());
        shadowOf(d).clickOnItem(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.chat", sent.getComponent().getPackageName());
        // Message and URL are joined with one space, and a plain path becomes a file URI.
        assertEquals("Look http://x.y", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("file:///sdcard/a.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The callback gets the picked package, then "|" and its label.
        assertTrue(((String) got.get(0)).startsWith("com.chat|"));

        // A null URL with an array of two content URIs makes the share SEND_MULTIPLE with both
        // streams.
        ma.share("Title", "Look", null, new String[]{"content://a/1", "content://a/2"});
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void permissionsCheckedAndRequested() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // A rationale is flagged for the denied permission alone.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertTrue(ma.hasPlatformPermission(Manifest.permission.CAMERA));
        assertFalse(ma.hasPlatformPermission(Manifest.permission.RECORD_AUDIO));
        assertTrue(ma.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));

        // Permissions go in as one comma-separated string and arrive as one request.
        ma.requestPlatformPermissions(Manifest.permission.CAMERA + "," + Manifest.permission.RECORD_AUDIO);
        RuntimePermissionsActivity rp = next(RuntimePermissionsActivity.class);
        String[] asked = shadowOf(rp).getLastRequestedPermission().requestedPermissions;
        // Grant results 0 and -1 are the platform's PERMISSION_GRANTED and PERMISSION_DENIED,
        // reported as true and false per permission.
        rp.onRequestPermissionsResult(1, asked, new int[]{0, -1});
        assertEquals(Map.of(Manifest.permission.CAMERA, true, Manifest.permission.RECORD_AUDIO, false), got.get(0));
        assertTrue(rp.isFinishing());
    }

    @Test
    public void advertisingIdOnlyOnAmazon() {
        // The default manufacturer gives null.
        assertNull(ma.getAdvertisingId());
        ShadowBuild.setManufacturer("Amazon");
        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "ad-1");
        // On Amazon, an id without a limit_ad_tracking setting still gives null and logs an ERROR.
        assertNull(ma.getAdvertisingId());
        assertEquals(PluginLog.LogSeverity.ERROR, logs.get(logs.size() - 1).getSeverity());
        // Tracking not limited (0) returns the id; limited (1) gives null again.
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 0);
        assertEquals("ad-1", ma.getAdvertisingId());
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 1);
        assertNull(ma.getAdvertisingId());
    }

    @Test
    public void loggerGoesToContextElseAndroidLog() {
        // The core Logger reaches ctx too, though setUp only set the gsma Logger's context.
        com.belbeza.gs.plugin.core.logger.Logger.debug("to bridge");
        assertEquals("to bridge", logs.get(0).getMessage());
        // With no context, logging falls back to the Android log under tag "GS Plugin Core", and a
        // null message is written as "NULL".
        Logger.setContext(null);
        Logger.log(PluginLog.LogSeverity.WARN, null);
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("GS Plugin Core").get(0);
        assertEquals(Log.WARN, item.type);
        assertEquals("NULL", item.msg);
    }
}
