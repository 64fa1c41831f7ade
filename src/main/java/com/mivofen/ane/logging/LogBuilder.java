package com.mivofen.ane.logging;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the log entry that travels to the AS3 side: severity, message and, when there is one, the
 * stack trace of the throwable.
 */
public class LogBuilder {

    public static Map<String, Object> build(LogSeverity severity, String message, Throwable throwable) {
        Map<String, Object> log = new HashMap<String, Object>();
        log.put("severity", severity.name());
        log.put("message", message);
        if (throwable != null)
            log.put("stackTrace", Log.getStackTraceString(throwable));
        return log;
    }
}
