/*
 * Adds a title and an end date to a city item; CityJSONParser's getCalendarItems sets both, the
 * title from the required "title" key.
 */
package com.selvibex.core.city.entities;

import java.util.Date;

/**
 * An event of the city calendar.
 */
public class CalendarEntity extends BaseCityEntity {
    private String title;
    private Date endDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        return title;
    }
}
