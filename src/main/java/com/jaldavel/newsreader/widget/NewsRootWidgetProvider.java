package com.jaldavel.newsreader.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.RemoteViews;

import com.jaldavel.newsreader.MainActivity;
import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.data.JsonReader;
import com.jaldavel.newsreader.data.RSSThread;
import com.jaldavel.newsreader.data.Utils;
import com.jaldavel.newsreader.data.meteo.MeteoData;
import com.jaldavel.newsreader.data.meteo.MeteoPrevision;
import com.jaldavel.newsreader.data.objects.RSSChannel;
import com.jaldavel.newsreader.data.objects.RSSItem;
import com.jaldavel.newsreader.data.objects.Topics;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsreader.data.sql.NGRDataBase;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.json.JSONObject;

/**
 * Base widget provider for the News+Meteo widgets.
 *
 * Schedules a {@link NewsMeteoRemoteFetchJob} that fetches the RSS channel for the
 * widget's selected topic and stores article thumbnails to disk, then populates the
 * {@code ListView} via {@link NewsMeteoWidgetService}.
 *
 * Weather data is only fetched when {@code mIsMeteo} is {@code true}.
 */
public class NewsRootWidgetProvider extends AppWidgetProvider {
    protected boolean mIsMeteo = false;

    protected Class<?> mClass;

    private static final String NEWS_METEO_ACTION_RIGHT = "com.jaldavel.newsreader.widget.NewsMeteoWidgetProvider.NEWS_METEO_ACTION_RIGHT";
    private static final String NEWS_METEO_ACTION_LEFT = "com.jaldavel.newsreader.widget.NewsMeteoWidgetProvider.NEWS_METEO_ACTION_LEFT";
    private static final String NEWS_METEO_ACTION_UPDATE = "com.jaldavel.newsreader.widget.NewsMeteoWidgetProvider.NEWS_METEO_ACTION_UPDATE";

    /** Extra key carrying the fully qualified class name of the widget provider. */
    public static final String WIDGET_CLASS = "WIDGET_CLASS";

    public static final String DATA_URL = "com.jaldavel.newsreader.widget.NewsMeteoWidgetProvider.DATA_URL";
    public static final String DATA_KEY = "com.jaldavel.newsreader.widget.NewsMeteoWidgetProvider.DATA_KEY";
    public static final String DATA_METEO = "com.jaldavel.newsreader.widget.NewsMeteoWidgetProvider.DATA_METEO";

    /** Action of the intent built by {@link NewsMeteoRemoteFetchJob} once its data is ready. */
    public static final String DATA_FETCHED = "com.jaldavel.newsreader.widget.NewsMeteoWidgetProvider.DATA_FETCHED";

    /** Intent extra: marks an article as opened from a news widget item. */
    public static final String OPEN_FROM_WIDGET_NEWS = "OPEN_FROM_WIDGET_NEWS";
    /** Intent extra: marks an article as opened from the combined news+meteo widget. */
    public static final String OPEN_FROM_WIDGET_ALL = "OPEN_FROM_WIDGET_ALL";
    /** Intent extra: set when {@link MainActivity} is opened from the meteo part of the widget. */
    public static final String METEO_WIDGET_METEO = "METEO_WIDGET_METEO";

    /**
     * Filled into the list row intent so that the opened activity knows it was started from a widget.
     */
    public static final String OPEN_FROM_WIDGET = "OPEN_FROM_WIDGET";
    public static final String OPEN_FROM_WIDGET_METEO = "OPEN_FROM_WIDGET_METEO";
    /** Intent extra: id of the topic shown by the widget, passed to {@link MainActivity}. */
    public static final String METEO_WIDGET_TOPIC_ID = "METEO_WIDGET_TOPIC_ID";

    /**
     * @return the fully qualified class name of this provider, used to route
     * the widget's intents back to it.
     */
    public String getWidgetClass()
    {
        // Base provider's name. Overriding this changes which provider receives the left/right
        // broadcasts, because getPendingSelfIntent loads the target with Class.forName on this
        // string.
        return NewsRootWidgetProvider.class.getName();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        final int N = appWidgetIds.length;

        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateWidget(context, appWidgetId, appWidgetManager);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager)
    {
        // The fetch job is queued first. The loading views are then pushed at once with null data,
        // so the widget shows "Loading ..." until the job calls dataFetched.
        NewsMeteoRemoteFetchJob.scheduleJob(appWidgetId, mIsMeteo, getWidgetClass());
        RemoteViews views = updateWidgetListView(context, appWidgetId, null, null, null, getWidgetClass());
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    /**
     * Configures all display widgets (topic name, meteo icon and temperatures, ListView) on the
     * {@link RemoteViews} instance for the given widget.
     *
     * Called with all {@code null} data during the loading state (before the fetch job
     * completes) and then again with the fetched news + meteo data.
     *
     * @param context     application context.
     * @param appWidgetId ID of the widget being updated.
     * @param dataUrl     the RSS feed URL being consumed, {@code null} in loading state.
     * @param topicKey    key of the selected topic, {@code null} in loading state.
     * @param meteo       current conditions + forecast, {@code null} if not yet fetched or widget has no meteo section.
     * @param widgetClass fully qualified class name of the calling widget.
     * @return the updated {@link RemoteViews}.
     */
    private static RemoteViews updateWidgetListView(Context context, int appWidgetId,
                                                    String dataUrl, String topicKey, MeteoData meteo,
                                                    String widgetClass) {
        // which layout to show on widget
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.news_meteo_widget_layout);
        // use NewsMeteoWidgetService (RemoteViewsService)
        // to provide the data to this widget's ListView.
        Intent svcIntent = new Intent(context, NewsMeteoWidgetService.class);
        // add the app widget id to the intent extras.
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        if (widgetClass != null) {
            svcIntent.putExtra(WIDGET_CLASS, widgetClass);
        }

        // A new random extra on each build makes the service intent's data URI differ from the
        // previous one. The system then treats the adapter as new and rebuilds the list instead of
        // reusing the cached one.
        Random newRandom = new Random();

        svcIntent.putExtra("random", newRandom.nextInt());

        if (dataUrl != null) {
            svcIntent.putExtra(DATA_URL, dataUrl);
        }

        // -1 when the topic is unknown or not yet loaded, so the request codes below become 0, 1
        // and 2.
        int notificationTopicID = -1;

        // topic
        if (topicKey != null) {
            svcIntent.putExtra(DATA_KEY, topicKey);

            Topics mTopics = NGRDataBase.sharedInstance(context).getTopicForKey(context, topicKey);

            if (mTopics != null && mTopics.getTitle() != null) {
                remoteViews.setTextViewText(R.id.news_meteo_widget_topic_name, mTopics.getTitle());
                notificationTopicID = mTopics.getTopicId();
            }
        } else {
            // A null topicKey marks the loading state. This widget's stored thumbnails are cleared
            // here before the fetch job writes the new ones.
            remoteViews.setTextViewText(R.id.news_meteo_widget_topic_name, "Loading ...");
            FileManager.INSTANCE.clearCache(appWidgetId, context);
        }

        Intent topicClickIntent = new Intent(context, MainActivity.class);
        topicClickIntent.putExtra(METEO_WIDGET_TOPIC_ID, notificationTopicID);
        // Four times the topic id plus 1, 2 and 3 keep the topic, meteo and row PendingIntents
        // apart, within one widget and across topics. All three target MainActivity, so with one
        // shared request code FLAG_UPDATE_CURRENT would overwrite the extras of one with another.
        // For example, topic id 5 gives request codes 21, 22 and 23.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 4 * notificationTopicID + 1,
                topicClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.news_meteo_widget_topic_name, pendingIntent);

        // meteo
        if (meteo != null && meteo.getCurrentCondition() != null) {

            int tempUnit = NGRSharedPreference.sharedInstance().getTempUnit(context);

            // RemoteViews cannot set a custom Typeface on a TextView. The weather glyph is
            // therefore drawn with this font into a bitmap and set as an image.
            Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "Climacons.ttf");

            remoteViews.setTextViewText(R.id.news_meteo_widget_city_name, MainActivity.getLastCityLocation(context, false));

            String stringResourceByName = null;
            if (meteo.getCurrentCondition().getWeatherCode() != null) {
                // The weather code selects a string resource named "meteo_icon_<code>". If no
                // resource is found the icon view is left unchanged.
                stringResourceByName = Utils.getStringResourceByName("meteo_icon_" + meteo.getCurrentCondition().getWeatherCode(), context);
            }
            if (stringResourceByName != null) {
                remoteViews.setImageViewBitmap(R.id.news_meteo_widget_icon, MeteoWidgetProvider.getFontBitmap(context,
                        stringResourceByName, fontFace,
                        context.getResources().getDimension(R.dimen.widget_meteo_small_logo_txt_size)));
            }

            if (meteo.getMeteoPrevisions() != null && meteo.getMeteoPrevisions().size() > 0) {
                // Only the first forecast entry is shown. For example, min 12 and max 20 give
                // "12°/20°".
                MeteoPrevision previsionData = (MeteoPrevision) meteo.getMeteoPrevisions().get(0);
                if (previsionData != null) {
                    String minMaxC = previsionData.getTempMinC() + "\u00B0" + "/"
                            + previsionData.getTempMaxC( ) + "\u00B0";
                    String minMaxF = previsionData.getTempMinF() + "\u00B0" + "/"
                            + previsionData.getTempMaxF() + "\u00B0";
                    // tempUnit 1 shows Fahrenheit here; any other value shows Celsius.
                    remoteViews.setTextViewText(R.id.news_meteo_widget_min_max,
                            tempUnit == 1 ? minMaxF : minMaxC);
                }
            }

            // Only 0 shows Celsius for the current temperature; any other value shows Fahrenheit.
            if (tempUnit == 0) {
                remoteViews.setTextViewText(R.id.news_meteo_widget_temp,
                        meteo.getCurrentCondition().getTempC() + "\u00B0");
            } else {
                remoteViews.setTextViewText(R.id.news_meteo_widget_temp,
                        meteo.getCurrentCondition().getTempF() + "\u00B0");
            }

            Intent meteoClickIntent = new Intent(context, MainActivity.class);
            meteoClickIntent.putExtra(METEO_WIDGET_METEO, "meteo");
            PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 4 * notificationTopicID + 2,
                    meteoClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.meteo_layout, pendingIntent2);
        }

        // The arrow buttons broadcast back to the provider named by widgetClass, which handles
        // them in onReceive.
        remoteViews.setOnClickPendingIntent(R.id.go_left_button, getPendingSelfIntent(context, NEWS_METEO_ACTION_LEFT,
                appWidgetId, widgetClass));
        remoteViews.setOnClickPendingIntent(R.id.go_right_button, getPendingSelfIntent(context, NEWS_METEO_ACTION_RIGHT,
                appWidgetId, widgetClass));

        // Intent equality ignores extras. Copying the extras into the data URI gives each widget
        // id (and each random value) its own adapter, instead of one factory being shared.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.news_meteo_widget_lv, svcIntent);

        // The empty view is displayed when the collection has no items or when there is an error to display.
        remoteViews.setEmptyView(R.id.news_meteo_widget_lv, R.id.news_meteo_widget_empty);

        // set up the collection row to open the app on click
        Intent baseIntentMain = new Intent(context, MainActivity.class);

        PendingIntent playPendingIntent = PendingIntent.getActivity(context, 4 * notificationTopicID + 3,
                baseIntentMain, PendingIntent.FLAG_UPDATE_CURRENT);
        // Row clicks open MainActivity. Each row's fill-in intent adds the article extras to this
        // template.
        remoteViews.setPendingIntentTemplate(R.id.news_meteo_widget_lv, playPendingIntent);

        return remoteViews;
    }


    /**
     * Every call uses request code 0. Left/right and each widget still get separate PendingIntents
     * because the data URI embeds the action and the widget id. Returns null when widgetClass
     * cannot be loaded.
     */
    protected static PendingIntent getPendingSelfIntent(Context context, String action, int appWidgetId, String widgetClass) {
        try {
            Class<?> mClass2 = Class.forName(widgetClass);

            Intent intent = new Intent(context, mClass2);
            intent.setAction(action);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The superclass dispatches the standard widget actions to onUpdate and onDeleted.
        super.onReceive(context, intent);

        // INVALID_APPWIDGET_ID when the broadcast carries no widget id.
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // The fetch job calls dataFetched directly. This branch runs only when a DATA_FETCHED
        // broadcast reaches this receiver.
        if (intent.getAction().equals(DATA_FETCHED)) {
            dataFetched(context, intent, appWidgetId, getWidgetClass());
        } else if (intent != null && intent.getAction().equalsIgnoreCase(NEWS_METEO_ACTION_LEFT)) {
            NGRDataBase db = NGRDataBase.sharedInstance(context);

            String currentKey =
                    NGRSharedPreference.getKeyForWidgetId(context, appWidgetId, true);
            // Stores the previous topic's key for this widget and refreshes it. When no key comes
            // back the widget is left as it is.
            String newKey = db.getNewsKeyForKey(currentKey, MeteoWidgetProvider.MeteoWidgetProviderAction.MeteoWidgetPrevious);
            if (newKey != null) {
                NGRSharedPreference.addWidgetId(context, appWidgetId, newKey);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidget(context, appWidgetId, appWidgetManager);
            }
        } else if (intent != null && intent.getAction().equalsIgnoreCase(NEWS_METEO_ACTION_RIGHT)) {
            NGRDataBase db = NGRDataBase.sharedInstance(context);

            String currentKey =
                    NGRSharedPreference.getKeyForWidgetId(context, appWidgetId, true);
            // Same as the left arrow, but moves to the next topic.
            String newKey = db.getNewsKeyForKey(currentKey, MeteoWidgetProvider.MeteoWidgetProviderAction.MeteoWidgetNext);
            if (newKey != null) {
                NGRSharedPreference.addWidgetId(context, appWidgetId, newKey);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidget(context, appWidgetId, appWidgetManager);
            }
        }
    }

    /**
     * Handles the {@code DATA_FETCHED} intent from {@link NewsMeteoRemoteFetchJob}.
     *
     * Extracts the data URL, topic key, and meteo snapshot from the intent extras
     * and delegates to {@link #updateWidgetListView} to refresh the {@link RemoteViews}.
     */
    public static void dataFetched(Context context, Intent intent, int appWidgetId,
                                   String widgetClass)
    {
        // Static so the fetch job can update the widget from its own thread without a provider
        // instance.
        String dataUrl = intent.getStringExtra(DATA_URL);
        String topicKey = intent.getStringExtra(DATA_KEY);

        MeteoData meteo = null;

        // A missing meteo extra leaves meteo null, and the weather views are then left untouched.
        if (intent.getSerializableExtra(DATA_METEO)!= null) {
            meteo = (MeteoData) intent.getSerializableExtra(DATA_METEO);
        }

        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        RemoteViews updateViews = updateWidgetListView(context, appWidgetId,
                dataUrl, topicKey, meteo, widgetClass);
        mgr.updateAppWidget(appWidgetId, updateViews);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        final int N = appWidgetIds.length;

        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Removes the stored thumbnails of each deleted widget so they do not stay on disk.
            FileManager.INSTANCE.clearCache(appWidgetId, context);
        }

        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Android-job task that fetches RSS articles and (optionally) weather data for one widget.
     *
     * ### Lifecycle
     * 1. {@link #onRunJob} resolves the widget's {@link Topics} from the DB and reads
     *    the {@code isWithMeteo} / {@code WIDGET_CLASS} extras.
     * 2. {@link #fetchDataFromWeb} downloads the RSS feed via {@link RSSThread} and,
     *    if requested, fetches current conditions + forecast.
     *    Weather coordinates come from {@link MainActivity#getLastKnownLocation}
     *    or, as fallback, from the last location stored in {@link NGRSharedPreference}.
     * 3. {@link #storeBitmaps} pre-downloads all article thumbnails and persists them
     *    via {@link FileManager} so the {@link WidgetListProvider} can render them
     *    without a network call.
     * 4. {@link #populateWidget} builds a {@code DATA_FETCHED} intent and passes it to
     *    {@link NewsRootWidgetProvider#dataFetched} to update the {@link RemoteViews}.
     *
     * The job is rescheduled up to 4 times when the RSS fetch
     * fails ({@code mRSSChannel == null}).
     */
    public static class NewsMeteoRemoteFetchJob extends Job {
        public static final String WIDGET_WITH_METEO = "widgetWithMeteo";
        public static final String TAG = "NewsMeteoRemoteFetchJob_tag";

        private int appWidgetId = 0;

        private RSSChannel mRSSChannel;
        private MeteoData mMeteoData;
        private String mUrl;
        private boolean isWithMeteo;
        private Topics mTopics;

        /**
         * @return the result of the job
         */
        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            PersistableBundleCompat  extras = params.getExtras();

            // Only a positive id is taken; otherwise appWidgetId keeps its current value (0 on a
            // new instance).
            if (extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) > 0) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }
            String topicKey = NGRSharedPreference.getKeyForWidgetId(getContext(),
                    appWidgetId,
                    false);
            mTopics = NGRDataBase.sharedInstance(getContext()).getTopicForKey(getContext(), topicKey);

            isWithMeteo = extras.getBoolean(WIDGET_WITH_METEO, false);

            // Falls back to this job's own class name when the extra is absent.
            String widgetClass = extras.getString(WIDGET_CLASS, getClass().getName());

            fetchDataFromWeb(mTopics, isWithMeteo);

            // retry while the channel could not be fetched
            if (mRSSChannel == null) {
                // Retries are counted by the job library, since each run has a new object. Once 4
                // have failed the widget is populated even without a channel, so it leaves the
                // loading state.
                if (params.getFailureCount() < 4) {
                    return Result.RESCHEDULE;
                }
            }
            populateWidget(getContext(), appWidgetId, mTopics, mUrl, mMeteoData, widgetClass);

            return Result.SUCCESS;
        }

        /**
         * All widgets share one tag. Each request is kept, so every widget scheduled is fetched.
         */
        public static void scheduleJob(int appWidgetId, boolean isMeteo, String wClass) {
            PersistableBundleCompat bundle = new PersistableBundleCompat();
            bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            bundle.putBoolean(WIDGET_WITH_METEO, isMeteo);
            bundle.putString(WIDGET_CLASS, wClass);

            new JobRequest.Builder(NewsMeteoRemoteFetchJob.TAG)
                    .startNow()
                    .setExtras(bundle)
                    .setUpdateCurrent(false)
                    .build()
                    .schedule();
        }

        /**
         * Downloads RSS articles and (optionally) weather data for one widget instance.
         *
         * Article bitmaps are pre-fetched separately by {@link #storeBitmaps()} so that the
         * {@link WidgetListProvider} adapter can populate each {@link RemoteViews} row from disk.
         *
         * @param topic      the topic whose RSS URL will be used.
         * @param fetchMeteo {@code true} to also download weather data.
         */
        private void fetchDataFromWeb(Topics topic, boolean fetchMeteo) {
            // With no topic nothing is fetched. mRSSChannel stays null, which leads onRunJob to
            // reschedule.
            if (topic == null || topic.getKey() == null) {
                return;
            }
            if (fetchMeteo) {
                try {
                    Location loc = MainActivity.getLastKnownLocation(getContext());

                    String lastKnownLocation;

                    // if no location available, use the last stored one
                    if (loc == null) {
                        lastKnownLocation = NGRSharedPreference.sharedInstance().getLastKnownLocation(getContext());
                    } else {
                        // Coordinates are sent as "lat,lng", for example "48.85,2.35".
                        lastKnownLocation = loc.getLatitude() + "," + loc.getLongitude();
                    }

                    if (lastKnownLocation != null) {

                        JSONObject json = JsonReader.readJsonFromUrl(MeteoData.getFullMeteoUrl(
                                lastKnownLocation));

                        mMeteoData = new MeteoData(json);
                    }

                } catch (Exception e) {
                    // weather data is optional, failures are ignored
                }
            }

            mUrl = Utils.getUrlForCategory(topic.getKey(), getContext(), topic.isSearch());
            // Spaces are encoded for the URL, so "world news" becomes "world%20news". mUrl is only
            // passed on to the widget as DATA_URL.
            mUrl = mUrl.replaceAll(" ", "%20");
            mRSSChannel = RSSThread.getChannel(topic.getKey(), getContext(), true, topic.isSearch());

            // Thumbnails are stored before the widget is updated so that
            // the list rows can load them from disk.
            storeBitmaps();
        }

        /**
         * Downloads each article's thumbnail and persists it via {@link FileManager}.
         *
         * Runs serially on the job's thread so that images are on disk
         * before {@link #populateWidget} updates the widget.
         *
         * Failures for individual images are logged but do not abort the fetch of
         * the remaining images.
         */
        private void storeBitmaps() {
            if ((mRSSChannel != null) && mRSSChannel.getItems() != null) {
                for (int i = 0; i < mRSSChannel.getItems().size(); i++) {
                    if (mRSSChannel.getItems().get(i) != null
                            && ((RSSItem) mRSSChannel.getItems().get(i)).getImage() != null
                            && ((RSSItem) mRSSChannel.getItems().get(i)).getImage().length() >= 0) {
                        Bitmap bitmap = null;
                        try {
                            URLConnection conn = new URL(((RSSItem) mRSSChannel.getItems().get(i)).getImage()).openConnection();
                            // Each image may wait up to 2 s to connect and up to 2 s for each
                            // blocking read, which bounds how long one slow host delays the job.
                            conn.setConnectTimeout(2000);
                            conn.setReadTimeout(2000);
                            InputStream is = conn.getInputStream();
                            bitmap = BitmapFactory.decodeStream(is);
                            is.close();

                            // decodeStream returns null for data it cannot decode; such images are
                            // not stored.
                            if (bitmap != null) {
                                FileManager.INSTANCE.storeBitmap(appWidgetId,
                                        mTopics.getKey(),
                                        bitmap,
                                        ((RSSItem) mRSSChannel.getItems().get(i)).getImage(),
                                        this.getContext());
                            }
                        } catch (Exception e) {
                            // Exceptions without a message are dropped without any log entry.
                            if (e.getMessage() != null) {
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Builds a {@code DATA_FETCHED} intent with the fetched data and passes it to
         * {@link NewsRootWidgetProvider#dataFetched} to update the {@link RemoteViews}.
         */
        private static void populateWidget(Context context, int appWidgetId, Topics topics, String url,
                                           MeteoData meteo, String widgetClass) {
            // This intent is never broadcast; it is only a carrier handed straight to dataFetched
            // on the job's thread.
            final Intent intent = new Intent();
            intent.setAction(NewsRootWidgetProvider.DATA_FETCHED);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra(WIDGET_CLASS, widgetClass);

            // url may be null when no topic was found, in which case the widget gets no DATA_URL.
            intent.putExtra(DATA_URL, url);
            if (topics != null && topics.getKey() != null) {
                intent.putExtra(DATA_KEY, topics.getKey());
            }
            // A null meteo is stored as null, and dataFetched then skips the weather section.
            intent.putExtra(DATA_METEO, meteo);

            dataFetched(context, intent, appWidgetId, widgetClass);
        }
    }
}
