/* Stand-in for the Google Play services Tasks API (not served on Maven Central); only the members this app calls. Listeners run asynchronously on the main thread. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
