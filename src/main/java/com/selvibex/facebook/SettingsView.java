/*
 * Settings screen that shows the user's name and email and lets the user edit the account, connect
 * or disconnect Facebook and Twitter, open the iFan settings and send feedback email. Facebook
 * login runs through SessionEvents listeners: a successful login fetches "/me" and sends the uid
 * and access token to the backend, and a finished logout also logs out server-side. Twitter
 * connects through TwitterLoginView and disconnects through the same server logout path,
 * doLogoutOf. Every step reads and writes the shared UserDataManager, and the AppManager observer
 * keeps the labels and the Twitter button current while the screen exists.
 */
package com.selvibex.facebook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.CheckResult;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.entities.UserItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.ContextHandler;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.utils.operations.UserEditOperation;
import com.selvibex.core.views.CommonView;
import com.selvibex.core.views.TweetView;
import com.selvibex.core.views.TwitterLoginView;

import org.json.JSONObject;

public class SettingsView extends CommonView {

    /**
     * Facebook permissions handed to the login button in initViews.
     */
    private static final String[] PERMISSIONS = { "publish_stream", "read_stream",
        "offline_access" };

    private ImageButton twitterButton;
    private Button editButton;
    private ImageButton ifanButton;
    private Button sendFeedback;

    private TextView accountName;
    private TextView emailTextView;

    private ProgressDialog progress;

    private LoginButton logoutFacebookButton;
    private Facebook mFacebook;
    // Registered with SessionEvents while the screen exists.
    private SessionEvents.AuthListener authListener = new CustomAuthListener();
    private SessionEvents.LogoutListener logoutListener = new CustomLogoutListener();

    /**
     * Called by AppManager after subscribe in init, until onDestroy unsubscribes it. It rebinds
     * the text fields on email changes and redraws the Twitter button on authentication changes.
     */
    private AppManager.Observer observer = new AppManager.Observer() {
        @Override
        public void onUserEmailChanged() {
            bindData();
        }
        @Override
        public void onTwitterAuthentionChanged() {
            refreshTwitterButtonState();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.settings_layout;
    }

    @Override
    protected void init() {
        // Any exception during setup, including the IllegalStateException from app(), ends in the
        // load error message instead of crashing the screen. Because subscribe is the last step, a
        // failure earlier leaves the observer unsubscribed.
        try {
            super.init();

            initViews();
            initListeners();
            bindData();

            app().subscribe(observer);
        } catch (final Exception ex) {
            showLoadErrorMessage();
        }
    }

    @Override
    protected boolean shouldUseRadio() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners that stayed registered would keep calling back into a destroyed screen, so the
        // observer and both SessionEvents listeners are removed here.
        app().unSubscribe(observer);
        SessionEvents.removeAuthListener(authListener);
        SessionEvents.removeLogoutListener(logoutListener);
    }

    private void refreshTwitterButtonState() {
        // The image reflects the stored login flag, which doLogoutOf clears and TwitterLoginView
        // presumably sets through the observer or onActivityResult.
        if (user().isLoggedInTwitter()) {
            twitterButton.setImageResource(R.drawable.logout_of_twitter);
        } else {
            twitterButton.setImageResource(R.drawable.btn_connect_with_twitter);
        }
    }

    private void initViews() {
        twitterButton = (ImageButton)findViewById(R.id.settings_tweeter_button);
        editButton = (Button)findViewById(R.id.settings_edit_button);
        sendFeedback = (Button)findViewById(R.id.settings_send_feedback_button);
        ifanButton = (ImageButton)findViewById(R.id.ifan_button);
        accountName = (TextView)findViewById(R.id.settings_account_text);
        emailTextView = (TextView)findViewById(R.id.settings_email_text);

        progress = ViewUtils.getProgressDialog(this);

        logoutFacebookButton = (LoginButton)findViewById(R.id.settings_facebook_logout_button);
        // The session is restored before the button is initialised, and both SessionEvents
        // listeners are added before the button can start a login or logout.
        mFacebook = new Facebook();
        SessionStore.restore(mFacebook , this);
        SessionEvents.addAuthListener(authListener);
        SessionEvents.addLogoutListener(logoutListener);
        logoutFacebookButton.init(mFacebook,PERMISSIONS);

        refreshTwitterButtonState();
    }

    private class CustomLogoutListener implements SessionEvents.LogoutListener {
        @Override
        public void onLogoutBegin() {
            // The dialog is shown through ContextHandler's handler rather than called directly
            // from the SessionEvents callback.
            ContextHandler.instance().get().post(new Runnable() {
                @Override
                public void run() {
                    if(progress != null) {
                        progress.show();
                    }
                }

            });
        }

        @Override
        public void onLogoutFinish() {
            if (progress != null) {
                progress.dismiss();
            }

            // The flag is checked so that the server-side logout runs only when the app still
            // considers the user logged in to Facebook.
            if (user().isLoggedInFacebook()) {
                doLogoutOf("facebook");
            }
        }
    }

    private class CustomAuthListener implements SessionEvents.AuthListener {
        @Override
        public void onAuthSucceed() {
            // The Graph "/me" request supplies the Facebook user id. It is paired with the
            // session's access token and sent on only when the empty-field check passes for both.
            new AsyncFacebookRunner(mFacebook).request("/me", new AsyncRequestListener() {
                        @Override
                        public void onComplete(final JSONObject obj) {
                            if (obj != null) {
                                final String uid = obj.optString("id");
                                final String accessToken = mFacebook.getAccessToken();

                                if (!ValidUtils.checkTextFieldsOnEmpty(uid, accessToken)) {
                                   authenticateUsingFacebookData(uid, accessToken);
                                }
                            }
                        }
            });
        }

        @Override
        public void onAuthFail(final String error) {
            // Failed Facebook logins only show a toast, and the stored user data stays unchanged.
            ViewUtils.showShortToast(SettingsView.this, R.string.authentication_error);
        }
    }

    private void authenticateUsingFacebookData(final String uid, final String accessToken) {
        try {
            // The dialog is shown through runOnUiThread because this method is reached from the
            // asynchronous "/me" callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress != null) {
                        progress.show();
                    }
                }
            });

            final AsyncCallback<String> callback = new AsyncCallback<String>() {

                @Override
                public void onResult(final String result) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    // A blank response and a response that JSONParserUtils cannot turn into a
                    // UserItem both count as failure. Only a parsed user is stored and marks
                    // Facebook as logged in.
                    if (result == null || result.trim().length() == 0) {
                        ViewUtils.showShortToast(SettingsView.this,
                                R.string.authentication_error);
                    } else {
                        final UserItem user = JSONParserUtils.instance().getUserData(result);
                        if (user == null) {
                            ViewUtils.showShortToast(SettingsView.this,
                                    R.string.authentication_error);
                        } else {
                            user().storeUserData(user);
                            user().setLoggedInFacebook(true);
                            ViewUtils.showShortToast(SettingsView.this,
                                    R.string.successful_authentication);
                        }
                    }
                }

                @Override
                public void onError(final String message, final Throwable error) {
                    // Unlike onResult, the error path posts its UI work through ContextHandler's
                    // handler.
                    ContextHandler.instance().get().post(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null) {
                                progress.dismiss();
                            }
                            ViewUtils.showShortToast(SettingsView.this,
                                    R.string.authentication_error);
                        }
                    });
                }
            };

            // A logged-in user gets the Facebook data attached to the account, otherwise a login is made
            if (user().getUserCredentials() != null) {
                // The existing email, password and name are sent back unchanged alongside the
                // Facebook uid and token. The last three arguments are passed as null.
                AppHttpUtils.updateUserInfo(callback, user().getUserCredentials(),
                        user().getEmail(), user().getPassword(), user().getName(),
                        uid, accessToken, null, null, null);
            } else {
                AppHttpUtils.authenticateUsingFacebookData(callback, uid, accessToken);
            }
        } catch (Exception e) {
            // Failures while starting the request are only logged through registerErrorEvent. No
            // toast is shown and the dialog already scheduled by runOnUiThread is not dismissed
            // here.
            final String errorMessage = "Error while authentication"
                + " using facebook data on settings view" + (e != null ? e.getMessage() : " ");
            registerErrorEvent(errorMessage);
        }
    }

    private void initListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new UserEditOperation(SettingsView.this).perform();
            }
        });

        ifanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goToSettingIfanView();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button toggles: when logged in it runs the server logout, and otherwise it
                // opens TwitterLoginView, whose result arrives in onActivityResult.
                if (user().isLoggedInTwitter()) {
                    doLogoutOf("twitter");
                } else {
                    final Intent intent = new Intent(SettingsView.this, TwitterLoginView.class);
                    startActivityForResult(intent, TweetView.RESULT_COMPOSE);
                }
            }
        });

        sendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The email gets platform type, brand name and app version joined by single
                // spaces, for example "android Brand 1.2", plus an empty string as the last
                // argument.
                final String body = "%s %s %s";
                ViewUtils.email(SettingsView.this,
                        new String[] { "feedback@brandhost.example" },
                        String.format(body,
                        app().getPlatformType(),
                        AppConfig.instance().getBrandName(),
                        app().getBrandAppVersion()), "");
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // The result code, not the request code, is compared with RESULT_COMPOSE, so the button is
        // redrawn only when TwitterLoginView finishes with that code.
        if (resultCode == TweetView.RESULT_COMPOSE) {
            refreshTwitterButtonState();
        }
    }

    /**
     * Every user() call goes through here, so a missing AppManager surfaces as an
     * IllegalStateException that init turns into the load error message.
     */
    private AppManager app() {
        if (AppManager.instance() == null) {
            throw new IllegalStateException("AppManager mustn't be null!!!");
        }
        return AppManager.instance();
    }

    private UserDataManager user() {
        return app().user();
    }

    private void goToSettingIfanView() {
        final Intent intent = new Intent(getApplicationContext(), SettingsIFanView.class);
        startActivity(intent);
    }

    /**
     * thirdPartyService is sent to the server as given. On success, only "facebook" or "twitter"
     * clears a local login flag, and any other value leaves both flags unchanged.
     */
    private void doLogoutOf(final String thirdPartyService) {
        progress.show();

        final AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(final String result) {
                if (progress != null) {
                    progress.dismiss();
                }
                final CheckResult checkResult = getCheckResult(result);
                // Both branches show checkResult's message; success also clears the matching login
                // flag.
                if (checkResult.isSuccess()) {
                    final UserDataManager user = user();
                    if ("facebook".equals(thirdPartyService)) {
                        user.setLoggedInFacebook(false);
                    } else if ("twitter".equals(thirdPartyService)) {
                        user.setLoggedInTwitter(false);
                    }

                    ViewUtils.showShortToast(SettingsView.this, checkResult.getMessage());
                } else {
                    ViewUtils.showShortToast(SettingsView.this, checkResult.getMessage());
                }

            }

            @Override
            public void onError(final String message, final Throwable error) {
                if (progress != null) {
                    progress.dismiss();
                }
                ViewUtils.showShortToast(SettingsView.this, message);
            }
        };

        final String userCredentials = user().getUserCredentials();
        AppHttpUtils.logout(callback, userCredentials, thirdPartyService);
    }

    /**
     * Logout success is inferred from the response parsing into a UserItem. A null, blank or
     * unparseable response gives a failed result with the authentication error text.
     */
    private CheckResult getCheckResult(final String result) {
        final String errorMessage = getApplicationContext()
                .getResources().getString(R.string.authentication_error);
        final String successMessage = getApplicationContext()
                .getResources().getString(R.string.successful_logged_out);

        final CheckResult checkResult;

        if (result == null || result.trim().length() == 0) {
            checkResult = new CheckResult(errorMessage, false);
        } else {
            final UserItem userItem = JSONParserUtils.instance().getUserData(result);
            if (userItem == null) {
                checkResult = new CheckResult(errorMessage, false);
            } else {
                checkResult = new CheckResult(successMessage, true);
            }
        }

        return checkResult;
    }

    /**
     * This runs from init and again from the observer's onUserEmailChanged, so the labels follow
     * changes to the stored user.
     */
    private void bindData() {
        final UserDataManager user = user();
        setTextTo(accountName, user.getName());
        setTextTo(emailTextView, user.getEmail());
    }

    private void setTextTo(final TextView textView, final String text) {
        final String unsetValue = getApplicationContext()
                .getResources().getString(R.string.unset_text_value);

        // Empty names or emails show the unset placeholder text rather than a blank label.
        if (ValidUtils.isEmptyString(text)) {
            textView.setText(unsetValue);
        } else {
            textView.setText(text);
        }
    }

    @Override
    protected String getActivityName() {
        return "settings";
    }
}
