/*
 * Builds news feed URLs from templates whose __NAME__ tokens are filled with the edition code,
 * item count, topic, place or search text, and holds the error codes RSSThread stores on channels.
 * getUrlForCategory reads the edition from NGRSharedPreference and the last place from
 * MainActivity. getLocaleEditionCode builds an edition from DataManager's country and language.
 * The remaining helpers format dates, check connectivity, look up string resources and test
 * external storage.
 */
package com.jaldavel.newsgooglereader.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.jaldavel.newsgooglereader.MainActivity;
import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /** The news feed server; the system property newsreader.news.server points the app at another one. */
    public static final String NEWS_SERVER = System.getProperty("newsreader.news.server", "https://news.google.com");
    public static final String BASE_URL_HL = NEWS_SERVER + "/news/feeds?cf=all&__EDITION_CODE__&output=rss&num=__NB_ITEMS__";
    public static final String BASE_URL_TOPIC = NEWS_SERVER + "/news/feeds?cf=all&__EDITION_CODE__&topic=__TOPIC_CODE__&output=rss&num=__NB_ITEMS__";
    public static final String BASE_URL_GEO = NEWS_SERVER + "/news/feeds?cf=all&__EDITION_CODE__&geo=__GEO_PART__&output=rss&num=__NB_ITEMS__";


    public static final String URL_TEST = NEWS_SERVER + "/news/feeds?cf=all&ned=fr&hl=fr&output=rss&num=__NB_ITEMS__";

    /**
     * Error codes set on RSSChannel; RSSThread uses NOT_CONNECTED when a download is needed and no
     * network is up.
     */
    public static final int NOT_AVAILABLE = 777;
    public static final int NOT_CONNECTED = 888;
    public static final int GENERIC_ERROR = 999;

    public static final String EDITION_PART = "ned=__COUNTRY_CODE__&hl=__LANGUAGE__";



    /**
     * Search text goes through the headline template with an encoded q parameter. Null or
     * top_stories gives headlines, geo gives the local feed, and any other value is put in
     * unchanged as the topic code. Example: category "x", 10 items and edition "ned=fr&hl=fr" give
     * /news/feeds?cf=all&ned=fr&hl=fr&topic=x&output=rss&num=10 on NEWS_SERVER.
     */
    public static String getUrlForCategory(String category, Context c,boolean searchMode,int nbItems){
        String result;
        String nbItemsStr = String.valueOf(nbItems);
        if(searchMode) {
            result = BASE_URL_HL.replaceAll("__EDITION_CODE__", NGRSharedPreference.sharedInstance().getEditionCode(c)).replaceAll("__NB_ITEMS__", nbItemsStr);
            // The text is encoded, so a & # or + in it stays part of the query.
            result += "&q="+ Uri.encode(category);
        }
        else{
            if(category == null || category.equalsIgnoreCase("top_stories")) {
                result = BASE_URL_HL.replaceAll("__EDITION_CODE__", NGRSharedPreference.sharedInstance().getEditionCode(c)).replaceAll("__NB_ITEMS__", nbItemsStr);
            } else {
                if (category.equalsIgnoreCase("geo")) {
                    result = BASE_URL_GEO.replaceAll("__EDITION_CODE__", NGRSharedPreference.sharedInstance().getEditionCode(c)).replaceAll("__NB_ITEMS__", nbItemsStr);
                     // With a city known, the place reads "City - Locality". It is not URL-encoded
                     // here; RSSThread later turns its spaces into %20.
                     String place =  MainActivity.getLastCityLocation(c);
                    if (MainActivity.getLastCityLocation(c) != null) {
                        place += " - " + MainActivity.getLastLocalityLocation(c);
                    }
                    result = result.replaceAll("__GEO_PART__",place);
                }
                else
                    result = BASE_URL_TOPIC.replaceAll("__EDITION_CODE__", NGRSharedPreference.sharedInstance().getEditionCode(c)).replaceAll("__TOPIC_CODE__", category).replaceAll("__NB_ITEMS__", nbItemsStr);}
        }
        return result;
    }

    /**
     * Example: country "br" and language "pt" give "pt-BR_br", so the result is
     * "ned=pt-BR_br&hl=pt". Country "fr" and language "fr" give "ned=fr_fr&hl=fr". Any country
     * value containing "gb" becomes the single edition "uk".
     */
    public static String getLocaleEditionCode()
    {
        String result;
        String countryIm = DataManager.sharedInstance().getCountry();
        String lang =  DataManager.sharedInstance().getLanguage();
        String country = countryIm;
        if(lang.equalsIgnoreCase("pt"))
            country = lang+"-"+countryIm.toUpperCase();
        country = country+"_"+countryIm.toLowerCase();
        if(country.contains("gb"))
            country = "uk";
        result =  EDITION_PART.replaceAll("__COUNTRY_CODE__",country).replaceAll("__LANGUAGE__",lang);
        return result;
    }




    /**
     * Same as the four-argument form, with 25 items.
     */
    public static String getUrlForCategory(String category, Context c,boolean searchMode){

        return getUrlForCategory(category, c, searchMode,25);
    }

    private static TimeSpanConverter sTimeSpanConverter;
    /**
     * Parses RSS pubDate text that uses English day and month names and hands the Date to the
     * shared TimeSpanConverter; text that fails to parse is returned unchanged. A new
     * SimpleDateFormat on each call means no formatter instance is shared between calls.
     */
    public static String getDate(String date){
        String result;
        if(sTimeSpanConverter == null)sTimeSpanConverter = new TimeSpanConverter();
        Date d = null;
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        try {
            d = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(d != null){
            result = sTimeSpanConverter.toTimeSpanString(d);
        }else result = date;
        return result;
    }

    /**
     * A network that is still connecting counts as online.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * An unknown name gives id 0, for which getString throws. The exception is swallowed and null
     * is returned, just as for a null context.
     */
    public static String getStringResourceByName(String aString,Context context) {
        if(context == null) return null;
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        String str = null;
        try {
            str = context.getString(resId);
        } catch (Exception e) {}
        return str;
    }

    /**
     * Looks up the string named meteo_code_ plus the key, and falls back to meteo_code_unknown
     * when there is no such string.
     */
    public static String getMeteoComment(String meteoKey,Context c){
        String result;

        result = getStringResourceByName("meteo_code_"+meteoKey,c);
        if(result == null)
            result = c.getResources().getString(R.string.meteo_code_unknown);
        return result;
    }
    /**
     * Read-only media also give true, so a true result does not mean the storage is writable.
     */
    public static boolean canAccessExternal(){
        boolean result;
        String state = Environment.getExternalStorageState();

        if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
            result = true;
        else if ( state.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY))
            result = true;
        else
            result = false;
        return result;
    }


}
