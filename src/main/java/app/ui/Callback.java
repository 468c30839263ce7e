package app.ui;

/**
 * Async result contract: exactly one of the two methods is expected per request.
 */
public interface Callback<T>
{
    void onSuccess(T result);

    void onError(String msg);
}
