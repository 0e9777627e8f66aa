/*
 * Feeds a navigation drawer's expandable list with saved searches and the categories passed in.
 * Saved searches are read once at construction, and the group labels come from one of two string
 * arrays depending on whether any saved search exists. getChild and getChildrenCount map the group
 * position onto the logical RESEARCH or CATEGORY index. Child and group ids are their positions,
 * and every child is selectable.
 */
package com.jaldavel.newsgooglereader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.sharedpref.SavedSearchPreference;

import java.util.Set;

public class ExpandableDrawerAdapter extends BaseExpandableListAdapter {

	/**
	 * Logical group indices, compared against the shifted group position in getChild and
	 * getChildrenCount.
	 */
	private static final int RESEARCH = 0;
	private static final int CATEGORY = 1;
	
	private LayoutInflater mInflater;
    private String[] groupItems;
  
    private  String[] researchItems;
    private  String[] categoryItems;

    public ExpandableDrawerAdapter(Activity context, String[] category) {
    	
    	mInflater =(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

		// The set is copied into an array in its iteration order, so the display order follows the
		// set and is not sorted.
		Set<String> savedSearch = SavedSearchPreference.sharedInstance().getSavedSearch(context);
        researchItems = new String[savedSearch.size()];
        researchItems = savedSearch.toArray(researchItems);
		
		// The category array is kept as passed, without copying.
		categoryItems  = category;
		
 
        // The array of group labels depends on whether any saved search exists. Without one the
        // categories are group 0, so child lookups shift by one.
        if (researchItems.length > 0)
        {
        	groupItems = context.getResources().getStringArray(R.array.group_items);
        }
        else
        {
        	groupItems = context.getResources().getStringArray(R.array.group_item);
        }
    }
 
    public Object getChild(int groupPosition, int childPosition) {
    	
    	String rez = "";
    	
		// With no saved searches, groupPosition 0 becomes 1 and returns
		// categoryItems[childPosition]; any value matching neither case returns the empty string.
		switch (researchItems.length > 0 ? groupPosition : groupPosition + 1)
		{
			case RESEARCH:
			{
				rez = researchItems[childPosition];
				break;
			}
			case CATEGORY:
			{
				rez = categoryItems[childPosition];
				break;
			}
		}
		   
        return rez;
    }
 
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child's position within its group.
        return childPosition;
    }
 
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
    		
    	if (convertView == null) {
            // Inflated with no parent, so the row's root layout parameters are not applied.
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }
 
        TextView childText = (TextView) convertView.findViewById(R.id.text_child);
        childText.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }
 
    public int getChildrenCount(int groupPosition) {
    	
    	int count = 0;
    	
		// Uses the same shift as getChild; a group that matches neither case has zero children.
		switch (researchItems.length > 0 ? groupPosition : groupPosition + 1)
		{
			case RESEARCH:
			{
				count = researchItems.length;
				break;
			}
			case CATEGORY:
			{
				count = categoryItems.length;
				break;
			}		
		}
		   
        return count;
    }
 
    public Object getGroup(int groupPosition) {
        // Labels come straight from the chosen resource array, so getGroupCount is that array's
        // length and has to line up with the groups getChildrenCount knows.
        return groupItems[groupPosition];
    }
 
    public int getGroupCount() {
        return groupItems.length;
    }
 
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
 
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drawer_list_goup_item, null);
        }
 
        TextView groupText = (TextView) convertView.findViewById(R.id.text_group);
        groupText.setText((String) getGroup(groupPosition));
 
        return convertView;
    }
 
    public boolean hasStableIds() {
        return true;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
