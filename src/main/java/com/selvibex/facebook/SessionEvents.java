/*
 * A static registry of two listener lists. LoginButton calls the on* methods, and each one
 * notifies every listener registered at that moment, in the order they were added. The lists are
 * static, so they are shared by the whole process, and listeners stay until they are removed.
 */
package com.selvibex.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the listeners when the Facebook session signs in or out.
 */
public class SessionEvents {
    /**
     * Duplicates are allowed: a listener added twice is notified twice, and each remove takes out
     * only its first occurrence.
     */
    private static List<AuthListener> authListeners = new ArrayList<AuthListener>();
    private static List<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

    public interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }

    public interface LogoutListener {
        void onLogoutBegin();

        void onLogoutFinish();
    }

    public static void addAuthListener(AuthListener listener) {
        authListeners.add(listener);
    }

    public static void addLogoutListener(LogoutListener listener) {
        logoutListeners.add(listener);
    }

    public static void removeAuthListener(AuthListener listener) {
        authListeners.remove(listener);
    }

    public static void removeLogoutListener(LogoutListener listener) {
        logoutListeners.remove(listener);
    }

    public static void onLoginSuccess() {
        // Iterating over a copy lets a listener remove itself during notification without a
        // ConcurrentModificationException.
        for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
            listener.onAuthFail(error);
        }
    }

    public static void onLogoutBegin() {
        // The logout notifications iterate over a copy for the same reason.
        for (LogoutListener listener : new ArrayList<LogoutListener>(logoutListeners)) {
            listener.onLogoutBegin();
        }
    }

    public static void onLogoutFinish() {
        for (LogoutListener listener : new ArrayList<LogoutListener>(logoutListeners)) {
            listener.onLogoutFinish();
        }
    }
}
