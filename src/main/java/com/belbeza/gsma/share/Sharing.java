/*
 * A share call goes from one of the share overloads to the intent build, then to showChooser,
 * which filters the matching apps through the blacklist and lists them in a dialog. The blacklist
 * is the only state kept between calls and applies to every later share.
 */
package com.belbeza.gsma.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.belbeza.gs.plugin.core.logger.Logger;
import com.belbeza.gsma.MobileAdditions;
import com.belbeza.gsma.utils.IMobileAdditionsCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a send intent, lists the apps that take it (less the blacklisted ones) in a chooser,
 * starts the one picked and reports its package and label to MobileAdditions' callbacks.
 */
public class Sharing {

    private final Activity activity;
    private List<String> blacklistApps = new ArrayList<>();

    public Sharing(Activity activity) {
        this.activity = activity;
    }

    public void setBlacklistApps(String[] blacklistedApps) {
        // Arrays.asList wraps the caller's array rather than copying it, so later writes to that
        // array change the blacklist.
        blacklistApps = blacklistedApps == null ? new ArrayList<String>() : Arrays.asList(blacklistedApps);
    }

    public void share(String title, String body) {
        // The cast picks the String[] overload, since a bare null would match both it and the
        // String one.
        share(title, body, null, (String[]) null);
    }

    public void share(String title, String text, String url, String image) {
        share(title, text, url, TextUtils.isEmpty(image) ? null : new String[]{image});
    }

    public void share(String title, String text, String url, String[] images) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Joins text and url with a space when both are set: "Play now" and "u" give "Play now u".
        // When either is empty, only the other is sent.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? text : TextUtils.isEmpty(text) ? url : text + " " + url);
        if (images != null && images.length > 0) {
            ArrayList<Uri> streams = new ArrayList<>();
            for (String image : images)
                streams.add(image.contains("://") ? Uri.parse(image) : Uri.fromFile(new File(image)));
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // One image goes as a single stream; two or more switch the action to
            // ACTION_SEND_MULTIPLE and send a list.
            if (streams.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
            }
        }
        showChooser(title, intent);
    }

    private void showChooser(String title, final Intent intent) {
        final PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            // The finished intent is queried, so its action and type decide which apps appear
            // before the blacklist removes packages.
            if (!blacklistApps.contains(info.activityInfo.packageName))
                apps.add(info);
        }
        if (apps.isEmpty()) {
            Logger.debug("No app takes the share intent");
            return;
        }
        ShareIntentListAdapter adapter = new ShareIntentListAdapter(activity, apps.toArray());
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ResolveInfo info = apps.get(which);
                        // A copy with an explicit component starts the picked app directly and
                        // leaves the shared intent unchanged for later clicks. The index which
                        // points into apps, the same list, in the same order, that the adapter was
                        // given.
                        Intent picked = new Intent(intent);
                        picked.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        activity.startActivity(picked);
                        IMobileAdditionsCallback callbacks = MobileAdditions.getCallbacks();
                        if (callbacks != null)
                            callbacks.shareCallback(info.activityInfo.packageName, info.loadLabel(pm).toString());
                    }
                })
                .show();
    }
}
