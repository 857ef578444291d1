/*
 * Robolectric tests for the Twitter tab, opened as launcher tab 0. The tab has a tag spinner whose
 * last entry, "Blocked users", swaps the tweet list for a list of blocked names. Tapping a tweet
 * opens TweetView for a result: code 2 means block and code 3 means reply, and the test delivers
 * that result back to the tab. Other tests cover the tweet composer and its character countdown,
 * and the OAuth connect flow through TwitterLoginView. BlockedUserKeeper and the AppManager user
 * are shared singletons that the tests read and set directly.
 */
package com.selvibex.core.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvibex.StubTest;
import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.blockedusers.BlockedUserKeeper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Tweet;

public class TwitterTest extends StubTest {
    /**
     * Set by openTwitterTab or openTab; tweets, choose and the assertions all read views through
     * it, so it must be assigned first.
     */
    private TwitterView twitter;

    /** Opens the Twitter tab from the launcher and waits for the first tag's tweets. */
    private void openTwitterTab() throws Exception {
        twitter = openTab(0, TwitterView.class);
        // The first tag's tweets have loaded once the list has any adapter.
        waitFor(() -> tweets().getAdapter() != null);
    }

    private ListView tweets() {
        return (ListView) twitter.findViewById(R.id.twitter_list_view);
    }

    private List<String> shown(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built with getView, so the check covers the text actually bound to
            // the row, not the item's toString.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Chooses a tag, waits for its tweets, then lets a repeated selection of the spinner settle. */
    private void choose(int position) throws Exception {
        final Object adapter = tweets().getAdapter();
        ((Spinner) twitter.findViewById(R.id.twitter_selector_button)).setSelection(position);
        // Positions 0 and 1 are tags that install a new tweet adapter; position 2 shows the
        // blocked-users list instead, so there is no new adapter to wait for.
        if (position < 2) {
            waitFor(() -> tweets().getAdapter() != adapter);
        }
        Thread.sleep(300);
        waitFor(() -> true);
    }

    @Test
    public void theTabListsTheFirstTagsTweetsWithoutServerBlockedAuthorsNewestFirst() throws Exception {
        openTwitterTab();
        Spinner tags = (Spinner) twitter.findViewById(R.id.twitter_selector_button);
        assertEquals("Music", tags.getAdapter().getItem(0).toString());
        assertEquals("Team", tags.getAdapter().getItem(1).toString());
        assertEquals("Blocked users", tags.getAdapter().getItem(2).toString());
        // Music lists dj_sam before fan_jo, newest first, with no server-blocked authors.
        assertEquals("[dj_sam, fan_jo]", shown(tweets(), R.id.item_name).toString());
        assertEquals("New kfan music hour starts now", shown(tweets(), R.id.description).get(0));

        choose(1);
        assertEquals("[coach_lee, fan_jo]", shown(tweets(), R.id.item_name).toString());
        assertEquals("#vikings win!", shown(tweets(), R.id.description).get(1));
    }

    @Test
    public void aFailedSearchShowsItsMessage() throws Exception {
        openTwitterTab();
        // Removing the "tweets" data makes the next search fail.
        server.data().remove("tweets");
        final Object adapter = tweets().getAdapter();
        ((Spinner) twitter.findViewById(R.id.twitter_selector_button)).setSelection(1);
        waitFor(() -> "Can't get tweets from search".equals(ShadowToast.getTextOfLatestToast())
                && tweets().getVisibility() == View.VISIBLE);
        // The failed search keeps the previous adapter and rows visible.
        assertTrue(adapter == tweets().getAdapter());
    }

    @Test
    public void tagsThatCannotBeFetchedLeaveTheSpinnerShown() throws Exception {
        // Tags fetched from this path cannot be loaded, yet the spinner must still end up visible.
        AppConfig.instance().setSetting(AppConfig.SERVER_URL, server.url() + "/gone");
        twitter = openTab(0, TwitterView.class);
        waitFor(() -> twitter.findViewById(R.id.twitter_selector_button).getVisibility() == View.VISIBLE);
    }

    @Test
    public void blockingATweetsAuthorHidesThemAndReplyOpensTheComposer() throws Exception {
        openTwitterTab();
        shadowOf(tweets()).performItemClick(1);
        Intent open = shadowOf(twitter).getNextStartedActivityForResult().intent;
        // The tapped Tweet is passed as a serializable extra keyed by the Tweet class's canonical
        // name.
        assertEquals("fan_jo", ((Tweet) open.getSerializableExtra(Tweet.class.getCanonicalName())).getFromUser());
        TweetView tweet = Robolectric.buildActivity(TweetView.class, open).setup().get();
        assertEquals("fan_jo", ((TextView) tweet.findViewById(R.id.tweet_screen_name)).getText().toString());
        assertEquals("Loving the KFAN music mix", ((TextView) tweet.findViewById(R.id.tweet_text)).getText().toString());
        tweet.findViewById(R.id.tweet_block_button).performClick();
        // Blocking finishes with result code 2 and records the author in BlockedUserKeeper.
        assertEquals(2, shadowOf(tweet).getResultCode());
        assertTrue(BlockedUserKeeper.instance().getBlockedUser().contains("fan_jo"));

        final Object adapter = tweets().getAdapter();
        // Delivering result 2 makes the tab reload, and the blocked author disappears from the new
        // rows.
        shadowOf(twitter).receiveResult(open, 2, null);
        waitFor(() -> tweets().getAdapter() != adapter);
        assertEquals("[dj_sam]", shown(tweets(), R.id.item_name).toString());

        shadowOf(tweets()).performItemClick(0);
        open = shadowOf(twitter).getNextStartedActivityForResult().intent;
        tweet = Robolectric.buildActivity(TweetView.class, open).setup().get();
        tweet.findViewById(R.id.tweet_reply_button).performClick();
        // Reply finishes with result code 3; once that is delivered, the tab opens the composer
        // prefilled with the brand text.
        assertEquals(3, shadowOf(tweet).getResultCode());
        shadowOf(twitter).receiveResult(open, 3, null);
        Dialog composer = ShadowDialog.getLatestDialog();
        assertTrue(composer.isShowing());
        assertEquals(app.getString(R.string.tweet_with_brand),
                ((EditText) composer.findViewById(R.id.tweet_edittext)).getText().toString());
    }

    @Test
    public void blockedUsersListsTheStoredNamesAndUnblocks() throws Exception {
        BlockedUserKeeper.instance().addToBlockedUsers("fan_jo");
        BlockedUserKeeper.instance().addToBlockedUsers("coach_lee");
        openTwitterTab();
        assertEquals("[dj_sam]", shown(tweets(), R.id.item_name).toString());
        // Blocked names are listed in the order they were added, and the tweet list frame is
        // hidden.
        choose(2);
        assertEquals(View.GONE, twitter.findViewById(R.id.twitter_list_frame).getVisibility());
        ListView blocked = (ListView) twitter.findViewById(R.id.twitter_blocked_users_list_view);
        assertEquals("[fan_jo, coach_lee]", shown(blocked, R.id.blocked_user_name).toString());

        // The unblock button of a freshly built row view works, so the click listener is bound in
        // getView.
        blocked.getAdapter().getView(0, null, blocked).findViewById(R.id.unblock_user_button).performClick();
        assertEquals("[coach_lee]", shown(blocked, R.id.blocked_user_name).toString());
        assertEquals("[coach_lee]", BlockedUserKeeper.instance().getBlockedUser().toString());
    }

    @Test
    public void aConnectedAccountTweetsAndTheTweetIsFound() throws Exception {
        signIn("sam@kfan.example");
        // Marking the user as connected makes "tweet now" open the composer directly instead of
        // the connect dialog.
        AppManager.instance().user().setLoggedInTwitter(true);
        openTwitterTab();
        twitter.findViewById(R.id.tweet_now_button).performClick();
        Dialog composer = ShadowDialog.getLatestDialog();
        EditText text = (EditText) composer.findViewById(R.id.tweet_edittext);
        TextView countdown = (TextView) composer.findViewById(R.id.tweet_countdown);
        // The countdown starts at 140 minus the length of the prefilled brand text.
        assertEquals(String.valueOf(140 - app.getString(R.string.tweet_with_brand).length()), countdown.getText().toString());
        text.setText("Game night on kfan music");
        // setText replaces the prefill: "Game night on kfan music" has 24 characters, and 140 - 24
        // = 116.
        assertEquals("116", countdown.getText().toString());
        composer.findViewById(R.id.tweet_send_button).performClick();
        waitFor(() -> !composer.isShowing());

        // Selecting tag 1 first and then 0 forces Music to reload, since reselecting the current
        // entry starts no new search.
        choose(1);
        choose(0);
        // The new tweet by dj_sam is listed first, ahead of the older ones.
        assertEquals("[dj_sam, dj_sam, fan_jo]", shown(tweets(), R.id.item_name).toString());
        assertEquals("Game night on kfan music", shown(tweets(), R.id.description).get(0));
    }

    @Test
    public void withoutAnAccountTweetNowConnectsOneFirst() throws Exception {
        signIn("pat@fan.example");
        openTwitterTab();
        twitter.findViewById(R.id.tweet_now_button).performClick();
        // Without a connected account, "tweet now" shows a dialog whose authenticate button starts
        // TwitterLoginView for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.twitter_authenticate_button).performClick();
        Intent open = shadowOf(twitter).getNextStartedActivityForResult().intent;
        TwitterLoginView login = Robolectric.buildActivity(TwitterLoginView.class, open).setup().get();
        WebView web = (WebView) login.findViewById(R.id.twitter_oauth_internal_webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed so that the Location header, the OAuth callback URL, can be
        // read and handed to the web view's client.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        // The client must intercept the callback itself instead of letting the web view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        waitFor(() -> login.isFinishing());
        // A finished login returns result code 3 and stores the token; the server user gets the
        // Twitter name.
        assertEquals(3, shadowOf(login).getResultCode());
        assertTrue(AppManager.instance().user().isLoggedInTwitter());
        assertEquals("1001-patfantoken", AppManager.instance().user().getOauthToken());
        assertEquals("patfan", server.data().getJSONArray("users").getJSONObject(0).getString("twitter_username"));
    }
}
