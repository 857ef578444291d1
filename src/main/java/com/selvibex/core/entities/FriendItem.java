/*
 * Holds a friend's id, name and last online time through setters only, so this class offers no way
 * to read them back.
 */
package com.selvibex.core.entities;

import java.util.Date;

public class FriendItem {
    private String id;
    private String name;
    private Date onlineTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlineTime(Date onlineTime) {
        this.onlineTime = onlineTime;
    }
}
