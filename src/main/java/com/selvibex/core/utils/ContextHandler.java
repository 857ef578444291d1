package com.selvibex.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler, through which background work hands its results to the screens.
 */
public class ContextHandler {
    private static ContextHandler instance;

    private Handler handler = new Handler(Looper.getMainLooper());

    public static ContextHandler instance() {
        if (instance == null) {
            instance = new ContextHandler();
        }
        return instance;
    }

    public Handler get() {
        return handler;
    }
}
