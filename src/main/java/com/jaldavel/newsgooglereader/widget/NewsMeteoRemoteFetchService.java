/*
 * Fetches data for one news widget in the background. It looks up the widget's topic, optionally
 * fetches weather for the device location, loads the topic's RSS channel, downloads each item
 * image into the FileManager cache, then broadcasts DATA_FETCHED with the widget id, feed URL, key
 * and weather. Steps share state through fields: onHandleIntent and fetchDataFromWeb set them
 * before storeBitmaps and populateWidget read them, so the order matters.
 */
package com.jaldavel.newsgooglereader.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.jaldavel.newsgooglereader.MainActivity;
import com.jaldavel.newsgooglereader.data.JsonReader;
import com.jaldavel.newsgooglereader.data.RSSThread;
import com.jaldavel.newsgooglereader.data.Utils;
import com.jaldavel.newsgooglereader.data.meteo.MeteoData;
import com.jaldavel.newsgooglereader.data.objects.RSSChannel;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;
import com.jaldavel.newsgooglereader.data.objects.Topics;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class NewsMeteoRemoteFetchService extends IntentService {

	public static final String WIDGET_WITH_METEO = "widgetWithMeteo";
	private Topics mTopics;
	/**
	 * Starts at 0 and is only overwritten when an intent has the extra, so an intent without it
	 * reuses the previous widget's id.
	 */
	private int appWidgetId = 0;
	private int count = 0;
	private RSSChannel mRSSChannel;
	private MeteoData mMeteoData;
	private String mUrl;

	public NewsMeteoRemoteFetchService() {

		super("NewsMeteoRemoteFetchService");

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		}

		String currentKey = NGRSharedPreference.getKeyForWidgetId(getApplicationContext(), appWidgetId, false);
		mTopics = NGRDataBase.sharedInstance(getApplicationContext()).getTopicForKey(getApplicationContext(), currentKey);
		// The flag decides both the weather fetch and which provider is told.
		boolean isWithMeteo = intent.getBooleanExtra(WIDGET_WITH_METEO, false);
		fetchDataFromWeb(mTopics, isWithMeteo);

	}

	/**
	 * A null topic or key fetches nothing and sends no broadcast.
	 */
	private void fetchDataFromWeb(Topics topics, boolean meteo) {
		if (topics == null || topics.getKey() == null)
			return;

		// One service handles the queued widgets in turn: no weather is left from the one before.
		mMeteoData = null;
		try {
			if (meteo) {
				Location loc = MainActivity.getLastKnownLocation(getApplicationContext());
				String query = null;
				if (loc == null) {
					query = NGRSharedPreference.sharedInstance().getLastKnownLocation(getApplicationContext());
				} else {
					query = loc.getLatitude() + "," + loc.getLongitude();
				}
				if (query != null) {

					JSONObject jsonObject = JsonReader.readJsonFromUrl(MeteoData.getMeteoUrl(query));
					mMeteoData = new MeteoData(jsonObject);
				}
			}
		} catch (Exception e) {
			// weather data is optional; failures are ignored
		}
		// mUrl is only forwarded in the broadcast.
		// Escaped as RSSThread does, since the channel is cached under that URL.
		mUrl = Utils.getUrlForCategory(topics.getKey(), getApplicationContext(), topics.isSearch(), 25).replaceAll(" ", "%20");
		// The channel may be null. storeBitmaps checks for that, and the broadcast is still sent.
		mRSSChannel = RSSThread.getChannel(topics.getKey(), getApplicationContext(), true, topics.isSearch());
		storeBitmaps();
		populateWidget(meteo);

	}

	private void storeListItem() {

	}

	private void storeBitmaps() {
		if (mRSSChannel != null && mRSSChannel.getItems() != null) {
			for (int i = 0; i < mRSSChannel.getItems().size(); i++) {
				if (mRSSChannel.getItems().get(i) != null && mRSSChannel.getItems().get(i).getImage() != null
						&& mRSSChannel.getItems().get(i).getImage().length() >= 0) {
					try {
						// The 2 s connect and read timeouts make a slow image host fail with an
						// exception rather than holding the worker.
						URL url = new URL(mRSSChannel.getItems().get(i).getImage());
						URLConnection c = url.openConnection();
						c.setConnectTimeout(2000);
						c.setReadTimeout(2000);
						InputStream in = c.getInputStream();
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						// Images that do not decode are skipped. Each one is stored under the
						// widget id and topic key, named by its URL, so it can be found again from
						// the same URL.
						if (bitmap != null)
							FileManager.INSTANCE.storeBitmap(appWidgetId, mTopics.getKey(), bitmap, mRSSChannel.getItems().get(i)
									.getImage(), getBaseContext());
					} catch (Exception e) {
						// Errors without a message are not logged. In either case the loop moves
						// on to the next item.
						if (e != null && e.getMessage() != null) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
						}

					}
				}

			}
		}

	}

	/**
	 * Tells the widget's own provider, with or without weather. The IntentService stops by itself
	 * once the other widgets' queued updates are done.
	 */
	private void populateWidget(boolean meteo) {
		// Both providers receive the same action. The flag picks the one whose widgets show
		// weather.
		Intent widgetUpdateIntent = new Intent(this, meteo ? NewsMeteoWidgetProvider.class : NewsWidgetProvider.class);
		widgetUpdateIntent.setAction(NewsRootWidgetProvider.DATA_FETCHED);
		widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		widgetUpdateIntent.putExtra(NewsRootWidgetProvider.DATA_URL, mUrl);
		if (mTopics != null && mTopics.getKey() != null)
			widgetUpdateIntent.putExtra(NewsRootWidgetProvider.DATA_KEY,
					mTopics.getKey());
		// Carries null when no weather was fetched or the fetch failed.
		widgetUpdateIntent.putExtra(NewsRootWidgetProvider.DATA_METEO,
				mMeteoData);
		sendBroadcast(widgetUpdateIntent);

	}
}
