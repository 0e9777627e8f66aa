/*
 * Backs a list of topics where each row shows an upper-cased title plus either an action button or
 * a drag handle. It keeps its own copy of the topics in mItems, and count, item, id and row
 * lookups read that copy first, falling back to the ArrayAdapter's list only when the copy is
 * missing or too short. Callers choose what rows show with setButtonShow and setAnimating before a
 * refresh, and choose a mode with setCurrentState. A button tap reaches the DrawerListListener
 * only in STATE_DELETE, along with the row's position and view.
 */
package com.jaldavel.newsgooglereader.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.objects.Topics;

import java.util.ArrayList;
import java.util.List;

public class TopicsAdapter extends ArrayAdapter<Topics> implements View.OnClickListener{
    private LayoutInflater mInflater;
    /**
     * Own copy of the topics, separate from the list ArrayAdapter holds; it stays null with the
     * two constructors that take no objects, and getCount then reports 0.
     */
    private ArrayList<Topics> mItems;

    private int mLeftMarginStart = 0;
    private int mLeftMarginEnd = 0;

    /**
     * While true, getView leaves the button and handle untouched, so animations running on them
     * are not reset when rows rebind.
     */
    private boolean mIsAnimating;
    /**
     * Chooses whether getView shows the button (true) or the drag handle (false) when no animation
     * is in progress.
     */
    private boolean mButtonShow;

    /**
     * Field initializers run after the ArrayAdapter constructor, so getContext() already returns
     * the context here; commonInit then cuts both durations to 10 ms.
     */
    Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
    Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

    public static enum LISTVIEW_STATE{
        STATE_NORMAL,STATE_REORDER,STATE_DELETE
    }
    private LISTVIEW_STATE mCurrentState = LISTVIEW_STATE.STATE_NORMAL;

    private DrawerListListener mDrawerListListener;

    public static class ViewHolder {
        public TextView title;
        /**
         * Position of the row last bound to this holder, rewritten on every getView so onClick
         * reports the current position even for recycled views.
         */
        public int pos;
        public ImageView mButton;
        public ImageView mDrag;

    }

    @Override
    public void onClick(View v) {
        // The button's parent's parent must be the row root that carries the ViewHolder tag, so
        // the cell_topics layout has to nest the button exactly two levels deep.
        if(mDrawerListListener != null && mCurrentState == LISTVIEW_STATE.STATE_DELETE){
            View view= (View) v.getParent();
            View viewParent = (View) view.getParent();
            int pos = ((ViewHolder)viewParent.getTag()).pos;
            mDrawerListListener.onDeleteRow(pos,viewParent);
        }

    }

    public DrawerListListener getDrawerListListener() {
        return mDrawerListListener;
    }

    public void setDrawerListListener(DrawerListListener drawerListListener) {
        this.mDrawerListListener = drawerListListener;
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    public void setAnimating(boolean mIsAnimating) {
        this.mIsAnimating = mIsAnimating;
    }

    public boolean isButtonShow() {
        return mButtonShow;
    }

    public void setButtonShow(boolean mButtonShow) {
        this.mButtonShow = mButtonShow;
    }

    public LISTVIEW_STATE getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(LISTVIEW_STATE mCurrentState) {
        this.mCurrentState = mCurrentState;
    }

    public TopicsAdapter(Context context, int resource) {
        super(context, resource);
        commonInit(context);
    }

    public TopicsAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        commonInit(context);
    }

    public TopicsAdapter(Context context, int resource, int textViewResourceId, List<Topics> objects) {
        super(context, resource, textViewResourceId, objects);
        commonInit(context);
        // Copies the list so that later setItems calls replace only this adapter's copy, not the
        // caller's list.
        mItems = new ArrayList<Topics>(objects);
    }

    public TopicsAdapter(Context context, int resource, int textViewResourceId, Topics[] objects) {
        super(context, resource, textViewResourceId, objects);
        commonInit(context);
        mItems = new ArrayList<Topics>(objects.length);
        copyItems(objects, mItems);
    }

    public TopicsAdapter(Context context, int resource, List<Topics> objects) {
        super(context, resource, objects);
        commonInit(context);
        mItems = new ArrayList<Topics>(objects);
    }

    public TopicsAdapter(Context context, int resource, Topics[] objects) {
        super(context, resource, objects);
        commonInit(context);
        mItems = new ArrayList<Topics>(objects.length);
        copyItems(objects, mItems);
    }

    private void copyItems(Topics[] sources, ArrayList<Topics> dest) {
        for (int i=0; i<sources.length; i++) {
            dest.add(sources[i]);
        }
    }

    /**
     * Run by every constructor: caches the inflater and loads the two margin dimensions,
     * truncating the pixel values to int.
     */
    private void commonInit(Context context)  {
        mInflater = LayoutInflater.from(context);
        mLeftMarginStart = (int) context.getResources().getDimension(R.dimen.left_panel_start_margin);
        mLeftMarginEnd = (int) context.getResources().getDimension(R.dimen.left_panel_end_margin);
        fadeOut.setDuration(10);
        fadeIn.setDuration(10);
    }

    public ArrayList<Topics> getItems() {
        return mItems;
    }

    /**
     * A null argument is ignored and the old items stay; otherwise the list is copied. No change
     * notification is sent here, and ArrayAdapter's own list is left as it was.
     */
    public void setItems(ArrayList<Topics> items) {
        if (items != null) {
            mItems = new ArrayList<Topics>();
            mItems.addAll(items);
        }
    }

    @Override
    public Topics getItem(int position) {
        // Positions past mItems, or any position when mItems is null, are answered from
        // ArrayAdapter's list, which after setItems may no longer match mItems.
        return (mItems != null && mItems.size() > position) ? mItems.get(position) : super.getItem(position);
    }

    @Override
    public int getPosition(Topics item) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                // Matching uses Topics.equals and the first hit wins; with no match,
                // ArrayAdapter's list is searched instead.
                if (mItems.get(i).equals(item)) return i;
            }
        }
        return super.getPosition(item);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from getTopicId, which is what lets hasStableIds return true; out-of-range
        // positions fall back to ArrayAdapter's id, which is the position itself.
        return  (mItems != null && mItems.size() > position && position > -1) ?
                mItems.get(position).getTopicId() : super.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cell_topics, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.topic_title);
            holder.mButton = ((ImageView) convertView.findViewById(R.id.action_button));
            holder.mDrag = ((ImageView) convertView.findViewById(R.id.drag_handle));
            holder.mButton.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Outside an animation, every bind resets both views from mButtonShow so a recycled row
        // never keeps a half-faded state; with mButtonShow true, the button is visible at alpha 1
        // and the handle is gone at alpha 0.
        if(!mIsAnimating) {
            holder.mButton.clearAnimation();
            if (mButtonShow) {
                holder.mButton.setVisibility(View.VISIBLE);
                holder.mDrag.setVisibility(View.GONE);
                // View.setAlpha exists only from Honeycomb onward, so older devices rely on
                // visibility alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    holder.mButton.setAlpha(1.0f);
                    holder.mDrag.setAlpha(0.0f);
                }
            } else {
                holder.mButton.setVisibility(View.GONE);
                holder.mDrag.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    holder.mButton.setAlpha(0.0f);
                    holder.mDrag.setAlpha(1.0f);
                }
            }
            holder.mButton.forceLayout();
            holder.mDrag.forceLayout();
            convertView.forceLayout();
            convertView.clearAnimation();
        }
        // Skips the title when the position is past mItems; toUpperCase() here uses the default
        // locale.
        if(mItems.size() > position) {
            holder.title.setText(mItems.get(position).getTitle().toUpperCase());
        }
        holder.pos = position;
        convertView.invalidate();
        return convertView;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public interface DrawerListListener{
        public void onDeleteRow(int pos,View view);
    }

}
