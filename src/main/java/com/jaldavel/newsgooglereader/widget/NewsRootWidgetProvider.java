/*
 * Drives a home-screen widget that shows a topic's news list and, when weather data is given, the
 * current weather. On update it starts NewsMeteoRemoteFetchService for each widget and at once
 * shows a "Loading ..." view. A DATA_FETCHED broadcast later carries URL, key and MeteoData to
 * onReceive, which rebuilds the views and points the list at NewsMeteoWidgetService. The arrow
 * buttons broadcast to the subclass named in mClass, which moves the widget's stored key to
 * another topic and restarts the update. Subclasses set mIsMeteo and mClass before calling into
 * this class.
 */
package com.jaldavel.newsgooglereader.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.RemoteViews;

import com.jaldavel.newsgooglereader.MainActivity;
import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.Utils;
import com.jaldavel.newsgooglereader.data.meteo.MeteoData;
import com.jaldavel.newsgooglereader.data.meteo.MeteoPrevision;
import com.jaldavel.newsgooglereader.data.objects.Topics;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;

import java.util.Random;

public class NewsRootWidgetProvider extends AppWidgetProvider {

	public static final String DATA_FETCHED = "com.jaldavel.newsgooglereader.widget.NewsMeteoWidgetProvider.DATA_FETCHED";
	public static final String DATA_URL = "com.jaldavel.newsgooglereader.widget.NewsMeteoWidgetProvider.DATA_URL";
	public static final String DATA_METEO = "com.jaldavel.newsgooglereader.widget.NewsMeteoWidgetProvider.DATA_METEO";
	public static final String DATA_KEY = "com.jaldavel.newsgooglereader.widget.NewsMeteoWidgetProvider.DATA_KEY";
	public static final String WIDGET_CLASS = "WIDGET_CLASS";

	private static final String NEWS_METEO_ACTION_LEFT = "com.jaldavel.newsgooglereader.widget.NewsMeteoWidgetProvider.NEWS_METEO_ACTION_LEFT";
	private static final String NEWS_METEO_ACTION_RIGHT = "com.jaldavel.newsgooglereader.widget.NewsMeteoWidgetProvider.NEWS_METEO_ACTION_RIGHT";
	private static final String NEWS_METEO_ACTION_UPDATE = "com.jaldavel.newsgooglereader.widget.NewsMeteoWidgetProvider.NEWS_METEO_ACTION_UPDATE";

	public static final String OPEN_FROM_WIDGET = "OPEN_FROM_WIDGET";
	public static final String OPEN_FROM_WIDGET_METEO = "OPEN_FROM_WIDGET_METEO";
	public static final String OPEN_FROM_WIDGET_NEWS = "OPEN_FROM_WIDGET_NEWS";
	public static final String OPEN_FROM_WIDGET_ALL = "OPEN_FROM_WIDGET_ALL";
	public static final String METEO_WIDGET_TOPIC_ID = "METEO_WIDGET_TOPIC_ID";
	public static final String METEO_WIDGET_METEO = "METEO_WIDGET_METEO";

	/**
	 * mIsMeteo is sent to the fetch service as WIDGET_WITH_METEO. mClass is the receiver of the
	 * arrow buttons' broadcasts, and its name is passed to the list service as WIDGET_CLASS.
	 */
	protected boolean mIsMeteo = false;
	protected Class<?> mClass;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for(int i = 0; i < appWidgetIds.length; i++)
			updateWidget(context, appWidgetIds[i], appWidgetManager);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Starts the fetch and, without waiting for it, shows a placeholder built with no URL, key or
	 * weather. The topic reads "Loading ...", this widget's image cache is cleared, and the list
	 * stays empty until DATA_FETCHED arrives.
	 */
	private void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager) {
		Intent serviceFetchIntent = new Intent(context, NewsMeteoRemoteFetchService.class);
		serviceFetchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		serviceFetchIntent.putExtra(NewsMeteoRemoteFetchService.WIDGET_WITH_METEO, mIsMeteo);
		context.startService(serviceFetchIntent);
		
		RemoteViews remoteViews = updateWidgetListView(context, appWidgetId, null, null, null);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}
	
	@SuppressWarnings("deprecation")
	private RemoteViews updateWidgetListView(Context context, int appWidgetId, String url, String key, MeteoData meteoData) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.news_meteo_widget_layout);
		Intent svcIntent=new Intent(context, NewsMeteoWidgetService.class);
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		if(mClass != null)
			svcIntent.putExtra(WIDGET_CLASS, mClass.getName());

		// The random extra ends up in the data URI set below, so each rebuild's adapter intent
		// differs by filterEquals. The host then asks the service for a new factory holding the
		// new list instead of reusing its cached one.
		svcIntent.putExtra("random", new Random().nextInt());
		
		if(url != null)
			svcIntent.putExtra(DATA_URL, url);

		Topics topic = null;
		String topicName = "Loading ...";
		int topicId = -1;
		if (key != null) {
			svcIntent.putExtra(DATA_KEY, key);
			topic = NGRDataBase.sharedInstance(context).getTopicForKey(context, key);
			if(topic != null && topic.getTitle() != null) {
				topicName = topic.getTitle();
				topicId = topic.getTopicId();
				remoteViews.setTextViewText(R.id.news_meteo_widget_topic_name, topicName);
			}
		} else {
			remoteViews.setTextViewText(R.id.news_meteo_widget_topic_name, topicName);
			FileManager.INSTANCE.clearCache(appWidgetId, context);
		}
			   
		Intent intentTopic = new Intent(context, MainActivity.class);
		intentTopic.putExtra(NewsRootWidgetProvider.METEO_WIDGET_TOPIC_ID, topicId);		
		// PendingIntents to the same activity differ only by request code, since extras are
		// ignored when matching. Codes 4 * topicId + 1, + 2 and + 3 keep the topic, weather and
		// row intents of every topic apart, and apart from the weather widget's 4 * topicId
		// (MeteoWidgetProvider); with topicId -1 they are -3, -2 and -1.
		PendingIntent onTopicClick = PendingIntent.getActivity(context, 4 * topicId + 1, 
 				intentTopic, PendingIntent.FLAG_UPDATE_CURRENT);
		
		remoteViews.setOnClickPendingIntent(R.id.news_meteo_widget_topic_name, onTopicClick);
		
		// Weather views are filled, and the weather area made clickable, only when a current
		// condition is present.
		if(meteoData != null && meteoData.getCurrentCondition() != null) {
			int inTempUnit = NGRSharedPreference.sharedInstance().getTempUnit(context);

			// RemoteViews cannot set a custom typeface, so the weather icon glyph in the Climacons
			// font is drawn to a bitmap instead.
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "Climacons.ttf");

			String city = MainActivity.getLastCityLocation(context);
			remoteViews.setTextViewText(R.id.news_meteo_widget_city_name, city);

			String meteoIcon = null;
			// The weather code picks a string resource named meteo_icon_ followed by the code.
			// With no code, the icon view is left unchanged.
			if(meteoData.getCurrentCondition().getWeatherCode() != null)
				meteoIcon = Utils.getStringResourceByName("meteo_icon_" + meteoData.getCurrentCondition().getWeatherCode(), context);

			if(remoteViews != null && meteoIcon != null)
				remoteViews.setImageViewBitmap(R.id.news_meteo_widget_icon, MeteoWidgetProvider.getFontBitmap(context, meteoIcon,
					tf, context.getResources().getDimension(R.dimen.widget_meteo_small_logo_txt_size)));

			// The first forecast entry supplies the min/max line, shown as min°/max°, in
			// Fahrenheit when the unit preference is 1.
			if(meteoData.getMeteoPrevisions() != null && meteoData.getMeteoPrevisions().size() > 0) {
				MeteoPrevision p = meteoData.getMeteoPrevisions().get(0);
				if(p != null) {
					String textSubTitle = p.getTempMinC() + "°" + "/" + p.getTempMaxC() + "°";
					if(inTempUnit == 1)
						textSubTitle = p.getTempMinF() + "°" + "/" + p.getTempMaxF() + "°";

					remoteViews.setTextViewText(R.id.news_meteo_widget_min_max, textSubTitle);                  			   	
				}                	
			}
			
			// Unit 0 shows the current temperature in Celsius; any other value shows Fahrenheit.
			if(inTempUnit == 0)
				remoteViews.setTextViewText(R.id.news_meteo_widget_temp, meteoData.getCurrentCondition().getTempC() + "°");
			else
				remoteViews.setTextViewText(R.id.news_meteo_widget_temp, meteoData.getCurrentCondition().getTempF() + "°");
			
			Intent intentMeteo = new Intent(context, MainActivity.class);
			intentMeteo.putExtra(NewsRootWidgetProvider.METEO_WIDGET_METEO, "meteo");
			PendingIntent onMeteoClick = PendingIntent.getActivity(context, 4 * topicId + 2, 
					intentMeteo, PendingIntent.FLAG_UPDATE_CURRENT);			
			remoteViews.setOnClickPendingIntent(R.id.meteo_layout, onMeteoClick);
		}
		
		remoteViews.setOnClickPendingIntent(R.id.go_left_button, getPendingSelfIntent(context, NEWS_METEO_ACTION_LEFT, appWidgetId));
		remoteViews.setOnClickPendingIntent(R.id.go_right_button, getPendingSelfIntent(context, NEWS_METEO_ACTION_RIGHT, appWidgetId));

		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		remoteViews.setRemoteAdapter(R.id.news_meteo_widget_lv, svcIntent);
		// The empty view shows while the adapter reports zero rows, as on the first pass or for a
		// channel with no items.
		remoteViews.setEmptyView(R.id.news_meteo_widget_lv, R.id.news_meteo_widget_empty);

		//start activity section
		Intent intentItem=new Intent(context, MainActivity.class);		
		PendingIntent onItemClick = PendingIntent.getActivity(context, 4 * topicId + 3, 
				intentItem, PendingIntent.FLAG_UPDATE_CURRENT);
		// Rows supply only a fill-in intent whose extras merge into this template, so each row
		// opens MainActivity with its own article.
		remoteViews.setPendingIntentTemplate(R.id.news_meteo_widget_lv, onItemClick);
		return remoteViews;
	}

	/**
	 * Every button uses request code 0, but the data URI is built from the action and the widget
	 * id extra. So each button of each widget gets its own PendingIntent, and FLAG_UPDATE_CURRENT
	 * does not replace another's.
	 */
	protected PendingIntent getPendingSelfIntent(Context context, String action, int appWidgetId) {
		Intent intent = new Intent(context, mClass);
		intent.setAction(action);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);    
	}	

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches the standard widget broadcasts to onUpdate and onDeleted, so
		// it runs before the custom actions. A missing widget id reads as 0.
		super.onReceive(context, intent);
		
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		if (intent.getAction().equals(DATA_FETCHED)) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			String url = intent.getStringExtra(DATA_URL);
			String key = intent.getStringExtra(DATA_KEY);
			// A null MeteoData leaves the weather views unset.
			MeteoData meteoData = (MeteoData)intent.getSerializableExtra(DATA_METEO);
			RemoteViews remoteViews = updateWidgetListView(context, appWidgetId, url, key, meteoData);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		} else if (intent != null && intent.getAction().equalsIgnoreCase(NEWS_METEO_ACTION_LEFT)) {
			// The database gives the key of the topic before the widget's current one; on null
			// nothing changes. Otherwise the key is stored for this widget and a full update with
			// a new fetch follows. The right button does the same toward the next topic.
			String key = NGRDataBase.sharedInstance(context).getNewsKeyForKey(NGRSharedPreference.getKeyForWidgetId(context, appWidgetId, true), MeteoWidgetProvider.MeteoWidgetProviderAction.MeteoWidgetPrevious);
			if (key != null) {
				NGRSharedPreference.addWidgetId(context, appWidgetId, key);
				updateWidget(context, appWidgetId, AppWidgetManager.getInstance(context));	
			}
		} else if (intent != null && intent.getAction().equalsIgnoreCase(NEWS_METEO_ACTION_RIGHT)) {
			String key = NGRDataBase.sharedInstance(context).getNewsKeyForKey(NGRSharedPreference.getKeyForWidgetId(context, appWidgetId, true), MeteoWidgetProvider.MeteoWidgetProviderAction.MeteoWidgetNext);
			if (key != null) {
				NGRSharedPreference.addWidgetId(context, appWidgetId, key);
				updateWidget(context, appWidgetId, AppWidgetManager.getInstance(context));
			}
		}
	}
	
	// called when a user removes a widget
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for(int i = 0; i < appWidgetIds.length; i++)
			FileManager.INSTANCE.clearCache(appWidgetIds[i], context);
		super.onDeleted(context, appWidgetIds);
	}
	
}
