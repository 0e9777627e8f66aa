/*
 * Shows current weather and a multi-day forecast for a city chosen per home-screen widget. A
 * system update and the refresh, left and right button broadcasts all end in updateWidget, which
 * only schedules a MeteoUpdateJob for that widget id. The job calls buildUpdate, which reads the
 * widget's key from shared preferences, resolves a "lat,lng" location, downloads the forecast JSON
 * and fills RemoteViews, drawing weather glyphs from a font into bitmaps. The job then wires the
 * buttons back to this provider and pushes the views to that one widget. Left and right first save
 * the neighbouring city key for the widget, so the job reads the new city.
 */
package com.jaldavel.newsreader.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.jaldavel.newsreader.MainActivity;
import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.data.JsonReader;
import com.jaldavel.newsreader.data.Utils;
import com.jaldavel.newsreader.data.meteo.MeteoData;
import com.jaldavel.newsreader.data.meteo.MeteoPrevision;
import com.jaldavel.newsreader.data.objects.MeteoTopics;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsreader.data.sql.NGRDataBase;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MeteoWidgetProvider extends AppWidgetProvider {
    /**
     * These actions are set on the button intents in getPendingSelfIntent and compared
     * case-insensitively in onReceive.
     */
    private static final String METEO_ACTION_UPDATE = "com.jaldavel.newsreader.widget.MeteoWidgetProvider.METEO_ACTION_UPDATE";
    private static final String METEO_ACTION_LEFT = "com.jaldavel.newsreader.widget.MeteoWidgetProvider.METEO_ACTION_LEFT";
    private static final String METEO_ACTION_RIGHT = "com.jaldavel.newsreader.widget.MeteoWidgetProvider.METEO_ACTION_RIGHT";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // -1 is the default onReceive uses when the broadcast carries no widget id; such
        // broadcasts schedule nothing.
        if(appWidgetId>-1) {
            MeteoUpdateJob.scheduleJob(appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (intent != null && intent.getAction().equalsIgnoreCase(METEO_ACTION_UPDATE)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            updateWidget(context, manager, appWidgetId);
        } else if (intent != null && intent.getAction().equalsIgnoreCase(METEO_ACTION_RIGHT)) {
            NGRDataBase dataBase = NGRDataBase.sharedInstance(context);
            // The same key that buildUpdate later reads to pick the city.
            String key = NGRSharedPreference.getKeyForWidgetId(context, appWidgetId, true);
            // Asks the database for the meteo key after this one; a null result leaves the stored
            // key unchanged and skips the refresh.
            key = dataBase.getNextMeteoKeyForKey(key, MeteoWidgetProviderAction.MeteoWidgetNext);
            if (key != null) {
                // Saved before scheduling because the job rebuilds the widget from this stored
                // key, not from the broadcast.
                NGRSharedPreference.addWidgetId(context, appWidgetId, key);
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                updateWidget(context, manager, appWidgetId);
            }
        } else if (intent != null && intent.getAction().equalsIgnoreCase(METEO_ACTION_LEFT)) {
            NGRDataBase dataBase = NGRDataBase.sharedInstance(context);
            String key = NGRSharedPreference.getKeyForWidgetId(context, appWidgetId, true);
            key = dataBase.getNextMeteoKeyForKey(key, MeteoWidgetProviderAction.MeteoWidgetPrevious);
            if (key != null) {
                NGRSharedPreference.addWidgetId(context, appWidgetId, key);
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                updateWidget(context, manager, appWidgetId);
            }
        }
        // AppWidgetProvider.onReceive dispatches the standard widget actions to onUpdate,
        // onDeleted and the rest; the custom actions above are not among them.
        super.onReceive(context, intent);
    }

    /**
     * A broadcast PendingIntent is identified by its action and request code, not by its extras.
     * The widget id as request code gives each widget its own buttons.
     */
    protected static PendingIntent getPendingSelfIntent(Context context, String action, int appWidgetId) {
        Intent intent = new Intent(context, MeteoWidgetProvider.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int i = 0; i < appWidgetIds.length; i++) {
            NGRSharedPreference.deleteWidgetId(context, appWidgetIds[i]);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Returns null when no location is known or the JSON fetch gives null. Other failures are
     * logged in the catches, and whatever views were filled so far are returned, which is null if
     * the failure came before the layout was created. It makes a network call, so it runs from the
     * job.
     */
    public static RemoteViews buildUpdate(Context context, int appWidgetId) {
        RemoteViews views = null;
        String key = NGRSharedPreference.getKeyForWidgetId(context, appWidgetId, true);
        MeteoData meteoData;
        NGRDataBase dataBase = NGRDataBase.sharedInstance(context);
        MeteoTopics topic = dataBase.getMeteoCity(key);
        try {
            // 0 selects Celsius for the current temperature and 1 selects Fahrenheit for the
            // min/max line.
            int acceptedTempUnit = NGRSharedPreference.sharedInstance().getTempUnit(context);

            String lastCityLocation = null;
            // The key "meteo" means the device's own location; any other key is a stored city with
            // coordinates.
            if (key.equalsIgnoreCase("meteo")) {
                //get last known Location
                Location location = MainActivity.getLastKnownLocation(context);
                if (location == null) {
                    // Falls back to the location string saved in preferences, which may be null
                    // and then ends the build below.
                    lastCityLocation = NGRSharedPreference.sharedInstance().getLastKnownLocation(context);
                } else {
                    // Gives the "lat,lng" form the meteo URL expects, e.g. 48.85,2.35.
                    lastCityLocation = location.getLatitude() + "" + "," + location.getLongitude() + "";
                }
            } else {
                NGRDataBase db = NGRDataBase.sharedInstance(context);
                MeteoTopics topics = db.getMeteoCity(key);
                lastCityLocation = topics.getLat() + "" + "," + topics.getLng();
            }
            // Only the device-location branch can leave this null.
            if(lastCityLocation == null){
                return null;
            }
            String fullMeteoUrl = MeteoData.getFullMeteoUrl(lastCityLocation);
            JSONObject jsonObject = JsonReader.readJsonFromUrl(fullMeteoUrl);
            if (jsonObject == null) {
                return null;
            }

            meteoData = new MeteoData(jsonObject);
            // The icon strings looked up below are glyphs in this font, so they are drawn as text
            // into bitmaps.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "Climacons.ttf");

            views = new RemoteViews(context.getPackageName(), R.layout.meteo_widget_layout);
            String title = "";
            // Title priority: the device's last city for the "meteo" key, else the area name from
            // the response, else the stored city title, else the last city location.
            if (topic != null && topic.getKey() != null && topic.getKey().equalsIgnoreCase("meteo")) {
                title = MainActivity.getLastCityLocation(context, false);
            } else if (meteoData.getMeteoArea() != null && meteoData.getMeteoArea().getAreaName() != null) {
                title = meteoData.getMeteoArea().getAreaName();
            } else if (topic != null && topic.getTitle() != null) {
                title = topic.getTitle();
            } else if ("".length() <= 0) {
                title = MainActivity.getLastCityLocation(context, false);
            }
            views.setTextViewText(R.id.day_city, title);


            // get icon of the current condition
            String iconId = null;
            if (meteoData.getCurrentCondition() != null && meteoData.getCurrentCondition().getWeatherCode() != null) {
                // A weather code of 113 gives the resource name meteo_icon_113; a missing resource
                // leaves the layout's current icon.
                String codeName = "meteo_icon_" + meteoData.getCurrentCondition().getWeatherCode();
                iconId = Utils.getStringResourceByName(codeName, context);
            }

            if (iconId != null) {
                Bitmap bitmap = getFontBitmap(context, iconId, font, context.getResources().getDimension(R.dimen.widget_meteo_logo_txt_size));
                views.setImageViewBitmap(R.id.day_icon, bitmap);
            }

            views.setTextViewText(R.id.meteo_degrees, "°");
            views.setTextViewText(R.id.day_comment, Utils.getMeteoComment(meteoData.getCurrentCondition().getWeatherCode(), context));


            // Entry 0 is today and supplies the header min/max line; the loop below shows the
            // later days.
            MeteoPrevision firstDayPrevision = meteoData.getMeteoPrevisions().get(0);
            // Min comes first, e.g. min 12 and max 19 give "12°/19°".
            String maxMin = firstDayPrevision.getTempMinC()+"°/"+firstDayPrevision.getTempMaxC()+"°";
            if(acceptedTempUnit == 1){
                maxMin = firstDayPrevision.getTempMinF()+"°/"+firstDayPrevision.getTempMaxF()+"°";
            }
            if (acceptedTempUnit == 0) {
                views.setTextViewText(R.id.day_temp, meteoData.getCurrentCondition().getTempC());
            } else {
                views.setTextViewText(R.id.day_temp, meteoData.getCurrentCondition().getTempF());
            }
            views.setTextViewText(R.id.day_max_min, maxMin);



            // The container is cleared only when later days exist, so a one-day response keeps
            // whatever rows it already had.
            if (meteoData.getMeteoPrevisions() != null && meteoData.getMeteoPrevisions().size() > 1) {
                views.removeAllViews(R.id.day_container);
            }
            // Starts at 1 because entry 0 is already shown in the header.
            for (int i = 1; i < meteoData.getMeteoPrevisions().size(); i++) {

                RemoteViews dayLayout = new RemoteViews(context.getPackageName(), R.layout.day_module_layout_widget);

                // A null day still adds an empty row, since addView sits outside this check.
                if (meteoData.getMeteoPrevisions().get(i) != null) {

                    MeteoPrevision meteoForecast = meteoData.getMeteoPrevisions().get(i);
                    String maxMin2 = meteoForecast.getTempMinC()+"°/"+meteoForecast.getTempMaxC()+"°";
                    if(acceptedTempUnit == 1){
                        maxMin2 = meteoForecast.getTempMinF()+"°/"+meteoForecast.getTempMaxF()+"°";
                    }

                    dayLayout.setTextViewText(R.id.day_text, meteoForecast.getDayOfWeek());

                    dayLayout.setTextViewText(R.id.day_temp, maxMin2);


                    //get icon
                    String weatherCode = null;
                    if (meteoForecast != null && meteoForecast.getWeatherCode() != null) {
                        String codeName = "meteo_icon_" + meteoForecast.getWeatherCode();
                        weatherCode = Utils.getStringResourceByName(codeName, context);
                    }

                    if (weatherCode != null) {
                        // Rows use the smaller text-size dimension than the header icon.
                        Bitmap bitmap = getFontBitmap(context, weatherCode, font, context.getResources().getDimension(R.dimen.widget_meteo_small_logo_txt_size));
                        dayLayout.setImageViewBitmap(R.id.day_icon, bitmap);
                    }

                }

                views.addView(R.id.day_container, dayLayout);
            }

            Date date = new java.util.Date();
            // Device-local 24-hour time of this refresh, e.g. 14:05.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String strDate = sdf.format(date);
            views.setTextViewText(R.id.widget_updated_date, strDate);
		    
		    
        } catch (IOException e) {
            // Failures are only logged; execution continues to attach the launch intent to any
            // views already built.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Create an Intent to launch MainActivity
        Intent intent = new Intent(context, MainActivity.class);

        // Tell MainActivity it was opened from the meteo widget and, when known, which city topic
        // to show.
        intent.putExtra("OPEN_FROM_WIDGET_METEO", true);
        intent.putExtra("OPEN_FROM_WIDGET", true);

        intent.putExtra("OPEN_FROM_WIDGET", true);
        // The topic id doubles as the request code, so each city gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code. Without a
        // topic the code is 0.
        int topicId = 0;
        if(topic != null){
            topicId = topic.getTopicId();
            intent.putExtra("METEO_WIDGET_TOPIC_ID", topic.getTopicId());
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, topicId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // views is null here when an exception came before the layout was created.
        if(views != null && pendingIntent!=null) {
            views.setOnClickPendingIntent(R.id.meteo_widget_root_layout, pendingIntent);
        }
        return views;
    }

    /**
     * Draws text in the given font onto a transparent bitmap sized to the measured text plus
     * padding. size is used directly as the paint's text size in pixels.
     */
    public static Bitmap getFontBitmap(Context context, String text, Typeface font, float size) {
        convertDiptoPix(context, size);
        // A ninth of the size on each side, e.g. size 36 gives 4 px, so the width is the text
        // width plus 8.
        float padding = size / 9.0F;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(font);
        paint.setColor(context.getResources().getColor(R.color.color_text_black));
        paint.setTextSize(size);

        // the padding is added on both sides of the text
        final int image_width = (int) (paint.measureText(text) + 2.0F * padding);

        // The height is size / 0.75, e.g. 36 gives 48. The baseline sits at y = size, leaving 12
        // px below it for descenders.
        double height = size / 0.75;
        int image_height = (int) (height);

        // ARGB_4444 keeps alpha, so the area around the glyph stays transparent, at 16 bits per
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(image_width, image_height,
                Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, padding, size, paint);

        return bitmap;
    }

    /**
     * Scales dp by the display density, e.g. 10 dp at density 2 gives 20 px.
     */
    private static float convertDiptoPix(Context mContext, float dpValue) {
        Resources r = mContext.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, r.getDisplayMetrics());
    }

    /**
     * Direction passed to getNextMeteoKeyForKey when the left or right button is pressed.
     */
    public enum MeteoWidgetProviderAction{
        MeteoWidgetPrevious, MeteoWidgetNext
    }

    public static class MeteoUpdateJob extends Job {
        /**
         * Tag under which this job's requests are built in scheduleJob.
         */
        public static final String TAG = "MeteoUpdateJob_tag";

        @Override
        @NonNull
        protected Result onRunJob(Params params) {
            // The id put in the extras by scheduleJob; -1 if absent.
            int appWidgetId = params.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            RemoteViews views = buildUpdate(getContext(), appWidgetId);
            // When the build fails, the widget keeps its previous views.
            if (views != null) {
                // The refresh icon and the update-time label both trigger a refresh of this
                // widget.
                views.setOnClickPendingIntent(R.id.ic_refresh, getPendingSelfIntent(getContext(), METEO_ACTION_UPDATE, appWidgetId));
                views.setOnClickPendingIntent(R.id.widget_updated_date, getPendingSelfIntent(getContext(), METEO_ACTION_UPDATE, appWidgetId));
                views.setOnClickPendingIntent(R.id.go_left_button, getPendingSelfIntent(getContext(), METEO_ACTION_LEFT, appWidgetId));
                views.setOnClickPendingIntent(R.id.go_right_button, getPendingSelfIntent(getContext(), METEO_ACTION_RIGHT, appWidgetId));
                // Only this widget: the others show their own cities.
                AppWidgetManager.getInstance(getContext()).updateAppWidget(appWidgetId, views);
            }

            // Reported as success even when nothing was built, so the job framework does not retry
            // it.
            return Result.SUCCESS;
        }

        /**
         * Each request is kept, so widgets scheduled together are each refreshed.
         */
        public static void scheduleJob(int appWidgetId) {
            // The widget id is the only data carried; everything else is re-read from preferences
            // and the database when the job runs.
            PersistableBundleCompat bundle = new PersistableBundleCompat();
            bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // startNow asks for the job to run as soon as possible instead of after a delay
            // window.
            new JobRequest.Builder(MeteoUpdateJob.TAG)
                    .startNow()
                    .setExtras(bundle)
                    .setUpdateCurrent(false)
                    .build()
                    .schedule();
        }

    }
}
