/*
 * Fills the detail screen for the entity held by CityItemKeeper. init sets the title and
 * description first, then appends one DetailItem view per field group that has text, in a fixed
 * order: date, location, phone, e-mail, web site. Each row is built by CityDetailsFactory and
 * added to the container taken from the layout, so that container must be looked up before the
 * first add call.
 */
package com.selvibex.core.city.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.city.entities.CalendarEntity;
import com.selvibex.core.city.utils.CityDetailsFactory;
import com.selvibex.core.city.utils.CityItemKeeper;
import com.selvibex.core.city.utils.DetailItem;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.views.CommonView;

/**
 * The details of the list item that was tapped: its name and description, and a row for each of
 * its date, place, phone, e-mail and web site, which act when tapped.
 */
public class CityItemView extends CommonView {
    private ViewGroup detailItems;

    @Override
    protected int getLayoutId() {
        return R.layout.city_detail_layout;
    }

    @Override
    protected String getActivityName() {
        return "city item";
    }

    @Override
    protected void init() {
        super.init();
        // The item comes from the shared keeper, not from the intent, and init expects it to be
        // set, because a null item fails at the toString call below.
        BaseCityEntity item = CityItemKeeper.instance().getItem();
        Context context = getApplicationContext();
        ((TextView) findViewById(R.id.detail_title)).setText(item.toString());
        ((TextView) findViewById(R.id.detail_description)).setText(item.getDescription());
        // add writes into this field, so it has to be assigned before any row is built.
        detailItems = (ViewGroup) findViewById(R.id.detail_items_container);
        // Only calendar entities get a date row, and only when their start date is set.
        if (item instanceof CalendarEntity && item.getStartDate() != null) {
            add(CityDetailsFactory.getDateItem(context, (CalendarEntity) item));
        }
        // One non-blank value among street, latitude, address or place name is enough for a
        // location row. Longitude, city, state and zip code are passed along but do not decide it,
        // so an item with only a zip code gets no location row.
        if (hasText(item.getStreet(), item.getLatitude(), item.getAddress(), item.getLocationName())) {
            add(CityDetailsFactory.getLocationItem(context, item.getLocationName(), item.getLatitude(),
                    item.getLongitude(), item.getStreet(), null, item.getCity(), item.getState(), item.getZipCode(),
                    item.getAddress()));
        }
        if (hasText(item.getPhone())) {
            add(CityDetailsFactory.getPhoneItem(context, item.getPhone()));
        }
        if (hasText(item.getEmail())) {
            add(CityDetailsFactory.getEmailItem(context, item.getEmail()));
        }
        if (hasText(item.getWebsite())) {
            add(CityDetailsFactory.getWebsiteItem(context, item.getWebsite()));
        }
    }

    private void add(DetailItem detail) {
        detailItems.addView(detail.getView());
    }

    /**
     * Stops at the first non-blank value and returns true. It returns false for no arguments, or
     * when every value is null or blank.
     */
    private static boolean hasText(String... values) {
        for (String value : values) {
            if (ValidUtils.isNotEmptyString(value)) {
                return true;
            }
        }
        return false;
    }
}
