package com.google.android.play.core.review;

/** Stand-in for Play in-app review's ReviewInfo: the go-ahead for one review flow of an app. */
public final class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
