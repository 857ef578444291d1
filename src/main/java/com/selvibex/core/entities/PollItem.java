/*
 * One poll with its question, live flag, view count and answer options. The creation, start and
 * end times are Strings, while the update time is a Date, so they cannot be compared directly.
 * setPollOptions stores the list it is given, and getPollOptions returns that same reference, so a
 * change made through either one is seen by both.
 */
package com.selvibex.core.entities;

import java.util.Date;
import java.util.List;

public class PollItem {
    private int id;
    private String question;
    private String createdAt;
    private String endsAt;
    private boolean live;
    private String startsAt;
    private Date updatedAt;
    /**
     * A plain int that stays zero until setViews is called.
     */
    private int views;
    /**
     * Null until setPollOptions is called, so callers must handle a poll that has no list.
     */
    private List<PollOptionItem> pollOptions;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getEndsAt() {
        return endsAt;
    }

    public void setEndsAt(String endsAt) {
        this.endsAt = endsAt;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public List<PollOptionItem> getPollOptions() {
        return pollOptions;
    }

    public void setPollOptions(List<PollOptionItem> pollOptions) {
        this.pollOptions = pollOptions;
    }
}
