/*
 * Service base that, on creation, reads the app's manifest metadata and installs the native
 * service logger and a default uncaught exception handler, each one unless its metadata flag is
 * true.
 */
package com.mivofen.ane.service;

import android.app.Service;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mivofen.ane.Extension;
import com.mivofen.ane.exceptions.ANEUncaughtExceptionHandler;
import com.mivofen.ane.exceptions.ServiceUncaughtExceptionHandler;
import com.mivofen.ane.logging.ServiceLogger;

public abstract class NativeService extends Service {

    /**
     * Override this method to perform any cleanup when the service finishes its work
     */
    public void performCleanUp() {

    }

    @Override
    public void onCreate() {
        try {
            ApplicationInfo app = getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            // No metadata bundle, a missing key or a false value all leave the logger enabled.
            if (app.metaData == null || !app.metaData.containsKey("DisableNativeLogger") || !app.metaData.getBoolean("DisableNativeLogger"))
                Extension.setNativeLogger(new ServiceLogger(this));
            if (app.metaData == null || !app.metaData.getBoolean(ANEUncaughtExceptionHandler.DISABLE_CONFIG_KEY)) {
                Thread.setDefaultUncaughtExceptionHandler(new ServiceUncaughtExceptionHandler(this));
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, neither the logger nor the handler is installed.
            Extension.fail(e, "Error reading properties");
        }
    }
}
