package app.ui;

/**
 * Async result contract: exactly one of the two methods is expected per request.
 */
public interface Callback<T>
{
    void onSuccess(T result);

    void onError(String msg);

    /**
     * Delivers a Backend result: a Result carrying an error goes to onError, anything else to
     * onSuccess.
     */
    default void onData(T result) {
        if (result instanceof Result && ((Result) result).error != null) {
            onError(((Result) result).error);
        } else {
            onSuccess(result);
        }
    }
}
