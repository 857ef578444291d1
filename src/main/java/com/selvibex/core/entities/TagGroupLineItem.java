/*
 * Links one tag to one tag group by their int ids. Only those two ids can be read back, while id
 * and the two time strings are set-only.
 */
package com.selvibex.core.entities;


public class TagGroupLineItem {
    private int id;
    private int tagId;
    private int tagGroupId;
    private String createdAt;
    private String updateAt;

    public void setId(int id) {
        this.id = id;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public int getTagGroupId() {
        return tagGroupId;
    }

    public void setTagGroupId(int tagGroupId) {
        this.tagGroupId = tagGroupId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }
}
