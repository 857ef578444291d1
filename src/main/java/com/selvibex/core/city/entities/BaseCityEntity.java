package com.selvibex.core.city.entities;

import java.util.Date;

/**
 * Common base of the city feed items: each may have a start date that the lists sort by.
 */
public class BaseCityEntity {
    private Date startDate;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
