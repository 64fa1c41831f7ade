package com.mivofen.ane.exceptions;

import android.util.Log;

import com.mivofen.ane.Context;
import com.mivofen.ane.Extension;
import com.mivofen.ane.service.NativeService;

/**
 * Installed by a NativeService as the process-wide handler. An uncaught exception is reported to
 * the AS3 side when an extension context is live, else only to the Android log; then the service
 * cleans up.
 */
public class ServiceUncaughtExceptionHandler extends ANEUncaughtExceptionHandler {
    private final NativeService service;

    public ServiceUncaughtExceptionHandler(NativeService service) {
        this.service = service;
    }

    @Override
    protected String getMessage() {
        return String.format("Uncaught exception in service %s", service.getClass().getName());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Context context = Extension.getCurrentContext();
        if (context != null)
            reportUncaughtException(context, getMessage(), throwable, service.getClass().getName());
        else
            Log.e("ANE", getMessage(), throwable);
        service.performCleanUp();
    }
}
