/*
 * Wraps either a TagItem or a TagGroupItem. Each constructor sets one field and leaves the other
 * null, and the label, weight and text form are read from whichever one was set.
 */
package com.selvibex.core.entities;

/**
 * One row of the tag spinner: either a single tag or a tag group.
 */
public class SearchTagItem {
    private TagItem tagItem;
    private TagGroupItem tagGroupItem;

    public SearchTagItem(TagItem tagItem) {
        this.tagItem = tagItem;
    }

    public SearchTagItem(TagGroupItem tagGroupItem) {
        this.tagGroupItem = tagGroupItem;
    }

    public boolean isTagGroup() {
        return tagGroupItem != null;
    }

    public TagItem getTagItem() {
        return tagItem;
    }

    public TagGroupItem getTagGroupItem() {
        return tagGroupItem;
    }

    /**
     * A TagGroupItem is a TagItem, so one return type covers both. If the wrapped item was null,
     * getLabel and getWeight throw.
     */
    private TagItem getItem() {
        return isTagGroup() ? tagGroupItem : tagItem;
    }

    public String getLabel() {
        return getItem().getLabel();
    }

    public int getWeight() {
        return getItem().getWeight();
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
