/*
 * Binds RSS items to list rows that show a title, source and date, an optional image and optional
 * related-article descriptions. A row tap opens the item and a long press shares it. Image size,
 * description display and text sizes come from NGRSharedPreference. Text sizes are read once in
 * the constructor, while image size and description display are read again on every
 * notifyDataSetChanged. When loadAd reports true, one extra position after the items yields an
 * empty footer of banner height, recognised because getItem returns null for it.
 */
package com.jaldavel.newsreader.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.WebViewActivity;
import com.jaldavel.newsreader.data.objects.LiteArticle;
import com.jaldavel.newsreader.data.objects.RSSItem;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsreader.views.LiteArticleView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
		View.OnLongClickListener, View.OnClickListener
{
	private ArrayList<RSSItem> mItems;
	private Context mContext;
	private int mImageSize;
	private boolean mDisplayDesc;
	private int mSelectedTextSize;
	private float mTitleSize;
	/**
	 * Static so the static setDescription can use it; all instances share the value set by the
	 * most recently constructed adapter.
	 */
	private static float mTextSize;
	private boolean mNeedFooter;

	public ItemAdapter(Context context, int topicIndex)
	{
		super();
		// The application context is kept, which is why every intent started from here carries
		// FLAG_ACTIVITY_NEW_TASK.
		mContext = context.getApplicationContext();
		mImageSize = NGRSharedPreference.sharedInstance().getImageSize(context);
		mDisplayDesc = NGRSharedPreference.sharedInstance().needDisplayDesc(
				context);
		mSelectedTextSize = NGRSharedPreference.sharedInstance().getTextSize(
				mContext);

		// The stored text-size choice indexes two integer arrays; for example, choice 1 takes the
		// second entry of each.
		mTitleSize = Float.valueOf(context.getResources().getIntArray(
				R.array.textsize_cell_title_array)[mSelectedTextSize]);
		mTextSize = Float.valueOf(context.getResources().getIntArray(
				R.array.textsize_cell_text_array)[mSelectedTextSize]);
		
		// With loadAd as shown in DataManager this is false, so no footer position is added.
		mNeedFooter = DataManager.sharedInstance().loadAd ();

	}

	public ArrayList<RSSItem> getItems()
	{
		return mItems;
	}

	public void setItems(ArrayList<RSSItem> mItems)
	{
		// The list is kept by reference, not copied; notifyDataSetChanged also re-reads the
		// display settings.
		this.mItems = mItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		if (mItems == null)
		{
			return 0;
		}
		
		// The footer takes one extra position: 5 items give a count of 6, and position 5 is the
		// footer.
		if(mNeedFooter){
		    return mItems.size()+1;
		}
		
		return mItems.size();
	}
	
	@Override
	public int getItemViewType(int position) {
	    
	    // Any position without an item, such as the footer position, is type 1.
	    if(getItem(position) == null){
	        return 1;
	    } else {
	        return 0;
	    }
	}
	
	@Override
	public int getViewTypeCount() {
	    
	    // Two types keep the footer view from being handed back as a recycled item row.
	    if(mNeedFooter){
            return 2;
        }
        
        return 1;
	}
	

	@Override
	public RSSItem getItem(int position)
	{
		if (mItems == null)
		{
			return null;
		}

		if (mItems.size() > position)
		{
			return mItems.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}

	protected static class ViewHolder
	{
		public TextView title;
		public TextView date;
		public ImageView imageView;
		public LinearLayout descContainer;
		public int position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The list position is shifted down by one, as for a list with one header view; positions
		// 0 and 1 both map to item 0, and position 3 maps to item 2.
		if (position > 0) {
		    position--;
		} else {
		    position = 0;
		}
			
		RSSItem item = getItem(position);

		if (item == null)
		{
			return;
		}
		// The setting chooses between an external viewer for the item link and the in-app
		// WebViewActivity, which gets the whole item as an extra.
		if (NGRSharedPreference.sharedInstance().needDisplayBrowser(mContext))
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(item.getLink()));
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(browserIntent);
		}
		else
		{
			Intent i = new Intent(mContext, WebViewActivity.class);
			i.putExtra("WEBVIEW_ARTICLE", item);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		}
	}
	
	private Intent getDefaultShareIntent(RSSItem item){
	    
	    if(item == null || mContext == null){
	        return null;
	    }
	    
		return getDefaultShareIntent(item, mContext);
	}
	
	public static Intent getDefaultShareIntent(LiteArticle item, Context aContext){
	    
	    if(item == null || aContext == null){
            return null;
        }
	    
		String title = "";
		String link="";
		if (item.title != null)
		{
			title = item.title;
		}
		if (item.link != null)
		{
			// Only spaces are encoded, so "a b" becomes "a%20b"; all other characters pass through
			// unchanged.
			link = item.link.replaceAll(" ", "%20");
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The two literals differ, so the text is always the title, a blank line and the link.
		if("paid_old".equals("free")){
		    sendIntent.putExtra(Intent.EXTRA_TEXT, aContext.getString(R.string.share_text, title, link));
		} else {
		    sendIntent.putExtra(Intent.EXTRA_TEXT, title + " \n \n" + link);
		}
		// Needed because callers may pass a non-activity context, as this adapter's own mContext
		// is.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return sendIntent;
	    
	}

	@Override
	public boolean onLongClick(View v)
	{

		// Only rows bound as items carry a ViewHolder tag, so the footer and untagged views are
		// ignored and the press is not consumed.
		if (v == null || v.getTag() == null || !(v.getTag() instanceof ViewHolder)) {
			return false;
		}
		
		Intent sendIntent = getDefaultShareIntent((getItem(((ViewHolder) v
				.getTag()).position)));
		if (sendIntent != null)
		{
			mContext.startActivity(sendIntent);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view)
	{
		if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {
			return ;
		}
		
		// Unlike onItemClick, the position comes straight from the holder and is not shifted.
		RSSItem item = getItem(((ViewHolder) view.getTag()).position);

		if (item == null)
		{
			return ;
		}
		if (NGRSharedPreference.sharedInstance().needDisplayBrowser(mContext))
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(item.getLink()));
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(browserIntent);
		}
		else
		{
			Intent i = new Intent(mContext, WebViewActivity.class);
			i.putExtra("WEBVIEW_ARTICLE", item);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		}

	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    View rowView = null;
	    boolean footer = getItemViewType(position) == 1;

	    // The footer is a new empty FrameLayout each time, as tall as a smart banner for this
	    // context; convertView is not reused for it.
	    if (footer) {
	        rowView = new FrameLayout(mContext);
	        rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AdSize.SMART_BANNER.getHeightInPixels(mContext))) ;
	    } else {
	        ViewHolder holder = null;
	        rowView = convertView;

	        if(rowView == null){


	            LayoutInflater inflater = (LayoutInflater) mContext
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	            rowView = inflater.inflate(R.layout.cell, parent,false);
	            holder = new ViewHolder();
	            holder.title = (TextView) rowView.findViewById(R.id.cell_title);
	            holder.descContainer = (LinearLayout) rowView.findViewById(R.id.cell_desc_container);
	            holder.date = (TextView) rowView.findViewById(R.id.cell_source_date);
	            holder.imageView = (ImageView) rowView.findViewById(R.id.cell_img);

	            // The theme is applied only when a row is inflated, so recycled rows keep the
	            // theme they were created with.
	            if(NGRSharedPreference.sharedInstance().getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK){
	                rowView.setBackgroundResource(R.drawable.list_item_background_dark);
	                holder.title.setTextColor(mContext.getResources().getColor(R.color.color_text_black));
	            } else {
	                rowView.setBackgroundResource(R.drawable.list_item_background);
	            }

	            rowView.setTag(holder);
	        } else {
	            holder = (ViewHolder) rowView.getTag();
	        }

	        RSSItem data = getItem(position);

	        if(data != null){

	            holder.title.setTextSize(mTitleSize);
	            holder.date.setTextSize(mTextSize);

	            if(data.getSource() != null){
	                holder.date.setText(data.getSource().string+" - "+data.getDate());
	            } else {
	                holder.date.setText(data.getDate());
	            }

	            holder.title.setText(Html.fromHtml(data.getTitle()));

	            // mImageSize 0 hides images; 1 selects the big dimensions and any other positive
	            // value the small ones. Rows without an image URL also hide the image view.
	            if(mImageSize > 0)
	            {
	                if (data.getImage() != null && data.getImage().length() > 0)
	                {
	                    // The cast assumes the image view sits in a RelativeLayout; the size is
	                    // set before Glide loads into the view.
	                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
	                    if(params != null){
	                        if(mImageSize == 1){
	                            params.height = (int)mContext.getResources().getDimension(R.dimen.imagesize_height_big);
	                            params.width = (int)mContext.getResources().getDimension(R.dimen.imagesize_width_big);
	                        } else {
	                            params.height = (int)mContext.getResources().getDimension(R.dimen.imagesize_height_small);
	                            params.width = (int)mContext.getResources().getDimension(R.dimen.imagesize_width_small);
	                        }

	                    }
	                    Glide.with(mContext).load(data.getImage()).into(holder.imageView);
	                    holder.imageView.setVisibility(View.VISIBLE);
	                }
	                else
	                {
	                    holder.imageView.setVisibility(View.GONE);
	                }
	            }
	            else
	            {
	                holder.imageView.setVisibility(View.GONE);
	            }


	            if (mDisplayDesc)
	            {
	                setDescription(data, holder.descContainer);
	                holder.descContainer.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	                holder.descContainer.setVisibility(View.GONE);
	            }

	            // Set only for rows that have data; both click handlers read it to find the item.
	            holder.position = position;
	        }
	    }
	    
		// Listeners go on every row, the footer included; the footer has no ViewHolder tag, so
		// both handlers return without acting.
		rowView.setOnLongClickListener(this);
		rowView.setOnClickListener(this);

		return rowView;
	}

	private static void setDescription(RSSItem item, LinearLayout container)
	{
		// Clearing first stops a recycled row from showing the previous item's related articles.
		container.removeAllViews();
		if (item == null || item.getRelatedArticles() == null)
		{
			return;
		}

		// One LiteArticleView is added per related article, sized with the shared mTextSize.
		for (int i = 0; i < item.getRelatedArticles().size(); i++)
		{
			LiteArticleView liteArticleView = new LiteArticleView(container
					.getContext());
			liteArticleView.setArticle(item.getRelatedArticles().get(i),
					mTextSize);
			container.addView(liteArticleView);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Image size and description display are read again here, so a settings change appears on
		// the next refresh; text sizes are not.
		mImageSize = NGRSharedPreference.sharedInstance().getImageSize(mContext);
		mDisplayDesc = NGRSharedPreference.sharedInstance().needDisplayDesc(mContext);
		super.notifyDataSetChanged() ;
	}
}
