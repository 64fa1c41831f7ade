package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Dynamic Links: the deep link is read from the intent's data, with no
 * server lookup. A long link carries it in its "link" query parameter; other data is the link.
 */
public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    /** Completes with null when the intent holds no link, and fails when its data can't be read. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Task<PendingDynamicLinkData> task = new Task<>();
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            task.setResult(null);
            return task;
        }
        try {
            String link = data.getQueryParameter("link");
            task.setResult(new PendingDynamicLinkData(link != null ? Uri.parse(link) : data));
        } catch (RuntimeException e) {
            task.setException(e);
        }
        return task;
    }
}
