/*
 * Builds the factory for the news widget's list: it reads the widget id, class, URL and key from
 * the binding intent, looks the cached channel up in DataManager by that URL, and hands its items,
 * or an empty list, to a new WidgetListProvider.
 */
package com.jaldavel.newsreader.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.jaldavel.newsreader.data.DataManager;
import com.jaldavel.newsreader.data.objects.RSSChannel;
import com.jaldavel.newsreader.data.objects.RSSItem;

import java.util.ArrayList;

public class NewsMeteoWidgetService extends RemoteViewsService {
    /**
     * Static, but filled anew on each call: when no URL arrives or the channel is not cached, the
     * list is empty, not the previous widget's.
     */
    public static ArrayList<RSSItem> listItemList = null;
    private int appWidgetId = 0;
    private int count = 0;
    private String mKey;
    private WidgetListProvider mWidgetListProvider;
    private String mClass;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        // Defaults to 0 when the intent has no widget id.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        mClass = intent.getStringExtra("WIDGET_CLASS");

        String dataUrl = intent.getStringExtra("com.jaldavel.newsreader.widget.NewsMeteoWidgetProvider.DATA_URL");
        listItemList = null;
        if (dataUrl != null) {
            RSSChannel mRSSChannel = DataManager.sharedInstance().getChannel(dataUrl);
            if (mRSSChannel != null && mRSSChannel.getItems() != null) {
                listItemList = mRSSChannel.getItems();
            }
        }
        mKey = intent.getStringExtra("com.jaldavel.newsreader.widget.NewsMeteoWidgetProvider.DATA_KEY");
        // A missing or empty channel gives a fresh empty list, so the provider never receives
        // null.
        if (listItemList == null || listItemList.size() <= 0) {
            listItemList = new ArrayList<>();
        }

        // The provider gets the same list object that the static field refers to.
        mWidgetListProvider = new WidgetListProvider(getApplicationContext(), intent, listItemList, mKey, mClass);
        return mWidgetListProvider;
    }

}
