/*
 * One answer of a poll together with its vote count, held in the int field pollId and plain
 * fields. Its creation and update times are both Strings, unlike PollItem, whose update time is a
 * Date.
 */
package com.selvibex.core.entities;


public class PollOptionItem {
    private int id;
    private int pollId;
    private String answer;
    /**
     * A raw count that stays zero until set. Any share of the poll total is worked out by the
     * caller, not here.
     */
    private int votes;
    private String createdAt;
    private String updatedAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPollId() {
        return pollId;
    }

    public void setPollId(int pollId) {
        this.pollId = pollId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
