/* Part of the app maker's utility library (not published), written from its callers in this app. */
/* Completion callback for ad loading/showing. */
package core.lib.utils;

public interface AdCallback {

    void onComplete(boolean success);
}
