/*
 * A search tag with an id, label, weight, live flag and a list of query strings. TagGroupItem
 * extends it, so a group carries all these fields too, and its text form is the label.
 */
package com.selvibex.core.entities;

import java.util.List;

/**
 * A twitter search tag: its label, weight and the queries searched for it.
 */
public class TagItem {
    private int id;
    private String label;
    private int weight;
    private boolean live;
    private String createdAt;
    private String updateAt;
    /**
     * Kept as given by setQuery, and null until then.
     */
    private List<String> query;

    public TagItem() {
    }

    /**
     * Sets only the label, so id and weight stay zero, live stays false and the query list stays
     * null.
     */
    public TagItem(String label) {
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public List<String> getQuery() {
        return query;
    }

    public void setQuery(List<String> query) {
        this.query = query;
    }

    @Override
    public String toString() {
        // Null when no label was set.
        return label;
    }
}
