/*
 * Keeps one item in a lazily created instance; a later setItem replaces it, and getItem returns
 * null until the first setItem.
 */
package com.selvibex.core.city.utils;

import com.selvibex.core.city.entities.BaseCityEntity;

/**
 * Hands the tapped list item on to the details screen.
 */
public class CityItemKeeper {
    private static CityItemKeeper instance;

    private BaseCityEntity item;

    public static CityItemKeeper instance() {
        if (instance == null) {
            instance = new CityItemKeeper();
        }
        return instance;
    }

    public BaseCityEntity getItem() {
        return item;
    }

    public void setItem(BaseCityEntity item) {
        this.item = item;
    }
}
