/*
 * Keeps one shared, lazily created object that caches parsed RSS channels by feed URL and weather
 * data by code. It also reports the device locale and whether ads load.
 */
package com.jaldavel.newsreader.data;

import com.jaldavel.newsreader.data.meteo.MeteoData;
import com.jaldavel.newsreader.data.objects.RSSChannel;

import java.util.HashMap;
import java.util.Locale;

public class DataManager
{
    private static DataManager sInstance;
    private static String sLanguage = "en";
    private static String sCountry = "us";

    private HashMap<String, RSSChannel> channelHashMap = new HashMap<String, RSSChannel>();
    private HashMap<String, MeteoData> meteoHashMap = new HashMap<String, MeteoData>();

    public static DataManager sharedInstance()
    {
        // Created on the first call; every later call returns the same object.
        if (sInstance == null)
        {
            sInstance = new DataManager();
        }

        return sInstance;
    }

    public RSSChannel getChannel(String url)
    {
        return channelHashMap.get(url);
    }

    public void addChannel(String url, RSSChannel channel)
    {
        channelHashMap.put(url, channel);
    }
    
    public void setMeteoData(String in_code, MeteoData data){
        
        // Null data is ignored, so any earlier entry for the code stays in place.
        if(data == null){
            return;
        }
        
        meteoHashMap.put(in_code, data);
    }
    
    
    public MeteoData getMeteoData(String in_code){
        return meteoHashMap.get(in_code);
    }

    public String getLanguage()
    {
        // Read again from the default locale on each call, so locale changes show up at once.
        return Locale.getDefault().getLanguage();
    }

    public String getCountry()
    {
        return Locale.getDefault().getCountry();
    }

    public void clearCache()
    {
        // Only channels are dropped; cached weather data stays.
        channelHashMap.clear();
    }
    
    public boolean loadAd()
    {
        // The literal contains "paid", so this always returns false.
        return "paid_old".contains("paid") ? false : true;
    }

}
