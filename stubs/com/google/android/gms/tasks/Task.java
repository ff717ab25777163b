/* Stand-in for the Google Play services Tasks API (not served on Maven Central); only the members this app calls. Listeners run asynchronously on the main thread. */
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** The result; throws if the task failed or is not complete. */
    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /** Like addOnCompleteListener, but skips the call if the activity is finishing or destroyed. */
    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
