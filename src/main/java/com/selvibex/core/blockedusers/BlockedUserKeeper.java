/*
 * Stores the blocked names as one JSON array string under a single preference key; each change
 * reads the whole list, edits it and writes it back.
 */
package com.selvibex.core.blockedusers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The Twitter users that were blocked on this device, kept in the app's preferences.
 */
public class BlockedUserKeeper {
    private static final String BLOCKED_USERS = "blocked_users";
    private static BlockedUserKeeper instance;

    private SharedPreferences preferences;

    private BlockedUserKeeper(Context context) {
        preferences = context.getSharedPreferences(BLOCKED_USERS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new BlockedUserKeeper(context);
    }

    public static BlockedUserKeeper instance() {
        return instance;
    }

    public List<String> getBlockedUser() throws BlockedUsersException {
        try {
            // An absent entry reads as "[]", an empty list; the list returned is new on each call,
            // so changing it stores nothing until store runs.
            JSONArray names = new JSONArray(preferences.getString(BLOCKED_USERS, "[]"));
            List<String> users = new ArrayList<String>();
            for (int i = 0; i < names.length(); i++) {
                users.add(names.getString(i));
            }
            return users;
        } catch (JSONException e) {
            // A stored string that is not a JSON array ends in this exception rather than in an
            // empty list.
            throw new BlockedUsersException("blocked users can't be read", e);
        }
    }

    public void addToBlockedUsers(String userName) throws BlockedUsersException {
        List<String> users = getBlockedUser();
        // Keeps names unique: adding a name already present writes nothing.
        if (!users.contains(userName)) {
            users.add(userName);
            store(users);
        }
    }

    public void removeFromBlockedUsers(String userName) throws BlockedUsersException {
        List<String> users = getBlockedUser();
        // Removes one occurrence and writes the list back even when the name was absent.
        users.remove(userName);
        store(users);
    }

    private void store(List<String> users) {
        preferences.edit().putString(BLOCKED_USERS, new JSONArray(users).toString()).commit();
    }
}
