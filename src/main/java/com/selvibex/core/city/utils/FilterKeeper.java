package com.selvibex.core.city.utils;

import com.selvibex.core.utils.ValidUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The filter words of each list screen, by the screen's name. A screen's filter is active when it
 * has words.
 */
public class FilterKeeper {
    private static FilterKeeper instance;

    private Map<String, String> filterWords = new HashMap<String, String>();

    public static FilterKeeper instance() {
        if (instance == null) {
            instance = new FilterKeeper();
        }
        return instance;
    }

    /**
     * Null when the screen has no filter words.
     */
    public String getFilterWords(String viewName) {
        return filterWords.get(viewName);
    }

    public void setFilterWords(String viewName, String words) {
        if (ValidUtils.isEmptyString(words)) {
            filterWords.remove(viewName);
        } else {
            filterWords.put(viewName, words.trim());
        }
    }

    public boolean isActive(String viewName) {
        return filterWords.containsKey(viewName);
    }
}
