/*
 * Lazily creates a single shared instance and builds the ad addresses from AppConfig's
 * small_ads_url setting, which falls back to a built-in address when the setting is absent.
 */
package com.selvibex.core.utils;

import com.selvibex.core.api.AppConfig;

/**
 * Addresses of the ad banners, kept as settings of {@link AppConfig}.
 */
public class AppUtils {
    private static AppUtils instance;

    public static AppUtils instance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    public String getSmallAdsUrl() {
        return AppConfig.instance().getSetting("small_ads_url", "https://ads.brandhost.example/small");
    }

    public String getTwitterAdsUrl() {
        // Appends the RANDOM_NUMBER_HERE placeholder, so the result must pass through
        // AppHttpUtils.urlWrapper before it is loaded.
        return getSmallAdsUrl() + "?zone=twitter&r=RANDOM_NUMBER_HERE";
    }
}
