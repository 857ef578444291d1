/*
 * Holds the fields shared by every city feed item, all plain values with getters and setters and
 * no checks. CityJSONParser's fill sets them for calendar, business, theater and movie items,
 * while show times get none of them.
 */
package com.selvibex.core.city.entities;

import java.util.Date;

/**
 * Common base of the city feed items: where and when each is, and how to reach it. The lists sort
 * by the start date.
 */
public class BaseCityEntity {
    /**
     * Parsed by DateUtils from "start_date" in DATE_FULL_FORMAT.
     */
    private Date startDate;
    /**
     * Fields set by fill through optString get an empty string when the key is absent, not null;
     * fields of an entity that fill never saw stay null.
     */
    private String description;
    private String locationName;
    private String street;
    private String city;
    private String state;
    private String zipCode;
    /**
     * Latitude and longitude stay strings as read from "lat" and "long"; a caller that needs
     * numbers has to parse them.
     */
    private String latitude;
    private String longitude;
    /**
     * Read from "address", apart from street, city, state and "zip"; nothing here builds it from
     * the others.
     */
    private String address;
    private String phone;
    private String email;
    private String website;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
