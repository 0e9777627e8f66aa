/*
 * Supplies the rows of a topic list, each showing an uppercased topic title with either an action
 * button or a drag handle. Topics live in a private copy, mItems, which getCount, getItem,
 * getItemId, getPosition and getView read before the ArrayAdapter's own storage. The caller drives
 * how rows look through setButtonShow, setAnimating and setCurrentState. getView applies button or
 * handle visibility only while no animation is flagged, and a button tap reaches the
 * DrawerListListener only in the delete state. Each row's ViewHolder records its position, so
 * onClick can map a tapped button back to a topic.
 */
package com.jaldavel.newsreader.adapter;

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

import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.data.objects.Topics;

import java.util.ArrayList;
import java.util.List;

public class TopicsAdapter extends ArrayAdapter<Topics> implements android.view.View.OnClickListener
{

    /**
     * Receives button taps from rows while the adapter is in STATE_DELETE, along with the row
     * position and the row view itself.
     */
    public static interface DrawerListListener
    {
        public void onDeleteRow(int pos, View view);
    }

    public static enum LISTVIEW_STATE
    {
        STATE_NORMAL,
        STATE_REORDER,
        STATE_DELETE;
    }
    
    /**
     * Starts in STATE_NORMAL; onClick acts only when this is STATE_DELETE.
     */
    private LISTVIEW_STATE mCurrentState = LISTVIEW_STATE.STATE_NORMAL;
    private DrawerListListener mDrawerListListener;
    private ArrayList<Topics> mItems;
    private int mLeftMarginStart = 0;
    private int mLeftMarginEnd = 0;
    private LayoutInflater mInflater;
    /**
     * While true, getView leaves button and handle visibility untouched, so an animation driven
     * from outside is not reset by rebinding.
     */
    private boolean mIsAnimating;
    /**
     * Picks which control a row shows when getView applies visibility: true for the action button,
     * false for the drag handle.
     */
    private boolean mButtonShow;
    
    
    @Override
    public void onClick(View v)
    {
        if(mDrawerListListener != null && mCurrentState == LISTVIEW_STATE.STATE_DELETE){
        
            // The tapped button is expected two levels below the row root, whose tag is the
            // ViewHolder set in getView; the holder's pos identifies the topic.
            View viewParent =  (View)((View)v.getParent()).getParent();
            int pos = ((ViewHolder) viewParent.getTag()).pos;
            
            mDrawerListListener.onDeleteRow(pos,viewParent);
        }
        
    }

    /**
     * The two constructors that take no objects leave mItems null, so getCount reports 0 until
     * setItems is called.
     */
    public TopicsAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
        commonInit(context);
    }

    public TopicsAdapter(Context context, int resource, int textViewResourceId)
    {
        super(context, resource, textViewResourceId);
        commonInit(context);
    }

    public TopicsAdapter(Context context, int resource, int textViewResourceId,
            List<Topics> objects)
    {
        super(context, resource, textViewResourceId, objects);
        commonInit(context);
        // The list is copied, so later changes to the caller's list do not reach the rows.
        mItems = new ArrayList<Topics>(objects);
    }

    public TopicsAdapter(Context context, int resource, int textViewResourceId,
            Topics[] objects)
    {
        super(context, resource, textViewResourceId, objects);
        commonInit(context);
        mItems = new ArrayList<Topics>(objects.length);
        copyItems(objects, mItems);
    }

    public TopicsAdapter(Context context, int textViewResourceId, List<Topics> objects)
    {
        super(context, textViewResourceId, objects);
        commonInit(context);
        mItems = new ArrayList<Topics>(objects);
    }

    public TopicsAdapter(Context context, int textViewResourceId, Topics[] objects)
    {
        super(context, textViewResourceId, objects);
        commonInit(context);
        mItems = new ArrayList<Topics>(objects.length);
        copyItems(objects, mItems);
    }
    
    public DrawerListListener getDrawerListListener()
    {
        return mDrawerListListener;
    }

    
    public void setDrawerListListener(DrawerListListener pDrawerListListener)
    {
        this.mDrawerListListener = pDrawerListListener;
    }
    
    public boolean isAnimating()
    {
        return mIsAnimating;
    }

    public void setAnimating(boolean pIsAnimating)
    {
        this.mIsAnimating = pIsAnimating;
    }

    public boolean isButtonShow()
    {
        return mButtonShow;
    }

    public void setButtonShow(boolean mButtonShow)
    {
        this.mButtonShow = mButtonShow;
    }

    public LISTVIEW_STATE getCurrentState()
    {
        return mCurrentState;
    }

    public void setCurrentState(LISTVIEW_STATE mCurrentState)
    {
        this.mCurrentState = mCurrentState;
    }

    private void copyItems(Topics[] objects, ArrayList<Topics> to)
    {
        for(int i = 0 ; i < objects.length ; i++)
        {
            to.add(objects[i]);
        }
    }

    private void commonInit(Context context)
    {
        mInflater = LayoutInflater.from(context);
        // Dimensions come back in pixels as floats and are truncated to int; for example, 12.7
        // becomes 12.
        mLeftMarginStart =  (int)context.getResources().getDimension(R.dimen.left_panel_start_margin);
        mLeftMarginEnd =  (int)context.getResources().getDimension(R.dimen.left_panel_end_margin);
        // The fade animations are made by the field initialisers, which run before this
        // constructor body, so their durations can be set here; 10 is in milliseconds.
        fadeOut.setDuration(10);
        fadeIn.setDuration(10);
    }
    
    public ArrayList<Topics> getItems()
    {
        return mItems;
    }

    /**
     * A null argument is ignored and the current items are kept; otherwise the topics are copied
     * into a new list. The adapter is not notified here.
     */
    public void setItems(ArrayList<Topics> mItems)
    {
        if(mItems != null)
        {
            this.mItems = new ArrayList<Topics>();
            this.mItems.addAll(mItems);
        }
    }

    @Override
    public Topics getItem(int position)
    {
        // Positions past the end of mItems, and any position while mItems is null, fall back to
        // the ArrayAdapter's own storage.
        if(mItems != null &&  mItems.size() > position)
        {
            return mItems.get(position);
        }
        return super.getItem(position);
    }

    @Override
    public int getPosition(Topics item)
    {
        // Matches by equals and returns the first hit; when nothing matches, the ArrayAdapter's
        // own lookup decides, and that can return -1.
        if(mItems != null)
        {
            for(int i = 0 ; i < mItems.size() ; i++)
            {
                if(mItems.get(i).equals(item))
                {
                    return i;
                }
            }
        }
        return super.getPosition(item);
    }

    @Override
    public long getItemId(int position)
    {
        if(mItems != null &&  mItems.size() > position && position > -1)
        {
            // Row ids are topic ids, and this is what lets hasStableIds report true, so a row
            // keeps its id when topics are reordered.
            return mItems.get(position).getTopicId();
        }
        return super.getItemId(position);
    }

    @Override
    public int getCount()
    {
        if(mItems != null)
        {
            return mItems.size();
        }
        return 0;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }
    
    /**
     * getContext works here because field initialisers run after the ArrayAdapter constructor has
     * stored the context.
     */
    Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
    Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
    
    @Override
    public View getView(int pos,View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if(convertView == null)
        {
            convertView = mInflater.inflate(R.layout.cell_topics,parent,false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.topic_title);
            holder.mButton = (ImageView) convertView.findViewById(R.id.action_button);
            holder.mDrag = (ImageView) convertView.findViewById(R.id.drag_handle);
            // A single listener, the adapter, serves every row's button; onClick works out the row
            // from the button's parents.
            holder.mButton.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // Visibility and alpha are applied only while no animation is running; during one,
        // recycled rows keep whatever state the animation left.
        if(!mIsAnimating){
            holder.mButton.clearAnimation();
            if(mButtonShow){
                
                
                holder.mButton.setVisibility(View.VISIBLE);
                holder.mDrag.setVisibility(View.GONE);
                // View.setAlpha exists from Honeycomb on, so older versions rely on visibility
                // alone.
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
            // After the visibility change, the recycled row and its two controls are marked to be
            // laid out again.
            holder.mButton.forceLayout();
            holder.mDrag.forceLayout();
            convertView.forceLayout();
            convertView.clearAnimation();
        }
    
        // Guards against a position beyond mItems; in that case the title keeps the recycled row's
        // old text.
        if(mItems.size() > pos){
            holder.title.setText(mItems.get(pos).getTitle().toUpperCase());
        }
        
        // Stored on every bind, because recycled rows change position and onClick reads this
        // value.
        holder.pos  = pos;
        
        convertView.invalidate();
        
        
        return convertView;
    }

    public static class ViewHolder
    {
        public TextView title;
        public ImageView mButton;
        public ImageView mDrag;
        public int pos;
    }

}
