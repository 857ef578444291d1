/*
 * Runs the OAuth sign-in. init() makes a twitter4j client with the app's consumer keys and fetches
 * a request token on a new thread, giving CALLBACK_URL as the callback. It then loads the
 * authorization page on the handler's thread. When the page redirects to CALLBACK_URL, the web
 * view client passes the verifier to getAccessToken(), which exchanges it on another thread.
 * storeToken() then sends the token, secret and screen name to the brand server. Every failure
 * goes through fail(), which shows a toast and finishes. The fields twitter and requestToken are
 * shared across these threads in that order.
 */
package com.selvibex.core.views;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.entities.UserItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.ContextHandler;
import com.selvibex.core.utils.ViewUtils;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Connects the user's Twitter account: Twitter's sign-in page runs in the web view, and the
 * account's tokens then go to the brand server. Ends with result code 3 when connected.
 */
public class TwitterLoginView extends CommonView {
    /**
     * Given to Twitter as the callback and matched by prefix in the web view client.
     */
    public static final String CALLBACK_URL = "kfan-twitter://callback";

    private WebView webView;
    private Twitter twitter;
    /**
     * Assigned on the first thread before the authorization page is loaded, so it is already set
     * when the callback arrives.
     */
    private RequestToken requestToken;

    @Override
    protected int getLayoutId() {
        return R.layout.twitter_login_layout;
    }

    @Override
    protected String getActivityName() {
        return "twitter login";
    }

    @Override
    protected void init() {
        super.init();
        webView = (WebView) findViewById(R.id.twitter_oauth_internal_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the web view from trying to load the custom scheme itself;
                // all other URLs load normally.
                if (url.startsWith(CALLBACK_URL)) {
                    getAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
                    return true;
                }
                return false;
            }
        });
        // Kept in a field so the access-token exchange uses the same client that fetched the
        // request token.
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(AppConfig.instance().getTwitterConsumerKey(),
                AppConfig.instance().getTwitterConsumerSecret());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                    // The web view must be touched on its UI thread, so the page load is posted to
                    // the handler.
                    ContextHandler.instance().get().post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(requestToken.getAuthorizationURL());
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as a network or key error, ends the screen with the
                    // authentication error toast.
                    fail(R.string.twitter_authentication_error);
                }
            }
        }).start();
    }

    private void getAccessToken(final String verifier) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking network call, which is why it runs on its own thread.
                    AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
                    storeToken(token);
                } catch (Exception e) {
                    fail(R.string.twitter_authentication_error);
                }
            }
        }).start();
    }

    /**
     * The brand server keeps the account's tokens with the user, and answers the updated user.
     */
    private void storeToken(AccessToken token) {
        // The current user supplies the credentials for the update and receives the server's
        // answer.
        final UserDataManager user = AppManager.instance().user();
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                UserItem item = JSONParserUtils.instance().getUserData(result);
                // A null parse result means the answer held no usable user, so the screen reports
                // a login error.
                if (item == null) {
                    fail(R.string.twitter_login_error);
                } else {
                    user.storeUserData(item);
                    user.setLoggedInTwitter(true);
                    // Result code 3 matches the request code ShowTwitterConnectDialogOperation
                    // used when it started this screen.
                    setResult(TweetView.RESULT_COMPOSE);
                    finish();
                }
            }

            @Override
            public void onError(String message, Throwable throwable) {
                fail(R.string.twitter_login_error);
            }
        };
        // Sends the user's credentials together with the Twitter access token, its secret and the
        // screen name.
        AppHttpUtils.updateUserInfo(callback, user.getUserCredentials(), null, null, null, null, null,
                token.getToken(), token.getTokenSecret(), token.getScreenName());
    }

    /**
     * Posts to the handler so the toast and finish() run on its thread, whether fail() is called
     * from a worker thread or a callback.
     */
    private void fail(final int messageId) {
        ContextHandler.instance().get().post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.showShortToast(TwitterLoginView.this, messageId);
                finish();
            }
        });
    }
}
