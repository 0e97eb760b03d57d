/*
 * Stand-in for the app store's task type (an app-store service, not served here): a request that
 * has already completed, unsuccessfully, so each listener is told at once.
 */
package com.google.android.play.core.tasks;

public class Task<T> {

    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }

    private Task() {
    }

    public static <T> Task<T> failed() {
        return new Task<>();
    }

    public boolean isSuccessful() {
        return false;
    }

    public T getResult() {
        throw new IllegalStateException("The request did not succeed.");
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
