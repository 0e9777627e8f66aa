/*
 * Runs a home-screen weather widget. The provider turns system updates and three button broadcasts
 * (refresh, left, right) into a request to MeteoUpdateService, a background IntentService that
 * fetches forecast JSON, builds the RemoteViews and pushes them to that one widget id. Left and
 * right ask the database for the neighbouring weather key and save it for the widget in shared
 * preferences before refreshing, so the service reads the new key. Weather icons are drawn as
 * glyphs of the Climacons font into bitmaps and set as images.
 */
package com.jaldavel.newsgooglereader.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.os.IBinder;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.jaldavel.newsgooglereader.MainActivity;
import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.JsonReader;
import com.jaldavel.newsgooglereader.data.Utils;
import com.jaldavel.newsgooglereader.data.meteo.MeteoData;
import com.jaldavel.newsgooglereader.data.meteo.MeteoPrevision;
import com.jaldavel.newsgooglereader.data.objects.MeteoTopics;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MeteoWidgetProvider extends AppWidgetProvider {

	/**
	 * Full class-path action names keep these broadcasts distinct. onReceive matches them ignoring
	 * case.
	 */
	private static final String METEO_ACTION_UPDATE = "com.jaldavel.newsgooglereader.widget.MeteoWidgetProvider.METEO_ACTION_UPDATE";
	private static final String METEO_ACTION_RIGHT = "com.jaldavel.newsgooglereader.widget.MeteoWidgetProvider.METEO_ACTION_RIGHT";
	private static final String METEO_ACTION_LEFT = "com.jaldavel.newsgooglereader.widget.MeteoWidgetProvider.METEO_ACTION_LEFT";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			updateWidget(context, appWidgetManager, appWidgetIds[i]);
		}
	}

	private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

		// -1 is the default when a broadcast carries no single widget id (see onReceive), and no
		// service is started for it.
		if (appWidgetId > -1) {
			Intent i = new Intent(context, MeteoUpdateService.class);
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			context.startService(i);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

		// Any other action, including the system's widget broadcasts, falls through to
		// super.onReceive, which routes them to onUpdate, onDeleted and the other callbacks.
		if (intent != null && intent.getAction().equalsIgnoreCase(METEO_ACTION_UPDATE)) {
			updateWidget(context, AppWidgetManager.getInstance(context), widgetId);
		} else if (intent != null && intent.getAction().equalsIgnoreCase(METEO_ACTION_RIGHT)) {
			// A null neighbour means there is no city in that direction, so the widget and its
			// stored key stay unchanged.
			String nextKey = NGRDataBase.sharedInstance(context).getNextMeteoKeyForKey(NGRSharedPreference.getKeyForWidgetId(context, widgetId, true),
					MeteoWidgetProviderAction.MeteoWidgetNext);
			if (nextKey != null) {
				// The key must be saved before the refresh, because the service reads it back from
				// preferences.
				NGRSharedPreference.addWidgetId(context, widgetId, nextKey);
				updateWidget(context, AppWidgetManager.getInstance(context), widgetId);
			}
		} else if (intent != null && intent.getAction().equalsIgnoreCase(METEO_ACTION_LEFT)) {
			String nextKey = NGRDataBase.sharedInstance(context).getNextMeteoKeyForKey(NGRSharedPreference.getKeyForWidgetId(context, widgetId, true),
					MeteoWidgetProviderAction.MeteoWidgetPrevious);
			if (nextKey != null) {
				NGRSharedPreference.addWidgetId(context, widgetId, nextKey);
				updateWidget(context, AppWidgetManager.getInstance(context), widgetId);
			}
		}

		super.onReceive(context, intent);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			// Removes each deleted widget's stored key from preferences.
			NGRSharedPreference.deleteWidgetId(context, appWidgetIds[i]);
		}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	protected static PendingIntent getPendingSelfIntent(Context context, String action, int appWidgetId) {
		Intent intent = new Intent(context, MeteoWidgetProvider.class);
		intent.setAction(action);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The widget id as request code gives each widget its own buttons.
		return PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
	}

	/**
	 * fontSize is in pixels, since callers pass Resources.getDimension. For fontSize 36 the
	 * padding is 4, the height is 48 and the baseline is at y 36, leaving 12 px below it. A glyph
	 * measuring 30 px gives a bitmap 38 px wide.
	 */
	public static Bitmap getFontBitmap(Context context, String text, Typeface tface, float fontSize) {
		convertDiptoPix(context, fontSize);
		float padding = fontSize / 9;
		// setup our paint for the text
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(tface);
		textPaint.setColor(context.getResources().getColor(R.color.color_text_black));
		textPaint.setTextSize(fontSize);
		// get the width of the text
		int textWidth = (int) (textPaint.measureText(text) + 2 * padding);
		// height derived from the font size
		int h = (int) (fontSize / .75);
		// create a Bitmap to hold our glyph
		Bitmap glyphBitmap = Bitmap.createBitmap(textWidth, h, Bitmap.Config.ARGB_4444);
		// create a new Canvas for drawing
		Canvas glyphCanvas = new Canvas(glyphBitmap);
		// setup the origin for the glyph
		float xOriginal = padding;
		float yOriginal = fontSize;
		glyphCanvas.drawText(text, xOriginal, yOriginal, textPaint);
		return glyphBitmap;
	}

	/**
	 * Scales dp by display density, so 10 dp at density 2.0 gives 20 px.
	 */
	private static float convertDiptoPix(Context context, float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	public static class MeteoUpdateService extends IntentService {

		/**
		 * Set by onHandleIntent before buildUpdate reads it. IntentService handles one intent at a
		 * time on its worker thread, so the field does not change during a build.
		 */
		private int appWidgetId;

		public MeteoUpdateService() {
			super("MeteoUpdateService");
		}

		/**
		 * Returns null when there is no location query or no JSON, or when an exception is thrown
		 * before the views exist. If an exception comes after the views are created, they are
		 * returned partly filled.
		 */
		public RemoteViews buildUpdate(Context context) {
			RemoteViews updateViews = null;

			String key = NGRSharedPreference.getKeyForWidgetId(context, appWidgetId, true);

			MeteoTopics meteoTopics = NGRDataBase.sharedInstance(context).getMeteoCity(key);
			try {
				int tempUnit = NGRSharedPreference.sharedInstance().getTempUnit(getApplicationContext());
				String query = null;
				// The key "meteo" means the device's own location rather than a saved city. A null
				// key throws here and ends in the last catch.
				if (key.equalsIgnoreCase("meteo")) {
					Location loc = MainActivity.getLastKnownLocation(getApplicationContext());
					// Falls back to the last location saved in preferences. A live fix is sent as
					// "lat,lng".
					if (loc == null) {
						query = NGRSharedPreference.sharedInstance().getLastKnownLocation(getApplicationContext());
					} else {
						query = loc.getLatitude() + "," + loc.getLongitude();
					}
				} else {
					MeteoTopics mt = NGRDataBase.sharedInstance(context).getMeteoCity(key);
					query = mt.getLat() + "," + mt.getLng();

				}
				if (query == null) {
					return null;
				}
				JSONObject jsonObject = JsonReader.readJsonFromUrl(MeteoData.getMeteoUrl(query));
				if (jsonObject == null) {
					return null;
				}
				MeteoData meteoData = new MeteoData(jsonObject);
				if (meteoData == null)
					return null;
				Typeface font = Typeface.createFromAsset(context.getAssets(), "Climacons.ttf");
				updateViews = new RemoteViews(context.getPackageName(), R.layout.meteo_widget_layout);
				String city = "";

				// City name order: the "meteo" topic uses the last located city; otherwise the
				// area name from the response, then the topic title, then the last located city.
				if (meteoTopics != null && meteoTopics.getKey() != null && meteoTopics.getKey().equalsIgnoreCase("meteo")) {
					city = MainActivity.getLastCityLocation(getApplicationContext());
				} else if (meteoData.getMeteoArea() != null && meteoData.getMeteoArea().getAreaName() != null)
					city = meteoData.getMeteoArea().getAreaName();
				else if (meteoTopics != null && meteoTopics.getTitle() != null)
					city = meteoTopics.getTitle();
				else if (city.length() <= 0)
					city = MainActivity.getLastCityLocation(getApplicationContext());
				updateViews.setTextViewText(R.id.day_city, city);

				String codeText = null;
				if (meteoData.getCurrentCondition() != null && meteoData.getCurrentCondition().getWeatherCode() != null) {
					// The weather code selects a string resource named "meteo_icon_" plus the
					// code, and its text is drawn with the icon font. codeText stays null without
					// a condition or code, and then no icon is set.
					codeText = Utils.getStringResourceByName("meteo_icon_" + meteoData.getCurrentCondition().getWeatherCode(),
							getApplicationContext());
				}

				if (updateViews != null && codeText != null) {
					updateViews.setImageViewBitmap(R.id.day_icon,
							MeteoWidgetProvider.getFontBitmap(getApplicationContext(), codeText, font, getApplicationContext()
									.getResources().getDimension(R.dimen.widget_meteo_logo_txt_size)));
				}
				updateViews.setTextViewText(R.id.meteo_degrees, "°");
				updateViews.setTextViewText(R.id.day_comment,
						Utils.getMeteoComment(meteoData.getCurrentCondition().getWeatherCode(), context));

				// Entry 0 is today and fills the header. For min 12 and max 20 the text is
				// "12°/20°". tempUnit 1 switches min/max to Fahrenheit, while the current
				// temperature is Celsius only for tempUnit 0.
				MeteoPrevision meteoPrevisionToday = meteoData.getMeteoPrevisions().get(0);
				String tempToday = meteoPrevisionToday.getTempMinC() + "°/" + meteoPrevisionToday.getTempMaxC() + "°";
				if (tempUnit == 1) {
					tempToday = meteoPrevisionToday.getTempMinF() + "°/" + meteoPrevisionToday.getTempMaxF() + "°";
				}
				if (tempUnit == 0) {
					updateViews.setTextViewText(R.id.day_temp, meteoData.getCurrentCondition().getTempC());
				} else {
					updateViews.setTextViewText(R.id.day_temp, meteoData.getCurrentCondition().getTempF());
				}
				updateViews.setTextViewText(R.id.day_max_min, tempToday);

				// The layout's own day rows are cleared only when at least one day beyond today
				// will replace them.
				if (meteoData.getMeteoPrevisions() != null && meteoData.getMeteoPrevisions().size() > 1) {
					updateViews.removeAllViews(R.id.day_container);
				}
				// Each day from index 1 becomes a row. A null entry still adds an empty row.
				for (int i = 1; i < meteoData.getMeteoPrevisions().size(); i++) {

					RemoteViews remoteDay = new RemoteViews(context.getPackageName(), R.layout.day_module_layout_widget);
					if (meteoData.getMeteoPrevisions().get(i) != null) {
						MeteoPrevision meteoPrevision = meteoData.getMeteoPrevisions().get(i);

						String tempD1 = meteoPrevision.getTempMinC() + "°/" + meteoPrevision.getTempMaxC() + "°";
						if (tempUnit == 1) {
							tempD1 = meteoPrevision.getTempMinF() + "°/" + meteoPrevision.getTempMaxF() + "°";
						}

						remoteDay.setTextViewText(R.id.day_text, meteoPrevision.getDayOfWeek());
						remoteDay.setTextViewText(R.id.day_temp, tempD1);

						String codeTextDay = null;
						if (meteoPrevision != null && meteoPrevision.getWeatherCode() != null) {
							codeTextDay = Utils.getStringResourceByName(
									"meteo_icon_" + meteoPrevision.getWeatherCode(), getApplicationContext());
						}
						if (remoteDay != null && codeTextDay != null)
							remoteDay.setImageViewBitmap(
									R.id.day_icon,
									MeteoWidgetProvider.getFontBitmap(getApplicationContext(), codeTextDay, font, getApplicationContext()
											.getResources().getDimension(R.dimen.widget_meteo_small_logo_txt_size)));
					}

					updateViews.addView(R.id.day_container, remoteDay);
				}

				Date date = new Date();
				// Local time of the last completed build, in 24-hour form such as "14:05".
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String formattedDate = sdf.format(date);

				updateViews.setTextViewText(R.id.widget_updated_date, formattedDate);
			} catch (IOException e) {
				e.printStackTrace();

			} catch (JSONException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// A tap anywhere on the widget opens MainActivity with these flags.
			Intent intentHome = new Intent(context, MainActivity.class);
			intentHome.putExtra("OPEN_FROM_WIDGET_METEO", true);
			intentHome.putExtra("OPEN_FROM_WIDGET", true);
			// Four times the topic id is the request code, so that each topic gets its own
			// PendingIntent, since extras do not distinguish them, apart from the news widgets'
			// codes (NewsRootWidgetProvider). It is 0 when no topic is found.
			int uniqueId = 0;
			if (meteoTopics != null) {
				uniqueId = meteoTopics.getTopicId();
				intentHome.putExtra("METEO_WIDGET_TOPIC_ID", uniqueId);
			}
			// FLAG_UPDATE_CURRENT puts the current extras on an existing PendingIntent with the
			// same code. Topic 7 gives code 28.
			PendingIntent onItemClick = PendingIntent.getActivity(context, 4 * uniqueId, intentHome,
					PendingIntent.FLAG_UPDATE_CURRENT);
			if (updateViews != null && onItemClick != null)
				updateViews.setOnClickPendingIntent(R.id.meteo_widget_root_layout, onItemClick);

			return updateViews;
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			// Buttons are wired only when views were built. On null the widget keeps its previous
			// look.
			RemoteViews updateViews = buildUpdate(MeteoUpdateService.this);
			if (updateViews != null) {
				// The refresh icon and the time text both send the update action.
				updateViews.setOnClickPendingIntent(R.id.ic_refresh,
						getPendingSelfIntent(getApplicationContext(), METEO_ACTION_UPDATE, appWidgetId));
				updateViews.setOnClickPendingIntent(R.id.widget_updated_date,
						getPendingSelfIntent(getApplicationContext(), METEO_ACTION_UPDATE, appWidgetId));
				updateViews.setOnClickPendingIntent(R.id.go_left_button,
						getPendingSelfIntent(getApplicationContext(), METEO_ACTION_LEFT, appWidgetId));
				updateViews.setOnClickPendingIntent(R.id.go_right_button,
						getPendingSelfIntent(getApplicationContext(), METEO_ACTION_RIGHT, appWidgetId));

				// Only this widget: the others show their own cities.
				AppWidgetManager manager = AppWidgetManager.getInstance(MeteoUpdateService.this);
				manager.updateAppWidget(appWidgetId, updateViews);
			}
		}
	}

	/**
	 * Tells getNextMeteoKeyForKey which neighbouring weather key to return.
	 */
	public enum MeteoWidgetProviderAction {
		MeteoWidgetPrevious, MeteoWidgetNext
	}
}
