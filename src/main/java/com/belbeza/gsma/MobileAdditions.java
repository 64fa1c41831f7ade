/*
 * Gives a game plugin access to native mobile features: popups, toasts, sharing, safe-area insets,
 * the Amazon advertising id and runtime permissions. The methods delegate to Sharing,
 * SafeAreaInset, PopupActivity and RuntimePermissions, using the activity from the plugin context.
 * Constructing an instance stores it in the static callbacks field, so getCallbacks returns the
 * most recently created instance. The callback methods forward to the static gameCallbacks, which
 * is shared by all instances. The one-argument constructor leaves that forwarding target
 * untouched.
 */
package com.belbeza.gsma;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.belbeza.gs.plugin.core.context.IPluginContext;
import com.belbeza.gs.plugin.core.logger.Logger;
import com.belbeza.gs.plugin.core.popup.PopupActivity;
import com.belbeza.gs.plugin.core.popup.PopupContainer;
import com.belbeza.gsma.permission.RuntimePermissions;
import com.belbeza.gsma.permission.RuntimePermissionsActivity;
import com.belbeza.gsma.share.Sharing;
import com.belbeza.gsma.utils.IMobileAdditionsCallback;
import com.belbeza.gsma.view.SafeAreaInset;

import java.util.Locale;
import java.util.Map;

public class MobileAdditions implements IMobileAdditionsCallback {

    private final Sharing sharing;
    protected final IPluginContext context;
    protected final SafeAreaInset safeAreaInset;

    private static IMobileAdditionsCallback callbacks = null;
    private static IMobileAdditionsCallback gameCallbacks = null;

    public MobileAdditions(IPluginContext ctx, IMobileAdditionsCallback gCallbacks) {
        this(ctx);
        // Runs after this(ctx) has registered the instance; it replaces any earlier game listener,
        // and passing null turns forwarding off.
        gameCallbacks = gCallbacks;
    }

    public MobileAdditions(IPluginContext ctx) {
        context = ctx;
        sharing = new Sharing(context.getActivity());
        safeAreaInset = new SafeAreaInset(context);
        // Static and overwritten by every construction, so the last instance created is the one
        // getCallbacks exposes.
        callbacks = this;
    }

    public static IMobileAdditionsCallback getCallbacks() {
        return callbacks;
    }

    public void showDialog(String title, String message, String btnPositive, String btnNeutral, String btnNegative) {
        PopupContainer container = new PopupContainer(title, message, btnPositive, btnNeutral, btnNegative);
        showDialog(container);
    }

    public void showDialog(PopupContainer container) {
        // This instance is handed to the popup as its listener, which ties dialog results to
        // dialogCallback below.
        PopupActivity.showPopup(context.getActivity(), container, this);
    }

    public void toast(String toastMessage) {
        Toast toast = Toast.makeText(context.getActivity(), toastMessage, Toast.LENGTH_LONG);
        toast.show();
    }

    public Map<String, Object> getSafeAreaInset() {
        return safeAreaInset.toMap();
    }

    public void share(String title, String body) {
        sharing.share(title, body);
    }

    public void share(String title, String text, String url, String image) {
        sharing.share(title, text, url, image);
    }

    public void share(String title, String text, String url, String[] images) {
        sharing.share(title, text, url, images);
    }

    public void setBlacklistApps(String[] blacklistedApps) {
        sharing.setBlacklistApps(blacklistedApps);
    }

    public String getAdvertisingId() {

        String manufacturer = Build.MANUFACTURER;

        // Lower-casing with Locale.ENGLISH keeps the comparison independent of the device locale.
        // Non-Amazon devices return null before any settings are read.
        if (!(manufacturer.toLowerCase(Locale.ENGLISH).equals("amazon"))){
            Logger.debug(String.format("The native call only works for Amazon devices, this device is %s", manufacturer));
            return null;
        }
        String id = null;

        try {
            ContentResolver cr = context.getActivity().getContentResolver();
            // With limit ad tracking on, the id is not returned.
            if (Settings.Secure.getInt(cr, "limit_ad_tracking") != 0) {
                return null;
            }
            // Reached only when ad tracking is not limited (the flag reads 0).
            id = Settings.Secure.getString(cr, "advertising_id");
        } catch (Settings.SettingNotFoundException ex) {
            Logger.error("Error fetching advertisingId", ex);
        }
        return id;
    }

    public boolean shouldShowRequestPermissionRationale(String permission) {
        return RuntimePermissions.shouldShowRequestPermissionRationale(context.getActivity(), permission);
    }

    public boolean hasPlatformPermission(String permission) {
        // Turns the integer permission state into a boolean: true only for PERMISSION_GRANTED.
        return RuntimePermissions.hasPlatformPermission(context.getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPlatformPermissions(String permissionsStr) {
        // Splits on bare commas with no trimming, so "a, b" gives "a" and " b", and an empty
        // string gives one empty entry.
        requestPlatformPermissions(permissionsStr.split(","));
    }

    public void requestPlatformPermissions(String[] permissions) {
        Intent rpIntent = new Intent(context.getActivity(), RuntimePermissionsActivity.class);
        // RuntimePermissionsActivity receives the permission array under the extra key
        // "permissions".
        rpIntent.putExtra("permissions", permissions);
        context.getActivity().startActivity(rpIntent);
    }

    public void shareCallback(String packageShared, String labelShared) {
        // Each callback is silently dropped when no game listener has been set.
        if(gameCallbacks != null)
            gameCallbacks.shareCallback(packageShared, labelShared);
    }

    public void dialogCallback(PopupActivity.PopupResponse result) {
        if(gameCallbacks != null)
            gameCallbacks.dialogCallback(result);
    }

    public void requestPermissionCallback(Map<String, Boolean> permissionsGrant) {
        if(gameCallbacks != null)
            gameCallbacks.requestPermissionCallback(permissionsGrant);
    }
}
