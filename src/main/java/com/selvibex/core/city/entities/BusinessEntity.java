package com.selvibex.core.city.entities;

/**
 * A listed place of the city: a restaurant, shop, park, attraction or office.
 */
public class BusinessEntity extends BaseCityEntity {
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
