/*
 * Binds a list of RSSItem articles to rows showing title, description, source with date, and an
 * optional network image, and opens or shares an article when its row is tapped or long-pressed.
 * Text sizes are read from preferences once, in the constructor, while the show-images setting is
 * reread on every notifyDataSetChanged. When DataManager.loadAd returns true, one extra position
 * past the items becomes an empty, banner-high footer. getItem returns null there, and
 * getItemViewType, getView and the click handlers all key off that null.
 */
package com.jaldavel.newsgooglereader.data;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jaldavel.newsgooglereader.NewsGoogleReaderApp;
import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.WebViewActivity;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnLongClickListener, View.OnClickListener {

    /**
     * Held by reference exactly as passed to setItems.
     */
    private ArrayList<RSSItem> mItems;
    /**
     * Application context, which is why every startActivity here adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;

    /**
     * Index chosen in preferences, used to pick matching entries from the title and text size
     * arrays.
     */
    private int mSelectedTextSize;
    private float mTitleSize;
    private boolean mDisplayImages;
    private float mTextSize;
    private ImageLoader mImageLoader;
    private boolean mNeedFooter;

    protected static class ViewHolder {
        public TextView title;
        public TextView desc;
        public NetworkImageView imageView;
        public TextView date;
        public int position;
    }

    /**
     * textViewResourceId is not used. The size index picks from two resource arrays; with index 2,
     * mTitleSize and mTextSize are each the third entry of their array.
     */
    public ItemAdapter(Context context, int textViewResourceId) {
        mContext = context.getApplicationContext();
        mImageLoader = new ImageLoader(NewsGoogleReaderApp.getInstance().getRequestQueue(),
                BitmapLruCache.sharedInstance());
        mDisplayImages = NGRSharedPreference.sharedInstance().needDisplayImages(context);
        mSelectedTextSize = NGRSharedPreference.sharedInstance().getTextSize(mContext);
        int[] array = context.getResources().getIntArray(R.array.textsize_cell_title_array);
        mTitleSize = array[mSelectedTextSize];
        array = context.getResources().getIntArray(R.array.textsize_cell_text_array);
        mTextSize = array[mSelectedTextSize];

        // Read once; loadAd as shown returns false, so no footer row is added.
        mNeedFooter = DataManager.sharedInstance().loadAd();
    }

    public ArrayList<RSSItem> getItems() {
        return mItems;
    }

    public void setItems(ArrayList<RSSItem> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the number of items when a footer is needed: 10 items give 11 positions,
        // and the last one is the footer.
        return mItems == null ? 0 : mNeedFooter ? mItems.size() + 1 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the footer, the only position within the count where getItem returns null.
        return getItem(position) == null ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return mNeedFooter ? 2 : 1;
    }

    @Override
    public RSSItem getItem(int i) {
        return (mItems != null && mItems.size() > i) ? mItems.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent webIntent = new Intent(mContext, WebViewActivity.class);
        // The position is shifted down by one before lookup, so position 3 opens item 2.
        webIntent.putExtra("WEBVIEW_ARTICLE", getItem(i - 1));
        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(webIntent);
    }

    /**
     * Returns null for a null item. A missing title or link becomes an empty string, so title T
     * and link L give the text "T \n \nL" and a subject formatted from share_object with T.
     */
    private Intent getDefaultShareIntent(RSSItem item){
        Intent shareIntent = null;
        if(item != null && mContext != null) {
            String title = "";
            String link = "";
            if(item.getTitle() != null) title = item.getTitle();
            if(item.getLink() != null) link = item.getLink();
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_object,title));
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,title + " \n \n" + link);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return shareIntent;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only item rows carry a ViewHolder tag; the footer's FrameLayout has none, so
        // long-pressing it returns false and the event is not consumed.
        if (v != null && v.getTag() != null && v.getTag() instanceof ViewHolder) {
            ViewHolder holder = ((ViewHolder) v.getTag());
            Intent intent = getDefaultShareIntent(getItem(holder.position));
            if(intent != null) {
                mContext.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Uses the same tag check as onLongClick; a null item, as at the footer position, does
        // nothing.
        if (v != null && v.getTag() != null && v.getTag() instanceof ViewHolder) {
            ViewHolder holder = ((ViewHolder)v.getTag());
            RSSItem item = getItem(holder.position);
            if(item != null){
                Intent webIntent = new Intent(mContext, WebViewActivity.class);
                webIntent.putExtra("WEBVIEW_ARTICLE", item);
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(webIntent);
            }
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        boolean isFooter = getItemViewType(i) == 1;

        // The footer is a new empty FrameLayout on each call and never reuses the recycled view;
        // its height is ad_banner_height in pixels.
        if (isFooter) {
            FrameLayout fl = new FrameLayout(mContext);
            AbsListView.LayoutParams lp  = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int)mContext.getResources().getDimension(R.dimen.ad_banner_height));
            fl.setLayoutParams(lp);
            view = fl;
        } else {
            ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater =
                        (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.cell, viewGroup, false);
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.cell_title);
                holder.desc = (TextView) view.findViewById(R.id.cell_desc);
                holder.date = (TextView) view.findViewById(R.id.cell_source_date);
                holder.imageView = (NetworkImageView) view.findViewById(R.id.cell_img);
                // The theme is applied only when a row is first inflated, so recycled rows keep
                // the theme they were created with.
                if(NGRSharedPreference.sharedInstance().getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK){
                    view.setBackgroundResource(R.drawable.list_item_background_dark);
                    holder.title.setTextColor(mContext.getResources().getColor(R.color.color_text_black));
                    holder.desc.setTextColor(mContext.getResources().getColor(R.color.color_text_black));
                }else {
                    view.setBackgroundResource(R.drawable.list_item_background);
                }
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            RSSItem rssItem = getItem(i);
            if (rssItem != null) {
                // Sizes are applied on every bind from values read in the constructor, so recycled
                // rows always match them.
                holder.title.setTextSize(mTitleSize);
                holder.desc.setTextSize(mTextSize);
                holder.date.setTextSize(mTextSize);

                // With a source, the line reads "S - D" for source S and date D; otherwise it
                // shows just the date.
                if(rssItem.getSource() != null){
                    holder.date.setText(rssItem.getSource() + " - " + rssItem.getDate());
                }else{
                    holder.date.setText(rssItem.getDate());
                }
                // Title and description are parsed as HTML, so markup and entities in the feed
                // text render as styled text.
                holder.title.setText(Html.fromHtml(rssItem.getTitle()));
                holder.desc.setText(Html.fromHtml(rssItem.getDescription()));
                // The image is shown only when the preference allows it and the URL is non-empty;
                // otherwise the view is hidden so a recycled row does not keep showing an earlier
                // picture.
                if (mDisplayImages) {
                    if (rssItem.getImage() != null && rssItem.getImage().length() > 0) {
                        holder.imageView.setImageUrl(rssItem.getImage(), mImageLoader);
                        holder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        holder.imageView.setVisibility(View.GONE);
                    }
                } else {
                    holder.imageView.setVisibility(View.GONE);
                }
                // Recorded so the click and long-click handlers can map the row back to its item.
                holder.position = i;
            }
        }
        // Listeners are set on every returned view, footer included; the handlers' tag checks keep
        // the footer inert.
        view.setOnLongClickListener(this);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Rereads the show-images preference before the base notification, so the next binds follow a
     * toggled setting; text sizes are not reread.
     */
    @Override
    public void notifyDataSetChanged() {
        //manage image switch
        mDisplayImages = NGRSharedPreference.sharedInstance().needDisplayImages(mContext);
        super.notifyDataSetChanged();
    }
}
