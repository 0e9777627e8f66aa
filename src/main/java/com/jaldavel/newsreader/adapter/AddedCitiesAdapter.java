/*
 * Shows MeteoTopics rows, each with a place icon, and keeps a multi-selection by row position. The
 * list is supplied through setMeteoTopicses, which drops one "meteo" entry. add and remove then
 * edit that same list rather than ArrayAdapter's own storage. Tapping a row's icon reports the
 * row's position to OnItemSelectedListener, using the position that getView stores as the row's
 * tag. Selection highlights are redrawn through notifyDataSetChanged.
 */
package com.jaldavel.newsreader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.data.objects.MeteoTopics;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;

import java.util.ArrayList;

public class AddedCitiesAdapter extends ArrayAdapter<MeteoTopics> implements View.OnClickListener
{
    /**
     * Receives the position of the row whose icon was tapped.
     */
    public interface OnItemSelectedListener
    {
        void onItemSelectedListener(int position);
    }

    private LayoutInflater mLayoutInflater;
    private ArrayList<MeteoTopics> mMeteoTopics;
    /**
     * Holds only selected positions, each mapped to true. Keys are row positions, not topic ids.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private OnItemSelectedListener mSelectedListener;

    private Context mContext;

    public AddedCitiesAdapter(Context context, int resource)
    {
        super(context, resource);
        mLayoutInflater = LayoutInflater.from(context);
        mSelectedItemsIds = new SparseBooleanArray();
        mContext = context;
    }

    public void setMeteoTopicses(ArrayList<MeteoTopics> meteoTopicses)
    {
        // The adapter keeps the caller's list itself, so the removal below also changes the
        // caller's list. The loop keeps the last index whose key equals "meteo" ignoring case, and
        // only that one entry is removed. Example: for keys [a, METEO, b], index ends at 1 and the
        // list becomes [a, b]. With no match, nothing changes.
        mMeteoTopics = meteoTopicses;
        int index = -1;
        for (int i = 0; i < mMeteoTopics.size(); i++)
        {
            if (mMeteoTopics.get(i).getKey().equalsIgnoreCase("meteo"))
                index = i;
        }
        if (index > -1)
            mMeteoTopics.remove(index);
    }

    public OnItemSelectedListener getSelectedListener()
    {
        return mSelectedListener;
    }

    public void setSelectedListener(OnItemSelectedListener selectedListener)
    {
        mSelectedListener = selectedListener;
    }

    @Override
    public int getCount()
    {
        // Returns zero until setMeteoTopicses has been called.
        if(mMeteoTopics != null && mMeteoTopics.size() > 0)
            return mMeteoTopics.size();
        return 0;
    }

    @Override
    public MeteoTopics getItem(int position)
    {
        // A position outside the list gives null rather than throwing.
        if(mMeteoTopics != null && mMeteoTopics.size() > position)
            return mMeteoTopics.get(position);
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // Falls back to the position itself when no topic exists there.
        if(mMeteoTopics != null && mMeteoTopics.size() > position)
            return mMeteoTopics.get(position).getTopicId();
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
            convertView = mLayoutInflater.inflate(R.layout.cell_meteo_city, parent, false);

        // onClick reads this position tag back from the icon's parent, so the icon must sit
        // directly under this row view.
        convertView.setTag(position);

        TextView text = (TextView) convertView.findViewById(R.id.cellmeteo_text);
        MeteoTopics topics = getItem(position);
        text.setText(topics.getTitle());

        ImageView view = (ImageView) convertView.findViewById(R.id.cellmeteo_img);
        view.setOnClickListener(this);

        NGRSharedPreference pref = NGRSharedPreference.sharedInstance();
        // Only the dark theme changes the icon and text colour here. Otherwise the values from the
        // layout are kept.
        if (pref.getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK) {
            //Set Dark Theme
            view.setImageResource(R.drawable.action_location_place_dark);
            text.setTextColor(mContext.getResources().getColor(R.color.color_text_black));
        }

        // Selected rows get the highlight colour, and all others get a transparent background.
        convertView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4 : Color.TRANSPARENT);

        return convertView;
    }

    public void toggleSelection(int position)
    {
        // SparseBooleanArray.get returns false for a missing key, so an unselected row becomes
        // selected.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Remove selection after unchecked
     */
    public void removeSelection()
    {
        // A new array replaces the old one, so an array returned earlier by getSelectedIds keeps
        // its entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Item checked on selection
     *
     * @param position
     * @param value
     */
    public void selectView(int position, boolean value)
    {
        // False values are deleted rather than stored. This keeps the array's size, which
        // getSelectedCount returns, equal to the number of selected rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    /**
     * Get number of selected item
     *
     * @return Number of selected items
     */
    public int getSelectedCount()
    {
        return mSelectedItemsIds.size();
    }

    /**
     * Get selected items
     *
     * @return Selected items ids
     */
    public SparseBooleanArray getSelectedIds()
    {
        return mSelectedItemsIds;
    }

    @Override
    public void add(MeteoTopics object)
    {
        // Requires setMeteoTopicses to have been called first. ArrayAdapter's internal list is not
        // touched.
        mMeteoTopics.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void remove(MeteoTopics object)
    {
        mMeteoTopics.remove(object);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        if(mSelectedListener != null)
            mSelectedListener.onItemSelectedListener((Integer) ((View) v.getParent()).getTag());
    }
}
