package com.google.android.gms.tasks;

/** Stand-in for Play services' OnCompleteListener: called with the Task once it completes. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
