package com.selvibex.core.utils;

import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Runs each request to the brand server (and the other servers) off the main thread and hands
 * the answer's body to the callback on the main thread. A failure or a status other than 2xx goes
 * to onError.
 */
public class AppHttpUtils {
    private static final String USER_CREDENTIALS = "user_credentials";

    public static Map<String, String> getEmptyParams() {
        return new LinkedHashMap<String, String>();
    }

    public static boolean isNotEmpty(String... values) {
        return ValidUtils.checkTextFieldsOnFilled(values);
    }

    /**
     * URL-encodes the value as UTF-8; null stays null.
     */
    public static String encode(String value) {
        try {
            return value == null ? null : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills the RANDOM_NUMBER_HERE placeholder of an ads address, so each load is a new one.
     */
    public static String urlWrapper(String url) {
        return url.replace("RANDOM_NUMBER_HERE", String.valueOf(new Random().nextInt(Integer.MAX_VALUE)));
    }

    public static void executeWrappedGetRequest(String url, Map<String, String> params, AsyncCallback<?> callback) {
        StringBuilder fullUrl = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&').append(encode(param.getKey()))
                        .append('=').append(encode(param.getValue()));
            }
        }
        execute(new HttpGet(fullUrl.toString()), callback);
    }

    public static void executeWrappedPostRequest(String url, Map<String, String> params, AsyncCallback<?> callback) {
        HttpPost post = new HttpPost(url);
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
        }
        try {
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        execute(post, callback);
    }

    @SuppressWarnings("unchecked")
    private static void execute(final HttpUriRequest request, AsyncCallback<?> anyCallback) {
        final AsyncCallback<String> callback = (AsyncCallback<String>) anyCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                Throwable cause = null;
                try {
                    HttpResponse response = new DefaultHttpClient().execute(request);
                    int status = response.getStatusLine().getStatusCode();
                    body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (status < 200 || status > 299) {
                        error = response.getStatusLine().toString();
                    }
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                    cause = e;
                }
                final String result = body;
                final String message = error;
                final Throwable throwable = cause;
                if (callback != null) {
                    ContextHandler.instance().get().post(new Runnable() {
                        @Override
                        public void run() {
                            if (message == null) {
                                callback.onResult(result);
                            } else {
                                callback.onError(message, throwable);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private static String brandUrl(String path) {
        return AppConfig.instance().getServerUrl() + path;
    }

    public static void getPolls(AsyncCallback<String> callback, String userCredentials) {
        Map<String, String> params = getEmptyParams();
        params.put(USER_CREDENTIALS, userCredentials);
        executeWrappedGetRequest(brandUrl("/polls.json"), params, callback);
    }

    /**
     * Polls that are newer than the timestamp (seconds since the epoch).
     */
    public static void getNewPolls(AsyncCallback<String> callback, String timestamp, String userCredentials) {
        Map<String, String> params = getEmptyParams();
        params.put("timestamp", timestamp);
        params.put(USER_CREDENTIALS, userCredentials);
        executeWrappedGetRequest(brandUrl("/polls/new.json"), params, callback);
    }

    /**
     * Signs in with e-mail and password; the answer is the user.
     */
    public static void authenticate(AsyncCallback<String> callback, String email, String password) {
        Map<String, String> params = getEmptyParams();
        params.put("email", email);
        params.put("password", password);
        executeWrappedPostRequest(brandUrl("/user_sessions.json"), params, callback);
    }

    /**
     * Signs in the user whose Facebook account this is; the answer is the user.
     */
    public static void authenticateUsingFacebookData(AsyncCallback<String> callback, String facebookUid,
            String facebookOauthToken) {
        Map<String, String> params = getEmptyParams();
        params.put("facebook_uid", facebookUid);
        params.put("facebook_oauth_token", facebookOauthToken);
        executeWrappedPostRequest(brandUrl("/user_sessions/facebook.json"), params, callback);
    }

    /**
     * Updates the user's e-mail, password and name; the answer is the user.
     */
    public static void updateUserInfo(AsyncCallback<String> callback, String userCredentials, String email,
            String password, String name) {
        updateUserInfo(callback, userCredentials, email, password, name, null, null, null, null, null);
    }

    /**
     * Unlinks the user's "facebook" or "twitter" account; the answer is the user.
     */
    public static void logout(AsyncCallback<String> callback, String userCredentials, String thirdPartyService) {
        Map<String, String> params = getEmptyParams();
        params.put(USER_CREDENTIALS, userCredentials);
        params.put("service", thirdPartyService);
        executeWrappedPostRequest(brandUrl("/users/logout.json"), params, callback);
    }

    /**
     * The brand's Twitter search strings and the users its server blocks.
     */
    public static void brandInitialize(AsyncCallback<String> callback, String brandName) {
        Map<String, String> params = getEmptyParams();
        params.put("brand", brandName);
        executeWrappedGetRequest(brandUrl("/brands/initialize.json"), params, callback);
    }

    /**
     * Updates the user's profile together with the Facebook and Twitter accounts linked to it;
     * a null value leaves that field as it is.
     */
    public static void updateUserInfo(AsyncCallback<String> callback, String userCredentials, String email,
            String password, String name, String facebookUid, String facebookOauthToken, String oauthToken,
            String oauthSecret, String twitterUsername) {
        Map<String, String> params = getEmptyParams();
        params.put(USER_CREDENTIALS, userCredentials);
        params.put("user[email]", email);
        params.put("user[password]", password);
        params.put("user[name]", name);
        params.put("facebook_uid", facebookUid);
        params.put("facebook_oauth_token", facebookOauthToken);
        params.put("oauth_token", oauthToken);
        params.put("oauth_secret", oauthSecret);
        params.put("twitter_username", twitterUsername);
        executeWrappedPostRequest(brandUrl("/users/update.json"), params, callback);
    }

    /**
     * Has the brand server mail the message; no answer is awaited.
     */
    public static void sendEmail(String to, String subject, String body) {
        Map<String, String> params = getEmptyParams();
        params.put("to", to);
        params.put("subject", subject);
        params.put("body", body);
        executeWrappedPostRequest(brandUrl("/mails.json"), params, null);
    }
}
