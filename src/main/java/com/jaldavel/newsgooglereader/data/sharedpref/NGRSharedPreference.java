/*
 * Persists the app's settings and counters in one private SharedPreferences file,
 * "google_reader_pref", reached through a single lazily created instance. Each setter opens an
 * editor and commits synchronously, and each getter reads with a fallback default. Most methods
 * accept a null Context: they then write nothing and return a default. The theme is also cached in
 * a static field, so getCurrentTheme reflects stored preferences only after initTheme or
 * setCurrentTheme has run.
 */
package com.jaldavel.newsgooglereader.data.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.jaldavel.newsgooglereader.NewsGoogleReaderApp;
import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.Utils;

public class NGRSharedPreference {
	private static NGRSharedPreference sInstance;

	public enum ENUM_THEME {
		THEME_LIGHT, THEME_DARK
	};
	
	public enum ENUM_TEMP_UNIT {
		TEMP_CELSIUS, TEMP_FAREINHEIT
	};

	public enum ENUM_WIND_UNIT {
		WIND_KMH, WIND_MPH
	};

	private static ENUM_THEME sCurrentTheme = ENUM_THEME.THEME_LIGHT;
	
	/**
	 * Marker written by setVoted and compared by hasVotedForCurrentSession; raising it makes every
	 * earlier vote, stored as a smaller number, count as not voted.
	 */
	public static final int VOTE_VERSION = 6;
	
	/**
	 * Set by addDrawerSession and never cleared here, so once a drawer session is counted on this
	 * instance, displayDrawerAnim returns false until the process restarts.
	 */
	private boolean drawerAnimationPlayed;
	
	public static NGRSharedPreference sharedInstance() {
		if (sInstance == null) {
			sInstance = new NGRSharedPreference();
		}
		return sInstance;
	}

	/**
	 * Reads the stored launch count and writes it back plus one; for example a stored 3 becomes 4
	 * and 4 is returned. With a null context nothing is stored and 0 is returned.
	 */
	public int addSession(Context context) {
		int session_nb = 0;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			session_nb = 1 + getSessionNumber(context);
			editor.putInt("session_nb", session_nb);
			editor.commit();
		}
		return session_nb;
	}
	
	/**
	 * Returns the stored launch count, or 0 when it was never written or context is null.
	 */
	public int getSessionNumber(Context context) {
		int session_nb = 0;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			session_nb = getSessionNumber(pref);
		}
		return session_nb;
	}
	
	/**
	 * Uses the same read-plus-one pattern as addSession on the "drawer_session" key, and also
	 * marks the animation as played for this instance.
	 */
	public int addDrawerSession(Context context) {
		int session_nb = 0;
		if (context != null) {
			drawerAnimationPlayed = true;
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			session_nb = 1 + getDrawerSessionNumber(context);
			editor.putInt("drawer_session", session_nb);
			editor.commit();
		}
		return session_nb;
	}
	
	public int getDrawerSessionNumber(Context context) {
		int session_nb = 0;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			session_nb = getDrawerSessionNumber(pref);
		}
		return session_nb;
	}
	
	public int getDrawerSessionNumber(SharedPreferences pref) {
		int session_nb = 0;
		if (pref != null) {
			session_nb = pref.getInt("drawer_session", 0);
		}
		return session_nb;
	}
	
	/**
	 * The animation shows only while this instance has not counted a drawer session and at most
	 * five are stored. With 5 stored it returns true; after addDrawerSession stores 6 it returns
	 * false.
	 */
	public boolean displayDrawerAnim(Context context) {
		int nbSession = getDrawerSessionNumber(context);
		return !drawerAnimationPlayed && (nbSession <= 5);
	}

	public int getSessionNumber(SharedPreferences pref) {
		int session_nb = 0;
		if (pref != null) {
			session_nb = pref.getInt("session_nb", 0);
		}
		return session_nb;
	}

	public boolean isPopupDisplayed(Context context) {
		boolean ret = false;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			ret = pref.getBoolean("popup_rating_displayed", false);
		}
		return ret;
	}
	
	public void setPopupDisplayed(Context context) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("popup_rating_displayed", true);
			editor.commit();
		}
	}
	
	/**
	 * Loads the stored theme into the static cache: 0 or a missing key gives light, any other
	 * value gives dark, and a null context forces light.
	 */
	public ENUM_THEME initTheme(Context context) {
		if (context == null) {
			sCurrentTheme = ENUM_THEME.THEME_LIGHT;
		} else {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			int currentTheme = pref.getInt("theme", 0);
			if (currentTheme == 0) {
				sCurrentTheme = ENUM_THEME.THEME_LIGHT;
			} else {
				sCurrentTheme = ENUM_THEME.THEME_DARK;
			}
		}
		return sCurrentTheme;
	}
	
	/**
	 * Returns only the cached value without reading preferences, so it stays light until initTheme
	 * or setCurrentTheme runs.
	 */
	public ENUM_THEME getCurrentTheme() {
		return sCurrentTheme;
	}

	/**
	 * Updates the cache even when context is null but persists only with a context, so a change
	 * made without one is replaced by the stored value the next time initTheme runs.
	 */
	public void setCurrentTheme(Context context, ENUM_THEME theme) {
		sCurrentTheme = theme;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// Stored as the enum ordinal (light 0, dark 1), which initTheme maps back by comparing
			// with 0, so reordering ENUM_THEME changes what stored values mean.
			editor.putInt("theme", theme.ordinal());
			editor.commit();
		}
	}

	/**
	 * True when the stored marker is at least VOTE_VERSION; a stored 5 against version 6 gives
	 * false, and a missing key reads as 0. A null context returns true.
	 */
	public boolean hasVotedForCurrentSession(Context context) {
		boolean ret = true;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			int session_nb = pref.getInt("latest_voted_session", 0);
			ret = session_nb >= VOTE_VERSION;
		}
		return ret;
	}

	/**
	 * Writes the current VOTE_VERSION rather than a session count, so hasVotedForCurrentSession
	 * stays true until the constant is raised.
	 */
	public void setVoted(Context context) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("latest_voted_session", VOTE_VERSION);
			editor.commit();
		}
	}

	/**
	 * Stores latitude and longitude as one comma-joined string of their double values, such as
	 * "48.85,2.35"; a null location leaves the previous value in place.
	 */
	public void setLaskKnownLocation(Context context, Location lastLoc) {
		if (lastLoc != null) {
			String lat_lon = lastLoc.getLatitude() + "," + lastLoc.getLongitude();
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("last_known_location", lat_lon);
			editor.commit();
		}
	}

	public String getLastKnownLocation(Context context) {
		String ret = "";
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			ret = pref.getString("last_known_location", "");
		}
		return ret;
	}
	
	public void setLaskKnownCity(Context context, String cityWithState) {
		if (cityWithState != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("last_known_city", cityWithState);
			editor.commit();
		}
	}
	
	public String getLastKnownCity(Context context) {
		String ret = "";
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			ret = pref.getString("last_known_city", "");
		}
		return ret;
	}
	
	public void setLaskKnownLocality(Context context, String locality) {
		if (locality != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("last_known_locality", locality);
			editor.commit();
		}
	}
	
	public String getLastKnownLocality(Context context) {
		String ret = "";
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			ret = pref.getString("last_known_locality", "");
		}
		return ret;
	}

	/**
	 * Stores the given unit value and returns it; with a null context nothing is stored and 0 is
	 * returned instead of the argument.
	 */
	public int setTempUnit(Context context, int value) {
		if (context == null) {
			value = 0;
		} else {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("temp_unit", value);
			editor.commit();
		}
		return value;
	}
	
	public int setWindUnit(Context context, int value) {
		if (context == null) {
			value = 0;
		} else {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("wind_unit", value);
			editor.commit();
		}
		return value;
	}
	
	/**
	 * Falls back to the default_temp_value resource when no unit has been stored, and returns 0
	 * for a null context. The wind and text size getters follow the same pattern with their own
	 * resources.
	 */
	public int getTempUnit(Context context) {
		int value = 0;
		if (context == null) {
			value = 0;
		} else {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			value = pref.getInt("temp_unit", context.getResources().getInteger(R.integer.default_temp_value) );
		}
		return value;
	}
	
	public int getWindUnit(Context context) {
		int value = 0;
		if (context == null) {
			value = 0;
		} else {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			value = pref.getInt("wind_unit", context.getResources().getInteger(R.integer.default_speed_value));
		}
		return value;
	}
	
	public int getTextSize(Context context) {
		int value = 0;
		if (context == null) {
			value = 0;
		} else {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			value = pref.getInt("text_size", context.getResources().getInteger(R.integer.default_textsize_value));
		}
		return value;
	}
	
	public int setTextSize(Context context, int value) {
		if (context == null) {
			value = 0;
		} else {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("text_size", value);
			editor.commit();
		}
		return value;
	}

	public void enableMeteo(Context context, boolean enable) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("meteo_enable", enable);
			editor.commit();
		}
	}

	public boolean isMeteoEnable(Context context) {
		boolean ret = true;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			ret = pref.getBoolean("meteo_enable", true);
		}
		return ret;
	}
	
	public void setEditionName(Context context, String editionName) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("edition_name", editionName);
			editor.commit();
		}
	}
	
	/**
	 * Without a context, the default comes from the application instance's edition_locale string;
	 * with one, the stored name is returned, falling back to that resource when none is stored.
	 */
	public String getEditionName(Context context) {
		String ret;
		if (context == null) {
			ret = NewsGoogleReaderApp.getInstance().getString(R.string.edition_locale);
		} else {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			ret = pref.getString("edition_name", context.getString(R.string.edition_locale));
		}
		return ret;
	}
	
	public void setEditionCode(Context context, String editionCode) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("edition_code", editionCode);
			editor.commit();
		}
	}
	
	/**
	 * Falls back to Utils.getLocaleEditionCode when nothing is stored or context is null.
	 */
	public String getEditionCode(Context context) {
		String ret;
		if (context == null) {
			ret = Utils.getLocaleEditionCode();
		} else {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			ret = pref.getString("edition_code", Utils.getLocaleEditionCode());
		}
		return ret;
	}
	
	public void setDisplayImages(Context context, boolean value) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("display_images", value);
			editor.commit();
		}
	}
	
	public boolean needDisplayImages(Context context) {
		boolean ret = true;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			ret = pref.getBoolean("display_images", true);
		}
		return ret;
	}
	
	/**
	 * Compares the stored version, which reads as 1 when never written, with the given one; any
	 * difference, higher or lower, means migration. On a fresh install, 2 returns true until
	 * setLastDbVersion(2) runs, while 1 returns false.
	 */
	public boolean needDBMigration(Context context, int lastDbVersion) {
		boolean needMigration = false;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			int last_db_version = pref.getInt("last_db_version", 1);
			if (last_db_version != lastDbVersion) {
				needMigration = true;
			}
		}
		return needMigration;
	}

	public void setLastDbVersion(Context context, int lastDbVersion) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("last_db_version", lastDbVersion);
			editor.commit();
		}
	}
	
	/**
	 * Maps a widget id to a content key stored under "widget_id_" plus the id, so id 42 uses
	 * "widget_id_42".
	 */
	public static void addWidgetId(Context context, int widgetId, String key) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("widget_id_" + widgetId, key);
			editor.commit();
		}
	}

	/**
	 * Returns the stored key for the widget; if none is stored or context is null, it returns
	 * "meteo" when the meteo flag is set and "top_stories" otherwise.
	 */
	public static String getKeyForWidgetId(Context context, int widgetId, boolean meteo) {
		String ret = "top_stories";
		if (meteo) {
			ret = "meteo";
		}
		
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			ret = pref.getString("widget_id_" + widgetId, ret);
		}
		return ret;
	}

	/**
	 * Removes the widget's entry, so later lookups fall back to the defaults in getKeyForWidgetId.
	 */
	public static void deleteWidgetId(Context context, int widgetId) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("google_reader_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.remove("widget_id_" + widgetId);
			editor.commit();
		}
	}
}
