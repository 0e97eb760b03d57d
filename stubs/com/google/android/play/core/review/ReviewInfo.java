/*
 * Stand-in for the app store's in-app review API (an app-store service, not served here): what a
 * granted review request would carry. No store is here, so none is ever made.
 */
package com.google.android.play.core.review;

public final class ReviewInfo {

    private ReviewInfo() {
    }
}
