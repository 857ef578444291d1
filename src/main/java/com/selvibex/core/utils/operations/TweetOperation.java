/*
 * Builds a compose dialog whose field starts with a string resource and whose countdown shows the
 * characters left of MAX_LENGTH. On send, send() checks the length and then posts the status
 * through twitter4j on a new thread. That call uses the consumer key and secret from AppConfig and
 * the OAuth token and secret stored for the current user. The outcome is posted back through
 * ContextHandler's handler: success dismisses the dialog, while failure shows an error toast and
 * leaves the dialog open with its text.
 */
package com.selvibex.core.utils.operations;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.utils.AbstractOperation;
import com.selvibex.core.utils.ContextHandler;
import com.selvibex.core.utils.ViewUtils;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * The tweet composer: starts with the given text, counts the characters left of 140 and sends
 * the tweet with the user's Twitter account.
 */
public class TweetOperation extends AbstractOperation {
    /**
     * One limit serves both the countdown and the check in send().
     */
    public static final int MAX_LENGTH = 140;

    private Dialog dialog;
    private EditText text;
    private TextView countdown;

    public TweetOperation(Activity activity, int textResourceId) {
        super(activity);
        View root = ViewUtils.loadLayout(activity, R.layout.tweet_dialog_layout);
        dialog = new Dialog(activity);
        dialog.setContentView(root);
        text = (EditText) root.findViewById(R.id.tweet_edittext);
        countdown = (TextView) root.findViewById(R.id.tweet_countdown);
        // Attached before the setText below, so the starting text already updates the countdown.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count can go negative: 150 characters shows -10, and send() then refuses the
                // text.
                countdown.setText(String.valueOf(MAX_LENGTH - s.length()));
            }
        });
        // Since the watcher is already attached, this also sets the countdown; a 40-character
        // string shows 100.
        text.setText(activity.getString(textResourceId));
        root.findViewById(R.id.tweet_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send(text.getText().toString());
            }
        });
        root.findViewById(R.id.tweet_cancel_button).setOnClickListener(new View.OnClickListener() {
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

    private void send(final String status) {
        // Empty text or more than 140 characters shows the error toast and makes no network call;
        // exactly 140 is allowed.
        if (status.length() == 0 || status.length() > MAX_LENGTH) {
            ViewUtils.showShortToast(getActivity(), R.string.tweet_error);
            return;
        }
        // The user is read here before the thread starts, and the thread then reads the token and
        // secret from it.
        final UserDataManager user = AppManager.instance().user();
        // The status update is a blocking network call, and Android does not allow network calls
        // on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent;
                try {
                    // A new client is made for each send, so no sends share client state.
                    Twitter twitter = new TwitterFactory().getInstance();
                    twitter.setOAuthConsumer(AppConfig.instance().getTwitterConsumerKey(),
                            AppConfig.instance().getTwitterConsumerSecret());
                    twitter.setOAuthAccessToken(new AccessToken(user.getOauthToken(), user.getOauthSecret()));
                    twitter.updateStatus(status);
                    sent = true;
                } catch (Exception e) {
                    sent = false;
                }
                // The final copy is needed because the inner Runnable cannot capture sent, which
                // is assigned in two places.
                final boolean success = sent;
                // Dismissing the dialog and showing the toast both happen on the handler's thread,
                // not on the network thread.
                ContextHandler.instance().get().post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            dialog.dismiss();
                        } else {
                            ViewUtils.showShortToast(getActivity(), R.string.tweet_error);
                        }
                    }
                });
            }
        }).start();
    }
}
