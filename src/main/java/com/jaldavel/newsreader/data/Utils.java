/*
 * Static helpers for the feed layer: building feed URLs from templates whose double-underscore
 * tokens are filled with replaceAll, turning feed dates into Date objects or relative-time
 * strings, checking connectivity and external storage, and finding string resources by name.
 * getUrlForCategory picks the topic part through getTopicForKey and getScienceTopicForLanguage and
 * takes the edition part from the stored edition code. getLocaleEditionCode builds an edition
 * string in the EDITION_PART form. The error codes are plain numbers set on channels.
 */
package com.jaldavel.newsreader.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.jaldavel.newsreader.MainActivity;
import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;

public class Utils {

    /**
     * These codes differ from each other and from the 0 that RSSThread uses for parse failures.
     */
    public final static int GENERIC_ERROR = 999;
    public final static int NOT_CONNECTED = 888;
    public final static int NOT_AVAILABLE = 777;
    public static final String URL_TEST = "https://news.google.com/news/rss?cf=all&ned=fr&hl=fr";
    /**
     * __EDITION_CODE__ takes an edition string such as ned=fr&hl=fr, __TOPIC_CODE__ a topic name
     * or encoded search text, and __GEO_PART__ a place.
     */
    public static final String BASE_URL_HL = "https://news.google.com/news/rss?cf=all&__EDITION_CODE__";
    public static final String BASE_URL_TOPIC = "https://news.google.com/news/rss/headlines/section/topic/__TOPIC_CODE__?cf=all&__EDITION_CODE__";
    public static final String BASE_URL_GEO = "https://news.google.com/news/rss/local/section/geo/__GEO_PART__?cf=all&__EDITION_CODE__";
    public static final String BASE_URL_SEARCH = "https://news.google.com/news/rss/explore/section/q/__TOPIC_CODE__?cf=all&__EDITION_CODE__";

    /**
     * The ned= and hl= prefixes produce the "=xx" fragments that the language checks below look
     * for.
     */
    public final static String EDITION_PART = "ned=__COUNTRY_CODE__&hl=__LANGUAGE__";

    /**
     * Maps a category key of one to three letters to a topic name. Any other key gives
     * INTERESTING, and a null key throws NullPointerException. The "m" key uses the app's
     * localized health string upper-cased with default-locale rules.
     */
    public static String getTopicForKey(String key, Context context) {
        if(key.equals("w"))
            return "WORLD";        	
        if(key.equals("n"))
            return "NATION";
        if(key.equals("b"))
            return "BUSINESS";
        if(key.equals("t"))
            return "SCITECH";
        if(key.equals("e"))
            return "ENTERTAINMENT";
        if(key.equals("s"))
            return "SPORTS";
        if(key.equals("snc"))
            return "SCIENCE";
        if(key.equals("m"))
            return context.getString(R.string.health).toUpperCase();
        return "INTERESTING";
    }

    /**
     * Matches "=xx" anywhere in the edition string, so ned=fr&hl=fr gives SANTE. Checks run in the
     * order de, fr, it, es, pt, the first hit wins, and any other edition gives HEALTH.
     */
    public static String getScienceTopicForLanguage(String editionCode) {
        if(editionCode.contains("=de"))
            return "GESUNDHEIT";
        if(editionCode.contains("=fr"))
            return "SANTE";
        if(editionCode.contains("=it"))
            return "SALUTE";
        if(editionCode.contains("=es"))
            return "SALUD";
        if(editionCode.contains("=pt"))
            return "SA\u00daDE";
        return "HEALTH";
    }

    /**
     * Empty search text falls back to the headlines URL. Search text is encoded here; spaces of
     * other parts are replaced with %20 by callers.
     */
    public static String getUrlForCategory(String category, Context context, boolean isSearch) {
        // The headlines template is the result for a null or top_stories category and for empty
        // search text.
        String out = BASE_URL_HL;

        if(isSearch && category.isEmpty())
            category = null;

        // Example: searching climate change encodes it to climate%20change and places it in the
        // search template with the stored edition.
        if(isSearch && category != null) {
            out = Utils.BASE_URL_SEARCH;
            out = out.replaceAll("__EDITION_CODE__", NGRSharedPreference.sharedInstance().getEditionCode(context));
            // The search text is URL-encoded, so a & # ? or / in it stays part of the query, and
            // quoteReplacement keeps it literal rather than a group reference.
            out = out.replaceAll("__TOPIC_CODE__", Matcher.quoteReplacement(Uri.encode(category)));
        }
        else {
            // Plain categories: null and top_stories, in any case, keep the headlines template,
            // geo goes to local news, and every other key goes to a topic, with two
            // edition-dependent exceptions.
            if(category != null && !category.equalsIgnoreCase("top_stories")) {
                //noinspection ConstantConditions
                if(category.equalsIgnoreCase("geo")) {
                    out = Utils.BASE_URL_GEO;
                    out = out.replaceAll("__EDITION_CODE__", NGRSharedPreference.sharedInstance().getEditionCode(context));
                    // The city is read a second time only to decide whether the locality gets
                    // appended.
                    String city = MainActivity.getLastCityLocation(context, false);
                    if(MainActivity.getLastCityLocation(context, false) != null)
                        city = city + " - " + MainActivity.getLastLocalityLocation(context);

                    // The geo part takes the form "city - locality" when a city is known, else it is
                    // empty.
                    out = out.replaceAll("__GEO_PART__", city != null ? city : "");
                } else {
                    // With a null edition code neither exception applies, so the plain topic
                    // branch is taken.
                    String editionCode = NGRSharedPreference.sharedInstance().getEditionCode(context);

                    // Outside English editions the health topic is searched by its localized name
                    if(editionCode != null && !editionCode.contains("=en") && category.equalsIgnoreCase("m")) {
                        out = Utils.BASE_URL_SEARCH;
                        out = out.replaceAll("__EDITION_CODE__", NGRSharedPreference.sharedInstance().getEditionCode(context));
                        out = out.replaceAll("__TOPIC_CODE__", getScienceTopicForLanguage(editionCode));
                    } else {
                        // Outside English editions science falls back to the sci/tech topic
                        if(editionCode != null && !editionCode.contains("=en") && category.equalsIgnoreCase("snc")) {
                            out = Utils.BASE_URL_TOPIC;
                            out = out.replaceAll("__EDITION_CODE__", editionCode);
                            out = out.replaceAll("__TOPIC_CODE__", getTopicForKey("t", context));
                        }
                        else {
                            out = Utils.BASE_URL_TOPIC;
                            out = out.replaceAll("__EDITION_CODE__", editionCode);
                            out = out.replaceAll("__TOPIC_CODE__", getTopicForKey(category, context));
                        }
                    }
                }
            }
            else {
                out = out.replaceAll("__EDITION_CODE__", NGRSharedPreference.sharedInstance().getEditionCode(context));
            }
        }

        return out;
    }

    /**
     * Builds the edition part from the stored country and language. Example: fr and fr give
     * ned=fr&hl=fr. Country br with language pt gives ned=pt-BR_br&hl=pt. Country gb with language
     * en gives ned=uk&hl=en.
     */
    public static String getLocaleEditionCode() {
        String out = Utils.EDITION_PART;
        String country = DataManager.sharedInstance().getCountry();
        String lang = DataManager.sharedInstance().getLanguage();

        String region = country;
        if (lang.equalsIgnoreCase("pt")) {
            region = lang + "-" + country.toUpperCase();
        }

        region = region + "_" + country.toLowerCase();

        // Any region containing gb becomes uk. Otherwise only Portuguese keeps the pt-XX_xx form,
        // and every other language uses its own code as region.
        if (region.contains("gb")) {
            region = "uk";
        } else if (!lang.equalsIgnoreCase("pt")) {
            region = lang;
        }

        out = out.replaceAll("__COUNTRY_CODE__", region);
        out = out.replaceAll("__LANGUAGE__", lang);


        return out;
    }

    /**
     * Parses dates such as "Mon, 01 Jan 2018 10:00:00 GMT" with English day and month names. An
     * unparseable string gives the current time instead of null.
     */
    public static Date getDate(String dateString) {
        // A new formatter per call keeps it unshared, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        Date result = null;
        try {
            result = DATE_FORMAT.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new Date();
        }
        return result;
    }

    /**
     * Created on the first getStringDate call and reused after that.
     */
    private static TimeSpanConverter sTimeSpanConverter = null;

    /**
     * Returns a relative time-span string for a parseable date, or the input unchanged when it
     * cannot be parsed.
     */
    public static String getStringDate(String dateString) {
        if (sTimeSpanConverter == null) {
            sTimeSpanConverter = new TimeSpanConverter();
        }

        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        Date result = null;
        try {
            result = DATE_FORMAT.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (result == null) {
            return dateString;
        }

        return sTimeSpanConverter.toTimeSpanString(result);
    }

    /**
     * A network that is still connecting counts as online. With no active network the info is null
     * and the result is false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * getIdentifier returns 0 for an unknown name, getString(0) then throws, and the catch turns
     * that into null. A null context also gives null.
     */
    public static String getStringResourceByName(String aString, Context context) {
        if (null == context) return null;
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        String out = null;
        try {
            out = context.getString(resId);
        } catch (Exception e) { }
        return out;
    }

    /**
     * Example: key 3 looks up meteo_code_3. When that resource is missing, the text of
     * meteo_code_unknown is returned.
     */
    public static String getMeteoComment(String CODEKEY, Context context) {
        String out = getStringResourceByName("meteo_code_" + CODEKEY, context);
        if(null != out)
            return out;
        else
            return context.getResources().getString(R.string.meteo_code_unknown);
    }

    /**
     * Read-only mounts count too, so true means storage is readable, not that it is writable.
     */
    public static boolean canAccessExternal() {
        String state = Environment.getExternalStorageState();
        return state.equalsIgnoreCase(Environment.MEDIA_MOUNTED) || state.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY);
    }
}
