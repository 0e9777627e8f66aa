/*
 * A weather variant of the news widget: before each update and broadcast it sets the shared
 * mIsMeteo flag and the mClass provider class, then leaves all handling to NewsRootWidgetProvider.
 */
package com.jaldavel.newsgooglereader.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

public class NewsMeteoWidgetProvider extends NewsRootWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		mIsMeteo = true;
		mClass = NewsMeteoWidgetProvider.class;
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Set again for every broadcast, before super reads state.
		mIsMeteo = true;
		mClass = NewsMeteoWidgetProvider.class;
		super.onReceive(context, intent);

	}

}
