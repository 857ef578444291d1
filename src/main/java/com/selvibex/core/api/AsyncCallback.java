package com.selvibex.core.api;

import java.util.List;

/**
 * Receives the outcome of an asynchronous request. Every method does nothing by default, so a
 * caller overrides only the ones it needs.
 */
public abstract class AsyncCallback<T> {

    public void onResult(T result) {
    }

    public void onResult(List<T> resultList) {
    }

    public void onResult() {
    }

    public void onError(String message, Throwable throwable) {
    }
}
