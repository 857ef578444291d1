/*
 * Builds the connect dialog once in the constructor and shows it on each perform(). Its connect
 * button dismisses the dialog and starts TwitterLoginView for a result, using
 * TweetView.RESULT_COMPOSE as the request code. The cancel button only dismisses. The outcome
 * reaches the given activity's onActivityResult under that request code.
 */
package com.selvibex.core.utils.operations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.selvibex.core.R;
import com.selvibex.core.utils.AbstractOperation;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.TweetView;
import com.selvibex.core.views.TwitterLoginView;

/**
 * Offers to connect a Twitter account; connecting opens {@link TwitterLoginView}, whose result
 * code 3 comes back to the screen that asked.
 */
public class ShowTwitterConnectDialogOperation extends AbstractOperation {
    /**
     * Created once per operation, so calling perform() again shows this same dialog rather than a
     * new one.
     */
    private Dialog dialog;

    public ShowTwitterConnectDialogOperation(final Activity activity) {
        super(activity);
        View root = ViewUtils.loadLayout(activity, R.layout.connect_twitter_dialog);
        dialog = new Dialog(activity);
        dialog.setContentView(root);
        root.findViewById(R.id.twitter_authenticate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The request code is 3, the same number TwitterLoginView sets as its result code
                // on success, so the caller sees 3 twice when the account connects.
                activity.startActivityForResult(new Intent(activity, TwitterLoginView.class), TweetView.RESULT_COMPOSE);
            }
        });
        root.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void perform() {
        dialog.show();
    }
}
