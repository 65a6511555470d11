package com.rendaro.haojia.callback;

/**
 * Callback that receives the result of an operation.
 */
public interface ResultCallback<T> {

    /**
     * Called once with the operation's outcome.
     */
    void onResult(T result);

}
