/*
 * Callback pair for asynchronous API calls: onSuccess receives the result object and onError
 * receives a message.
 */
package R;

public interface ResultCallback {
    void onSuccess(Object result);

    void onError(String message);
}
