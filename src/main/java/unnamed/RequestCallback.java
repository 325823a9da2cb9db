/*
 * Receives the end of a RequestResult. Each onFinish with a callback calls exactly one of its two
 * methods, chosen by the cancel flag.
 */
package unnamed;

/**
 * Told when a request finishes. Called on the main thread by RequestResult.onFinish.
 */
public interface RequestCallback {

    void onResponse(RequestResult result);

    /**
     * Called instead of onResponse for a request that was cancelled before it finished.
     */
    default void onCancel() {
    }
}
