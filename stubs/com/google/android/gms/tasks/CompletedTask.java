/* Stand-in for the Google Play services Tasks API (not served on Maven Central); only the members this app calls. Listeners run asynchronously on the main thread. */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A task that is already complete, with a result or an exception. */
public final class CompletedTask<TResult> extends Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final TResult result;
    private final Exception exception;

    private CompletedTask(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> CompletedTask<T> forResult(T result) {
        return new CompletedTask<>(result, null);
    }

    public static <T> CompletedTask<T> forException(Exception exception) {
        if (exception == null) {
            throw new IllegalArgumentException("exception is null");
        }
        return new CompletedTask<>(null, exception);
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public boolean isSuccessful() {
        return exception == null;
    }

    @Override
    public TResult getResult() {
        if (exception != null) {
            // The real Tasks API throws RuntimeExecutionException wrapping the failure here; this
            // stub throws IllegalStateException instead.
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        MAIN.post(() -> listener.onComplete(this));
        return this;
    }

    @Override
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        MAIN.post(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                listener.onComplete(this);
            }
        });
        return this;
    }
}
