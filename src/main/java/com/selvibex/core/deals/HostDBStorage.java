package com.selvibex.core.deals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selvibex.core.entities.DealItem;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.entities.PollOptionItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps polls, poll options and deals in one local SQLite file. Each public read or write closes
 * the database when it finishes; they run one at a time, so none closes it under another.
 */
public class HostDBStorage
{

    // database properties
    private static final String DATABASE_NAME = "ifan_host_data.db";
    /**
     * The tables are created only in onCreate, when the file does not yet exist. onUpgrade does
     * nothing, so a higher version keeps the existing tables as they are.
     */
    private static final int DB_VERSION = 1;

    // polls table structure
    private static final String POLLS_TABLE = "polls";
    private static final String COLUMN_POLLS_ID = "id";
    private static final String COLUMN_POLLS_CREATED_AT = "createdAt";
    private static final String COLUMN_POLLS_ENDS_AT = "endsAt";
    private static final String COLUMN_POLLS_LIVE = "live";
    private static final String COLUMN_POLLS_QUESTION = "question";
    private static final String COLUMN_POLLS_STARTS_AT = "startsAt";
    private static final String COLUMN_POLLS_UPDATED_AT = "updatedAt";
    private static final String COLUMN_POLLS_VIEWS = "views";

    // poll options table structure
    private static final String POLL_OPTIONS_TABLE = "polloptions";
    private static final String COLUMN_POLL_OPTIONS_ID = "id";
    private static final String COLUMN_POLL_OPTIONS_ANSWER = "answer";
    private static final String COLUMN_POLL_OPTIONS_POLL_ID = "poll_id";
    private static final String COLUMN_POLL_OPTIONS_VOTES = "votes";
    private static final String COLUMN_POLL_OPTIONS_CREATED_AT = "createdAt";
    private static final String COLUMN_POLL_OPTIONS_UPDATED_AT = "updatedAt";

    // deals table structure
    private static final String DEALS_TABLE = "deals";
    private static final String COLUMN_DEALS_ID = "id";
    private static final String COLUMN_DEALS_NAME = "name";
    private static final String COLUMN_DEALS_COMPANY = "company";
    private static final String COLUMN_DEALS_TARGET_URL = "targetUrl";
    private static final String COLUMN_DEALS_BANNER_IMAGE_FILENAME = "bannerImageName";
    private static final String COLUMN_DEALS_SHORT_DETAILS = "shortDetails";
    private static final String COLUMN_DEALS_PRICE = "price";
    private static final String COLUMN_DEALS_LIVE = "live";
    private static final String COLUMN_DEALS_HEADLINE = "headline";
    private static final String COLUMN_DEALS_DETAILS = "details";
    private static final String COLUMN_DEALS_OFFER_IMAGE_URL = "offerImageUrl";
    private static final String COLUMN_DEALS_CREATED_AT = "createdAt";
    private static final String COLUMN_DEALS_UPDATED_AT = "updatedAt";
    private static final String COLUMN_DEALS_EXPIRED_AT = "expiredAt";


    // sql structures request
    private static final String REQUEST_CREATE_POLLS_TABLE = "CREATE TABLE \"polls\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"createdAt\" TEXT,\"endsAt\" TEXT,\"views\" INTEGER,\"live\" BOOLEAN DEFAULT '0',\"question\" TEXT,\"startsAt\" TEXT,\"updatedAt\" TEXT)";
    private static final String REQUEST_CREATE_POLL_OPTIONS_TABLE = "CREATE TABLE \"polloptions\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"answer\" TEXT,\"poll_id\" INTEGER,\"votes\" INTEGER,\"createdAt\" TEXT,\"updatedAt\" TEXT)";
    private static final String REQUEST_CREATE_DEALS_TABLE = "CREATE TABLE \"deals\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"name\" TEXT,\"company\" TEXT,\"targetUrl\" TEXT,\"bannerImageName\" TEXT,\"shortDetails\" TEXT,\"price\" TEXT,\"live\" BOOLEAN DEFAULT '0',\"headline\" TEXT,\"details\" TEXT,\"offerImageUrl\" TEXT,\"createdAt\" TEXT,\"updatedAt\" TEXT,\"expiredAt\" TEXT)";

    // sql structures getting requests
    // The column order here fixes the cursor indexes in requestAllPolls: 0 id, 1 createdAt, 2
    // endsAt, 3 live, 4 question, 5 startsAt, 6 updatedAt, 7 views.
    private static final String REQUEST_GET_ALL_POLLS = "SELECT id, createdAt, endsAt, live, question, startsAt, updatedAt, views FROM polls";

    // The column order here fixes the cursor indexes in getPollOptionsMap: 0 id, 1 poll_id, 2
    // answer, 3 createdAt, 4 updatedAt, 5 votes.
    private static final String REQUEST_GET_ALL_POLL_OPTIONS = "SELECT id, poll_id, answer, createdAt, updatedAt, votes FROM polloptions";

    // The column order here fixes the cursor indexes 0 to 13 read in requestAllDeals, with
    // updatedAt at 12 and expiredAt at 13.
    private static final String REQUEST_GET_ALL_DEALS = "SELECT id, name, company, targetUrl, bannerImageName, shortDetails, price, live, headline, details, offerImageUrl, createdAt, updatedAt, expiredAt FROM deals";

    private DbHelper dbHelper;

    /**
     * Constructor,
     * create base automatically on default position
     *
     * @param context
     */
    public HostDBStorage(Context context) {
        createDB(context);
    }

    /**
     * get polls
     *
     * @return List of polls object from DB
     * @throws HostException if error exceeded with reading from DB
     */
    public synchronized List<PollItem> getPolls() throws HostException {
        // Any failure is rethrown as HostException without its cause, including a helper that was
        // never created. The database is closed on both paths.
        try {
            return requestAllPolls();
        } catch (Exception e) {
            throw new HostException("Error with getting polls data ");
        } finally {
            closeDB();
        }
    }

    /**
     * get deals
     *
     * @return List of deals object from DB
     * @throws HostException if error exceeded with reading from DB
     */
    public synchronized List<DealItem> getDeals() throws HostException {
        try {
            return requestAllDeals();
        } catch (Exception e) {
            throw new HostException("Error with getting deals data ");
        } finally {
            closeDB();
        }
    }

    /**
     * request all available polls from database
     *
     * @return polls object
     */
    private List<PollItem> requestAllPolls() {
        // The options are read in their own transaction before the polls query runs. Then each
        // poll can take its list by id.
        Map<Integer, List<PollOptionItem>> map = getPollOptionsMap();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        db.beginTransaction();

        List<PollItem> polls;
        Cursor cursor = db.rawQuery(REQUEST_GET_ALL_POLLS, null);
        if (cursor == null) {
            Log.d("DbHelper", "cursor = null");
            // getPolls passes this null on to its caller instead of an empty list.
            return null;
        }

        // The loop runs only while the cursor is on a row. An empty table yields an empty list.
        boolean hasRow = cursor.moveToFirst();
        int count = cursor.getCount();
        polls = new ArrayList<>(count);

        while (hasRow && count > 0) {
            PollItem poll = new PollItem();
            poll.setId(cursor.getInt(0));
            poll.setCreatedAt(cursor.getString(1));
            poll.setEndsAt(cursor.getString(2));
            boolean isLive = false;
            // Only a stored 1 counts as live. Every other value reads as not live.
            if (cursor.getInt(3) == 1) {
                isLive = true;
            }
            poll.setLive(isLive);
            poll.setQuestion(cursor.getString(4));
            poll.setStartsAt(cursor.getString(5));

            try {
                // SimpleDateFormat instances are not thread-safe, so each row gets its own. No
                // time zone is set, so the trailing 'Z' is matched as literal text and the time is
                // read in the device's default zone. A value shaped as four-digit year, month,
                // day, 'T', hours, minutes, seconds, 'Z' parses; any other text, or none, leaves
                // updatedAt null.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                poll.setUpdatedAt(cursor.isNull(6) ? null : sdf.parse(cursor.getString(6)));
            } catch (ParseException e) {
                poll.setUpdatedAt(null);
            }

            poll.setViews(cursor.getInt(7));
            // A poll with no stored options keeps PollItem's own default. An empty list is never
            // set.
            List<PollOptionItem> options = map.get(poll.getId());
            if (options != null && options.size() > 0) {
                poll.setPollOptions(options);
            }
            polls.add(poll);

            hasRow = cursor.moveToNext();
        }

        cursor.close();

        try {
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return polls;
    }

    /**
     * make collection of (pollId, optionItem)
     *
     * @return hashmap where id is poll id and value is option item
     */
    private Map<Integer, List<PollOptionItem>> getPollOptionsMap() {
        // Groups the stored options by their poll id.
        Map<Integer, List<PollOptionItem>> map = new HashMap<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<PollOptionItem> allOptions;

        db.beginTransaction();

        Cursor cursor = db.rawQuery(REQUEST_GET_ALL_POLL_OPTIONS, null);
        if (cursor == null) {
            Log.d("DbHelper", "cursor = null");
            return null;
        }

        boolean hasRow = cursor.moveToFirst();
        int count = cursor.getCount();
        allOptions = new ArrayList<>(count);

        while (hasRow && count > 0) {
            PollOptionItem option = new PollOptionItem();

            option.setId(cursor.getInt(0));
            option.setPollId(cursor.getInt(1));
            option.setAnswer(cursor.getString(2));
            option.setCreatedAt(cursor.getString(3));
            option.setUpdatedAt(cursor.getString(4));
            option.setVotes(cursor.getInt(5));
            allOptions.add(option);

            hasRow = cursor.moveToNext();
        }

        cursor.close();

        try {
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // create map
        for (PollOptionItem item: allOptions) {
            // The first option of a poll starts a new list. Within a list, options keep the
            // query's row order.
            List<PollOptionItem> items = map.get(item.getPollId());
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(item);
            map.put(item.getPollId(), items);
        }

        return map;
    }

    /**
     * get all deals
     *
     * @return list of deals object
     */
    private List<DealItem> requestAllDeals() {
        List<DealItem> deals;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        db.beginTransaction();

        Cursor cursor = db.rawQuery(REQUEST_GET_ALL_DEALS, null);
        if (cursor == null) {
            Log.d("DbHelper", "cursor = null");
            return null;
        }

        boolean hasRow = cursor.moveToFirst();
        int count = cursor.getCount();
        deals = new ArrayList<>(count);

        while (hasRow && count > 0) {
            DealItem deal = new DealItem();
            deal.setId(cursor.getInt(0));
            deal.setName(cursor.getString(1));
            deal.setCompany(cursor.getString(2));
            deal.setTargetUrl(cursor.getString(3));
            deal.setBannerImageFileName(cursor.getString(4));
            deal.setShortDetails(cursor.getString(5));
            deal.setPrice(cursor.getString(6));
            boolean isLive = false;
            if (cursor.getInt(7) == 1) {
                isLive = true;
            }
            deal.setLive(isLive);
            deal.setHeadline(cursor.getString(8));
            deal.setDetails(cursor.getString(9));
            deal.setOfferImageUrl(cursor.getString(10));
            deal.setCreatedAt(cursor.getString(11));

            try {
                // This follows the same rule as for polls. Text that cannot be parsed, or none,
                // leaves the date null.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                deal.setUpdatedAt(cursor.isNull(12) ? null : sdf.parse(cursor.getString(12)));
            } catch (ParseException e) {
                deal.setUpdatedAt(null);
            }

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                deal.setExpiresAt(cursor.isNull(13) ? null : sdf.parse(cursor.getString(13)));
            } catch (ParseException e) {
                deal.setExpiresAt(null);
            }

            deals.add(deal);
            hasRow = cursor.moveToNext();
        }

        cursor.close();

        try {
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return deals;
    }

    /**
     * add polls and their options to the DB
     *
     * @param polls list of polls object
     * @throws HostException if error exceeded with DB
     */
    public synchronized void addPolls(List<PollItem> polls) throws HostException {
        SQLiteDatabase db = null;
        try {
            // Null or empty input returns before the database is opened. The finally block still
            // closes the helper.
            if (polls == null || polls.size() == 0) {
                return;
            }

            db = dbHelper.getWritableDatabase();

            // All polls and their options are committed together once setTransactionSuccessful is
            // reached.
            db.beginTransaction();

            for (PollItem item : polls) {
                ContentValues values = new ContentValues();
                // The source id is written into the AUTOINCREMENT key, so ids read back match the
                // source. SQLiteDatabase.insert returns -1 instead of throwing when a row breaks a
                // constraint, so a repeated id leaves the stored row unchanged and the loop goes
                // on.
                values.put(COLUMN_POLLS_ID, item.getId());
                values.put(COLUMN_POLLS_CREATED_AT, item.getCreatedAt());
                values.put(COLUMN_POLLS_ENDS_AT, item.getEndsAt());
                // ContentValues stores the boolean as 1 or 0, which matches the getInt == 1 check
                // on reading.
                values.put(COLUMN_POLLS_LIVE, item.isLive());
                values.put(COLUMN_POLLS_QUESTION, item.getQuestion());
                values.put(COLUMN_POLLS_STARTS_AT, item.getStartsAt());
                // stored in the same format that is parsed on reading
                values.put(COLUMN_POLLS_UPDATED_AT, formatDate(item.getUpdatedAt()));
                values.put(COLUMN_POLLS_VIEWS, item.getViews());

                db.insert(POLLS_TABLE, null, values);
                // The same ContentValues is reused for the option rows, so the poll columns must
                // be cleared first.
                values.clear();

                List<PollOptionItem> options = item.getPollOptions();
                if (options != null && options.size() > 0) {
                    for (PollOptionItem option : options) {
                        values.put(COLUMN_POLL_OPTIONS_ID, option.getId());
                        values.put(COLUMN_POLL_OPTIONS_POLL_ID, option.getPollId());
                        values.put(COLUMN_POLL_OPTIONS_ANSWER, option.getAnswer());
                        values.put(COLUMN_POLL_OPTIONS_CREATED_AT, option.getCreatedAt());
                        // The option's updatedAt is stored as given and read back as a plain
                        // string, with no date parsing.
                        values.put(COLUMN_POLL_OPTIONS_UPDATED_AT, option.getUpdatedAt());
                        values.put(COLUMN_POLL_OPTIONS_VOTES, option.getVotes());

                        db.insert(POLL_OPTIONS_TABLE, null, values);
                        values.clear();
                    }
                }
            }

            try {
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            throw new HostException("Error with adding data to the storage");
        } finally {
            // A failure inside the loop leaves the transaction open: it is rolled back here.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeDB();
        }
    }

    /**
     * add deals to the DB
     *
     * @param deals list of deals object
     * @throws HostException if error exceeded with DB
     */
    public synchronized void addDeals(List<DealItem> deals) throws HostException {
        SQLiteDatabase db = null;
        try {
            if (deals == null || deals.size() == 0) {
                return;
            }

            db = dbHelper.getWritableDatabase();

            db.beginTransaction();

            for (DealItem item : deals) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_DEALS_ID, item.getId());
                values.put(COLUMN_DEALS_NAME, item.getName());
                values.put(COLUMN_DEALS_COMPANY, item.getCompany());
                values.put(COLUMN_DEALS_TARGET_URL, item.getTargetUrl());
                values.put(COLUMN_DEALS_BANNER_IMAGE_FILENAME, item.getBannerImageFileName());
                values.put(COLUMN_DEALS_SHORT_DETAILS, item.getShortDetails());
                values.put(COLUMN_DEALS_PRICE, item.getPrice());
                values.put(COLUMN_DEALS_LIVE, item.isLive());
                values.put(COLUMN_DEALS_HEADLINE, item.getHeadline());
                values.put(COLUMN_DEALS_DETAILS, item.getDetails());
                values.put(COLUMN_DEALS_OFFER_IMAGE_URL, item.getOfferImageUrl());
                values.put(COLUMN_DEALS_CREATED_AT, item.getCreatedAt());
                // stored in the same format that is parsed on reading
                values.put(COLUMN_DEALS_UPDATED_AT, formatDate(item.getUpdatedAt()));
                // The expiredAt column is filled from getExpiresAt and read back into
                // setExpiresAt.
                values.put(COLUMN_DEALS_EXPIRED_AT, formatDate(item.getExpiresAt()));

                db.insert(DEALS_TABLE, null, values);
                values.clear();
            }

            try {
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            throw new HostException("error with adding data to the storage");
        } finally {
            // A failure inside the loop leaves the transaction open: it is rolled back here.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeDB();
        }
    }

    /**
     * The stored form of a date, the same that is parsed on reading; a missing date stays NULL.
     */
    private static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(date);
    }

    /**
     * Creates database
     *
     * @param context Application context
     */
    private void createDB(Context context) {
        try {
            // The helper does not open the file here. The file is created on the first
            // getReadableDatabase or getWritableDatabase. If this fails, dbHelper stays null and
            // later calls fail inside their try blocks.
            dbHelper = new DbHelper(context, DATABASE_NAME);
        } catch (SQLiteException e) {
            Log.e("DB", "Failed to open/create database!");
        }
    }

    /**
     * Close database
     */
    private synchronized void closeDB() {
        // Closing the helper closes its open database. The next get*Database call reopens it, so
        // every public call starts from a fresh connection.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Owns the database file name and version, and builds the schema when the file is first
     * created.
     */
    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context, String dbName) {
            super(context, dbName, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("DbHelper", "creating base");
            // All three tables are created in one transaction, so a failing CREATE leaves none of
            // them behind.
            db.beginTransaction();

            db.execSQL(REQUEST_CREATE_POLLS_TABLE);
            db.execSQL(REQUEST_CREATE_POLL_OPTIONS_TABLE);
            db.execSQL(REQUEST_CREATE_DEALS_TABLE);

            try {
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            Log.d("DbHelper", "initialized");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }


}
