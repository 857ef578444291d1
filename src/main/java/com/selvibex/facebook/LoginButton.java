/*
 * An ImageButton that does nothing until init() supplies the Facebook session and permissions;
 * after that, each click toggles between signing in and signing out. Sign-in authorizes through
 * the SDK dialog. On completion it saves the session with SessionStore, updates the icon and fires
 * SessionEvents.onLoginSuccess. Sign-out fires onLogoutBegin, logs out, clears the stored session,
 * updates the icon and fires onLogoutFinish.
 */
package com.selvibex.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.android.Facebook;
import com.selvibex.core.R;

/**
 * The Facebook button: signs in when there is no session, signs out when there is one, and tells
 * {@link SessionEvents} of each.
 */
public class LoginButton extends ImageButton {
    private Facebook facebook;
    private String[] permissions;

    /**
     * Used for inflation from XML; the button has no click listener and no session until init() is
     * called.
     */
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Facebook facebook, String[] permissions) {
        this.facebook = facebook;
        this.permissions = permissions;
        refresh();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is made at click time from the session's validity, not from the icon.
                if (LoginButton.this.facebook.isSessionValid()) {
                    logout();
                } else {
                    login();
                }
            }
        });
    }

    private void login() {
        // The context is cast to Activity, so the button must live in an Activity's views.
        facebook.authorize((Activity) getContext(), permissions, new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                SessionStore.save(facebook, getContext());
                refresh();
                SessionEvents.onLoginSuccess();
            }

            @Override
            public void onError(String message) {
                SessionEvents.onLoginError(message);
            }
        });
    }

    private void logout() {
        SessionEvents.onLogoutBegin();
        facebook.logout(getContext());
        // Clears the whole facebook-session preferences file, not only the token.
        SessionStore.clear(getContext());
        refresh();
        SessionEvents.onLogoutFinish();
    }

    private void refresh() {
        setImageResource(facebook.isSessionValid() ? R.drawable.logout : R.drawable.login);
    }
}
