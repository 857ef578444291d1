package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's session class, which no served package has in the form the app
 * calls: a plain sign-in stand-in. It signs in and asks the Graph API at the address that the
 * system property facebook.graph_url names (the stand-in server's /facebook/ in tests and in the
 * start).
 */
public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onError(String message);
    }

    private String accessToken;
    private long accessExpires;

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long accessExpires) {
        this.accessExpires = accessExpires;
    }

    /**
     * Signs in off the main thread and tells the listener on the main thread.
     */
    public void authorize(Activity activity, final String[] permissions, final DialogListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = new JSONObject(get("oauth/authorize?scope=" + String.join(",", permissions)));
                    accessToken = answer.getString("access_token");
                    accessExpires = System.currentTimeMillis() + answer.getLong("expires_in") * 1000;
                    final Bundle values = new Bundle();
                    values.putString("access_token", accessToken);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(values);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The Graph API's answer for the path (such as "/me") with this session's token.
     */
    public String request(String graphPath) throws IOException {
        return get(graphPath.substring(1) + "?access_token=" + accessToken);
    }

    public void logout(Context context) {
        accessToken = null;
        accessExpires = 0;
    }

    private static String get(String pathAndQuery) throws IOException {
        URL url = new URL(System.getProperty("facebook.graph_url", "https://graph.facebook.com/") + pathAndQuery);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
