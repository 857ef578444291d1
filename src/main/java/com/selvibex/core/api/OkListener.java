package com.selvibex.core.api;

import android.content.Context;
import android.view.View;

import com.selvibex.core.utils.ViewUtils;

/**
 * Click listener of a form's OK button: runs the action when testFields() passes, otherwise shows
 * the check's message.
 */
public abstract class OkListener implements View.OnClickListener {
    private Runnable action;
    private Context context;

    public OkListener(Runnable action, Context context) {
        this.action = action;
        this.context = context;
    }

    public abstract CheckResult testFields();

    @Override
    public void onClick(View view) {
        CheckResult result = testFields();
        if (result.isSuccess()) {
            action.run();
        } else {
            ViewUtils.showShortToast(context, result.getMessage());
        }
    }
}
