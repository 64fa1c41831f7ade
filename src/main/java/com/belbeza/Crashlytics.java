/*
 * Forwards a user id, custom keys and log messages to Firebase Crashlytics, and events to Firebase
 * Analytics, through static methods. The Android Activity is found by reading Unity's player class
 * field `currentActivity` through reflection, then cached in a static field. The Analytics
 * instance is created lazily on the first `logEvent` call. Event properties arrive as JSON object
 * text and become a Bundle, with nested objects turned into nested Bundles.
 */
package com.belbeza;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Crashlytics {
    
    static Activity activity = null;
    static FirebaseAnalytics analytics = null;

    /**
     * Returns the cached activity. While it is null, each call repeats the reflective lookup. A
     * failed lookup is logged and yields null.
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
     * Top-level keys are mapped by the exact runtime class of each value. For example,
     * {"mode":"hard","extra":{"lvl":"5"}} yields the String mode and a nested Bundle extra holding
     * lvl. Malformed text throws in the JSONObject constructor, so an empty Bundle is returned
     * after the stack trace is printed.
     */
    static Bundle bundleFromJson(String jsonString){
        Bundle bundle  = new Bundle();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> iter = jsonObject.keys();
            while(iter.hasNext()){
                String key = iter.next();
                Object value = jsonObject.get(key);

                // Explicit JSON nulls parse to the JSONObject.NULL sentinel rather than Java null,
                // so both checks are needed to skip them.
                if(value == null || value == JSONObject.NULL){
                    continue;
                }
                else if (value instanceof JSONObject){
                    // A nested object is serialised back to text and parsed again by the recursive
                    // call.
                    bundle.putBundle(key,Crashlytics.bundleFromJson(((JSONObject) value).toString()));
                }
                else {
                        Class valueClass = value.getClass();

                        if (valueClass.equals(String.class)) {
                            bundle.putString(key, (String) value);
                        } else if (valueClass.equals(Long.class)) {
                            bundle.putLong(key, (Long) value);
                        } else if (valueClass.equals(Integer.class)) {
                            bundle.putInt(key, (Integer) value);
                        } else if (valueClass.equals(Double.class)) {
                            bundle.putDouble(key, (Double) value);
                        } else if (valueClass.equals(Float.class)) {
                            bundle.putFloat(key, (Float) value);
                        } else if (valueClass.equals(Boolean.class)) {
                            bundle.putBoolean(key, (Boolean) value);
                        } else {
                            // A JSONArray and any other class not listed above are logged and
                            // dropped, so the key is absent from the Bundle.
                            Log.e(LoggingTag,"Unsupported value type for JSON to Bundle convertor: "+valueClass);
                        }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    private static final String LoggingTag = "Crashlytics";

    public static void setUserId(String userId){

        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    public static void setCustomKey(String key, String value){

        FirebaseCrashlytics.getInstance().setCustomKey(key,value);
    }

    public static void log(String message){
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static  void logEvent(String eventName, String properties){

        // The Unity activity serves as the Context. The instance is kept for every later event.
        if (analytics == null){
            analytics = FirebaseAnalytics.getInstance(Crashlytics.getActivity());
        }

        // Invalid JSON in properties still logs the event, with an empty parameter Bundle.
        analytics.logEvent(eventName, Crashlytics.bundleFromJson(properties));
    }
}
