/*
 * An immutable log entry a plugin hands to the bridge: a severity, a message and an optional
 * throwable, each fixed at construction.
 */
package com.belbeza.gs.plugin.core.context;

/**
 * One log entry that a plugin hands to the bridge.
 */
public class PluginLog {
    public enum LogSeverity {
        ASSSERT,
        DEBUG,
        ERROR,
        INFO,
        WARN
    }

    private final LogSeverity severity;
    private final String message;
    private final Throwable throwable;

    public PluginLog(LogSeverity severity, String message) {
        // The two-argument form leaves throwable null, so readers of getThrowable must allow for
        // null.
        this(severity, message, null);
    }

    public PluginLog(LogSeverity severity, String message, Throwable throwable) {
        this.severity = severity;
        this.message = message;
        this.throwable = throwable;
    }

    public LogSeverity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
