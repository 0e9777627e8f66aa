/*
 * Lists Topics in a dialog with one add/remove button per row and tracks which topics are chosen,
 * by topic key. A button tap flips that key's state and tells DialogTopicInterface to add or
 * remove the topic. The rows then redraw with the matching delete or add icon. Rows are served
 * from mItems, which is either a copy made by the list and array constructors or a list passed to
 * setItems. ArrayAdapter's own storage is used only as a fallback. setCheckedItems marks the
 * topics that are already chosen.
 */
package com.jaldavel.newsreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.data.objects.Topics;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialogTopicsAdapter extends ArrayAdapter<Topics> implements View.OnClickListener {

    /**
     * Cached row views plus the position last bound to the row, which onClick uses to find the
     * topic.
     */
    public static class ViewHolder
    {
        public TextView title;
        public ImageView mButton;
        public int pos;
    }

    public interface DialogTopicInterface
    {
        void addTopic(Topics topics);
        void removeTopic(Topics topics);
    }

    private LayoutInflater mInflater;
    private DialogTopicInterface mTopicInterface;
    private ArrayList<Topics> mItems;
    /**
     * Maps a topic key to its chosen state. A missing key counts as not chosen. commonInit
     * replaces this map again.
     */
    private HashMap<String, Boolean> mCheckedItem = new HashMap<String, Boolean>();
    /**
     * Read once, at construction, so a later theme change does not affect this adapter's icons.
     */
    private boolean mIsDark;

    @Override
    public void onClick(View v)
    {
        View parent = (View) v.getParent();
        ViewHolder holder = (ViewHolder) parent.getTag();
        // The button's parent is the row, whose tag is the holder. holder.pos is the position from
        // the last getView for that row, so it follows view recycling.
        int pos = holder.pos;
        Topics topics = mItems.get(pos);
        // A null entry is treated as not chosen. The state flips and the interface is told about
        // the new state, which requires setTopicInterface to have been called.
        if(mCheckedItem.get(topics.getKey()) != null && mCheckedItem.get(topics.getKey()) == true)
        {
            mCheckedItem.put(topics.getKey(), false);
            mTopicInterface.removeTopic(topics);
        }
        else
        {
            mCheckedItem.put(topics.getKey(), true);
            mTopicInterface.addTopic(topics);
        }
        // Redraws the rows so the button swaps between the add and delete icons.
        notifyDataSetChanged();
    }

    public DialogTopicInterface getTopicInterface()
    {
        return mTopicInterface;
    }

    public void setTopicInterface(DialogTopicInterface topicInterface)
    {
        mTopicInterface = topicInterface;
    }

    /**
     * Constructors without objects leave mItems null, so the adapter shows no rows until setItems
     * is called.
     */
    public DialogTopicsAdapter(Context context, int resource) {
        super(context, resource);
        commonInit(context);
    }

    public DialogTopicsAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        commonInit(context);
    }

    public DialogTopicsAdapter(Context context, int resource, int textViewResourceId,
                               Topics[] objects) {
        super(context, resource, textViewResourceId, objects);
        commonInit(context);
        // The array is also passed to ArrayAdapter through super, but mItems is a separate list
        // filled by copyItems.
        mItems = new ArrayList<Topics>(objects.length);
        copyItems(objects, mItems);
    }

    public DialogTopicsAdapter(Context context, int resource, int textViewResourceId,
                               List<Topics> objects) {
        super(context, resource, textViewResourceId, objects);
        commonInit(context);
        // A separate ArrayList copied from the list. The original list goes to ArrayAdapter
        // through super.
        mItems = new ArrayList<Topics>(objects);
    }

    public DialogTopicsAdapter(Context context, int resource, Topics[] objects) {
        super(context, resource, objects);
        commonInit(context);
        mItems = new ArrayList<Topics>(objects.length);
        copyItems(objects, mItems);
    }

    public DialogTopicsAdapter(Context context, int resource, List<Topics> objects) {
        super(context, resource, objects);
        commonInit(context);
        mItems = new ArrayList<Topics>(objects);
    }

    private void copyItems(Topics[] objects, ArrayList<Topics> items){
        for(int i = 0; i < objects.length; i++){
            items.add(objects[i]);
        }
    }

    private void commonInit(Context context){
        mInflater = LayoutInflater.from(context);
        mCheckedItem = new HashMap<String, Boolean>();
        NGRSharedPreference pref = NGRSharedPreference.sharedInstance();
        if (pref.getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK) {
            mIsDark = true;
        }
    }

    public ArrayList<Topics> getItems()
    {
        return mItems;
    }

    public void setItems(ArrayList<Topics> items)
    {
        // Stores the list as given and does not call notifyDataSetChanged, so the rows do not
        // redraw here.
        mItems = items;
    }

    public void setCheckedItems(ArrayList<Topics> items)
    {
        // Marks each given key as chosen. Earlier keys are never cleared and no redraw happens, so
        // keys absent from items keep their current state.
        for(int i = 0; i < items.size(); i++)
        {
            Topics topics = items.get(i);
            mCheckedItem.put(topics.getKey(), true);
        }
    }

    @Override
    public Topics getItem(int position)
    {
        // When mItems is null or shorter than position, the lookup falls back to ArrayAdapter's
        // own list.
        if(mItems != null && mItems.size() > position)
            return mItems.get(position);
        return super.getItem(position);
    }

    @Override
    public int getPosition(Topics item)
    {
        if(mItems != null)
        {
            for(int i = 0; i < mItems.size(); i++)
            {
                Topics t = mItems.get(i);
                // Matches with Topics.equals and returns the first hit. With no match,
                // ArrayAdapter's own search runs.
                if(t.equals(item))
                    return i;
            }
        }
        return super.getPosition(item);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids come from getTopicId, which is what lets hasStableIds return true.
        if(mItems != null && mItems.size() > position)
            return mItems.get(position).getTopicId();
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if(convertView == null)
        {
            convertView = mInflater.inflate(R.layout.cell_dialog_topics, parent, false);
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

        Topics topics = mItems.get(position);

        // Uses the same null-safe check as onClick, so a missing key shows the add icon.
        if (mCheckedItem.get(topics.getKey()) != null && mCheckedItem.get(topics.getKey()) == true)
        {
            if (mIsDark)
                holder.mButton.setImageResource(R.drawable.btn_delete_dark);
            else
                holder.mButton.setImageResource(R.drawable.btn_delete);
        }
        else
        {
            if (mIsDark)
                holder.mButton.setImageResource(R.drawable.ic_content_new_dark);
            else
                holder.mButton.setImageResource(R.drawable.ic_content_new);
        }

        // Titles are upper-cased with the default locale.
        holder.title.setText(topics.getTitle().toUpperCase());
        // Recorded so that onClick on this row's button knows which topic it belongs to.
        holder.pos = position;

        return convertView;
    }

    @Override
    public int getCount()
    {
        if(mItems != null)
            return mItems.size();
        return 0;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are topic ids rather than positions.
        return true;
    }
}
