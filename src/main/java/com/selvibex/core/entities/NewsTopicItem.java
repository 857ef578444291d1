/*
 * Holds a news topic's title, weight and RSS feeds through setters only, so this class offers no
 * way to read them back.
 */
package com.selvibex.core.entities;

import java.util.List;

public class NewsTopicItem {
    private String title;
    private int weight;
    private List<RssFeedItem> rssFeeds;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setRssFeeds(List<RssFeedItem> rssFeeds) {
        this.rssFeeds = rssFeeds;
    }
}
