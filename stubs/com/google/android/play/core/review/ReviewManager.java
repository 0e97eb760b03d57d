/*
 * Stand-in for the app store's in-app review API (an app-store service, not served here): no
 * store is here, so every request completes unsuccessfully and nothing is launched.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.failed();
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.failed();
    }
}
