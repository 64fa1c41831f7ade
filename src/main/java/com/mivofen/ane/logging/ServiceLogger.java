package com.mivofen.ane.logging;

import android.app.Service;
import android.util.Log;

/**
 * Writes each entry to the Android log under one tag. A service's logger has no AS3 side and tags
 * its entries with the service's class name.
 */
public class ServiceLogger {
    private final String tag;

    public ServiceLogger(Service service) {
        this(service.getClass().getSimpleName());
    }

    public ServiceLogger(String tag) {
        this.tag = tag;
    }

    public void log(LogSeverity severity, String message, Throwable throwable) {
        switch (severity) {
            case DEBUG:
                Log.d(tag, message, throwable);
                break;
            case WARN:
                Log.w(tag, message, throwable);
                break;
            default:
                Log.e(tag, message, throwable);
        }
    }
}
