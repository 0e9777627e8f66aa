/*
 * A Topics subclass that every constructor flags as meteo, adding latitude, longitude, region and
 * country strings. An instance can start blank, be copied from a stored topic, or be built from a
 * weather search result.
 */
package com.jaldavel.newsgooglereader.data.objects;

import com.jaldavel.newsgooglereader.data.meteo.MeteoArea;

/**
 * A weather topic: the device's location ("meteo") or a city, with the place NGRDataBase's meteo
 * table stores for it.
 */
public class MeteoTopics extends Topics {

    private String mLat;
    private String mLng;
    private String mRegion;
    private String mCountry;

    public MeteoTopics() {
        setMeteo(true);
    }

    /**
     * Copies id, title, key, search flag and order from the given topic. The place fields stay
     * null and have to be set separately.
     */
    public MeteoTopics(Topics topic) {
        setTopicId(topic.getTopicId());
        setTitle(topic.getTitle());
        setKey(topic.getKey());
        setSearch(topic.isSearch());
        setOrderInDb(topic.getOrderInDb());
        setMeteo(true);
    }

    /**
     * A city found by the weather search. Its key is "meteo_" with the place's coordinates, so
     * each city has its own.
     */
    public MeteoTopics(MeteoArea area) {
        // Runs the no-argument constructor first, so the meteo flag is set before the fields are
        // filled.
        this();
        setTitle(area.getAreaName());
        setRegion(area.getAreaRegion());
        setCountry(area.getAreaCountry());
        setLat(area.getAreaLat());
        setLng(area.getAreaLng());
        // The coordinate strings are joined exactly as given. For example, "45.750" and "4.850"
        // give meteo_45.750_4.850.
        setKey("meteo_" + area.getAreaLat() + "_" + area.getAreaLng());
    }

    public String getLat() {
        return mLat;
    }

    public void setLat(String lat) {
        mLat = lat;
    }

    public String getLng() {
        return mLng;
    }

    public void setLng(String lng) {
        mLng = lng;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }
}
