/*
 * Reads and writes the user's fields in the "user" preferences file, each getter going to the
 * preferences on every call, so values survive restarts and there is no cached copy to keep in
 * step. Writes use commit, so they are on disk before the method returns. Changes that observers
 * care about are reported through the AppManager passed to the constructor.
 */
package com.selvibex.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selvibex.core.entities.UserItem;

/**
 * The signed-in user, kept in the app's preferences. A user with credentials (the brand server's
 * single access token) is authenticated.
 */
public class UserDataManager {
    /**
     * Keys of the preference entries; renaming one loses the value stored under the old key.
     */
    private static final String CREDENTIALS = "credentials";
    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String OAUTH_TOKEN = "oauth_token";
    private static final String OAUTH_SECRET = "oauth_secret";
    private static final String LOGGED_IN_FACEBOOK = "logged_in_facebook";
    private static final String LOGGED_IN_TWITTER = "logged_in_twitter";
    private static final String LOGGED_IN_LOCALLY = "logged_in_locally";

    private SharedPreferences preferences;
    private AppManager app;

    UserDataManager(Context context, AppManager app) {
        this.app = app;
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * True once any credentials string is stored, even an empty one; false when none was ever
     * stored.
     */
    public boolean isAuthenticated() {
        return getUserCredentials() != null;
    }

    /**
     * Keeps what the brand server answered for the user; observers hear of a changed name or e-mail.
     */
    public void storeUserData(UserItem user) {
        // Compared before the write, because afterwards getEmail and getName would return the new
        // values and nothing would count as changed; TextUtils.equals treats two nulls as equal.
        boolean changed = !TextUtils.equals(user.getEmail(), getEmail())
                || !TextUtils.equals(user.getName(), getName());
        // A null field removes its entry, so the matching getter returns null again.
        preferences.edit().putString(CREDENTIALS, user.getUserCredentials()).putString(NAME, user.getName())
                .putString(EMAIL, user.getEmail()).putString(OAUTH_TOKEN, user.getOauthToken())
                .putString(OAUTH_SECRET, user.getOauthSecret()).commit();
        if (changed) {
            app.fireUserEmailChanged();
        }
    }

    public String getUserCredentials() {
        return preferences.getString(CREDENTIALS, null);
    }

    public String getName() {
        return preferences.getString(NAME, null);
    }

    public String getEmail() {
        return preferences.getString(EMAIL, null);
    }

    public String getPassword() {
        return preferences.getString(PASSWORD, null);
    }

    public void setPassword(String password) {
        preferences.edit().putString(PASSWORD, password).commit();
    }

    public String getOauthToken() {
        return preferences.getString(OAUTH_TOKEN, null);
    }

    public String getOauthSecret() {
        return preferences.getString(OAUTH_SECRET, null);
    }

    public boolean isLoggedInFacebook() {
        return preferences.getBoolean(LOGGED_IN_FACEBOOK, false);
    }

    public void setLoggedInFacebook(boolean loggedIn) {
        preferences.edit().putBoolean(LOGGED_IN_FACEBOOK, loggedIn).commit();
    }

    public boolean isLoggedInTwitter() {
        return preferences.getBoolean(LOGGED_IN_TWITTER, false);
    }

    public void setLoggedInTwitter(boolean loggedIn) {
        preferences.edit().putBoolean(LOGGED_IN_TWITTER, loggedIn).commit();
        // Fires on every call, even when the flag keeps its value.
        app.fireTwitterAuthenticationChanged();
    }

    public void setLoggedInLocally(boolean loggedIn) {
        preferences.edit().putBoolean(LOGGED_IN_LOCALLY, loggedIn).commit();
    }
}
