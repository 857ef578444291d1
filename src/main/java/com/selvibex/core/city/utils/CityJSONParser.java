/*
 * Turns the city server's JSON answers into lists of entities, one static method per kind of list.
 * Each list method gets the "items" array through items, builds one entity per object and, for all
 * but search items and show times, lets fill copy the shared place and contact fields before
 * reading the kind's own required keys with getString. A JSONException is caught and logged, and
 * the list built so far is returned.
 */
package com.selvibex.core.city.utils;

import android.util.Log;

import com.selvibex.core.api.DateUtils;
import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.city.entities.BusinessEntity;
import com.selvibex.core.city.entities.CalendarEntity;
import com.selvibex.core.city.entities.MovieEntity;
import com.selvibex.core.city.entities.TheaterEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the city server's answers. A list answer is an object whose "items" array holds one
 * object per item; an item that cannot be read ends the list, keeping the items before it.
 */
public class CityJSONParser {
    private static final String TAG = "CityJSONParser";

    /**
     * The address under which the city server keeps an uploaded picture, or null.
     */
    public static String getMediaUrl(String json) {
        // Null when the text is not a JSON object or lacks "media_url"; a non-string value comes
        // back as its string form.
        try {
            return new JSONObject(json).getString("media_url");
        } catch (JSONException e) {
            Log.e(TAG, "no media url in the answer");
            return null;
        }
    }

    /**
     * Each search item keeps only its "name"; other keys of the object are ignored.
     */
    public static List<SearchItem> getSearchItems(String json) {
        List<SearchItem> list = new ArrayList<SearchItem>();
        try {
            JSONArray items = items(json);
            for (int i = 0; i < items.length(); i++) {
                list.add(new SearchItem(items.getJSONObject(i).getString("name")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "error while reading search items");
        }
        return list;
    }

    public static List<CalendarEntity> getCalendarItems(String json) {
        List<CalendarEntity> list = new ArrayList<CalendarEntity>();
        try {
            JSONArray items = items(json);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                CalendarEntity event = fill(new CalendarEntity(), item);
                event.setTitle(item.getString("title"));
                // Read with optString, so an item without "end_date" stays in the list; only a
                // missing "title" ends it.
                event.setEndDate(DateUtils.parseDate(item.optString("end_date"), DateUtils.DATE_FULL_FORMAT));
                list.add(event);
            }
        } catch (JSONException e) {
            Log.e(TAG, "error while reading calendar events");
        }
        return list;
    }

    public static List<BusinessEntity> getBusinessItems(String json) {
        List<BusinessEntity> list = new ArrayList<BusinessEntity>();
        try {
            JSONArray items = items(json);
            for (int i = 0; i < items.length(); i++) {
                // fill runs first, but when "display_name" is missing getString throws before add,
                // so that half-filled item never reaches the list.
                BusinessEntity business = fill(new BusinessEntity(), items.getJSONObject(i));
                business.setDisplayName(items.getJSONObject(i).getString("display_name"));
                list.add(business);
            }
        } catch (JSONException e) {
            Log.e(TAG, "error while reading businesses");
        }
        return list;
    }

    public static List<BaseCityEntity> getTheaterItems(String json) {
        List<BaseCityEntity> list = new ArrayList<BaseCityEntity>();
        try {
            JSONArray items = items(json);
            for (int i = 0; i < items.length(); i++) {
                // For example items [{"id":7,"name":"A"}] give one theater with id "7", since
                // getString turns a number into its string form.
                TheaterEntity theater = fill(new TheaterEntity(), items.getJSONObject(i));
                theater.setId(items.getJSONObject(i).getString("id"));
                theater.setName(items.getJSONObject(i).getString("name"));
                list.add(theater);
            }
        } catch (JSONException e) {
            Log.e(TAG, "error while reading theaters");
        }
        return list;
    }

    public static List<BaseCityEntity> getMovieItems(String json) {
        List<BaseCityEntity> list = new ArrayList<BaseCityEntity>();
        try {
            JSONArray items = items(json);
            for (int i = 0; i < items.length(); i++) {
                MovieEntity movie = fill(new MovieEntity(), items.getJSONObject(i));
                // The movie's "id" goes to movieId; theaterId, theaterName and time stay null for
                // these entities.
                movie.setMovieId(items.getJSONObject(i).getString("id"));
                movie.setTitle(items.getJSONObject(i).getString("title"));
                list.add(movie);
            }
        } catch (JSONException e) {
            Log.e(TAG, "error while reading movies");
        }
        return list;
    }

    /**
     * Each show time is a movie at a theater at a time.
     */
    public static List<BaseCityEntity> getShowTimes(String json) {
        List<BaseCityEntity> list = new ArrayList<BaseCityEntity>();
        try {
            JSONArray items = items(json);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Show times skip fill, so their place, contact and start date fields stay null,
                // and all five keys are required.
                MovieEntity showTime = new MovieEntity();
                showTime.setMovieId(item.getString("movie_id"));
                showTime.setMovieName(item.getString("movie_name"));
                showTime.setTheaterId(item.getString("theater_id"));
                showTime.setTheaterName(item.getString("theater_name"));
                showTime.setTime(item.getString("time"));
                list.add(showTime);
            }
        } catch (JSONException e) {
            Log.e(TAG, "error while reading show times");
        }
        return list;
    }

    /**
     * Throws when json is not a JSON object or has no "items" array, which each caller turns into
     * an empty list.
     */
    private static JSONArray items(String json) throws JSONException {
        return new JSONObject(json).getJSONArray("items");
    }

    /**
     * The place, contact and start date that every kind of item may have.
     */
    private static <T extends BaseCityEntity> T fill(T entity, JSONObject item) {
        // Uses optString throughout, so a missing key gives an empty string and never ends the
        // list; the start date is whatever DateUtils.parseDate returns for that text.
        entity.setStartDate(DateUtils.parseDate(item.optString("start_date"), DateUtils.DATE_FULL_FORMAT));
        entity.setDescription(item.optString("description"));
        entity.setLocationName(item.optString("location_name"));
        entity.setStreet(item.optString("street"));
        entity.setCity(item.optString("city"));
        entity.setState(item.optString("state"));
        entity.setZipCode(item.optString("zip"));
        entity.setLatitude(item.optString("lat"));
        entity.setLongitude(item.optString("long"));
        entity.setAddress(item.optString("address"));
        entity.setPhone(item.optString("phone"));
        entity.setEmail(item.optString("email"));
        entity.setWebsite(item.optString("website"));
        return entity;
    }
}
