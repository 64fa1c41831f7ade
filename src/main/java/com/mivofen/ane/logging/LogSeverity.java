/*
 * Log entry severities; ServiceLogger writes FAIL, like anything not DEBUG or WARN, as an error.
 */
package com.mivofen.ane.logging;

public enum LogSeverity {
    DEBUG,
    WARN,
    FAIL
}
