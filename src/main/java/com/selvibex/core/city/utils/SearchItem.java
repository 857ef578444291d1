package com.selvibex.core.city.utils;

/**
 * An entry of a city list's spinner: a subtype, category or period, ordered by its name.
 */
public class SearchItem implements Comparable<SearchItem> {
    private String name;

    public SearchItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(SearchItem other) {
        return name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
