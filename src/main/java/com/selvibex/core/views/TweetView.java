/*
 * Shows one tweet, read from a Serializable Intent extra keyed by Tweet's canonical class name.
 * Before finishing, it tells the caller the user's choice through the result code. Blocking adds
 * the author to BlockedUserKeeper and returns RESULT_BLOCKED. Reply and retweet share one listener
 * that returns RESULT_COMPOSE. Back finishes without setting a result, so the caller gets
 * Android's default RESULT_CANCELED.
 */
package com.selvibex.core.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.blockedusers.BlockedUserKeeper;
import com.selvibex.core.blockedusers.BlockedUsersException;
import com.selvibex.core.utils.ImageUtils;
import com.selvibex.core.utils.ViewUtils;

import java.text.SimpleDateFormat;

import twitter4j.Tweet;

/**
 * One tweet: its author, time, text and picture. Blocking the author ends the screen with result
 * code 2, replying or retweeting with result code 3.
 */
public class TweetView extends CommonView {
    public static final int RESULT_BLOCKED = 2;
    /**
     * Also used as the request code when ShowTwitterConnectDialogOperation starts
     * TwitterLoginView.
     */
    public static final int RESULT_COMPOSE = 3;

    private Tweet tweet;

    @Override
    protected int getLayoutId() {
        return R.layout.tweet_layout;
    }

    @Override
    protected String getActivityName() {
        return "tweet";
    }

    @Override
    protected void init() {
        super.init();
        // The extra must be present; if it is missing, this is null and the next line throws.
        tweet = (Tweet) getIntent().getSerializableExtra(Tweet.class.getCanonicalName());
        ((TextView) findViewById(R.id.tweet_screen_name)).setText(tweet.getFromUser());
        ((TextView) findViewById(R.id.tweet_text)).setText(ViewUtils.getTextWithClickableLinsk(tweet.getText()));
        // With no creation time, the date field keeps whatever the layout holds. Otherwise the
        // pattern gives a 12-hour time such as "Mar 5 03:07 PM" in the default locale.
        if (tweet.getCreatedAt() != null) {
            ((TextView) findViewById(R.id.tweet_created_at))
                    .setText(new SimpleDateFormat("MMM d hh:mm a").format(tweet.getCreatedAt()));
        }
        // The profile picture is requested at 100 by 100.
        ImageUtils.updateImage(tweet.getProfileImageUrl(), 100, 100, (ImageView) findViewById(R.id.tweet_profile_image));

        findViewById(R.id.tweet_block_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If blocking fails, a toast shows and the screen stays open; the analytics event
                // is logged only after the block succeeds.
                try {
                    BlockedUserKeeper.instance().addToBlockedUsers(tweet.getFromUser());
                    registerCustomEvent("Blocked " + tweet.getFromUser());
                    finishWith(RESULT_BLOCKED);
                } catch (BlockedUsersException e) {
                    ViewUtils.showShortToast(TweetView.this, R.string.block_user_error);
                }
            }
        });
        // One listener serves both buttons because they return the same code, and the caller
        // decides what to compose.
        View.OnClickListener compose = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWith(RESULT_COMPOSE);
            }
        };
        findViewById(R.id.tweet_reply_button).setOnClickListener(compose);
        findViewById(R.id.tweet_retweet_button).setOnClickListener(compose);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes with no setResult call, so the caller sees RESULT_CANCELED.
                finish();
            }
        });
    }

    private void finishWith(int resultCode) {
        // setResult must come before finish() for the code to reach the caller.
        setResult(resultCode);
        finish();
    }
}
