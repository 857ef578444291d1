/*
 * Tests the city features against the test server. CityHttpUtils sends query and filter
 * parameters, CityJSONParser parses the answers, MovieTheaterController builds joined show-time
 * maps, SeparatedListAdapter lays out section rows, and CityDetailsFactory builds location and
 * phone items. names() parses the latest server answer into business names, so each request is
 * followed by a check of what the server matched.
 */
package com.selvibex.core.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvibex.StubTest;
import com.selvibex.core.R;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.city.entities.MovieEntity;
import com.selvibex.core.city.entities.TheaterEntity;
import com.selvibex.core.city.utils.CityDetailsFactory;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.utils.MovieTheaterController;
import com.selvibex.core.city.utils.SeparatedListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class CityDataTest extends StubTest {
    private String names() throws Exception {
        // Reads the server's last answer, so it reflects the request made just before the call.
        return CityJSONParser.getBusinessItems(answer()).toString();
    }

    @Test
    public void requestsCarryTheirQueryAndFilterParameters() throws Exception {
        CityHttpUtils.getCategoryData(keep, "key", "Parks", "Trails", "dogs");
        assertEquals("[River Trail]", names());
        // A "category:" prefix selects by category; with a null category, the "breakfast" filter
        // alone still narrows the result to one business.
        CityHttpUtils.getCategoryData(keep, "key", "category:Food", "breakfast");
        assertEquals("[Union Diner]", names());
        CityHttpUtils.getCategoryData(keep, "key", null, "breakfast");
        assertEquals("[Union Diner]", names());
        // With neither a query nor a filter, all six businesses come back.
        CityHttpUtils.getCategoryData(keep, "key", null, null);
        assertEquals(6, names().split(",").length);
        CityHttpUtils.getAttractions(keep, "Museums", null);
        assertEquals("[Train Museum]", names());
        CityHttpUtils.getShops(keep, null, "books");
        assertEquals("[Page Turner]", names());
        CityHttpUtils.getCityHelpItems(keep, "");
        assertEquals("[City Hall]", names());
        CityHttpUtils.getAllCategories(keep, "key", true);
        assertEquals("[Food, Parks]", CityJSONParser.getSearchItems(answer()).toString());
        // An item without a name is skipped rather than failing the list.
        assertTrue(CityJSONParser.getSearchItems("{'items':[{'name':'A'},{}]}").size() == 1);
        assertNull(CityJSONParser.getMediaUrl("{}"));
    }

    @Test
    public void showTimesJoinTheatersAndMoviesOnAFirstCall() throws Exception {
        // The controller is a singleton; clearing its static field forces a first load that joins
        // theaters and movies.
        Field shared = MovieTheaterController.class.getDeclaredField("_sharedInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        final Object[] maps = new Object[4];
        // The lookups run on a separate thread, and the test waits for it to end and checks that
        // it took under 8 seconds.
        Thread worker = new Thread(() -> {
            MovieTheaterController controller = MovieTheaterController.instance();
            maps[0] = controller.getTheatersToMovieMap("m1");
            maps[1] = controller.getMoviesToTheaterMap("t1");
            maps[2] = controller.getTheaterByName("Star Drive-In");
            maps[3] = controller.getMovieByName("River Song");
        });
        long start = System.currentTimeMillis();
        worker.start();
        waitFor(() -> !worker.isAlive());
        assertTrue(System.currentTimeMillis() - start < 8000);
        // Each map pairs a name with its show times joined by " | ".
        assertEquals("{Ogden Cinema=7:00 | 9:30, Star Drive-In=9:00}", maps[0].toString());
        assertEquals("{Space Game=7:00 | 9:30, River Song=8:15}", maps[1].toString());
        assertEquals("t2", ((TheaterEntity) maps[2]).getId());
        assertEquals("m2", ((MovieEntity) maps[3]).getMovieId());

        shared.set(null, null);
        maps[0] = null;
        // Pointing the city host at a missing path makes the load fail.
        AppConfig.instance().setSetting(AppConfig.CITY_HOST_URL, server.url() + "/gone");
        MovieTheaterController controller = MovieTheaterController.instance();
        Thread lookup = new Thread(() -> maps[0] = controller.getTheatersToMovieMap("m1"));
        lookup.start();
        Thread.sleep(300);
        // The lookup thread was started before this save, and join then waits for it to finish.
        controller.saveMovies(new ArrayList<BaseCityEntity>());
        lookup.join();
        // String.valueOf would print "null" for a null result, so "{}" shows that the lookup
        // returned an empty map.
        assertEquals("{}", String.valueOf(maps[0]));
    }

    @Test
    public void sectionsHeadTheirItems() {
        SeparatedListAdapter adapter = new SeparatedListAdapter(app);
        adapter.addSection("Mar 5", new ArrayAdapter<String>(app, R.layout.city_list_section, Arrays.asList("a", "b")));
        adapter.addSection(null, new ArrayAdapter<String>(app, R.layout.city_list_section, Arrays.asList("c")));
        // Each section adds a header row: 1 + 2 rows for "Mar 5" and 1 + 1 for the null header,
        // giving 5 in all.
        assertEquals(5, adapter.getCount());
        assertEquals("Mar 5", adapter.getItem(0));
        assertEquals("b", adapter.getItem(2));
        // A null header is shown as a single space.
        assertEquals(" ", adapter.getItem(3));
        assertEquals("c", adapter.getItem(4));
        // Positions past the end give null and a view type of -1.
        assertNull(adapter.getItem(5));
        // Header rows are disabled, while item rows are enabled.
        assertFalse(adapter.isEnabled(3));
        assertTrue(adapter.isEnabled(4));
        assertEquals(-1, adapter.getItemViewType(5));
        assertEquals("Mar 5", ((TextView) adapter.getView(0, null, null)).getText().toString());
    }

    @Test
    public void theLocationItemShowsTheFirstPlaceItHas() {
        // The street takes priority over coordinates, and the missing city and state are filled in
        // as Ogden and UT on the lower line.
        assertEquals("12 Main St|Ogden, UT, 84401", location(null, "1", "2", "12 Main St", null, null, "84401", "A"));
        assertEquals("12 Main St|Provo, NV", location(null, null, null, "12 Main St", "Provo", "NV", null, null));
        // With an empty street, the coordinates are shown and the address is ignored.
        assertEquals("41.2|-111.9", location("Park", "41.2", "-111.9", "", null, null, null, "A"));
        // Without a full coordinate pair the address is used, with an empty lower line; with
        // nothing but a name, the name is shown.
        assertEquals("300 25th St|", location("Park", "41.2", "", null, null, null, null, "300 25th St"));
        assertEquals("Park|", location("Park", null, null, null, null, null, null, null));

        CityDetailsFactory.getLocationItem(app, null, null, null, "12 Main St #4", "unused", "Ogden", "UT", "84401", null)
                .getView().findViewById(R.id.detail_item_container).performClick();
        // The maps query percent-encodes the street, so the space becomes %20 and "#" becomes %23,
        // and city, state and zip follow after commas.
        assertEquals("http://maps.google.com/?q=12%20Main%20St%20%234,Ogden,%20UT,%2084401",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPhoneTapWithoutTheCallPermissionOpensTheDialer() {
        // A context that refuses ACTION_CALL with a SecurityException, as happens when the call
        // permission is not granted.
        Context denying = new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                if (Intent.ACTION_CALL.equals(intent.getAction())) {
                    throw new SecurityException("CALL_PHONE not granted");
                }
                super.startActivity(intent);
            }
        };
        CityDetailsFactory.getPhoneItem(denying, "801-555-0111").getView().findViewById(R.id.detail_item_container)
                .performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        // The phone item then falls back to ACTION_DIAL with a tel: URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:801-555-0111", dial.getDataString());
    }

    private String location(String name, String latitude, String longitude, String street, String city, String state,
            String zip, String address) {
        android.view.View view = CityDetailsFactory.getLocationItem(app, name, latitude, longitude, street, "unused", city,
                state, zip, address).getView();
        // Joins the upper and lower info texts with "|" so that each case compares as a single
        // string.
        return ((TextView) view.findViewById(R.id.detail_upper_info)).getText() + "|"
                + ((TextView) view.findViewById(R.id.detail_lower_info)).getText();
    }
}
