/*
 * Holds a feed's title, type and address through setters only, so nothing here reads them back.
 */
package com.selvibex.core.entities;


public class RssFeedItem {
    private String title;
    private String type;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
