/*
 * Handles each start request by queueing a background task for the widget's topic, which is looked
 * up from preferences and the database. The task copies its request's widget id and topic into the
 * service's shared fields, then calls fetchDataFromWeb. That call fills mMeteoData when weather is
 * requested, mUrl and mRSSChannel, and saves each item image through FileManager. Back on the main
 * thread, a null channel schedules a retry 30 s later while the shared retry count is below 4.
 * Otherwise populateWidget broadcasts DATA_FETCHED with the URL, key and weather for that widget,
 * and stopSelf(startId) ends that request.
 */
package com.jaldavel.newsreader.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.jaldavel.newsreader.MainActivity;
import com.jaldavel.newsreader.data.JsonReader;
import com.jaldavel.newsreader.data.RSSThread;
import com.jaldavel.newsreader.data.Utils;
import com.jaldavel.newsreader.data.meteo.MeteoData;
import com.jaldavel.newsreader.data.objects.RSSChannel;
import com.jaldavel.newsreader.data.objects.RSSItem;
import com.jaldavel.newsreader.data.objects.Topics;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsreader.data.sql.NGRDataBase;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * Service that fetches the news and meteo data for a widget and broadcasts them.
 */
public class NewsMeteoRemoteFetchService extends Service {

    /**
     * Boolean extra on the start intent; when true, weather is fetched along with the news.
     */
    public static final String WIDGET_WITH_METEO = "widgetWithMeteo";
    /**
     * Returned by doInBackground, so a null channel is what triggers a retry.
     */
    private RSSChannel mRSSChannel;
    private int appWidgetId = 0;
    /**
     * Retry counter shared by all requests; retries stop once it reaches 4.
     */
    private int count = 0;

    private boolean isWithMeteo;
    private Topics mTopics;

    private final IBinder mBinder = new ServiceBinder();
    private String mUrl;
    private MeteoData mMeteoData;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_REDELIVER_INTENT;
        }
        // Without this extra the id from the previous request is reused.
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        String key = NGRSharedPreference.getKeyForWidgetId(getApplicationContext(), appWidgetId, false);

        NGRDataBase ngrDataBase = NGRDataBase.sharedInstance(getApplicationContext());
        mTopics = ngrDataBase.getTopicForKey(getApplicationContext(), key);
        isWithMeteo = intent.getBooleanExtra(WIDGET_WITH_METEO, false);
        // The request's values go into the task's final fields because the next start overwrites
        // the service fields.
        FetchServiceAsync asyncTask = new FetchServiceAsync(appWidgetId, mTopics, isWithMeteo, startId);
        // The serial executor runs fetches one after another, since all tasks share this service's
        // fields; each task sets them back to its own request first.
        asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        // If the system kills the service, it restarts it and redelivers intents whose start ids
        // were not yet passed to stopSelf.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Binder giving clients access to this service.
     */
    public class ServiceBinder extends Binder {
        /**
         * Lets a bound client in this package reach the service instance.
         */
        NewsMeteoRemoteFetchService getService() {
            return NewsMeteoRemoteFetchService.this;
        }
    }

    private class FetchServiceAsync extends AsyncTask {
        // This request's widget, kept apart from the requests that come after it.
        private final int mWidgetId;
        private final Topics mTopic;
        private final boolean mWithMeteo;
        private final int mStartId;

        FetchServiceAsync(int widgetId, Topics topic, boolean withMeteo, int startId) {
            mWidgetId = widgetId;
            mTopic = topic;
            mWithMeteo = withMeteo;
            mStartId = startId;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Restored first because storeBitmaps and populateWidget read the service fields, not
            // the task's.
            appWidgetId = mWidgetId;
            mTopics = mTopic;
            fetchDataFromWeb(mTopic, mWithMeteo);
            return mRSSChannel;
        }

        @Override
        protected void onPostExecute(Object returnObject) {
            // With count starting at 0, up to four delayed retries happen; the next null result
            // falls to the else branch and broadcasts anyway.
            if (returnObject == null && count < 4) {
                // data was not fetched, retry later
                count++;
                // onPostExecute runs on the main thread, so this Handler posts to the main looper;
                // 30000 ms is 30 s.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry reuses this request's values and does not call stopSelf, so
                        // the service stays alive for it.
                        FetchServiceAsync asyncTask = new FetchServiceAsync(mWidgetId, mTopic, mWithMeteo, mStartId);
                        asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        FetchServiceAsync.super.onPostExecute(returnObject);
                    }
                }, 30000);
            } else {
                // Broadcasts whatever was fetched, possibly no channel, for this request's widget,
                // then stops the service unless a later request is still to come.
                appWidgetId = mWidgetId;
                mTopics = mTopic;
                populateWidget();
                super.onPostExecute(returnObject);
                stopSelf(mStartId);
            }
        }
    }

    /**
     * Retrieves the news and meteo data for the given topic.
     */
    private void fetchDataFromWeb(Topics topics, boolean isWithMeteo) {

        // Returns without touching mRSSChannel, mUrl or mMeteoData.
        if (topics == null || topics.getKey() == null) {
            return;
        }

        if (isWithMeteo) {
            try {
                // Holds the location as "lat,lng", which getFullMeteoUrl turns into the request
                // URL.
                String fullMeteoUrl = null;
                //Check for last known location;
                Location location = MainActivity.getLastKnownLocation(getApplicationContext());
                if (location == null) {
                    fullMeteoUrl = NGRSharedPreference.sharedInstance().getLastKnownLocation(getApplicationContext());
                } else {
                    fullMeteoUrl = location.getLatitude() + "" + "," + location.getLongitude() + "";
                }

                if (fullMeteoUrl != null) {

                    JSONObject jsonObject = JsonReader.readJsonFromUrl(MeteoData.getFullMeteoUrl(fullMeteoUrl));
                    // Any exception in this block is swallowed by the empty catch, leaving
                    // mMeteoData as it was; the news fetch below still runs.
                    mMeteoData = new MeteoData(jsonObject);
                }
            } catch (Exception e) {
            }
        }

        // Retrieve the news highlights.
        mUrl = Utils.getUrlForCategory(topics.getKey(), getApplicationContext(), topics.isSearch());
        // Spaces become %20, e.g. "world news" becomes "world%20news". The broadcast carries this
        // URL, and NewsMeteoWidgetService looks the channel up by it.
        mUrl = mUrl.replaceAll(" ", "%20");
        mRSSChannel = RSSThread.getChannel(topics.getKey(), getApplicationContext(), true, topics.isSearch());
        // Images are downloaded in the same background task, before onPostExecute broadcasts.
        storeBitmaps();
    }

    private void storeBitmaps() {
        if (mRSSChannel == null || mRSSChannel.getItems() == null) {
            return;
        }
        for (int i = 0; i < mRSSChannel.getItems().size(); i++) {
            if (mRSSChannel.getItems().get(i) != null) {
                if (mRSSChannel.getItems().get(i).getImage() != null &&
                        mRSSChannel.getItems().get(i).getImage().length() >= 0) {
                    try {
                        URL url = new URL(mRSSChannel.getItems().get(i).getImage());
                        URLConnection conn = url.openConnection();
                        // Two-second connect and read limits bound the wait for each image.
                        conn.setConnectTimeout(2000);
                        conn.setReadTimeout(2000);
                        InputStream stream = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                        if (bitmap != null) {
                            // Stored per widget id, topic key and image URL.
                            FileManager.INSTANCE.storeBitmap(appWidgetId, mTopics.getKey(), bitmap, mRSSChannel.getItems().get(i).getImage(), getBaseContext());
                        }
                    } catch (Exception e) {
                        // Exceptions without a message are dropped without logging.
                        if (e.getMessage() != null) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void populateWidget() {
        // The intent names no component; any receiver registered for the DATA_FETCHED action gets
        // it.
        Intent widgetUpdateIntent = new Intent();
        widgetUpdateIntent.setAction("com.jaldavel.newsreader.widget.NewsMeteoWidgetProvider.DATA_FETCHED");
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        widgetUpdateIntent.putExtra("com.jaldavel.newsreader.widget.NewsMeteoWidgetProvider.DATA_URL", mUrl);
        if (mTopics != null && mTopics.getKey() != null) {
            widgetUpdateIntent.putExtra("com.jaldavel.newsreader.widget.NewsMeteoWidgetProvider.DATA_KEY", mTopics.getKey());
        }
        // Null when weather was not requested or has not been fetched yet.
        widgetUpdateIntent.putExtra("com.jaldavel.newsreader.widget.NewsMeteoWidgetProvider.DATA_METEO", mMeteoData);
        getBaseContext().sendBroadcast(widgetUpdateIntent);
    }
}
