package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Facebook SDK's FacebookSdk: initializing calls back on the main thread. */
public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    private static String graphApiVersion = "v3.0";

    /** No effect: this stand-in holds no legacy tokens. */
    public static void setLegacyTokenUpgradeSupported(boolean supported) {
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onInitialized);
    }

    public static String getSdkVersion() { return "4.0.0-standin"; }

    public static void setGraphApiVersion(String version) { graphApiVersion = version; }

    public static String getGraphApiVersion() { return graphApiVersion; }
}
