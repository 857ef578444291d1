/*
 * Lists calendar events grouped under day headings, limited to a period picked from a fixed
 * spinner list. A spinner choice or filter change reaches doSearch, which fetches the events,
 * keeps them in a shared static list and passes them with the chosen period title to
 * setDataToListView. That method keeps upcoming events up to a cut-off, groups them by month and
 * day into sections of a SeparatedListAdapter and installs it; tapping a row hands its event to
 * the item screen.
 */
package com.selvibex.core.city.views;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.CalendarEntity;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityItemKeeper;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.utils.SearchItem;
import com.selvibex.core.city.utils.SeparatedListAdapter;
import com.selvibex.core.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityCalendarView extends CityListView {

	private static final String NEXT_30_DAYS = "Next 30 days";

	private static final String NEXT_14_DAYS = "Next 14 days";

	private static final String NEXT_7_DAYS = "Next  7 days";

	private static final String ALL = "All";

	/**
	 * Static, so the last fetched events are shared by every instance of this view.
	 */
	protected static List<CalendarEntity> events;

	protected void setDataToListView(List<CalendarEntity> events, String title) {
		// -1 for All, null or any unknown title; then the cut-off stays at now and the check below
		// lets every later event through. Example: Next 14 days puts the cut-off 14 days after
		// now.
		int countOfDays = getCountOfDays(title);
		Date currentDate = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		if (countOfDays > 0) {
			calendar.add(Calendar.DAY_OF_YEAR, countOfDays);
		}
		Date cutOffDate = calendar.getTime();
		SeparatedListAdapter adapter = new SeparatedListAdapter(this);
		Map<String, ArrayList<CalendarEntity>> linkedMap = new LinkedHashMap<String, ArrayList<CalendarEntity>>();

		for (CalendarEntity event : events) {
			Date startDate = event.getStartDate();
			// Events without a start date, or that began before this moment, even earlier today,
			// are dropped.
			if (startDate == null || startDate.before(currentDate)) {
				continue;
			}
			// !after makes the cut-off inclusive: an event exactly 7 days from now still shows
			// under Next 7 days.
			if (cutOffDate.equals(currentDate) || !startDate.after(cutOffDate)) {
				SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM d");
				// The key has no year, so the same month and day of different years share one
				// section; sections follow the order of their first event in the list.
				String section = dateFormatter.format(startDate);
				if (linkedMap.containsKey(section)) {
					ArrayList<CalendarEntity> listOfEvents = linkedMap
							.get(section);
					listOfEvents.add(event);
					linkedMap.put(section, listOfEvents);
				} else {
					ArrayList<CalendarEntity> tempList = new ArrayList<CalendarEntity>();
					tempList.add(event);
					linkedMap.put(section, tempList);
				}
			}
		}
		for (Iterator<String> iterator = linkedMap.keySet().iterator(); iterator
				.hasNext();) {
			String key = iterator.next();
			adapter.addSection(key, getCustomAdapter(linkedMap.get(key)));

		}
		cityList.setAdapter(adapter);

	}

	/**
	 * Loads the calendar events that match the filter words and shows those of the chosen period.
	 */
	@Override
	protected void doSearch(final String searchString, String filterString) {
		// The base call logs the search and swaps the list for its progress bar; both callbacks
		// swap back.
		super.doSearch(searchString, filterString);
		CityHttpUtils.getCalendarItems(new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				events = CityJSONParser.getCalendarItems(result);
				ViewUtils.switchViewsVisibility(cityList, listProgressBar);
				// searchString is the spinner title and selects the period; null, as from the
				// first search in init, shows all upcoming events.
				setDataToListView(events, searchString);
			}

			@Override
			public void onError(String message, Throwable throwable) {
				ViewUtils.switchViewsVisibility(cityList, listProgressBar);
				ViewUtils.showShortToast(CityCalendarView.this, message);
			}
		}, filterString);
	}

	@Override
	protected void plugListView() {
		cityList.setItemsCanFocus(false);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					CalendarEntity item = (CalendarEntity) cityList
							.getItemAtPosition(position);
					// Stored in the shared keeper before the item screen starts; any exception
					// here, such as a failed cast, is logged as an error event.
					CityItemKeeper.instance().setItem(item);
					registerCustomEvent(item.getTitle());
					Intent intent = new Intent(getApplicationContext(),
							CityItemView.class);
					startActivity(intent);
				} catch (Exception e) {
					String message = "Error while going to single city item"
							+ (e != null ? e.getMessage() : " ");
					registerErrorEvent(message);
				}

			}
		});

	}

	private ArrayAdapter<CalendarEntity> getCustomAdapter(
			final List<CalendarEntity> items) {
		return new ArrayAdapter<CalendarEntity>(getApplicationContext(),
				android.R.layout.simple_list_item_1, items) {
			private LayoutInflater mInflater;
			{
				mInflater = LayoutInflater.from(CityCalendarView.this);
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public CalendarEntity getItem(int position) {
				return items.get(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder.CityListItem holder;
				// A new row is inflated and its two labels cached in a holder tag; a recycled row
				// gets its holder back from the tag.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.city_list_item,
							null);
					holder = new ViewHolder.CityListItem();
					holder.setUpperLabel((TextView) convertView
							.findViewById(R.id.city_upper_text));
					holder.setLowerLabel((TextView) convertView
							.findViewById(R.id.city_lower_text));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder.CityListItem) convertView.getTag();
				}
				CalendarEntity item = items.get(position);
				if (item != null) {
					holder.getUpperLabel().setText(
							items.get(position).getTitle());
					Date date = items.get(position).getStartDate();
					// The lower label shows only the start time; an event without a date gets an
					// empty label.
					SimpleDateFormat sdfInput = new SimpleDateFormat("hh:mm a");
					holder.getLowerLabel().setText(
							date == null ? "" : sdfInput.format(date));

				}
				return convertView;
			}
		};
	}

	@Override
	protected String getActivityName() {
		return "calendar list view";
	}

	@Override
	protected void gettingSybtypes(AsyncCallback<String> callback) {
		// The no-argument onResult only swaps the spinner back from its progress bar, as these
		// choices need no fetch.
		callback.onResult();
		List<SearchItem> searchList = new ArrayList<SearchItem>();
		searchList.add(new SearchItem(ALL));
		searchList.add(new SearchItem(NEXT_7_DAYS));
		searchList.add(new SearchItem(NEXT_14_DAYS));
		searchList.add(new SearchItem(NEXT_30_DAYS));
		// plugSpinnerView sorts this list, and since getSearchItemAll returns null here it at once
		// searches with the first sorted title.
		plugSpinnerView(searchList);
	}

	private int getCountOfDays(String title) {
		if (NEXT_7_DAYS.equals(title)) {
			return 7;
		} else if (NEXT_14_DAYS.equals(title)) {
			return 14;
		} else if (NEXT_30_DAYS.equals(title)) {
			return 30;
		}
		return -1;
	}
}
