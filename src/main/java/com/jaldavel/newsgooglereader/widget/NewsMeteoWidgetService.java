/*
 * Builds the adapter behind a widget's news list. It reads the URL, key and widget class from the
 * adapter intent and takes the channel's items from DataManager. It passes them to a new
 * WidgetListProvider, or passes an empty list when no channel or no items are found.
 */
package com.jaldavel.newsgooglereader.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.jaldavel.newsgooglereader.data.DataManager;
import com.jaldavel.newsgooglereader.data.objects.RSSChannel;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;

import java.util.ArrayList;

public class NewsMeteoWidgetService extends RemoteViewsService {
	private WidgetListProvider mWidgetListProvider;
	private String mKey;
	private String mClass;

	/**
	 * Static, but filled anew on each call: when no URL or channel is found the list is empty,
	 * not another widget's.
	 */
	public static ArrayList<RSSItem> listItemList;

	private int appWidgetId = 0;
	private int count = 0;

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// On the first pass from updateWidget the intent carries no DATA_URL or DATA_KEY, so the
		// list handed to the provider is empty.
		String widgetClass = intent.getStringExtra(NewsRootWidgetProvider.WIDGET_CLASS);
		String url = intent.getStringExtra(NewsRootWidgetProvider.DATA_URL);
		listItemList = null;
		if(url != null) {
			RSSChannel channel = DataManager.sharedInstance().getChannel(url);

			if(channel != null)
				listItemList = channel.getItems();
		}
		mKey = intent.getStringExtra(NewsRootWidgetProvider.DATA_KEY);
		if(listItemList == null || listItemList.size() <= 0)
			listItemList = new ArrayList<>();
		
		mWidgetListProvider=new WidgetListProvider(getApplicationContext(), intent, listItemList, mKey, widgetClass);
		return(mWidgetListProvider);
	}

}
