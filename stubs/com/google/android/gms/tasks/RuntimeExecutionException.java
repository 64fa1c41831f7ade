package com.google.android.gms.tasks;

/** Stand-in for Play services' RuntimeExecutionException: wraps the failure of a Task. */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
