/*
 * Base list screen for city data: on init it finds its views, wires the filter button and starts a
 * first search, loading spinner choices first when the subclass uses search strings. doSearch here
 * only logs the search and swaps in the list's progress bar; subclasses override it to fetch data
 * and then restore the list. Spinner selections and results from the filter screen rerun doSearch
 * with the filter words stored in FilterKeeper under getFilterViewName, and lastSearchString
 * carries the current spinner choice between them. Subclasses tailor it through hooks such as
 * gettingSybtypes, getSearchItemAll, isFilterUsed and isSearchStringUsed.
 */
package com.selvibex.core.city.views;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.BusinessEntity;
import com.selvibex.core.city.utils.CityItemKeeper;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.utils.FilterKeeper;
import com.selvibex.core.city.utils.SearchItem;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CityListView extends CommonView {

	/**
	 * Passed as the request code to the filter screen, and compared with the result code in
	 * onActivityResult.
	 */
	public static int FILTER_REQUEST = 1;

	protected ListView cityList;

	private ImageButton filterButton;

	private Spinner spinner;

	private ViewGroup spinnerProgressBar;

	protected ViewGroup listProgressBar;

	/**
	 * The current spinner choice, null for All; reused when the filter screen returns.
	 */
	protected String lastSearchString = null;

	/**
	 * Set until the first selection the spinner reports after plugSpinnerView, which is ignored.
	 */
	private boolean isFirstSpinnerCall = true;

	@Override
	protected int getLayoutId() {
		return R.layout.city_list_layout;
	}

	@Override
	protected void init() {
		super.init();
		initViews();
		initListeners();
		if (isSearchStringUsed()) {
			spinner.setVisibility(View.VISIBLE);
			refreshSearchStrings();
			// Searches with no string or filter; plugSpinnerView also searches once choices are
			// set, which can happen before or after this call.
			doSearch(null, null);
		} else {
			spinner.setVisibility(View.GONE);
			doSearch(null, FilterKeeper.instance().getFilterWords(
					getFilterViewName()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshFilterState();
	}

	protected String getFilterViewName() {
		// The default key for stored filter words is the concrete class name, so each subclass
		// keeps its own filter.
		return getClass().getName();
	}

	protected void doSearch(String searchString, String filterString) {
		String paramValue = "All";
		// A null or blank search string is logged as All.
		if (searchString != null && searchString.trim().length() > 0)
			paramValue = searchString;
		registerCustomGroupEvent(getActivityName() + " feed",
				getActivityName() + " feed param", paramValue);
		ViewUtils.switchViewsVisibility(listProgressBar, cityList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reruns with the last spinner choice and the freshly stored filter words.
		if (resultCode == FILTER_REQUEST) {
			doSearch(lastSearchString, FilterKeeper.instance().getFilterWords(
					getFilterViewName()));
		}
	}

	private void initViews() {
		cityList = (ListView) findViewById(R.id.city_list_view);
		spinner = (Spinner) findViewById(R.id.city_selector_button);
		spinnerProgressBar = (ViewGroup) findViewById(R.id.spinner_progress_bar);
		listProgressBar = (ViewGroup) findViewById(R.id.list_progress_bar);
		filterButton = (ImageButton) findViewById(R.id.city_filter_btn);
		// Called after cityList is found, since subclass versions attach listeners to it.
		plugListView();

	}

	private void initListeners() {
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						FilterView.class);
				intent.putExtra("ViewName", getFilterViewName());
				// The filter screen gets this view's key, so it edits the same filter words that
				// doSearch reads.
				startActivityForResult(intent, FILTER_REQUEST);
			}
		});
	}

	private void refreshFilterState() {
		if (!isFilterUsed()) {
			// INVISIBLE keeps the button's space in the layout; its background is still set below.
			filterButton.setVisibility(View.INVISIBLE);
		}
		if (FilterKeeper.instance().isActive(this.getFilterViewName())) {
			filterButton.setBackgroundResource(R.drawable.btn_filter_active);
		} else {
			filterButton.setBackgroundResource(R.drawable.btn_filter);
		}
	}

	public void plugSpinnerView(final List<SearchItem> searchList) {
		// Sorts the caller's list in place, so spinner positions index into the sorted order the
		// listener below reads.
		Collections.sort(searchList);
		ArrayAdapter<SearchItem> adapter = new ArrayAdapter<SearchItem>(this,
				R.layout.selector_spinner_style, searchList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (isFirstSpinnerCall) {
						// the spinner selects its first item right after the
						// adapter is set; that selection is skipped
						isFirstSpinnerCall = false;
					} else {
						// Position 0 means All only when the subclass supplies an All item; then
						// the search string is cleared.
						if (position == 0 && getSearchItemAll() != null) {
							lastSearchString = null;
							doSearch(
									null,
									FilterKeeper.instance().getFilterWords(
											getFilterViewName()));
						} else {
							SearchItem item = searchList.get(position);
							lastSearchString = item.getName();
							doSearch(
									lastSearchString,
									FilterKeeper.instance().getFilterWords(
											getFilterViewName()));
						}
					}
				} catch (Exception e) {
					String message = "Error on item selection"
							+ (e != null ? e.getMessage() : " ");
					registerErrorEvent(message);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Runs the first search right away for the default choice: All when supplied, otherwise
		// the first sorted item. An empty list starts no search.
		if (searchList != null && searchList.size() > 0) {
			if (getSearchItemAll() != null) {
				doSearch(null, FilterKeeper.instance().getFilterWords(
						getFilterViewName()));
			} else {
				lastSearchString = searchList.get(0).getName();
				doSearch(lastSearchString, FilterKeeper.instance()
						.getFilterWords(getFilterViewName()));
			}

		}

	}

	private void refreshSearchStrings() {
		ViewUtils.switchViewsVisibility(spinnerProgressBar, spinner);
		AsyncCallback<String> callback = new AsyncCallback<String>() {

			@Override
			public void onResult(String result) {
				ViewUtils.switchViewsVisibility(spinner, spinnerProgressBar);
				// An empty result keeps the old spinner contents; the All item, when given, goes
				// before the parsed items, ahead of sorting.
				if (!ValidUtils.isEmptyString(result)) {
					List<SearchItem> searchList = new ArrayList<SearchItem>();
					SearchItem searchItemAll = getSearchItemAll();
					if (searchItemAll != null) {
						searchList.add(searchItemAll);
					}
					searchList.addAll(CityJSONParser.getSearchItems(result));
					plugSpinnerView(searchList);
				}

			}

			@Override
			public void onResult() {
				ViewUtils.switchViewsVisibility(spinner, spinnerProgressBar);
			}

			@Override
			public void onError(String errorMessage, Throwable t) {
				ViewUtils.switchViewsVisibility(spinner, spinnerProgressBar);
				ViewUtils.showShortToast(CityListView.this, errorMessage);
			}

		};
		// A subclass must call one of the callback methods, since only they hide the spinner
		// progress bar; this default never does.
		gettingSybtypes(callback);
	}

	/**
	 * null means no All item; both the list building and the selection handling check this.
	 */
	protected SearchItem getSearchItemAll() {
		return null;
	}

	protected boolean isFilterUsed() {
		return true;
	}

	protected boolean isSearchStringUsed() {
		return true;
	}

	protected void gettingSybtypes(AsyncCallback<String> callback) {
	}

	protected void plugListView() {
		cityList.setItemsCanFocus(false);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The clicked row must be a BusinessEntity; a failed cast or any other
					// exception is logged as an error event.
					BusinessEntity item = (BusinessEntity) cityList
							.getItemAtPosition(position);
					CityItemKeeper.instance().setItem(item);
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

	protected ArrayAdapter<BusinessEntity> getAdapter(
			final List<BusinessEntity> items) {
		return new ArrayAdapter<BusinessEntity>(getApplicationContext(),
				android.R.layout.simple_list_item_1, items) {
			private LayoutInflater mInflater;
			{
				mInflater = LayoutInflater.from(CityListView.this);
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public BusinessEntity getItem(int position) {
				return items.get(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder.CityListItem holder;
				// Recycled rows keep their label holder in the view tag, so only new rows are
				// inflated and looked up.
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
				BusinessEntity item = items.get(position);
				if (item != null) {
					holder.getUpperLabel().setText(
							items.get(position).getDisplayName());
					holder.getLowerLabel().setText(
							items.get(position).getStreet());
				}
				return convertView;
			}
		};
	}

}
