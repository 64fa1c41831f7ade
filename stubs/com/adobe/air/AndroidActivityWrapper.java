package com.adobe.air;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AIR runtime's AndroidActivityWrapper, with the members through which
 * extensions get the results of the activities that they start: the hosting activity hands each
 * result to the registered callbacks.
 */
public class AndroidActivityWrapper {
    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent intent);
    }

    private static final AndroidActivityWrapper wrapper = new AndroidActivityWrapper();
    private final List<ActivityResultCallback> activityResultListeners = new ArrayList<ActivityResultCallback>();

    public static AndroidActivityWrapper GetAndroidActivityWrapper() {
        return wrapper;
    }

    public void addActivityResultListener(ActivityResultCallback callback) {
        if (!activityResultListeners.contains(callback))
            activityResultListeners.add(callback);
    }

    public void removeActivityResultListener(ActivityResultCallback callback) {
        activityResultListeners.remove(callback);
    }

    /** Called by the hosting activity with each result. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (ActivityResultCallback callback : new ArrayList<ActivityResultCallback>(activityResultListeners))
            callback.onActivityResult(requestCode, resultCode, intent);
    }
}
