/*
 * Base for uncaught exception handlers, holding the metadata key that disables them and a shared
 * reporter.
 */
package com.mivofen.ane.exceptions;

import android.util.Log;

import com.mivofen.ane.Context;
import com.mivofen.ane.logging.LogBuilder;
import com.mivofen.ane.logging.LogSeverity;

import java.util.HashMap;
import java.util.Map;

public abstract class ANEUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static final String DISABLE_CONFIG_KEY = "DisableNativeUncaughtExceptionsHandler";
    public static final String SOURCE = "source";

    /**
     * Returns the default message for uncaught exceptions
     * when no other message could be retrieved
     *
     * @return String containing the default error message
     */
    protected String getMessage() {
        return "Uncaught exception retrieved";
    }

    /**
     * Sends a map with a FAIL-severity log entry and the source tag to the Flash side as
     * reportUncaughtException, then writes the message and stack trace to logcat under the ANE
     * tag.
     */
    public static void reportUncaughtException(Context context, String message, Throwable throwable, String source) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("log", LogBuilder.build(LogSeverity.FAIL, message, throwable));
        content.put(SOURCE, source);
        context.asyncFlashCall(null, null, "reportUncaughtException", content);
        Log.e("ANE", message, throwable);
    }

}
