package com.selvibex.core.city.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.selvibex.core.R;
import com.selvibex.core.city.entities.CalendarEntity;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class CityDetailsFactory {

    /**
     * Make phone detail item for ability to action if your phone was tapped
     *
     * @param appContext
     * @param phone
     * @return
     */
    public static DetailItem getPhoneItem(final Context appContext, final String phone) {
        DetailItem item = new DetailItem(appContext, R.drawable.detail_phone, phone, "", new Runnable() {
            @Override
            public void run() {
                makePhoneCall(appContext, phone);
            }
        });
        return item;
    }

    /**
     * Make date detail item for ability to action if your date and time was tapped, and for add event to calender action
     *
     * @param appContext
     * @param calendarItem
     * @return
     */
    public static DetailItem getDateItem(final Context appContext, final CalendarEntity calendarItem) {

        // Gives text like "Mar 5, 2014 07:30 PM": hh is the 12-hour clock paired with the a
        // marker. Month names and AM/PM follow the device's default locale. The start date must be
        // non-null here, even though addEventToCalender accepts a null one.
        SimpleDateFormat sdfInput = new SimpleDateFormat("MMM d, yyyy hh:mm a");

        DetailItem item = new DetailItem(appContext, R.drawable.detail_datetime, sdfInput.format(calendarItem.getStartDate()), "",
                new Runnable() {
                    @Override
                    public void run() {
                        addEventToCalender(appContext, calendarItem);
                    }
                });
        return item;
    }

    /**
     * Make website detail item for ability to open website in browser if item was tapped
     *
     * @param appContext
     * @param websiteUrl
     * @return
     */
    public static DetailItem getWebsiteItem(final Context appContext, final String websiteUrl) {
        DetailItem item = new DetailItem(appContext, R.drawable.detail_website, websiteUrl, "",
                new Runnable() {
                    @Override
                    public void run() {
                        // The scheme is added only at tap time, so the displayed text keeps the
                        // URL as given.
                        goToWebsite(appContext, getFullWebsiteUrl(websiteUrl));
                    }
                });

        return item;
    }

    /**
     * Make email detail item for ability to open mail application if item was tapped
     *
     * @param appContext
     * @param email
     * @return
     */
    public static DetailItem getEmailItem(final Context appContext, final String email) {
        DetailItem item = new DetailItem(appContext, R.drawable.detail_email, email, "",
                new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.email(appContext, new String[]{email}, "", "");
                    }
                });

        return item;
    }

    /**
     * Make location detail item for ability to open google map application if item was tapped
     *
     * @param appContext
     * @param locationName - name of location
     * @param latitude     - latitude of location
     * @param longitude    - longitude of location
     * @param street       - street of location
     * @param name         - name of location, duplicate field for locationName
     * @param city         - city of location
     * @param state        - state of location
     * @param zipCode      - zipcode of location
     * @param address      - address of location
     * @return
     */
    public static DetailItem getLocationItem(final Context appContext, String locationName, final String latitude,
                                             final String longitude, String street, String name, String city, String state,
                                             String zipCode, String address) {
        // These builders are captured by the tap Runnable, so the map query is built from exactly
        // the text shown on the item.
        final StringBuilder upperText = new StringBuilder("");
        final StringBuilder lowerText = new StringBuilder("");

        // Text is chosen in priority order: street (with city, state and zip on the lower line),
        // then coordinates, then address, then locationName. The name parameter is never read. If
        // every field is empty, both lines stay empty.
        int imageResource = R.drawable.detail_address;
        if (ValidUtils.isNotEmptyString(street)) {
            upperText.append(street);

            if (ValidUtils.isNotEmptyString(city)) {
                lowerText.append(city);
            } else {
                // A missing city or state falls back to fixed defaults, so a street alone shows as
                // "Ogden, UT" on the lower line. An empty zip code is simply left out.
                lowerText.append("Ogden");
            }

            if (ValidUtils.isNotEmptyString(state)) {
                lowerText.append(", ").append(state);
            } else {
                lowerText.append(", ").append("UT");
            }

            if (ValidUtils.isNotEmptyString(zipCode)) {
                lowerText.append(", ").append(zipCode);
            }

        } else if (!ValidUtils.checkTextFieldsOnEmpty(latitude, longitude)) {
            upperText.append(latitude);
            lowerText.append(longitude);
            imageResource = R.drawable.detail_lat_long;
        } else if (ValidUtils.isNotEmptyString(address)) {
            upperText.append(address);
        } else if (ValidUtils.isNotEmptyString(locationName)) {
            upperText.append(locationName);
        }

        DetailItem item = new DetailItem(appContext, imageResource, upperText.toString(), lowerText.toString(),
                new Runnable() {
                    @Override
                    public void run() {
                        String address = null;
                        if (upperText.toString() != null) {
                            address = upperText.toString();
                        }
                        if (lowerText.toString() != null) {
                            address = address + "," + lowerText.toString();
                        }
                        // The two lines are joined with a bare comma, e.g. "12 Main St" and
                        // "Ogden, UT, 84401" become "12 Main St,Ogden, UT, 84401".
                        openGoogleMap(appContext, address, latitude, longitude);
                    }
                });

        return item;
    }

    /**
     * ACTION_CALL places the call without the dialer confirmation and needs the CALL_PHONE
     * permission. Where it is not granted, the dialer opens with the number instead.
     */
    private static void makePhoneCall(Context appContext, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // Required because appContext may be a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            appContext.startActivity(intent);
        } catch (SecurityException e) {
            appContext.startActivity(intent.setAction(Intent.ACTION_DIAL));
        }
    }

    private static void goToWebsite(Context appContext, String websiteUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(websiteUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    private static String getFullWebsiteUrl(String url) {
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://" + url;
        }
        return url;
    }

    private static void openGoogleMap(Context appContext, String address, String latitude,
                                      String longitude) {
        String url = "http://maps.google.com/?q=";

        if (address != null) {
            // Line breaks are removed and the rest is encoded (spaces become %20, '#', '&' and '+'
            // are escaped), all but the commas that part the address.
            url = url + Uri.encode(address.replace("\r\n", ""), ",");
        } else {
            url = url + latitude + "," + longitude;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Tags the request with this app's id, so a browser that honours it reuses one window for
        // repeated map taps.
        intent.putExtra("com.android.browser.application_id", appContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // When nothing can handle the intent, the tap has no visible effect.
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // no application can show the map
        }
    }

    /**
     * Writes straight into the calendar content provider. Any exception, including a denied
     * calendar permission, is caught and shown as the failure toast instead of reaching the tap
     * handler.
     */
    private static void addEventToCalender(Context appContext, CalendarEntity calendarItem) {
        try {
            ContentValues event = new ContentValues();

            event.put("calendar_id", 1); // ID of primary calendar
            if (ValidUtils.isNotEmptyString(calendarItem.getTitle())) {
                event.put("title", calendarItem.getTitle());
            }

            if (ValidUtils.isNotEmptyString(calendarItem.getDescription())) {
                event.put("description", calendarItem.getDescription());
            }

            if (ValidUtils.isNotEmptyString(calendarItem.getLocationName())) {
                event.put("eventLocation", calendarItem.getLocationName());
            }

            if (calendarItem.getStartDate() != null) {
                event.put("dtstart", calendarItem.getStartDate().getTime());
            }

            if (calendarItem.getEndDate() != null) {
                event.put("dtend", calendarItem.getEndDate().getTime());
            }

            // The provider requires the event's time zone. In CalendarContract.Events, availability
            // 0 means busy and accessLevel 0 means default. hasAlarm 1 only flags the event; no
            // reminder rows are inserted here.
            event.put("eventTimezone", TimeZone.getDefault().getID());
            event.put("availability", 0);
            event.put("accessLevel", 0);
            event.put("hasAlarm", 1);

            Uri url = null;
            // From Froyo on, the calendar provider uses the com.android.calendar authority; older
            // releases used the bare calendar authority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                url = Uri.parse("content://com.android.calendar/events");
            } else {
                url = Uri.parse("content://calendar/events");
            }

            appContext.getContentResolver().insert(url, event);
            ViewUtils.showShortToast(appContext, R.string.calendar_event_was_added);
        } catch (Exception ex) {
            ViewUtils.showShortToast(appContext, R.string.calendar_event_was_not_added);
        }

    }

}
