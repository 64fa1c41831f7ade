package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play in-app review's ReviewManagerFactory. With no Play Store here, the flow is
 * granted for the app and completes at once in a live activity (logged under the tag
 * "ReviewManager"); launching it without one fails.
 */
public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        final String packageName = context.getApplicationContext().getPackageName();
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                Task<ReviewInfo> task = new Task<>();
                task.setResult(new ReviewInfo(packageName));
                return task;
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Task<Void> task = new Task<>();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    task.setException(new IllegalStateException("no live activity to show the review flow in"));
                } else {
                    Log.i("ReviewManager", "review flow for " + reviewInfo.packageName + " in " + activity);
                    task.setResult(null);
                }
                return task;
            }
        };
    }
}
