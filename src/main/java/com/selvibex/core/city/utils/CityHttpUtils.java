/*
 * Builds and sends requests for city data: category listings and searches on the listing API,
 * business, recreation and attraction listings, calendar, movie and theater feeds, 311 issue
 * reports, and photo uploads. Most methods assemble either a parameter map or a full URL with its
 * query string and hand it with the caller's AsyncCallback to the inherited
 * executeWrappedPostRequest or executeWrappedGetRequest. Hosts are read from AppConfig on every
 * call, so no state is kept between requests. The photo upload is the exception: it runs
 * synchronously on the calling thread and returns the media URL parsed from the server's reply.
 */
package com.selvibex.core.city.utils;

import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.ValidUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * All members are static; getEmptyParams, isNotEmpty and the two wrapped request executors come
 * from AppHttpUtils.
 */
public class CityHttpUtils extends AppHttpUtils {
    public final static String TAG = "CityHttpUtils";

    /**
     * Request parameter names: reportIssue sends the address, contact, location, service code and
     * media keys; the search methods send PER_PAGE and QUERY.
     */
    public static final String ADDRESS = "address";
    public static final String APP_VERSION = "app[version]";
    public static final String BRAND = "brand";
    public static final String COMMENTS = "comments";
    public static final String EMAIL = "email";
    public static final String FIRST_NAME = "first_name";
    public static final String JURISDICTION = "jurisdiction_id";
    public static final String LAST_NAME = "last_name";
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "long";
    public static final String MEDIA_URL = "media_url";
    public static final String PER_PAGE = "per_page";
    public static final String PHONE = "phone";
    public static final String SERVICE_CODE = "service_code";
    public static final String QUERY = "query";

    private static final String API_CATEGORIES = "/api/categories";
    public static final String API_ID = "/api/id/:";
    public static final String API_SEARCH = "/api/search";


    /**
     * Held as a String because the parameter map takes String values; every search asks for up to
     * 500 results per page.
     */
    private static final String PER_PAGE_COUNT = "500";

    /**
     * Fetched unchanged by the no-argument getGoogleCalendarData; the overload taking a URL
     * bypasses it.
     */
    private final static String GOOGLE_CALENDAR_URL = "https://www.google.com/calendar/feeds/city-calendar%40mail.example/private-CALENDAR_PRIVATE_KEY/full?alt=jsonc";

    /**
     * Posts only api_key to the listing host plus /api/categories.
     */
    public static void getAllCategories(AsyncCallback<?> callback, String apiKey) {

        Map<String, String> params = getEmptyParams();
        params.put("api_key", apiKey);

        executeWrappedPostRequest(getListingUrl() + API_CATEGORIES, params, callback);
    }

    /**
     * The url is used verbatim and API_CATEGORIES is not appended, so the caller must pass the
     * full endpoint.
     */
    public static void getAllCategories(AsyncCallback<?> callback, String apiKey, String url) {

        Map<String, String> params = getEmptyParams();
        params.put("api_key", apiKey);

        executeWrappedPostRequest(url, params, callback);
    }

    /**
     * Identical to the first overload except that sort=manual_ordering is added when the flag is
     * true.
     */
    public static void getAllCategories(AsyncCallback<?> callback, String apiKey, boolean useManualSorting) {

        Map<String, String> params = getEmptyParams();
        params.put("api_key", apiKey);

        if (useManualSorting) {
            params.put("sort", "manual_ordering");
        }

        executeWrappedPostRequest(getListingUrl() + API_CATEGORIES, params, callback);
    }

    /**
     * Both short overloads delegate with useManualSorting false, so results come back in the
     * server's default order.
     */
    public static void getCategoryData(AsyncCallback<?> callback, String apiKey, String category, String feed, String filterKey) {
        getCategoryData(callback, apiKey, category, feed, filterKey, false);
    }

    public static void getCategoryData(AsyncCallback<?> callback, String apiKey, String searchQuery, String filterKey) {
        getCategoryData(callback, apiKey, searchQuery, filterKey, false);
    }


    /**
     * Builds a search query joined by AND. For example, category "Parks", feed "Trails" and filter
     * "dogs" give "category:Parks AND category: Trails AND (dogs)"; empty parts are left out with
     * their AND. If all three are empty, no query parameter is sent.
     */
    public static void getCategoryData(AsyncCallback<?> callback, String apiKey, String category, String feed, String filterKey, boolean useManualSorting) {

        Map<String, String> params = getEmptyParams();
        params.put("api_key", apiKey);
        params.put(PER_PAGE, PER_PAGE_COUNT);

        String query = null;
        if (ValidUtils.isNotEmptyString(category)) {
            query = "category:" + category;
        }

        if (ValidUtils.isNotEmptyString(feed)) {
            query = (query == null ? "" : query + " AND ") + "category: " + feed;
        }

        if (ValidUtils.isNotEmptyString(filterKey)) {
            query = (query == null ? "" : query + " AND ") + "(" + filterKey + ")";
        }

        // A query that stayed null is omitted entirely rather than sent empty.
        if (query != null) {
            params.put(QUERY, query);
        }

        if (useManualSorting) {
            params.put("sort", "manual_ordering");
        }

        executeWrappedPostRequest(getListingUrl() + API_SEARCH, params, callback);
    }

    /**
     * The search query is passed through as written, and the filter is appended in parentheses
     * after AND, or stands alone without a query. If both are empty, the query parameter is left
     * out.
     */
    public static void getCategoryData(AsyncCallback<?> callback, String apiKey, String searchQuery, String filterKey, boolean useManualSorting) {

        Map<String, String> params = getEmptyParams();
        params.put("api_key", apiKey);
        params.put(PER_PAGE, PER_PAGE_COUNT);

        String query = null;
        if (ValidUtils.isNotEmptyString(searchQuery)) {
            query = searchQuery;
        }

        if (ValidUtils.isNotEmptyString(filterKey)) {
            query = (query == null ? "" : query + " AND ") + "(" + filterKey + ")";
        }

        if (query != null) {
            params.put(QUERY, query);
        }

        if (useManualSorting) {
            params.put("sort", "manual_ordering");
        }

        executeWrappedPostRequest(getListingUrl() + API_SEARCH, params, callback);
    }

    /**
     * Sent as a GET with no parameter map; any query string must already be in the URL.
     */
    public static void getGoogleCalendarData(AsyncCallback<?> callback) {
        executeWrappedGetRequest(GOOGLE_CALENDAR_URL, null, callback);
    }

    public static void getGoogleCalendarData(String calendarUrl, AsyncCallback<?> callback) {
        executeWrappedGetRequest(calendarUrl, null, callback);
    }

    /**
     * Read on each call, so a change to the AppConfig listing URL affects the next request.
     */
    private static String getListingUrl() {
        return AppConfig.instance().getListingUrl();
    }


    /**
     * With a subtype key, restaurants and shops request the same businesses/subtypes path; only
     * the fallback differs (Restaurant versus Business). These URLs carry their query string
     * inline and pass a null map, so the filter is appended by getFilterParam.
     */
    public static void getRestaurants(AsyncCallback<?> callback, String subTypeKey, String filterKey) {
        if (ValidUtils.isNotEmptyString(subTypeKey)) {
            executeWrappedGetRequest(getCityHostUrl() + "/businesses/subtypes/" + subTypeKey + "/listing.json?api_key=123&count=100" + getFilterParam(filterKey), null, callback);
        } else {
            executeWrappedGetRequest(getCityHostUrl() + "/businesses/Restaurant/listing.json?api_key=123&count=100" + getFilterParam(filterKey), null, callback);
        }
    }

    public static void getShops(AsyncCallback<?> callback, String subTypeKey, String filterKey) {
        if (ValidUtils.isNotEmptyString(subTypeKey)) {
            executeWrappedGetRequest(getCityHostUrl() + "/businesses/subtypes/" + subTypeKey + "/listing.json?api_key=123&count=100" + getFilterParam(filterKey), null, callback);
        } else {
            executeWrappedGetRequest(getCityHostUrl() + "/businesses/Business/listing.json?api_key=123&count=100" + getFilterParam(filterKey), null, callback);
        }
    }

    /**
     * Here the subtype key is a path segment directly after the section, with no subtypes level.
     */
    public static void getRecreations(AsyncCallback<?> callback, String subTypeKey, String filterKey) {
        if (ValidUtils.isNotEmptyString(subTypeKey)) {
            executeWrappedGetRequest(getCityHostUrl() + "/recreation/" + subTypeKey + "/listing.json?api_key=123&count=100" + getFilterParam(filterKey), null, callback);
        } else {
            executeWrappedGetRequest(getCityHostUrl() + "/recreation/listing.json?api_key=123&count=100" + getFilterParam(filterKey), null, callback);
        }
    }

    public static void getAttractions(AsyncCallback<?> callback, String subTypeKey, String filterKey) {
        if (ValidUtils.isNotEmptyString(subTypeKey)) {
            executeWrappedGetRequest(getCityHostUrl() + "/attractions/" + subTypeKey + "/listing.json?api_key=123&count=100" + getFilterParam(filterKey), null, callback);
        } else {
            executeWrappedGetRequest(getCityHostUrl() + "/attractions/listing.json?api_key=123&count=100" + getFilterParam(filterKey), null, callback);
        }
    }

    public static void getCityHelpItems(AsyncCallback<?> callback, String filterKey) {
        executeWrappedGetRequest(getCityHostUrl() + "/citydirectory/directory.json?api_key=123&count=100" + getFilterParam(filterKey), null, callback);
    }

    /**
     * The calendar, movie, theater, 311 and upload endpoints use the host from getOgdenHostUrl
     * rather than the listing host.
     */
    public static void getCalendarItems(AsyncCallback<?> callback, String filterKey) {
        executeWrappedGetRequest(getOgdenHostUrl() + "/calendar/events.json?api_key=123&count=100" + getFilterParam(filterKey), null, callback);
    }

    /**
     * The theater, movie and showtime feeds ask for count=1000; the other listings ask for 100.
     */
    public static void getTheaters(AsyncCallback<?> callback, String filterKey) {
        executeWrappedGetRequest(getOgdenHostUrl() + "/movietimes/theaters.json?api_key=123&count=1000" + getFilterParam(filterKey), null, callback);
    }

    /**
     * The theater id is inserted into the path as given, with no encoding.
     */
    public static void getTheaterInfo(AsyncCallback<?> callback, String theaterId) {
        executeWrappedGetRequest(getOgdenHostUrl() + "/movietimes/theaters/" + theaterId + "/showtimes.json?api_key=123", null, callback);
    }

    public static void getMovies(AsyncCallback<?> callback, String filterKey) {
        executeWrappedGetRequest(getOgdenHostUrl() + "/movietimes/movies.json?api_key=123&count=1000" + getFilterParam(filterKey), null, callback);
    }

    public static void getShowTimes(AsyncCallback<?> callback) {
        executeWrappedGetRequest(getOgdenHostUrl() + "/movietimes/showtimes.json?api_key=123&count=1000", null, callback);
    }

    public static void getMovieInfo(AsyncCallback<?> callback, String movieId) {
        executeWrappedGetRequest(getOgdenHostUrl() + "/movietimes/movies/" + movieId + "/showtimes.json?api_key=123", null, callback);
    }

    public static void getShoppingsSubtypes(AsyncCallback<?> callback) {
        executeWrappedGetRequest(getCityHostUrl() + "/businesses/Business/subtypes.json?api_key=123&count=100", null, callback);
    }

    public static void getRestaurantsSubtypes(AsyncCallback<?> callback) {
        executeWrappedGetRequest(getCityHostUrl() + "/businesses/Restaurant/subtypes.json?api_key=123&count=100", null, callback);
    }

    public static void getAttractionsSubtypes(AsyncCallback<?> callback) {
        executeWrappedGetRequest(getCityHostUrl() + "/attractions/types.json?api_key=123&count=100", null, callback);
    }

    public static void getRecreationSubtypes(AsyncCallback<?> callback) {
        executeWrappedGetRequest(getCityHostUrl() + "/recreation/types.json?api_key=123&count=100", null, callback);
    }

    public static void getReportTypes(AsyncCallback<?> callback) {
        executeWrappedGetRequest(getOgdenHostUrl() + "/311/services.json", null, callback);
    }

    /**
     * Builds a 311 request from whichever fields are non-empty and posts it. Empty optional fields
     * are left out rather than sent blank, so the server receives only what the user filled in.
     */
    public static void reportIssue(AsyncCallback<?> callback,
                                   String latitude, String longitude, String reportType, String aboutIssue, String aboutLocation, String firstName,
                                   String lastName, String email, String phone, String mediaUrl) {
        Map<String, String> params = getEmptyParams();
        // The coordinates are gated by one check on both values and sent as a pair; if that check
        // fails, neither is sent.
        if (isNotEmpty(latitude, longitude)) {
            params.put(LATITUDE, latitude);
            params.put(LONGITUDE, longitude);
        }
        // The api_key and the jurisdiction are sent with every report, whatever else is missing.
        params.put("api_key", "123");
        params.put(JURISDICTION, "ci.ogden.ut.us");
        if (isNotEmpty(reportType)) {
            params.put(SERVICE_CODE, reportType);
        }
        if (isNotEmpty(aboutIssue)) {
            params.put(COMMENTS, aboutIssue);
        }
        if (isNotEmpty(aboutLocation)) {
            params.put(ADDRESS, aboutLocation);
        }
        if (isNotEmpty(firstName)) {
            params.put(FIRST_NAME, firstName);
        }
        if (isNotEmpty(lastName)) {
            params.put(LAST_NAME, lastName);
        }
        if (isNotEmpty(email)) {
            params.put(EMAIL, email);
        }
        if (isNotEmpty(phone)) {
            params.put(PHONE, phone);
        }
        if (isNotEmpty(mediaUrl)) {
            params.put(MEDIA_URL, mediaUrl);
        }
        executeWrappedPostRequest(getOgdenHostUrl() + "/311/requests.json", params, callback);
    }

    /**
     * Blocks until the upload finishes, so it must not run on the UI thread. It returns null when
     * the upload failed or the response was null; otherwise it returns what CityJSONParser
     * extracts from the reply.
     */
    public static String sendPhotoAndGetUrl(byte[] data) {
        String response = sendPhoto(getOgdenHostUrl() + "/ImageUpload/postimage.json", data);
        return getMediaUrl(response);
    }

    /**
     * Only null leaves the filter out; an empty string still appends "&search=" with nothing after
     * it. The key is appended without URL encoding, so a filter containing '&' or a space reaches
     * the URL as written.
     */
    private static String getFilterParam(String filterKey) {
        String warpedFilters = "";
        if (filterKey != null) {
            warpedFilters = "&search=" + filterKey;
        }
        return warpedFilters;
    }

    /**
     * Returns the same AppConfig listing URL as getListingUrl, so the /api endpoints and the
     * business, recreation, attraction and directory listings share one host.
     */
    private static String getCityHostUrl() {
        return AppConfig.instance().getListingUrl();
    }

    private static String getOgdenHostUrl() {
        // Host of the calendar, movie, 311 and image upload endpoints: the city host setting of
        // AppConfig, https://api.city.example unless set.
        return AppConfig.instance().getCityHostUrl();
    }

    /**
     * Posts the bytes as a browser-compatible multipart form with a single part named "uploaded",
     * declared as image/jpeg with the file name capture.jpg. Any Throwable, including a network
     * failure, leaves respond null, and that null propagates through getMediaUrl to the caller.
     */
    private static String sendPhoto(String targetUrl, byte[] data) {
        String respond = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(targetUrl);
            ByteArrayBody bab = new ByteArrayBody(data, "image/jpeg", "capture.jpg");
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("uploaded", bab);
            postRequest.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(postRequest);
            // The reply body is read regardless of the HTTP status code, so an error page is also
            // passed on for parsing.
            respond = getMessageFromResponse(response);
        } catch (Throwable ex) {
            // upload failures are ignored, null is returned
        }
        return respond;
    }

    /**
     * Guards the parser against the null that a failed upload produces.
     */
    private static String getMediaUrl(String jsonMessage) {
        return jsonMessage == null ? null : CityJSONParser.getMediaUrl(jsonMessage);
    }

    /**
     * Decodes the entity as UTF-8 and joins its lines with no separator, since readLine drops line
     * terminators. For example, a reply of three lines, "{", "\"a\":1" and "}", becomes the single
     * string {"a":1}.
     */
    private static String getMessageFromResponse(HttpResponse response) throws UnsupportedEncodingException, IllegalStateException, IOException {
        StringBuilder s = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                response.getEntity().getContent(), "UTF-8"));
        String sResponse;
        while ((sResponse = reader.readLine()) != null) {
            s.append(sResponse);
        }
        return s.toString();
    }
}
