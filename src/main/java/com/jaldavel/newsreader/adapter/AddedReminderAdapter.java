/*
 * Shows Reminder rows with a title, an hour, a vibrate checkbox and an icon, and keeps a
 * multi-selection by row position. One onClick serves two click paths. The row's clickable part
 * reports to OnReminderClickListener, and the icon reports to OnItemSelectedListener. Both rebuild
 * the position from the tag that getView puts on the row. The list comes from setReminders, and
 * add and remove edit it directly, so it must be set before either is used.
 */
package com.jaldavel.newsreader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.data.objects.Reminder;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;

import java.util.ArrayList;

public class AddedReminderAdapter extends ArrayAdapter<Reminder> implements View.OnClickListener{

    public interface OnItemSelectedListener
    {
        void onItemSelectedListener(int position);
    }

    /**
     * Receives the position of the row whose clickable part was tapped, as distinct from a tap on
     * the icon.
     */
    public interface OnReminderClickListener
    {
        void onReminderClickListener(int position);
    }

    private LayoutInflater mLayoutInflater;
    private ArrayList<Reminder> mReminders;
    /**
     * Holds only selected positions, each mapped to true. Keys are row positions, not reminder
     * ids.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private OnItemSelectedListener mSelectedListener;
    private OnReminderClickListener mReminderClickListener;

    private Context mContext;

    public AddedReminderAdapter(Context mContext, int resource) {
        super(mContext, resource);
        mLayoutInflater = LayoutInflater.from(mContext);
        mSelectedItemsIds = new SparseBooleanArray();
        this.mContext = mContext;
    }

    public void setReminders(ArrayList<Reminder> mReminders) {
        // The caller's list is kept by reference, so later changes to it appear on the next
        // refresh.
        this.mReminders = mReminders;
    }

    public OnItemSelectedListener getSelectedListener()
    {
        return mSelectedListener;
    }

    public void setSelectedListener(OnItemSelectedListener selectedListener)
    {
        mSelectedListener = selectedListener;
    }

    public void setReminderClickListener(OnReminderClickListener mReminderClickListener) {
        this.mReminderClickListener = mReminderClickListener;
    }

    @Override
    public int getCount()
    {
        // Returns zero until setReminders has been given a list.
        if(mReminders != null && mReminders.size() > 0)
            return mReminders.size();
        return 0;
    }

    @Override
    public Reminder getItem(int position)
    {
        // A position outside the list gives null rather than throwing.
        if(mReminders != null && mReminders.size() > position)
            return mReminders.get(position);
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the reminder's id when one exists at this position, and otherwise the position
        // itself.
        if(mReminders != null && mReminders.size() > position)
            return mReminders.get(position).getId();
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
            convertView = mLayoutInflater.inflate(R.layout.cell_reminders, parent, false);

        // onClick reads this tag back from the parent of the clickable part, or from two levels
        // above the icon.
        convertView.setTag(position);

        TextView textTitle = (TextView) convertView.findViewById(R.id.cellreminder_text);
        TextView textHour = (TextView) convertView.findViewById(R.id.reminder_cell_hour);
        Reminder reminder = getItem(position);
        textTitle.setText(reminder.getTitle());
        textHour.setText(reminder.getHour());

        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.reminder_cell_vibrate);

        ImageView view = (ImageView) convertView.findViewById(R.id.cellreminder_img);
        view.setOnClickListener(this);

        // Only the dark theme changes the text colours. Otherwise the values from the layout are
        // kept.
        if (NGRSharedPreference.sharedInstance().getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK) {
            //Set Dark Theme
            textTitle.setTextColor(mContext.getResources().getColor(R.color.color_text_black));
            textHour.setTextColor(mContext.getResources().getColor(R.color.color_text_black));
            checkBox.setTextColor(mContext.getResources().getColor(R.color.color_text_black));
        }

        // The checkbox only shows the reminder's vibrate flag. No listener is attached here, so
        // toggling it does not change the Reminder.
        checkBox.setChecked(reminder.isVibrate());

        // Selected rows get the highlight colour, and all others get a transparent background.
        convertView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4 : Color.TRANSPARENT);

        // Both the icon and this clickable part route to the adapter's onClick, which tells them
        // apart by view id.
        convertView.findViewById(R.id.reminder_cell_clickablepart).setOnClickListener(this);

        return convertView;
    }

    public void toggleSelection(int position)
    {
        // A missing key reads as false, so an unselected row becomes selected.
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
        // False values are deleted rather than stored, so the array's size equals the number of
        // selected rows.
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
    public void add(Reminder object)
    {
        // Edits the list given to setReminders and does not touch ArrayAdapter's own list.
        mReminders.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void remove(Reminder object)
    {
        mReminders.remove(object);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        ViewGroup parent = (ViewGroup) v.getParent();
        // A tap on the clickable part reads the row tag from that view's direct parent.
        if(v.getId() == R.id.reminder_cell_clickablepart)
        {
            if(mReminderClickListener != null)
            {
                int pos = (Integer) parent.getTag();
                mReminderClickListener.onReminderClickListener(pos);
            }
        }
        else {
            // Any other clicked view, such as the icon, sits one level deeper, so the tag is read
            // from the parent's parent.
            if (mSelectedListener != null)
                mSelectedListener.onItemSelectedListener((Integer) ((View) parent.getParent()).getTag());
        }
    }
}
