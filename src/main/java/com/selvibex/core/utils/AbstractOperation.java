package com.selvibex.core.utils;

import android.app.Activity;

/**
 * A user action that runs on top of a screen, such as a dialog.
 */
public abstract class AbstractOperation {
    private Activity activity;

    public AbstractOperation(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract void perform();
}
