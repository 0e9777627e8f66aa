/*
 * Backs the navigation drawer's expandable list with saved searches and the category strings
 * passed in. The constructor reads the saved searches once and chooses the group title array
 * according to whether any exist. getChild and getChildrenCount then map each group position onto
 * RESEARCH or CATEGORY. Rows show plain strings, and both group and child ids are their positions.
 */
package com.jaldavel.newsreader.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.data.sharedpref.SavedSearchPreference;

import java.util.Set;

public class ExpandableDrawerAdapter extends BaseExpandableListAdapter {

	/**
	 * Logical group indexes. getChild and getChildrenCount shift group positions onto these
	 * values.
	 */
	private static final int RESEARCH = 0;
	private static final int CATEGORY = 1;

	private String[] groupItems, categoryItems, researchItems;
	private LayoutInflater mInflater;

	public ExpandableDrawerAdapter(Activity context, String[] items) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Set<String> savedSearches = SavedSearchPreference.sharedInstance().getSavedSearch(context);
		// Sized to the set so that toArray fills this array. The order follows the set's iteration
		// order.
		researchItems = new String[savedSearches.size()];
        researchItems = savedSearches.toArray(researchItems);
		categoryItems = items;
		// The group titles come from group_items when saved searches exist, else from group_item.
		// Without saved searches the categories are group 0, so child lookups shift by one.
		if (researchItems.length > 0) {
			groupItems = context.getResources().getStringArray(
					R.array.group_items);
		} else {
			groupItems = context.getResources().getStringArray(
					R.array.group_item);
		}

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Example without saved searches: group 0 becomes 1 and returns categoryItems. With saved
		// searches, group 0 is RESEARCH and group 1 is CATEGORY. Any other group gives an empty
		// string.
		switch (researchItems.length > 0 ? groupPosition : groupPosition + 1) {
		case RESEARCH:
			return researchItems[childPosition];
		case CATEGORY:
			return categoryItems[childPosition];
		default:
			return "";
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within a group, since they are the child positions.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
		}
		String value = (String) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.text_child)).setText(value);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Uses the same mapping as getChild. Groups beyond the two known ones report no children.
		switch (researchItems.length > 0 ? groupPosition : groupPosition + 1) {
		case RESEARCH:
			return researchItems.length;
		case CATEGORY:
			return categoryItems.length;
		default:
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupItems[groupPosition];
	}

	@Override
	public int getGroupCount() {
		// The count follows the chosen string array, so its length decides how many groups show,
		// even where getChildrenCount returns 0.
		return groupItems.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drawer_list_goup_item,
					null);
		}

		String value = (String) getGroup(groupPosition);
		((TextView) convertView.findViewById(R.id.text_group)).setText(value);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, and this class never changes its arrays after the constructor.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
