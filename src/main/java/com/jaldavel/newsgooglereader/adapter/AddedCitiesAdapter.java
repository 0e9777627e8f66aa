/*
 * Adapts a list of MeteoTopics cities for a list view, using its own backing list instead of
 * ArrayAdapter's storage, and tracks a set of selected rows by position. Each row shows the city
 * title and an image; tapping the image reports the row position, read from the row's tag, to an
 * OnItemSelectedListener. Selected rows get a highlight background, and the add, remove and
 * selection methods call notifyDataSetChanged to redraw.
 */
package com.jaldavel.newsgooglereader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.objects.MeteoTopics;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;

import java.util.ArrayList;

public class AddedCitiesAdapter extends ArrayAdapter<MeteoTopics> implements View.OnClickListener {

	private ArrayList<MeteoTopics> 	mMeteoTopicses;
	private LayoutInflater			mLayoutInflater;
	private Context                 mContext;
	private SparseBooleanArray 		mSelectedItemsIds;
	private OnItemSelectedListener  mSelectedListener;

	/**
	 * Keeps the given list itself, not a copy, and removes from it the entry whose key is "meteo",
	 * ignoring case. If several match, only the last one found is removed. Must run before add or
	 * remove, which write to this list.
	 */
	public void setMeteoTopicses(ArrayList<MeteoTopics> meteoTopicses)
	{
		int pos = -1;
		mMeteoTopicses = meteoTopicses;
        /*find the "meteo" entry, which is not listed*/
        for (int i=0 ; i < mMeteoTopicses.size(); i++)
        {
            if (mMeteoTopicses.get(i).getKey().equalsIgnoreCase("meteo"))
            {
                pos = i;
            }
        }

        if (pos > -1)
        {
            mMeteoTopicses.remove(pos);
        }
	}

	public OnItemSelectedListener getSelectedListener() {
		return mSelectedListener;
	}

	public void setSelectedListener(OnItemSelectedListener selectedListener) {
		mSelectedListener = selectedListener;
	}

	public AddedCitiesAdapter(Context context, int resource)
	{
		super(context, resource);
		mLayoutInflater = LayoutInflater.from(context);
		mSelectedItemsIds = new SparseBooleanArray();
        mContext = context;
	}

	@Override
	public int getCount() {
		// Zero when no list has been set, so the adapter stays empty until setMeteoTopicses is
		// called.
		return (mMeteoTopicses != null && mMeteoTopicses.size() > 0) ? mMeteoTopicses.size():0;
	}

	@Override
	public MeteoTopics getItem(int position) {
		// Null for a position past the end of the list or when no list is set.
		return (mMeteoTopicses!=null && mMeteoTopicses.size()>position)?mMeteoTopicses.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the topic id, falling back to the position itself when it is out of range.
		return (mMeteoTopicses!=null && mMeteoTopicses.size()>position)?mMeteoTopicses.get(position).getTopicId():position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if ( null == convertView)
		{
			convertView = mLayoutInflater.inflate( R.layout.cell_meteo_city, parent, false );
		}

		// onClick reads this tag from the tapped image's parent, so the image must be a direct
		// child of the row's root view.
		convertView.setTag(Integer.valueOf(position));

		final TextView tv  = (TextView) convertView.findViewById(R.id.cellmeteo_text);

        tv.setText(getItem(position).getTitle());

        ImageView iv = (ImageView) convertView.findViewById(R.id.cellmeteo_img);
		iv.setOnClickListener(this);

        // Under the dark theme the row uses the dark place icon and the black text colour
        // resource.
        if (NGRSharedPreference.sharedInstance().getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK)
        {
            iv.setImageResource(R.drawable.action_location_place_dark);
            tv.setTextColor(mContext.getResources().getColor(R.color.color_text_black));
        }

		// Rows whose position is in the selection are highlighted; all others are transparent.
		convertView.setBackgroundColor( mSelectedItemsIds.get(position) ? 0x9934B5E4 : Color.TRANSPARENT);


		return convertView;
	}


	@Override
	public void onClick(View v) {
		if ( mSelectedListener != null )
		{
			mSelectedListener.onItemSelectedListener((Integer)((View)v.getParent()).getTag());
		}
	}

	public void toggleSelection(int position)
	{
		// An absent position reads as false, so an unselected row becomes selected and a selected
		// one is cleared.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	public void removeSelection()
	{
		// Swaps in a fresh empty array; an array obtained earlier from getSelectedIds keeps its
		// old entries.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void selectView(int position, boolean value)
	{
		// Only true values are stored and false deletes the key, so getSelectedCount equals the
		// number of selected rows.
		if (value)
		{
			mSelectedItemsIds.put(position, value);
		}
		else
		{
			mSelectedItemsIds.delete(position);
		}

		notifyDataSetChanged();
	}

	public int getSelectedCount()
	{
		return mSelectedItemsIds.size();
	}

	public SparseBooleanArray getSelectedIds()
	{
		// Returns the live array, not a copy, so callers see later changes until removeSelection
		// replaces it.
		return mSelectedItemsIds;
	}

	@Override
	public void add(MeteoTopics meteoTopic)
	{
		// Writes to the list given to setMeteoTopicses, bypassing ArrayAdapter's own storage.
		mMeteoTopicses.add(meteoTopic);
		notifyDataSetChanged();
	}

	@Override
	public void remove(MeteoTopics object)
	{
		mMeteoTopicses.remove(object);
		notifyDataSetChanged();
	}

	/**
	 * Receives the position of the row whose image was tapped.
	 */
	public interface OnItemSelectedListener {
		public void onItemSelectedListener(int position);
	}
}
