package com.garsalin.diets.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter made of sections: each section is one header row followed by the rows of its own
 * adapter. Subclasses build the header rows.
 */
public abstract class SectionedAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	private final List<String> captions = new ArrayList<String>();
	private final List<Adapter> sections = new ArrayList<Adapter>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	/**
	 * Add every section before the adapter is set on a list: ListView reads getViewTypeCount only
	 * at that moment.
	 */
	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		sections.add(adapter);
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			// Example: sections of 2 and 3 items. Row 0 is header A, rows 1 and 2 are its items,
			// row 3 is header B, rows 4 to 6 are its items; the count is 7.
			int size = adapter.getCount() + 1;

			// the header row of this section
			if (position == 0) {
				return captions.get(i);
			}
			if (position < size) {
				return adapter.getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// one type for the headers, then the types of each section
		int total = 1;
		for (Adapter adapter : sections) {
			// Example: two sections with one type each give 3 types. Type 0 is the headers, then 1
			// and 2.
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = TYPE_SECTION_HEADER + 1;
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				// Each section's types are shifted past the earlier ones, so recycled views never
				// cross sections.
				return typeOffset + adapter.getItemViewType(position - 1);
			}
			position -= size;
			typeOffset += adapter.getViewTypeCount();
		}
		// Reached only for a position past the end.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return getHeaderView(captions.get(i), i, convertView, parent);
			}
			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable when sections change.
		return position;
	}
}
