/*
 * save() writes the session's token and expiry time into a private preferences file. restore()
 * copies them back into a session and returns whether that session is now valid. clear() empties
 * the file.
 */
package com.selvibex.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session's token and expiry in the app's preferences.
 */
public class SessionStore {
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    private static final String KEY = "facebook-session";

    public static boolean save(Facebook session, Context context) {
        // commit() writes synchronously and returns whether the write succeeded, and save()
        // returns that result.
        return preferences(context).edit().putString(TOKEN, session.getAccessToken())
                .putLong(EXPIRES, session.getAccessExpires()).commit();
    }

    public static boolean restore(Facebook session, Context context) {
        SharedPreferences preferences = preferences(context);
        // Missing values become a null token and an expiry of 0; restore then returns whatever
        // isSessionValid reports for them.
        session.setAccessToken(preferences.getString(TOKEN, null));
        session.setAccessExpires(preferences.getLong(EXPIRES, 0));
        return session.isSessionValid();
    }

    public static void clear(Context context) {
        // Removes every key in this file, not only the two written by save().
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }
}
