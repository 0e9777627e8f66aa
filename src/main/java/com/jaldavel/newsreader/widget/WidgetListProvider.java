package com.jaldavel.newsreader.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.data.objects.RSSItem;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;

import java.util.ArrayList;

/**
 * Adapter for the RemoteViews ListView.
 * Populates each row with a title and a source/date line -- as well as
 * a bitmap if one is stored for the widget id, channel key and url. Bitmaps are
 * not downloaded in this provider but read from the local files written
 * by the widget's fetch job.
 * A fill in intent is prepared, to create the final intent which opens
 * this news item.
 * {@link NewsRootWidgetProvider}
 */
public class WidgetListProvider implements RemoteViewsService.RemoteViewsFactory {
    /**
     * INVALID_APPWIDGET_ID when the service intent has no widget id. Thumbnail lookups then find
     * nothing.
     */
    private int appWidgetId;

    private ArrayList<RSSItem> listItemList = new ArrayList<>();

    private String mChannelKey;

    private Context context = null;

    private String mClass;

    public WidgetListProvider(Context context,
                              Intent intent,
                              ArrayList<RSSItem> mList,
                              String channelKey,
                              String widgetClass) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        if (mList != null) {
            // ArrayList.clone is shallow: later changes to the caller's list do not affect this
            // adapter, but the RSSItem objects are shared.
            listItemList = (ArrayList<RSSItem>) mList.clone();
        }

        mChannelKey = channelKey;
        mClass = widgetClass;

        // The theme must be initialised before getViewAt reads it to pick the row layout.
        NGRSharedPreference.sharedInstance().initTheme(context);
    }

    public void setListItemList(ArrayList<RSSItem> list, String channelKey) {
        // A null or empty list keeps the previous items, and a null key keeps the previous key.
        if (list != null && list.size() > 0) {
            this.listItemList = (ArrayList<RSSItem>) list.clone();
        }
        if (channelKey != null) {
            mChannelKey = channelKey;
        }
    }

    @Override
    public void onCreate() {

    }

    /**
     * Items only change through the constructor or setListItemList, so nothing is reloaded here.
     */
    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return listItemList.size();
    }

    /**
     * RemoteViews instances are created from widget row layouts.
     * If the list item does not exist (null) the row is returned without content.
     * @return the RemoteViews instance for position in the list row.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteView;

        NGRSharedPreference.ENUM_THEME theme = NGRSharedPreference.sharedInstance().getCurrentTheme();

        if (theme == NGRSharedPreference.ENUM_THEME.THEME_DARK) {
            remoteView = new RemoteViews(
                    context.getPackageName(), R.layout.widget_list_row_dark);
        } else {
            remoteView = new RemoteViews(
                    context.getPackageName(), R.layout.widget_list_row);
        }

        // A position past the end returns the empty row layout rather than throwing.
        if (listItemList == null
                || listItemList.size() <= position) {
            return remoteView;
        }

        RSSItem mItem = listItemList.get(position);

        if (mItem != null) {
            // The title is parsed as HTML so entities and tags in feed titles render as text.
            remoteView.setTextViewText(R.id.cell_title, Html.fromHtml(mItem.getTitle()));

            if (mItem.getSource() != null) {
                remoteView.setTextViewText(R.id.cell_source_date,
                        mItem.getSource().string + " - " + mItem.getDate());
            } else {
                remoteView.setTextViewText(R.id.cell_source_date, mItem.getDate());
            }
            // Thumbnails are looked up by widget id, channel key and image URL, the same triple
            // the fetch job uses to store them. When none is found, the image from the row layout
            // stays in place.
            Bitmap bitmap = FileManager.INSTANCE.getBitmap(appWidgetId, mChannelKey, mItem.getImage(),context);

            //load widget image from local file from each cell
            if (bitmap != null) {
                remoteView.setImageViewBitmap(R.id.cell_img, bitmap);
            }

            // fill in intent which carries the RSSItem
            final Intent fillInIntent = new Intent();
            final Bundle bundle = new Bundle();

            bundle.putSerializable("WEBVIEW_ARTICLE", mItem);
            // Only NewsMeteoWidgetProvider marks the article as OPEN_FROM_WIDGET_ALL. Every other
            // class, or a null class, marks it as OPEN_FROM_WIDGET_NEWS.
            if (mClass != null &&
                    mClass.equalsIgnoreCase(NewsMeteoWidgetProvider.class.getName())) {
                bundle.putBoolean(NewsRootWidgetProvider.OPEN_FROM_WIDGET_ALL, true);
            } else {
                bundle.putBoolean(NewsRootWidgetProvider.OPEN_FROM_WIDGET_NEWS, true);
            }
            bundle.putBoolean(NewsRootWidgetProvider.OPEN_FROM_WIDGET, true);
            fillInIntent.putExtras(bundle);
            // This is merged into the template PendingIntent set on the ListView, which targets
            // MainActivity.
            remoteView.setOnClickFillInIntent(R.id.widget_row, fillInIntent);
        }

        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the system show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;   //You can increase this if you have different Views in which case your logic will need to implement the decision for this
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
