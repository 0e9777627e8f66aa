/*
 * Lists Topics in a dialog, each row showing an uppercased title and an add or delete button, and
 * keeps which topics are checked in a map keyed by topic key. Tapping a row's button flips that
 * topic's checked state, reports it to a DialogTopicInterface through addTopic or removeTopic,
 * then redraws so the icon changes. Row data comes from a private mItems list filled from the
 * constructor arguments or through setItems. getItem, getItemId and getPosition fall back to
 * ArrayAdapter's own storage when mItems has no matching entry, and the dark theme, read once at
 * construction, selects the icon set.
 */
package com.jaldavel.newsgooglereader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.objects.Topics;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialogTopicsAdapter extends ArrayAdapter<Topics> implements View.OnClickListener {
	/**
	 * Checked state per topic key; a missing key and false both mean unchecked.
	 */
	private HashMap<String, Boolean> mCheckedItem = new HashMap<String, Boolean>();
	private DialogTopicInterface mTopicInterface;
	private LayoutInflater mInflater;
	private ArrayList<Topics> mItems;
    private boolean mIsDark;


	@Override
	public void onClick(View v) {
		// The button's parent row carries the ViewHolder, whose pos picks the topic. A checked
		// topic becomes unchecked and goes to removeTopic; otherwise it becomes checked and goes
		// to addTopic. The interface is called without a null check, so it must be set before any
		// tap.
		View viewParent = (View)v.getParent();
		int pos = ((ViewHolder)viewParent.getTag()).pos;
		Topics currentTopics = mItems.get(pos);
		if ( (mCheckedItem.get(currentTopics.getKey()) != null) && (mCheckedItem.get(currentTopics.getKey()) == true))
		{
			mCheckedItem.put(currentTopics.getKey(), false);
			mTopicInterface.removeTopic(currentTopics);
		}
		else
		{
			mCheckedItem.put(currentTopics.getKey(), true);
			mTopicInterface.addTopic(currentTopics);
		}
		notifyDataSetChanged();
	}

	public DialogTopicInterface getTopicInterface() {
		return mTopicInterface;
	}

	public void setTopicInterface(DialogTopicInterface topicInterface) {
		mTopicInterface = topicInterface;
	}

	/**
	 * Constructors that take no objects leave mItems null, so getCount is zero until setItems is
	 * called.
	 */
	public DialogTopicsAdapter(Context context, int resource)
	{
		super(context, resource);
		commonInit(context);
	}

	public DialogTopicsAdapter(Context context, int resource, int textViewResourceId)
	{
		super(context, resource, textViewResourceId);
		commonInit(context);
	}

	public DialogTopicsAdapter(Context context, int resource, int textViewResourceId, List<Topics> objects)
	{
		super(context, resource, textViewResourceId, objects);
		commonInit(context);
		// Copies the list, so later changes to the caller's list do not reach mItems.
		mItems = new ArrayList<Topics>(objects);
	}

	public DialogTopicsAdapter(Context context, int resource, int textViewResourceId, Topics[] objects)
	{
		super(context, resource, textViewResourceId, objects);
		commonInit(context);
		mItems = new ArrayList<Topics>(objects.length);
		copyItems(objects, mItems);
	}

	public DialogTopicsAdapter(Context context, int resource, List<Topics> objects)
	{
		super(context, resource, objects);
		commonInit(context);
		mItems = new ArrayList<Topics>(objects);
	}

	public DialogTopicsAdapter(Context context, int resource, Topics[] objects)
	{
		super(context, resource, objects);
		commonInit(context);
		mItems = new ArrayList<Topics>(objects.length);
		copyItems(objects, mItems);
	}

	private void copyItems(Topics[] sources, ArrayList<Topics> dest)
	{
		// Appends each array element to dest in array order.
		for (int i = 0; i < sources.length; i++)
		{
			dest.add(sources[i]);
		}
	}

	private void commonInit(Context context)
	{
		mInflater = LayoutInflater.from(context);
		mCheckedItem = new HashMap<String, Boolean>();

        // The theme is read once here, so a later theme change takes effect only in a new adapter.
        if (NGRSharedPreference.sharedInstance().getCurrentTheme() ==
                NGRSharedPreference.ENUM_THEME.THEME_DARK)
        {
            mIsDark = true;
        }
	}

	public ArrayList<Topics> getItems() {
		return mItems;
	}

	public void setItems(ArrayList<Topics> items) {
		// Stores the caller's list itself without copying and triggers no redraw.
		mItems = items;
	}

	public void setCheckedItems(ArrayList<Topics> checkedItems)
	{
		// Marks each given topic's key as checked; keys already in the map but not in this list
		// keep their state, and no redraw is triggered.
		for ( int i = 0; i < checkedItems.size(); i++)
		{
			mCheckedItem.put(checkedItems.get(i).getKey(), true);
		}
	}

	@Override
	public Topics getItem(int position)
	{
		// Falls back to ArrayAdapter's own list past the end of mItems or when it is null.
		return (mItems != null && mItems.size() > position) ? mItems.get(position) : super.getItem(position);
	}

	@Override
	public int getPosition(Topics item)
	{
		int pos;
		// Linear search by equals over mItems; if the item is not found there, ArrayAdapter's own
		// search is used, which gives -1 when it is absent there too.
		if (mItems != null)
		{
			for (pos = 0; pos < mItems.size(); pos++)
			{
				if (mItems.get(pos).equals(item))
				{
					return pos;
				}
			}
		}

		pos = super.getPosition(item);
		return pos;
	}

	@Override
	public long getItemId(int position)
	{
		// Rows in mItems use the topic id, which together with hasStableIds lets the list keep
		// item identity across redraws; otherwise ArrayAdapter's id for the position is used.
		return (mItems != null && mItems.size() > position) ? mItems.get(position).getTopicId() : super.getItemId(position);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// The holder is built once per inflated row and stored as its tag; recycled rows reuse it,
		// and pos is refreshed on every bind so onClick reads the current position.
		if ( null == convertView)
		{
			convertView = mInflater.inflate( R.layout.cell_dialog_topics, parent, false );
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.topic_title);
			holder.mButton = (ImageView) convertView.findViewById(R.id.action_button);
			holder.mButton.setOnClickListener(this);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		Topics currentTopic = mItems.get(position);

		// Checked topics show a delete icon and unchecked ones an add icon, each in its dark or
		// light variant.
		if ((mCheckedItem.get(currentTopic.getKey()) != null) &&
				(mCheckedItem.get(currentTopic.getKey()) == true))
		{
            if (mIsDark)
            {
                holder.mButton.setImageResource(R.drawable.btn_delete_dark);
            }
            else
            {
                holder.mButton.setImageResource(R.drawable.btn_delete);
            }
		}
		else
		{
            if (mIsDark)
            {
			    holder.mButton.setImageResource(R.drawable.ic_content_new_dark);
            }
            else
            {
                holder.mButton.setImageResource(R.drawable.ic_content_new);
            }
		}
		// Uppercasing uses the default locale.
		holder.title.setText(currentTopic.getTitle().toUpperCase());
		holder.pos = position;

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getCount()
	{
		return mItems != null? mItems.size() : 0;
	}

	public static class ViewHolder
	{
		public TextView title;
		public ImageView mButton;
		/**
		 * Adapter position most recently bound to this row.
		 */
		public int pos;

	}

	/**
	 * Receives the topics the user adds or removes by tapping a row's button.
	 */
	public interface DialogTopicInterface
	{
		public void addTopic(Topics topic);
		public void removeTopic(Topics topic);
	}
}
