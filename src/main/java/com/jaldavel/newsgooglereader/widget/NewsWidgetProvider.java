/*
 * News-only widget. Every update and broadcast first sets mIsMeteo to false and mClass to this
 * class, since each broadcast may reach a fresh receiver instance. It then defers to
 * NewsRootWidgetProvider.
 */
package com.jaldavel.newsgooglereader.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

public class NewsWidgetProvider extends NewsRootWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		mIsMeteo = false;
		mClass = NewsWidgetProvider.class;
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mIsMeteo = false;
		mClass = NewsWidgetProvider.class;
		super.onReceive(context, intent);
	}
}
