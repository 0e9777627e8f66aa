/*
 * Process-wide store, reached through sharedInstance, that maps a feed link to its RSSChannel and
 * a weather key to its MeteoData. It also reports the language and country of the device's default
 * locale.
 */
package com.jaldavel.newsgooglereader.data;

import com.jaldavel.newsgooglereader.data.meteo.MeteoData;
import com.jaldavel.newsgooglereader.data.objects.RSSChannel;

import java.util.HashMap;
import java.util.Locale;

/**
 * Shared in-memory cache of channels and weather data
 */
public class DataManager {
    private HashMap<String, RSSChannel> channelHashMap;
    private HashMap<String, MeteoData> meteoHashMap;

    private static DataManager sInstance;
    private static String sLanguage = "en";
    private static String sCountry = "us";

    /**
     * Creates the shared instance on first call; the public constructor can still create separate
     * instances with their own maps.
     */
    public static DataManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new DataManager();
        }
        return sInstance;
    }

    public DataManager() {
        //init
        channelHashMap = new HashMap<String, RSSChannel>();
        meteoHashMap = new HashMap<String, MeteoData>();
    }

    /**
     * Returns null when the link was never added.
     */
    public RSSChannel getChannel(String link) {
        if (channelHashMap != null && channelHashMap.containsKey(link)) {
            return channelHashMap.get(link);
        }
        return null;
    }

    public void addChannel(String link, RSSChannel channel) {
        if (channelHashMap != null) {
            channelHashMap.put(link, channel);
        }
    }

    public void setMeteoData(String meteoKey, MeteoData meteoData) {
        // Null data is skipped, so any existing entry for the key is kept rather than cleared.
        if (meteoData != null) meteoHashMap.put(meteoKey, meteoData);
    }

    public MeteoData getMeteoData(final String meteoKey) {
        return meteoHashMap.get(meteoKey);
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Empties only the channel map; weather entries survive.
     */
    public void clearCache() {
        channelHashMap.clear();
    }

    /**
     * Compares two equal literals, so it always returns false.
     */
    public boolean loadAd() {
        // this build is the paid flavor, so no ads are loaded
        return !"paid".equalsIgnoreCase("paid");
    }
}
