/*
 * Holds the app-wide state in one instance made by init: the user store, the radio accessor,
 * cached server answers and the observers. The instance creates its UserDataManager with itself as
 * owner, and that manager calls the package-private fire methods when the user's e-mail, name or
 * Twitter login changes; each fire method runs over a copy of the observer list. init must run
 * before instance() or any getter is used, since instance() returns null until then.
 */
package com.selvibex.core;

import android.content.Context;

import com.selvibex.core.api.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state: the signed-in user, caches of the brand server's answers, the radio,
 * and the observers told when the user changes.
 */
public class AppManager {
    /**
     * Null until init; a second init replaces it, and observers subscribed to the old instance are
     * no longer told of changes.
     */
    private static AppManager instance;

    private UserDataManager user;
    private RadioAccessor radioAccessor;
    private String twitterSearchStrings;
    private String lastUsedTag;
    private List<String> serversBlockedUsers;
    private String brandAppVersion;
    private List<Observer> observers = new ArrayList<Observer>();

    public interface Observer {
        void onUserEmailChanged();

        void onTwitterAuthentionChanged();
    }

    /**
     * The UserDataManager gets this instance so it can fire the change events; when the package
     * lookup throws, brandAppVersion stays null.
     */
    private AppManager(Context context) {
        user = new UserDataManager(context, this);
        try {
            brandAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            brandAppVersion = null;
        }
    }

    public static void init(Context context) {
        instance = new AppManager(context);
    }

    public static AppManager instance() {
        return instance;
    }

    public UserDataManager user() {
        return user;
    }

    /**
     * Reads the setting on each call, so AppConfig.init must have run, and a changed stream_url
     * setting is seen at once.
     */
    public String getStreamUrl() {
        return AppConfig.instance().getStreamUrl();
    }

    public RadioAccessor getRadioAccessor() {
        return radioAccessor;
    }

    public void setRadioAccessor(RadioAccessor radioAccessor) {
        this.radioAccessor = radioAccessor;
    }

    public String getTwitterSearchStrings() {
        return twitterSearchStrings;
    }

    public void setTwitterSearchStrings(String twitterSearchStrings) {
        this.twitterSearchStrings = twitterSearchStrings;
    }

    public String getLastUsedTag() {
        return lastUsedTag;
    }

    public void setLastUsedTag(String lastUsedTag) {
        this.lastUsedTag = lastUsedTag;
    }

    public List<String> getServersBlockedUsers() {
        return serversBlockedUsers;
    }

    public void setServersBlockedUsers(List<String> serversBlockedUsers) {
        this.serversBlockedUsers = serversBlockedUsers;
    }

    public String getPlatformType() {
        return "Android";
    }

    public String getBrandAppVersion() {
        return brandAppVersion;
    }

    public void subscribe(Observer observer) {
        observers.add(observer);
    }

    public void unSubscribe(Observer observer) {
        observers.remove(observer);
    }

    void fireUserEmailChanged() {
        // Iterating a copy lets an observer subscribe or unsubscribe inside its callback without a
        // ConcurrentModificationException; an observer added twice is told twice.
        for (Observer observer : new ArrayList<Observer>(observers)) {
            observer.onUserEmailChanged();
        }
    }

    void fireTwitterAuthenticationChanged() {
        for (Observer observer : new ArrayList<Observer>(observers)) {
            observer.onTwitterAuthentionChanged();
        }
    }
}
