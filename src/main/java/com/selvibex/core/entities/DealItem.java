/*
 * Plain data holder for one deal, with a getter and a setter for each field and no logic of its
 * own. It implements Serializable, and every field is an int, boolean, String or Date, so the
 * whole object serializes without extra handling.
 */
package com.selvibex.core.entities;

import java.io.Serializable;
import java.util.Date;

public class DealItem implements Serializable {
    private int id;
    private String name;
    private String company;
    private String targetUrl;
    /**
     * Only a file name is kept for the banner, while the offer picture further down is kept as a
     * full address.
     */
    private String bannerImageFileName;
    private String shortDetails;
    /**
     * The price is kept as text, so nothing here parses it as a number or a currency.
     */
    private String price;
    private boolean live;
    private String headline;
    private String details;
    private String offerImageUrl;
    /**
     * The creation time stays a String, while the update and expiry times below are Dates, so code
     * that compares them has to convert this one first.
     */
    private String createdAt;
    private Date updatedAt;
    /**
     * Null until setExpiresAt is called, since no default is given.
     */
    private Date expiresAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getBannerImageFileName() {
        return bannerImageFileName;
    }

    public void setBannerImageFileName(String bannerImageFileName) {
        this.bannerImageFileName = bannerImageFileName;
    }

    public String getShortDetails() {
        return shortDetails;
    }

    public void setShortDetails(String shortDetails) {
        this.shortDetails = shortDetails;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getOfferImageUrl() {
        return offerImageUrl;
    }

    public void setOfferImageUrl(String offerImageUrl) {
        this.offerImageUrl = offerImageUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }
}
