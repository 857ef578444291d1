/*
 * Turns JSON response strings from the server into the app's entity objects: a user, blocked user
 * names, town settings, a version, Twitter search tags, Facebook friends, news topics with their
 * RSS feeds, deals and polls. One shared parser is reached through instance(), and its parse
 * methods keep no state of their own; getDateFromJSONFormat is static and needs no instance. Most
 * collections arrive as a JSON object keyed by id rather than as an array, so each parser walks
 * names() and reads the child object under each key, and the tag, deal, poll and option parsers
 * take their ids from those keys. Errors are caught and logged instead of thrown, and each method
 * picks its own fallback: null, an empty list, or whatever was read before the failure.
 */
package com.selvibex.core.api;

import android.util.Log;

import com.selvibex.core.entities.DealItem;
import com.selvibex.core.entities.FriendItem;
import com.selvibex.core.entities.NewsTopicItem;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.entities.PollOptionItem;
import com.selvibex.core.entities.RssFeedItem;
import com.selvibex.core.entities.TagItem;
import com.selvibex.core.entities.UserItem;
import com.selvibex.core.utils.AppHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParserUtils extends JSONParser {

    /**
     * Log tag used for every message this parser writes.
     */
    private static final String TAG = "JSONParserUtils";

    /**
     * Set on the first call to instance() and returned by every later call.
     */
    private static JSONParserUtils instance;
    /**
     * The Z is quoted, so it must appear literally and is not read as an offset. It stands for
     * UTC, so specialFormat() reads these times in UTC.
     */
    private static final String DATE_SPECIAL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    // JSON data from api
    private static final String USER = "user";
    private static final String ID = "id";
    private static final String VERSION = "version";
    private static final String NAME = "name";
    private static final String SINGLE_ACCESS_TOKEN = "single_access_token";
    private static final String OAUTH_TOKEN = "oauth_token";
    private static final String OAUTH_SECRET = "oauth_secret";
    private static final String FACEBOOK_SESSION_SECRET = "facebook_session_secret";
    private static final String FACEBOOK_SESSION_KEY = "facebook_session_key";
    private static final String FACEBOOK_OAUTH_TOKEN = "facebook_oauth_token";
    private static final String FACEBOOK_UID = "facebook_uid";
    private static final String EMAIL = "email";
    private static final String TWITTER_USERNAME = "twitter_username";
    private static final String FRIENDS = "friends";
    private static final String BLOCKED_USERS = "blocked_users";
    protected static final String UPDATED_AT = "updated_at";
    private static final String UID = "uid";
    private static final String DATA = "data";
    private static final String TOPICS = "topics";
    private static final String TITLE = "title";
    private static final String WEIGHT = "weight";
    private static final String TOPIC_FEEDS = "topic_feeds";
    protected static final String URL = "url";

    private static final String TWITTER_SEARCHS = "twitter_searches";
    private static final String TWITTER_QUERIES = "twitter_queries";

    private static final String QUERY = "query";

    // deals
    private static final String OFFERS = "offers";
    private static final String COMPANY = "company";
    private static final String TARGET_URL = "target_url";
    private static final String BANNER_IMAGE_FILE_NAME = "banner_image_file_name";
    private static final String SHORT_DETAILS = "short_details";
    private static final String PRICE = "price";
    private static final String HEADLINE = "headline";
    private static final String DETAILS = "details";
    private static final String LIVE = "live";
    private static final String OFFER_IMAGE_URL = "offer_image_url";
    protected static final String CREATED_AT = "created_at";
    private static final String EXPIRES_AT = "expires_at";

    // polls
    private static final String POLLS = "polls";
    private static final String QUESTION = "question";
    private static final String POLL_OPTIONS = "poll_options";
    private static final String ANSWER = "answer";
    private static final String VOTES = "votes";
    private static final String POLL_ID = "poll_id";
    /**
     * The key read here is feed_type; getRssFeeds stores it as each RSS feed's type.
     */
    private static final String TYPE = "feed_type";

    // cities settings
    private static final String SETTINGS = "settings";
    private static final String VALUE = "value";
    private static final String KEY = "key";

    private static final String ENDS_AT = "ends_at";
    private static final String STARTS_AT = "starts_at";

    // Singleton; use instance() to get the shared parser
    protected JSONParserUtils() {
    }

    /**
     * Method which returns instance of JSONParserUtils.
     */
    public static JSONParserUtils instance() {
        // The parser is created on the first call, and every later call returns that same object.
        if (instance == null) {
            instance = new JSONParserUtils();
        }
        return instance;
    }

    /**
     * A new formatter for DATE_SPECIAL_FORMAT that reads its times in UTC.
     */
    private static SimpleDateFormat specialFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_SPECIAL_FORMAT);
        // Without this the formatter would use the device's default zone, and the same string
        // would give different instants on devices in different zones.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Method which we used for getting user data from json file.
     */
    public UserItem getUserData(String json) {
        UserItem user = null;
        try {
            // Every field below is read with getString, which throws when a key is missing, so one
            // absent field makes the whole result null rather than a partly filled user.
            JSONObject result = new JSONObject(json);
            JSONObject jsonUser = result.getJSONObject(USER);
            user = new UserItem();
            user.setId(jsonUser.getString(ID));
            user.setName(jsonUser.getString(NAME));
            user.setUserCredentials(jsonUser.getString(SINGLE_ACCESS_TOKEN));
            user.setOauthToken(jsonUser.getString(OAUTH_TOKEN));
            user.setOauthSecret(jsonUser.getString(OAUTH_SECRET));
            user.setFacebookSessionSecret(jsonUser.getString(FACEBOOK_SESSION_SECRET));
            user.setFacebookSessionKey(jsonUser.getString(FACEBOOK_SESSION_KEY));
            // Only the Facebook OAuth token goes through AppHttpUtils.encode before it is stored;
            // the other tokens are stored as read.
            user.setFacebookOauthToken(AppHttpUtils.encode(jsonUser.getString(FACEBOOK_OAUTH_TOKEN)));
            user.setFacebookUId(jsonUser.getString(FACEBOOK_UID));
            user.setEmail(jsonUser.getString(EMAIL));
        } catch (JSONException e) {
            Log.e(TAG, "error occurs while parsing json user object");
            user = null;
        }

        return user;
    }

    /**
     * Method that parses json for blocked users.
     */
    public List<String> getBlockedUsersData(String json) {
        List<String> mBlockedUsersList = new ArrayList<String>();
        try {
            JSONObject result = new JSONObject(json);
            JSONObject blockedUsers = result.getJSONObject(BLOCKED_USERS);
            // names() gives null for an empty object, and the exception that follows is caught
            // below, so an empty or broken blocked_users object gives an empty list, while a
            // failure part way keeps the names read so far.
            JSONArray names = blockedUsers.names();
            for (int i = 0; i < names.length(); i++) {
                JSONObject jsonBlockedUsers = blockedUsers.getJSONObject(names.getString(i));
                String screenName = jsonBlockedUsers.getString(TWITTER_USERNAME);
                mBlockedUsersList.add(screenName);
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurs while parsing json blocked users object");
        }
        return mBlockedUsersList;
    }

    /**
     * Method that gets city settings information from json.
     *
     * @return a map of town settings names and values
     */
    public Map<String, String> getSettings(String json) {
        Map<String, String> settings = new HashMap<String, String>();
        try {
            JSONObject result = new JSONObject(json);
            JSONObject multiSettings = result.getJSONObject(SETTINGS);
            JSONArray names = multiSettings.names();
            for (int i = 0; i < names.length(); i++) {
                JSONObject setting = multiSettings.getJSONObject(names.getString(i));
                String key = setting.getString(KEY);
                String value = setting.getString(VALUE);
                // Each setting object carries its own key and value, and the outer key is only
                // used to reach it; if two settings share a key, the later one in names() order
                // replaces the earlier.
                settings.put(key, value);
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurs while parsing settings json data");
        }
        return settings;
    }

    /**
     * parse json version and return it as a string
     */
    public String getVersion(String json) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Null is returned when the string is not JSON or has no version key.
            result = jsonObject.getString(VERSION);
        } catch (JSONException e) {
            Log.e(TAG, "error occurs while getting version");
        }
        return result;
    }

    /**
     * Method that gets tags data from json.
     */
    public List<TagItem> getTwitterSearchStrings(String jsonResultFromServer) {
        List<TagItem> mResultTags = new ArrayList<TagItem>();
        try {
            JSONObject result = new JSONObject(jsonResultFromServer);
            JSONObject jsonTags = result.getJSONObject(TWITTER_SEARCHS);
            // A tag that fails part way is not added; tags read before it are kept, and the rest
            // are skipped because the loop ends at the first error.
            JSONArray tagNames = jsonTags.names();
            for (int i = 0; i < tagNames.length(); i++) {
                JSONObject jsonCurrentTag = jsonTags.getJSONObject(tagNames.getString(i));
                TagItem tag = new TagItem();
                tag.setLabel(jsonCurrentTag.getString(NAME));
                tag.setWeight(jsonCurrentTag.getInt(WEIGHT));
                tag.setQuery(getTagQueries(jsonCurrentTag));
                // The tag id is the outer key, such as "12", which getInt converts to 12; a
                // non-numeric key ends the loop at that tag.
                tag.setId(tagNames.getInt(i));
                mResultTags.add(tag);
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurs while getting twitter searches");
        }
        return mResultTags;
    }

    /**
     * Method that returns string array of tag queries.
     */
    private List<String> getTagQueries(JSONObject jsonCurrentTag) {
        List<String> mResultQuery = new ArrayList<String>();
        // An error ends the scan but keeps the queries already read.
        try {
            JSONObject jsonTwitterQuery = jsonCurrentTag.getJSONObject(TWITTER_QUERIES);
            JSONArray queryNames = jsonTwitterQuery.names();
            for (int j = 0; j < queryNames.length(); j++) {
                JSONObject jsonCurrentQuery = jsonTwitterQuery.getJSONObject(queryNames.getString(j));
                String query = jsonCurrentQuery.getString(QUERY);
                // Empty queries are left out, so a tag can end up with fewer queries than its
                // object holds.
                if (query != null && query.length() > 0) {
                    mResultQuery.add(query);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurs while getting queries for tag");
        }
        return mResultQuery;
    }

    /**
     * Method which we used for getting friends list.
     */
    public List<FriendItem> getFacebookFriends(String json) {
        List<FriendItem> mList = new ArrayList<FriendItem>();
        try {
            JSONObject result = new JSONObject(json);
            JSONObject user = result.getJSONObject(USER);
            JSONObject friendsObj = user.getJSONObject(FRIENDS);
            JSONArray names = friendsObj.names();
            // One formatter serves every friend in this call. Its Z is quoted, so offsets are not
            // read. An empty friends object has no names and gives an empty list.
            SimpleDateFormat sdf = specialFormat();

            for (int i = 0; names != null && i < names.length(); i++) {
                JSONObject curFriend = friendsObj.getJSONObject(names.getString(i));
                FriendItem f = new FriendItem();
                f.setName(curFriend.getString(NAME));
                Date time = null;
                try {
                    // A missing updated_at throws JSONException, which ends the whole loop while
                    // keeping earlier friends; only a badly formed date is tolerated, leaving the
                    // online time null.
                    time = sdf.parse(curFriend.getString(UPDATED_AT));
                } catch (ParseException e) {

                }
                f.setOnlineTime(time);
                f.setId(curFriend.getString(FACEBOOK_UID));
                mList.add(f);
            }
        } catch (JSONException e) {
            Log.e(TAG, "error occurs while parsing friends json data");
        }
        return mList;
    }

    /**
     * Converts the "data" array of friends into an array of objects with "uid" and "name".
     */
    public JSONArray changeJsonFriendsFormat(JSONObject json) {
        JSONArray resArray = new JSONArray();
        try {
            // A missing data array or a bad entry stops the conversion, and the entries converted
            // before it are still returned.
            JSONArray dataArray = json.getJSONArray(DATA);

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject curObj = dataArray.getJSONObject(i);
                JSONObject friendObj = new JSONObject();
                // accumulate on a fresh object has no earlier value to merge with, so each key
                // holds a single string, giving entries shaped {"uid": id, "name": name}.
                friendObj.accumulate(UID, curObj.getString(ID));
                friendObj.accumulate(NAME, curObj.getString(NAME));
                resArray.put(friendObj);
            }
        } catch (JSONException e) {
            Log.e(TAG, "error occurs while changing json friends formate");
        }
        return resArray;
    }

    /**
     * get list of news topic from json.
     */
    public List<NewsTopicItem> getNewsTopic(String jsonResponse) {

        JSONObject jSONObjects;
        JSONArray jArray;
        List<NewsTopicItem> listOfNewsTopic = new ArrayList<NewsTopicItem>();
        try {
            // A failure at the top level returns null, unlike the other list parsers here, which
            // return lists. An empty topics object has no names and gives an empty list.
            JSONObject jsonObject = new JSONObject(jsonResponse);
            jSONObjects = jsonObject.getJSONObject(TOPICS);
            jArray = jSONObjects.names();
        } catch (Exception e) {
            Log.e(TAG, "error occurs while parsing json news object");
            return null;
        }
        // Unlike the other loops here, each topic has its own try, so a bad topic is skipped and
        // the topics after it are still read.
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            try {
                JSONObject jsonCurrentNewsTopic = jSONObjects.getJSONObject(jArray.getString(i));
                NewsTopicItem newsTopicItem = new NewsTopicItem();
                newsTopicItem.setTitle(jsonCurrentNewsTopic.getString(TITLE));
                newsTopicItem.setWeight(jsonCurrentNewsTopic.getInt(WEIGHT));
                // getRssFeeds can return null, and that null is stored on the topic as is.
                List<RssFeedItem> listOfRssFeeds = getRssFeeds(jsonCurrentNewsTopic);
                newsTopicItem.setRssFeeds(listOfRssFeeds);
                listOfNewsTopic.add(newsTopicItem);
                Log.v(TAG, "Created News Item\n" + jsonCurrentNewsTopic.getString(TITLE));
            } catch (Exception e) {
                Log.e(TAG, "error occurs while parsing json news object");
            }
        }
        return listOfNewsTopic;
    }

    /**
     * get list of rss feed from json.
     */
    private List<RssFeedItem> getRssFeeds(JSONObject jSONObjects) {
        List<RssFeedItem> listOfRssFeeds = new ArrayList<RssFeedItem>();
        JSONObject jSONObjectsRss;
        JSONArray jArrayRss;
        try {
            jSONObjectsRss = jSONObjects.getJSONObject(TOPIC_FEEDS);
            jArrayRss = jSONObjectsRss.names();
            for (int j = 0; jArrayRss != null && j < jArrayRss.length(); j++) {
                JSONObject jsonCurrentNewsTopic = jSONObjectsRss.getJSONObject(jArrayRss.getString(j));
                RssFeedItem rssFeedItem = new RssFeedItem();
                rssFeedItem.setTitle(jsonCurrentNewsTopic.getString(TITLE));
                rssFeedItem.setType(jsonCurrentNewsTopic.getString(TYPE));
                rssFeedItem.setUrl(jsonCurrentNewsTopic.getString(URL));
                Log.v(TAG, "Created RSS Item\n" + jsonCurrentNewsTopic.getString(TITLE) + ":" + jsonCurrentNewsTopic.getString(URL));
                listOfRssFeeds.add(rssFeedItem);
            }
        } catch (JSONException e) {
            // Any error, including a missing topic_feeds key, drops the feeds already read and
            // gives null, unlike getTagQueries, which keeps a partial list.
            listOfRssFeeds = null;
            Log.e(TAG, "error occurs while parsing json rss object");
        }
        return listOfRssFeeds;
    }

    /**
     * get date from a JSON date string of the form "(millis-zone)".
     */
    public static Date getDateFromJSONFormat(String jsonDate) {
        Date date1 = null;
        try {
            // Expects text like "(1300000000000-0500)": the digits before the first dash are
            // milliseconds and the first two digits after it are hours. A missing bracket or dash,
            // a non-numeric part or a null input gives null.
            int startIndex = jsonDate.indexOf("(");
            int endIndex = jsonDate.indexOf(")");
            int dashIndex = jsonDate.indexOf("-");
            if (startIndex != -1 && dashIndex != -1 && endIndex != -1) {
                Date date = new Date(Long.parseLong(jsonDate.substring(startIndex + 1, dashIndex)));
                // endIndex - 2 drops the last two digits, so "0500" gives 5 and "0530" also gives
                // 5; the minutes of the offset are not used.
                int timezoneNumber = Integer.parseInt(jsonDate.substring(dashIndex + 1, endIndex - 2));
                Calendar c1 = Calendar.getInstance();
                c1.setTime(date);
                // The hour offset is subtracted, so with "-0500" the instant moves 5 hours
                // earlier.
                c1.add(Calendar.HOUR_OF_DAY, -timezoneNumber);
                // getTimezoneOffset gives the minutes to add to local time to reach UTC, for
                // example -60 in a UTC+1 zone, and this adds the whole hours of that; on a UTC
                // device it adds nothing, so the example above ends 5 hours before the given
                // millis.
                c1.add(Calendar.HOUR_OF_DAY, (date.getTimezoneOffset() / 60));
                date1 = c1.getTime();
            }
        } catch (Exception e) {
            date1 = null;
        }
        return date1;
    }

    /**
     * get list of deals from json.
     */
    public List<DealItem> getDeals(String result) {

        JSONArray jArray;

        List<DealItem> listOfDeals = new ArrayList<DealItem>();
        JSONObject jSonObjectDeals;
        JSONObject jsonObjectJSONArray;

        try {
            jsonObjectJSONArray = new JSONObject(result);
            jSonObjectDeals = jsonObjectJSONArray.getJSONObject(OFFERS);
            jArray = jSonObjectDeals.names();
            // An empty offers object makes names() null; the NullPointerException lands in the
            // Throwable branch below, so the result is an empty list.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jSonObjDeal = jSonObjectDeals.getJSONObject(jArray.getString(i));
                DealItem dealItem = new DealItem();
                // Deal ids are the keys under offers, converted by getInt.
                int id = jArray.getInt(i);
                dealItem.setId(id);
                dealItem.setName(jSonObjDeal.getString(NAME));
                dealItem.setCompany(jSonObjDeal.getString(COMPANY));
                dealItem.setTargetUrl(jSonObjDeal.getString(TARGET_URL));
                dealItem.setBannerImageFileName(jSonObjDeal.getString(BANNER_IMAGE_FILE_NAME));
                dealItem.setShortDetails(jSonObjDeal.getString(SHORT_DETAILS));
                dealItem.setPrice(jSonObjDeal.getString(PRICE));
                dealItem.setHeadline(jSonObjDeal.getString(HEADLINE));
                dealItem.setDetails(jSonObjDeal.getString(DETAILS));
                dealItem.setLive(jSonObjDeal.getBoolean(LIVE));
                dealItem.setOfferImageUrl(jSonObjDeal.getString(OFFER_IMAGE_URL));
                // created_at is kept as the raw string, while updated_at and expires_at are parsed
                // into Date objects.
                dealItem.setCreatedAt(jSonObjDeal.getString(CREATED_AT));
                try {
                    // Each date field gets a fresh UTC formatter. Only a ParseException is
                    // tolerated here; a missing key throws JSONException and empties the whole
                    // result.
                    dealItem.setUpdatedAt(specialFormat().parse(jSonObjDeal.getString(UPDATED_AT)));
                } catch (ParseException e1) {
                    dealItem.setUpdatedAt(null);
                }
                try {
                    dealItem.setExpiresAt(specialFormat().parse(jSonObjDeal.getString(EXPIRES_AT)));
                } catch (ParseException e) {
                    dealItem.setExpiresAt(null);
                }
                listOfDeals.add(dealItem);
            }
        } catch (JSONException e) {
            Log.e(TAG, "error occurs while parsing json deals object");
            // Any failure discards every deal already read, so callers get either all deals or
            // none.
            listOfDeals = new ArrayList<DealItem>();
        } catch (Throwable t) {
            Log.e(TAG, "Exception while parsing json deals object");
            listOfDeals = new ArrayList<DealItem>();
        }
        return listOfDeals;
    }

    /**
     * get list of polls from json.
     */
    public List<PollItem> getPolls(String result) {
        JSONArray jArray;
        List<PollItem> listOfPolls = new ArrayList<PollItem>();
        JSONObject jSonObjectPolls;
        JSONObject jsonObjectJSONArray;

        try {
            jsonObjectJSONArray = new JSONObject(result);
            jSonObjectPolls = jsonObjectJSONArray.getJSONObject(POLLS);
            jArray = jSonObjectPolls.names();

            // As in getDeals, an empty polls object or a bad poll field empties the whole result,
            // while a failure inside a poll's options only makes that poll's option list null.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jSonObjectCurPoll = jSonObjectPolls.getJSONObject(jArray.getString(i));
                PollItem poll = new PollItem();
                // The poll id is the key under polls, and it is passed down so each option records
                // the poll it belongs to.
                int id = jArray.getInt(i);
                poll.setId(id);
                poll.setQuestion(jSonObjectCurPoll.getString(QUESTION));
                try {
                    // This pattern differs from DATE_SPECIAL_FORMAT: seconds are followed by a
                    // numeric offset. On mismatch the poll's update time is null.
                    poll.setUpdatedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(jSonObjectCurPoll.getString(UPDATED_AT)));
                } catch (ParseException e1) {
                    poll.setUpdatedAt(null);
                }
                List<PollOptionItem> listOfPollOptions = getPollOptions(jSonObjectCurPoll, id);
                poll.setPollOptions(listOfPollOptions);
                listOfPolls.add(poll);
            }
        } catch (JSONException e) {
            Log.e(TAG, "error occurs while parsing json polls object");
            listOfPolls = new ArrayList<PollItem>();
        } catch (Throwable t) {
            Log.e(TAG, "Exception while parsing json polls object");
            listOfPolls = new ArrayList<PollItem>();
        }
        return listOfPolls;
    }

    /**
     * get list of poll options from json.
     */
    private List<PollOptionItem> getPollOptions(JSONObject jSonObjectCurPoll, int pollId) {
        List<PollOptionItem> listOfPollOptions = new ArrayList<PollOptionItem>();
        JSONObject jSonObjectPollOptions;
        JSONArray jArrayPollPOptions;
        try {

            jSonObjectPollOptions = jSonObjectCurPoll.getJSONObject(POLL_OPTIONS);
            jArrayPollPOptions = jSonObjectPollOptions.names();
            // The null check lets an empty poll_options object give an empty list instead of an
            // error.
            for (int k = 0; jArrayPollPOptions != null && k < jArrayPollPOptions.length(); k++) {
                JSONObject jSonObjectPollOptionsCurrent = jSonObjectPollOptions.getJSONObject(jArrayPollPOptions
                        .getString(k));
                PollOptionItem pollOptionsItem = new PollOptionItem();
                pollOptionsItem.setAnswer(jSonObjectPollOptionsCurrent.getString(ANSWER));
                pollOptionsItem.setVotes(jSonObjectPollOptionsCurrent.getInt(VOTES));
                // Option ids are the keys under poll_options, converted by getInt, so a
                // non-numeric key fails the whole option list.
                pollOptionsItem.setId(jArrayPollPOptions.getInt(k));
                pollOptionsItem.setPollId(pollId);
                listOfPollOptions.add(pollOptionsItem);
            }
        } catch (JSONException e) {
            // Any error, including a missing poll_options key, discards the options read so far
            // and gives null.
            listOfPollOptions = null;
            Log.e(TAG, "error occurs while parsing json poll options object");
        }
        return listOfPollOptions;

    }

}
