package com.selvibex.core.api;

import com.selvibex.core.city.entities.BaseCityEntity;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class DateUtils {
    public static final String DATE_SPECIAL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String DATE_FULL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String DATE_SHORT_FORMAT = "yyyy-MM-dd";
    public static final String DATE_FORMAT = "yyyyMMdd'T'HHmmss";

    /**
     * Method which convert string date to Date java object.
     * For the full format, dates without a colon-separated time zone are tried
     * with the short and the compact formats first.
     */
    public static Date parseDate(String fullTimeStr, String timeFormat) {
        // Returns null when no format fits. Only ParseException is absorbed, so an invalid
        // timeFormat pattern still throws IllegalArgumentException from the constructor.
        Date date = null;
        SimpleDateFormat formatter = null;
        try {
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! date" + fullTimeStr);
            if (DATE_FULL_FORMAT.equals(timeFormat)) {
                // A colon three characters from the end marks an offset like "+01:00". Removing it
                // gives "+0100", the form the Z pattern letter reads.
                if (correctDate(fullTimeStr) != null) {
                    fullTimeStr = correctDate(fullTimeStr);
                } else {
                    SimpleDateFormat shortDateFormat = null;
                    try {
                        // The short format must take the whole string: a full timestamp whose
                        // offset has no colon would otherwise lose its time of day.
                        ParsePosition position = new ParsePosition(0);
                        shortDateFormat = new SimpleDateFormat(DATE_SHORT_FORMAT);
                        date = shortDateFormat.parse(fullTimeStr, position);
                        if (position.getIndex() < fullTimeStr.length()) {
                            throw new ParseException(fullTimeStr, position.getIndex());
                        }
                    } catch (ParseException e) {
                        try {
                            shortDateFormat = new SimpleDateFormat(DATE_FORMAT);
                            date = shortDateFormat.parse(fullTimeStr);
                        } catch (Exception ex) {
                            date = null;
                        }
                    }
                }
            }
            // Reached for other formats, after the colon was removed, or when both fallbacks
            // failed. The requested format gets the last try.
            if (date == null) {
                formatter = new SimpleDateFormat(timeFormat);
                date = formatter.parse(fullTimeStr);
            }
        } catch (ParseException e) {
            date = null;
        }
        return date;
    }

    /**
     * Method which correct date format string: removes the colon from the time zone
     * offset (e.g. "+01:00" becomes "+0100"). Returns null for strings of at least
     * five characters that have no such colon.
     */
    private static String correctDate(String fullTimeStr) {
        String str = null;
        char sign = ':';
        // Strings under five characters come back unchanged, and null stays null.
        if (fullTimeStr != null && fullTimeStr.length() >= 5) {
            if (fullTimeStr.charAt(fullTimeStr.length() - 3) == sign) {
                str = fullTimeStr.substring(0, fullTimeStr.length() - 3) + fullTimeStr.substring(fullTimeStr.length() - 2, fullTimeStr.length());
            }
            // There is no colon in that position, so null tells parseDate to try the short and
            // compact formats.
            fullTimeStr = str;
        }
        return fullTimeStr;
    }

    // sort entity by start date from newest to oldest
    public static class SortBaseCityEntityByDateDesc implements Comparator<BaseCityEntity> {
        @Override
        public int compare(BaseCityEntity object1, BaseCityEntity object2) {
            // Null entities, then null start dates, sort after everything else. Two nulls compare
            // equal.
            int m = 0;
            if (object1 == null && object2 == null) {

            } else if (object1 == null) {
                m = 1;
            } else if (object2 == null) {
                m = -1;
            } else {
                Date date1 = object1.getStartDate();
                Date date2 = object2.getStartDate();
                if (date1 == null && date2 == null) {

                } else if (date1 == null) {
                    m = 1;
                } else if (date2 == null) {
                    m = -1;
                } else {
                    // The arguments are reversed so that later dates come first.
                    m = date2.compareTo(date1);
                }
            }
            return m;
        }
    }

    // sort entity by start date from the oldest to newest
    public static class SortBaseCityEntityByDateAsc implements Comparator<BaseCityEntity> {

        @Override
        public int compare(BaseCityEntity object1, BaseCityEntity object2) {
            // This mirrors the descending order: null entities and null start dates sort first.
            int m = 0;
            if (object1 == null && object2 == null) {

            } else if (object1 == null) {
                m = -1;
            } else if (object2 == null) {
                m = 1;
            } else {
                Date date1 = object1.getStartDate();
                Date date2 = object2.getStartDate();
                if (date1 == null && date2 == null) {

                } else if (date1 == null) {
                    m = -1;
                } else if (date2 == null) {
                    m = 1;
                } else {
                    m = date1.compareTo(date2);
                }
            }
            return m;
        }
    }
}
