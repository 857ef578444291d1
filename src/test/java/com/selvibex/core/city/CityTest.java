/*
 * Robolectric tests that drive the city screens through their UI: the event calendar, a business
 * list, the item detail screen and a 311 report screen. Each test checks the rows, intents,
 * content-resolver inserts and server records that result. The nested RestaurantsView and
 * PotholeReportView fill the abstract hooks of CityListView and CityReportView. PickerWithoutPaths
 * is registered as a content provider that answers a gallery pick. The helpers list and rows read
 * the shared list view, and choose moves the spinner and waits for the adapter to be replaced.
 * FilterKeeper, CityItemKeeper and PotholeReportView.types are static and outlive a test, so tests
 * reset what they rely on before building a screen.
 */
package com.selvibex.core.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvibex.StubTest;
import com.selvibex.core.R;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.utils.FilterKeeper;
import com.selvibex.core.city.utils.SearchItem;
import com.selvibex.core.city.views.CityCalendarView;
import com.selvibex.core.city.views.CityItemView;
import com.selvibex.core.city.views.CityListView;
import com.selvibex.core.city.views.CityReportView;
import com.selvibex.core.city.views.FilterView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class CityTest extends StubTest {

    /** A restaurants screen, as the library's caller writes one. */
    public static class RestaurantsView extends CityListView {
        @Override
        protected String getActivityName() {
            return "restaurants";
        }

        /**
         * Becomes spinner entry 0; the list test expects "All" there and selects it to clear the
         * subtype.
         */
        @Override
        protected SearchItem getSearchItemAll() {
            return new SearchItem("All");
        }

        /**
         * The spinner is filled from the subtypes reply the callback receives.
         */
        @Override
        protected void gettingSybtypes(AsyncCallback<String> callback) {
            CityHttpUtils.getRestaurantsSubtypes(callback);
        }

        @Override
        protected void doSearch(String subtype, String filter) {
            // The super call runs first; the rows are then replaced only when the restaurants
            // reply arrives.
            super.doSearch(subtype, filter);
            CityHttpUtils.getRestaurants(new AsyncCallback<String>() {
                @Override
                public void onResult(String result) {
                    cityList.setVisibility(ListView.VISIBLE);
                    // Setting a new adapter object is the signal that choose waits for, so each
                    // search must install a fresh adapter rather than update the old one.
                    cityList.setAdapter(getAdapter(CityJSONParser.getBusinessItems(result)));
                }
            }, subtype, filter);
        }
    }

    /** A 311 report screen, as the library's caller writes one. */
    public static class PotholeReportView extends CityReportView {
        /**
         * Static so the report test can fill it before the activity is built; getReportTypes hands
         * out this same list, and the list keeps its contents across tests until cleared.
         */
        static List<String> types = new ArrayList<String>();

        @Override
        protected String getActivityName() {
            return "report";
        }

        @Override
        protected List<String> getReportTypes() {
            return types;
        }

        void addPhoto() {
            // Lets the test open the add-photo dialog that offers the gallery and camera buttons.
            showActionsDialog();
        }

        void keep(Bitmap photo) {
            // Writes the bitmap under this name; the report test then checks that the file exists
            // with a nonzero length in the external pictures directory.
            saveBitmapToExternalStorage(photo, "pothole.jpg");
        }
    }

    /** A picture picker that gives no file paths, as current Android versions have it. */
    public static class PickerWithoutPaths extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String order) {
            // Only an id and a display name are offered, with no file-path column, so a screen
            // that resolves the picked URI must cope with a cursor that has no path in it.
            MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_display_name" });
            cursor.addRow(new Object[] { 1, "IMG_1.jpg" });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] arguments) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
            return 0;
        }
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf uses each item's toString and would give "null" for a null item; it
            // fails if the list has no adapter yet.
            texts.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return texts;
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.city_list_view);
    }

    private static void choose(Activity screen, int position) throws Exception {
        // The current adapter is kept so the wait can tell when doSearch has installed a new one.
        Adapter before = list(screen).getAdapter();
        ((Spinner) screen.findViewById(R.id.city_selector_button)).setSelection(position);
        // If the selection does not change, no new adapter comes, so pick a position other than
        // the current one.
        waitFor(() -> list(screen).getAdapter() != before);
        // The pause and the empty wait let a repeated spinner callback finish before the caller
        // reads the rows.
        Thread.sleep(300);
        waitFor(() -> true);
    }

    @Test
    public void theCalendarListsComingEventsByDayForThePeriodAndTheFilter() throws Exception {
        // Clears any calendar filter left by another test; FilterKeeper keys its words by screen
        // class name.
        FilterKeeper.instance().setFilterWords(CityCalendarView.class.getName(), null);
        ActivityController<CityCalendarView> controller = Robolectric.buildActivity(CityCalendarView.class).setup();
        CityCalendarView calendar = controller.get();
        // Seven rows: the events sit at 1, 2 and 4, and the other rows are the per-day entries the
        // list is grouped by.
        waitFor(() -> list(calendar).getAdapter() != null && list(calendar).getAdapter().getCount() == 7);
        List<String> all = rows(list(calendar));
        assertEquals(Arrays.asList("Farmers Market", "Jazz Night"), all.subList(1, 3));
        // Newer time formats put a narrow no-break space before AM/PM, so it is swapped for a
        // plain space before comparing.
        assertEquals("07:30 PM", ((TextView) list(calendar).getAdapter().getView(2, null, list(calendar))
                .findViewById(R.id.city_lower_text)).getText().toString().replace('\u202f', ' '));
        assertEquals("[Trail Run]", all.subList(4, 5).toString());
        // The past event is left out of the coming-events list.
        assertFalse(all.contains("Old Parade"));
        Spinner periods = (Spinner) calendar.findViewById(R.id.city_selector_button);
        assertEquals("Next  7 days", periods.getAdapter().getItem(1).toString());

        // Period 1 gives 3 rows and period 2 gives 5, so each period narrows or widens the same
        // event set.
        choose(calendar, 1);
        assertEquals(3, list(calendar).getAdapter().getCount());
        choose(calendar, 2);
        assertEquals(5, list(calendar).getAdapter().getCount());

        calendar.findViewById(R.id.city_filter_btn).performClick();
        // The filter button starts FilterView for a result; the test builds that activity from the
        // very intent it was started with.
        Intent filterIntent = shadowOf(calendar).getNextStartedActivityForResult().intent;
        FilterView filter = Robolectric.buildActivity(FilterView.class, filterIntent).setup().get();
        ((TextView) filter.findViewById(R.id.filter_user_text)).setText("music");
        filter.findViewById(R.id.filter_submit_button).performClick();
        // FilterView uses FILTER_REQUEST as its result code, and that code is delivered back to
        // the calendar below.
        assertEquals(CityListView.FILTER_REQUEST, shadowOf(filter).getResultCode());
        Adapter before = list(calendar).getAdapter();
        shadowOf(calendar).receiveResult(filterIntent, CityListView.FILTER_REQUEST, null);
        waitFor(() -> list(calendar).getAdapter() != before);
        // With "music" applied, only Jazz Night remains, under its single day row, which makes 2
        // rows.
        assertEquals("Jazz Night", rows(list(calendar)).get(1));
        assertEquals(2, list(calendar).getAdapter().getCount());
        // The filter button's drawable is checked after a pause and resume, when the screen has
        // been shown again.
        controller.pause().resume();
        assertEquals(R.drawable.btn_filter_active,
                shadowOf(calendar.findViewById(R.id.city_filter_btn).getBackground()).getCreatedFromResId());

        shadowOf(list(calendar)).performItemClick(1);
        CityItemView item = Robolectric.buildActivity(CityItemView.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        assertEquals("Jazz Night", ((TextView) item.findViewById(R.id.detail_title)).getText().toString());
        ViewGroup details = (ViewGroup) item.findViewById(R.id.detail_items_container);
        // Detail row 0 adds the event to the device calendar and row 1 opens the address in maps.
        assertEquals(2, details.getChildCount());
        details.getChildAt(0).performClick();
        assertEquals(app.getString(R.string.calendar_event_was_added), ShadowToast.getTextOfLatestToast());
        // The first insert seen by the content resolver is the calendar event.
        ContentValues event = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(TimeZone.getDefault().getID(), event.getAsString("eventTimezone"));
        // The event carries availability and accessLevel but no visibility key.
        assertTrue(event.containsKey("availability") && event.containsKey("accessLevel") && !event.containsKey("visibility"));
        details.getChildAt(1).performClick();
        assertEquals("http://maps.google.com/?q=300%20Grant%20Ave,Ogden,%20UT",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEventsPhoneMailAndWebItemsFireTheirIntents() throws Exception {
        Robolectric.buildActivity(CityCalendarView.class).setup();
        // Builds a detail item directly: the first server event gets a fixed start date and is
        // wrapped as {"items":[...]}, then parsed and stored in CityItemKeeper, which CityItemView
        // reads when built without an intent.
        com.selvibex.core.city.utils.CityItemKeeper.instance().setItem(
                CityJSONParser.getCalendarItems(new JSONObject().put("items", new org.json.JSONArray().put(
                        server.data().getJSONObject("city").getJSONArray("events").getJSONObject(0)
                                .put("start_date", "2030-05-04T09:00:00.000+00:00"))).toString()).get(0));
        CityItemView item = Robolectric.buildActivity(CityItemView.class).setup().get();
        ViewGroup details = (ViewGroup) item.findViewById(R.id.detail_items_container);
        // This event has five detail rows; the ones tested are 0 for the date, 2 for phone, 3 for
        // mail and 4 for the web site.
        assertEquals(5, details.getChildCount());
        assertEquals("May 4, 2030 09:00 AM", ((TextView) details.getChildAt(0).findViewById(R.id.detail_upper_info))
                .getText().toString().replace('\u202f', ' '));
        details.getChildAt(2).performClick();
        assertEquals("tel:801-555-0111", shadowOf(app).getNextStartedActivity().getDataString());
        details.getChildAt(3).performClick();
        // The mail action starts a wrapper intent that holds the real mail intent under
        // EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market@city.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        details.getChildAt(4).performClick();
        assertEquals("http://market.city.example", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aListScreenFillsItsSpinnerKeepsItsFilterAndOpensATappedPlace() throws Exception {
        // Both filters are reset so that only the filter set below affects this test.
        FilterKeeper.instance().setFilterWords(RestaurantsView.class.getName(), null);
        FilterKeeper.instance().setFilterWords(CityCalendarView.class.getName(), null);
        RestaurantsView restaurants = Robolectric.buildActivity(RestaurantsView.class).setup().get();
        waitFor(() -> list(restaurants).getAdapter() != null);
        Spinner subtypes = (Spinner) restaurants.findViewById(R.id.city_selector_button);
        assertEquals("All", subtypes.getAdapter().getItem(0).toString());
        assertEquals("Pizza", subtypes.getAdapter().getItem(2).toString());
        // With "All" selected, both restaurants are listed; subtype 2, "Pizza", leaves only Slice
        // House.
        assertEquals("[Slice House, Union Diner]", rows(list(restaurants)).toString());
        choose(restaurants, 2);
        assertEquals("[Slice House]", rows(list(restaurants)).toString());

        FilterKeeper.instance().setFilterWords(RestaurantsView.class.getName(), "breakfast");
        // Filter words are kept per screen class, so setting them for restaurants leaves the
        // calendar's filter inactive.
        assertFalse(FilterKeeper.instance().isActive(CityCalendarView.class.getName()));
        choose(restaurants, 0);
        // With "All" selected again and "breakfast" set, only Union Diner matches.
        assertEquals("[Union Diner]", rows(list(restaurants)).toString());

        shadowOf(list(restaurants)).performItemClick(0);
        CityItemView item = Robolectric.buildActivity(CityItemView.class,
                shadowOf(restaurants).getNextStartedActivity()).setup().get();
        assertEquals("Union Diner", ((TextView) item.findViewById(R.id.detail_title)).getText().toString());
        assertEquals("Breakfast all day", ((TextView) item.findViewById(R.id.detail_description)).getText().toString());
        // This restaurant has two detail rows, and its description is shown from the business
        // item.
        assertEquals(2, ((ViewGroup) item.findViewById(R.id.detail_items_container)).getChildCount());
    }

    @Test
    public void aReportTakesTypesGpsAndAPhotoAndReachesTheCityServer() throws Exception {
        // The report types reply given to keep is read back through answer(), and it fills the
        // static list before the screen is built.
        CityHttpUtils.getReportTypes(keep);
        PotholeReportView.types.clear();
        for (SearchItem type : CityJSONParser.getSearchItems(answer())) {
            PotholeReportView.types.add(type.getName());
        }
        // Location permission, an enabled GPS provider and a restarted GPS timer must all be in
        // place before setup, when the screen starts listening.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CityReportView.restartGpsWorkingTime();
        PotholeReportView report = Robolectric.buildActivity(PotholeReportView.class).setup().get();
        assertEquals("Graffiti", ((Spinner) report.findViewById(R.id.report_selector_button)).getAdapter().getItem(1));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.22301234);
        fix.setLongitude(-111.97381234);
        fix.setAccuracy(5);
        shadowOf(locations).simulateLocation(fix);
        // The empty wait lets the posted location update reach the screen.
        waitFor(() -> true);
        // Both numbers come out eight characters long, and -111.97381234 shows as -111.973, not
        // -111.974, so the digits are cut rather than rounded; accuracy 5 prints as 5.0m.
        assertEquals("Latitude 41.22301\nLongitude -111.973\nGPS accurate to 5.0m",
                ((TextView) report.findViewById(R.id.report_gps_edit_text)).getText().toString());

        report.addPhoto();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.report_open_gallery_button).performClick();
        // The provider is registered after the gallery button is pressed and before the result
        // arrives; with no assertion following, the step passes as long as the pick is handled
        // without an exception.
        ShadowContentResolver.registerProviderInternal("picker", new PickerWithoutPaths());
        report.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/0/1")));

        report.addPhoto();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.report_take_photo_button).performClick();
        assertEquals("android.media.action.IMAGE_CAPTURE",
                shadowOf(report).getNextStartedActivityForResult().intent.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Request code 2 carries the camera thumbnail in the "data" extra.
        report.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Bitmap shown = ((BitmapDrawable) ((ImageView) report.findViewById(R.id.report_photo)).getDrawable()).getBitmap();
        // The 40x30 capture is shown scaled to a width of 800.
        assertEquals(800, shown.getWidth());
        report.keep(shown);
        assertTrue(new File(report.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pothole.jpg").length() > 0);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shown.compress(Bitmap.CompressFormat.JPEG, 75, jpeg);
        // A one-slot array lets the lambda hand the URL back; joining the thread makes the value
        // visible before it is read.
        String[] mediaUrl = new String[1];
        // The blocking upload runs on its own thread instead of the test thread.
        Thread upload = new Thread(() -> mediaUrl[0] = CityHttpUtils.sendPhotoAndGetUrl(jpeg.toByteArray()));
        upload.start();
        upload.join();
        assertEquals(server.url() + "/city/media/1.jpg", mediaUrl[0]);
        // The server must have received exactly the JPEG bytes that were sent.
        assertTrue(Arrays.equals(jpeg.toByteArray(), server.images().get(0)));

        // The same cut coordinate strings that the GPS field shows are sent with the report,
        // together with the uploaded media URL.
        CityHttpUtils.reportIssue(keep, "41.22301", "-111.973", "001", "Deep hole", "25th St", "Pat", "", "pat@fan.example",
                null, mediaUrl[0]);
        assertEquals("r1", new JSONObject(answer()).getString("id"));
        // The reports array in server.data() records what was posted; index 0 is this report.
        JSONObject kept = server.data().getJSONObject("city").getJSONArray("reports").getJSONObject(0);
        assertEquals("Deep hole", kept.getString("comments"));
        assertEquals(mediaUrl[0], kept.getString("media_url"));
        assertFalse(kept.has("last_name"));
        // The longitude is stored under "long" exactly as it was passed.
        assertEquals("-111.973", kept.getString("long"));
    }
}
