/*
 * Turns a copied list of RSSItem into the rows of a widget list. Each row shows the title and
 * description parsed as HTML, source and date, and an image from FileManager keyed by widget id
 * and channel key. Each row also sets a fill-in intent that merges into the template PendingIntent
 * from NewsRootWidgetProvider. It carries the article and flags for MainActivity. The lifecycle
 * callbacks are empty, so the rows change only through a new factory or setListItemList.
 */
package com.jaldavel.newsgooglereader.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;

import java.util.ArrayList;

public class WidgetListProvider implements RemoteViewsService.RemoteViewsFactory {
	private ArrayList<RSSItem> listItemList = new ArrayList<RSSItem>();
	private Context context = null;
	private int appWidgetId;
	private String mChannelKey;
	private String mClass;

	public WidgetListProvider(Context context, Intent intent, ArrayList<RSSItem> listItemList, String key, String mClass) {
		this.context = context;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		// ArrayList.clone is a shallow copy. Later reassignments of the static list in
		// NewsMeteoWidgetService leave these rows alone, while the RSSItem objects themselves are
		// shared.
		if(listItemList != null)
			this.listItemList = (ArrayList<RSSItem>) listItemList.clone();
		
		mChannelKey = key;
		this.mClass = mClass;
	}

	/**
	 * A null or empty list and a null key leave the current values in place.
	 */
	public void setListItemList(ArrayList<RSSItem> itemList, String key) {
		if(itemList != null && itemList.size() > 0)
			listItemList = (ArrayList<RSSItem>) itemList.clone();
		if(key != null)
			mChannelKey = key;
	}
	
	@Override
	public void onCreate() {
	};

	/**
	 * Does nothing, so a data-changed notification redraws the same copied list.
	 */
	@Override
	public void onDataSetChanged() {
	};

	@Override
	public void onDestroy() {
	};

	@Override
	public int getCount() {
		return listItemList.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.widget_list_row);

		// A position past the end gets the bare row layout.
		if(listItemList != null && listItemList.size() > position) {
			RSSItem listItem = listItemList.get(position);
			if(listItem != null) {
				remoteView.setTextViewText(R.id.cell_title, Html.fromHtml(listItem.getTitle()));
				remoteView.setTextViewText(R.id.cell_desc, Html.fromHtml(listItem.getDescription()));
				if(listItem.getSource() != null)
					remoteView.setTextViewText(R.id.cell_source_date, listItem.getSource() + " - " + listItem.getDate());
				else
					remoteView.setTextViewText(R.id.cell_source_date, listItem.getDate());

				Bitmap bitmap = FileManager.INSTANCE.getBitmap(appWidgetId, mChannelKey, listItem.getImage(), context);
				if(bitmap != null)
					remoteView.setImageViewBitmap(R.id.cell_img, bitmap);

				Intent fillInIntent = new Intent();
				Bundle extras = new Bundle();
				extras.putSerializable("WEBVIEW_ARTICLE", listItem);
				// Only the NewsMeteoWidgetProvider class name sets OPEN_FROM_WIDGET_ALL; any other
				// name, or null, sets OPEN_FROM_WIDGET_NEWS.
				if(mClass != null && mClass.equalsIgnoreCase(NewsMeteoWidgetProvider.class.getName()))
					extras.putBoolean(NewsRootWidgetProvider.OPEN_FROM_WIDGET_ALL, true);
				else
					extras.putBoolean(NewsRootWidgetProvider.OPEN_FROM_WIDGET_NEWS, true);
				extras.putBoolean(NewsRootWidgetProvider.OPEN_FROM_WIDGET, true);
				fillInIntent.putExtras(extras);
				remoteView.setOnClickFillInIntent(R.id.widget_row, fillInIntent);
					
			}
		}
		
		return(remoteView);
	}

	@Override
	public int getViewTypeCount() {
		return(1);
	}

	@Override
	public long getItemId(int position) {
		return(position);
	}

	@Override
	public boolean hasStableIds() {
		return(true);
	}

	@Override
	public RemoteViews getLoadingView() {
		return(null);
	}
}
