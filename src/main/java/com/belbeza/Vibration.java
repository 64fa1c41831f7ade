/*
 * Static vibration controls for Unity's activity: query, one-shot, pattern and cancel. Each call
 * fetches the Vibrator system service again from the cached activity. On API 26 and above the code
 * builds VibrationEffect objects; below that it uses the older long-based overloads. Every action
 * returns silently on a device without a vibrator.
 */
package com.belbeza;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import java.lang.reflect.Field;


public class Vibration {

    static Activity activity = null;

    /**
     * Caches the reflected activity. While it is null, each call retries the lookup and logs a
     * failure.
     */
    static Activity getActivity() {
        final String LOG_TAG = "Unity";

        if (activity == null) {
            try {
                Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field field = unityPlayerClass.getField("currentActivity");
                activity = (Activity)field.get(unityPlayerClass);

                if(activity == null) {
                    Log.e(LOG_TAG,"Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
                }
            } catch (Exception e) {
                Log.i(LOG_TAG, "error getting currentActivity: "+e.getMessage());
            }

        }

        return activity;
    }
    /**
     * Not cached; a null activity makes this throw a NullPointerException.
     */
    static Vibrator vibrator() {
        return (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }
    public static boolean hasVibrator() {
        return vibrator().hasVibrator();
    }
    public static void vibrate(long milliseconds) {
       if (!vibrator().hasVibrator()) {
           return;
       }

       // Use VibrationEffect on API 26 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createOneShot rejects a non-positive duration with an IllegalArgumentException.
            vibrator().vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator().vibrate(milliseconds);
        }
    }
    /**
     * The pattern alternates wait and vibrate durations in milliseconds, starting with a wait.
     * `repeat` is -1 for a single pass, or the index to loop from. For example, {0,200,100,200}
     * with -1 buzzes twice for 200 ms with a 100 ms gap.
     */
    public static void vibrate(long[] pattern, int repeat) {
        if (!vibrator().hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator().vibrate(VibrationEffect.createWaveform(pattern, repeat));
        } else {
            vibrator().vibrate(pattern, repeat);
        }
    }
    /**
     * Stops any ongoing one-shot or pattern vibration.
     */
    public static void cancel() {
        if (!vibrator().hasVibrator()) {
            return;
        }

        vibrator().cancel();
    }
}
