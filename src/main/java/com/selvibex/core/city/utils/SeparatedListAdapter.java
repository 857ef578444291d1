/*
 * Merges several list adapters into one ListView adapter that puts a title row before each
 * section's rows. Sections keep the order they were added in, and getItem, getItemViewType and
 * getView share one walk over them, where each section spans its adapter's count plus one header
 * slot. Header rows use view type 0 and are disabled, while each section's own view types are
 * shifted past those of the sections before it.
 */
package com.selvibex.core.city.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.utils.ViewUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter {

	/**
	 * Insertion-ordered, so on-screen order matches addSection calls; a repeated title replaces
	 * the earlier adapter but keeps its place.
	 */
	private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	/**
	 * getView asks it for the header view at the section's index.
	 */
	private final ArrayAdapter<String> headers;
	private final static int TYPE_SECTION_HEADER = 0;
	private View emptyHeader;

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context,
				R.layout.city_list_section);
		this.emptyHeader = ViewUtils.loadLayout(context,
				R.layout.city_empty_header_layout);
	}

	public void addSection(String section, Adapter adapter) {
		// A null title is replaced by a space, so the section is added with a
		// blank title.
		if (section == null) {
			section = " ";
		}
		this.headers.add(section);
		this.sections.put(section, adapter);
	}

	@Override
	public Object getItem(int position) {
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			// Each section takes its item count plus one header slot. Example with sections A (2
			// items) and B (3 items): position 4 skips A's 3 slots, becomes 1, and returns B's
			// item 0.
			int size = adapter.getCount() + 1;

			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);

			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : this.sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 for the shared header type; each section then adds its own count.
		int total = 1; 
		for (Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (String section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				View sectionHeader = headers.getView(sectionnum, convertView,
						parent);

				// If the only section has a blank title, shrink its header row.
				if ((section == null || section.trim().length() == 0)
						&& sections.keySet().size() == 1) {
					((TextView) sectionHeader).setMaxHeight(2);
				}
				return sectionHeader;
			}
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever a section is added before them.
		return position;
	}

}
