package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import air.com.sgn.cookiejamblast.gp.AppEntry;

import java.util.Map;

/**
 * Stand-in for the AIR runtime's FREContext. The activity is the AppEntry that hosts the runtime;
 * status events are posted to the main thread and handed to the AS3 side's listener.
 */
public abstract class FREContext {

    /** The AS3 side: receives each status event that a context dispatches. */
    public interface StatusEventListener {
        void onStatusEvent(FREContext context, String code, String level);
    }

    private static StatusEventListener statusEventListener;

    public static void setStatusEventListener(StatusEventListener listener) {
        statusEventListener = listener;
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AppEntry.getCurrent();
    }

    public void dispatchStatusEventAsync(final String code, final String level) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (statusEventListener != null)
                    statusEventListener.onStatusEvent(FREContext.this, code, level);
            }
        });
    }
}
