/*
 * Serves the app's endpoints and keys from one instance made by init, resolving each through
 * getSetting, so a value written with setSetting takes effect on the next read without a restart.
 */
package com.selvibex.core.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvibex.core.R;

/**
 * The app's settings. Each one is read from the app's preferences; an unset one falls back to the
 * system property "kfan." + its name, then to the default host that the code names.
 */
public class AppConfig {
    /**
     * Setting names; getSetting also uses each, prefixed with "kfan.", as a system property name.
     */
    public static final String SERVER_URL = "server_url";
    public static final String LISTING_URL = "listing_url";
    public static final String CITY_HOST_URL = "city_host_url";
    public static final String STREAM_URL = "stream_url";
    private static final String TWITTER_CONSUMER_KEY = "twitter_consumer_key";
    private static final String TWITTER_CONSUMER_SECRET = "twitter_consumer_secret";

    private static AppConfig instance;

    private Context context;
    private SharedPreferences preferences;

    /**
     * The application context is kept so that the long-lived instance holds no activity.
     */
    private AppConfig(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppConfig(context);
    }

    /**
     * Null until init runs.
     */
    public static AppConfig instance() {
        return instance;
    }

    public String getBrandName() {
        return context.getString(R.string.brand_name);
    }

    public String getServerUrl() {
        return getSetting(SERVER_URL, "https://brandhost.example");
    }

    public String getListingUrl() {
        return getSetting(LISTING_URL, "https://listing.city.example");
    }

    public String getCityHostUrl() {
        return getSetting(CITY_HOST_URL, "https://api.city.example");
    }

    public String getStreamUrl() {
        return getSetting(STREAM_URL, "http://stream.brandhost.example/kfan.aac");
    }

    public String getTwitterConsumerKey() {
        return getSetting(TWITTER_CONSUMER_KEY, "kfan-consumer-key");
    }

    public String getTwitterConsumerSecret() {
        return getSetting(TWITTER_CONSUMER_SECRET, "kfan-consumer-secret");
    }

    /**
     * For example getStreamUrl looks up "stream_url" in the "settings" preferences, then the
     * property "kfan.stream_url", then its own default. The property is read on every call, even
     * when the preference is set.
     */
    public String getSetting(String name, String defaultValue) {
        return preferences.getString(name, System.getProperty("kfan." + name, defaultValue));
    }

    /**
     * Committed at once; a null value removes the entry, so the property or default applies again.
     */
    public void setSetting(String name, String value) {
        preferences.edit().putString(name, value).commit();
    }
}
