/*
 * Turns the service's weather response into Java objects: one MeteoArea for the nearest place, one
 * MeteoCurrentCondition and a list of MeteoPrevision days. parseJSON walks data, then
 * nearest_area, current_condition and weather, building each part through the other classes' JSON
 * constructors. Those constructors in turn call the static parseString and parseValueString
 * helpers here. The URL builders share METEO_SERVER and getRandomKey with MeteoArea.
 */
package com.jaldavel.newsgooglereader.data.meteo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represente les donnees total pour une zone geographique
 * Ex : http://api.worldweatheronline.com/free/v1/weather.ashx?q=48.87%2C2.32&format=json&num_of_days=5&key=YOUR_API_KEY
 */
public class MeteoData implements Serializable
{

    /** The weather server; the system property newsreader.weather.server points the app at another one. */
    public static final String METEO_SERVER = System.getProperty("newsreader.weather.server", "http://api.worldweatheronline.com");
    /**
     * Requests five days of forecast. getMeteoUrl replaces __Q_PARAM__ and __API_KEY__.
     */
    public static final String METEO_URL = METEO_SERVER + "/free/v1/weather.ashx?q=__Q_PARAM__&format=json&num_of_days=5&key=__API_KEY__";

    public static final String METEO_KEY = "YOUR_METEO_KEY";
    public static final String METEO_KEY_PREMIUM = "YOUR_METEO_KEY_PREMIUM";
    public static final String METEO_KEY_2 = "YOUR_METEO_KEY_2";

    private MeteoArea mMeteoArea;
    private MeteoCurrentCondition mCurrentCondition;
    private ArrayList<MeteoPrevision> mMeteoPrevisions;

    /**
     * Starts at 200 and changes only through setErrorCode; parsing never touches it.
     */
    private int errorCode = 200;

    /**
     * Recupere l'URL a partir de la chaine de recherche
     */
    public static String getMeteoUrl(String text)
    {
        // The query text is inserted unchanged, with no URL encoding here, unlike
        // MeteoArea.getMeteoUrl.
        text = METEO_URL.replace("__Q_PARAM__", text);
        String key = getRandomKey();
        return text.replace("__API_KEY__", key);
    }

    public static String getRandomKey()
    {
        // nextInt(3) yields 0, 1 or 2 with equal chance. 0 picks METEO_KEY, 1 picks METEO_KEY_2,
        // and 2 falls through to METEO_KEY_PREMIUM, so each key serves about a third of requests.
        // A new Random is created on every call.
        int random = new Random().nextInt(3);
        String key = METEO_KEY_PREMIUM;
        if (random == 0)
        {
            key = METEO_KEY;
        }
        else if (random == 1)
        {
            key = METEO_KEY_2;
        }

        return key;
    }

    public MeteoData()
    {

    }

    public MeteoData(JSONObject jObject)
    {
        parseJSON(jObject);
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public MeteoArea getMeteoArea()
    {
        return mMeteoArea;
    }

    public void setMeteoArea(MeteoArea mMeteoArea)
    {
        this.mMeteoArea = mMeteoArea;
    }

    public MeteoCurrentCondition getCurrentCondition()
    {
        return mCurrentCondition;
    }

    public void setCurrentCondition(MeteoCurrentCondition mCurrentCondition)
    {
        this.mCurrentCondition = mCurrentCondition;
    }

    public ArrayList<MeteoPrevision> getMeteoPrevisions()
    {
        return mMeteoPrevisions;
    }

    public void setMeteoPrevisions(ArrayList<MeteoPrevision> mMeteoPrevisions)
    {
        this.mMeteoPrevisions = mMeteoPrevisions;
    }

    /**
     * Parse le JSON de la reponse pour passer d'un objet JSON a un objet java
     */
    public void parseJSON(JSONObject root)
    {

        // Fetch data
        if (root.has("data"))
        {
            // root must be non-null, since has is called on it first. Each section catches its own
            // JSONException, so a bad part only logs. Its field keeps its previous value (null on
            // a fresh object), and the later sections still load.
            JSONObject jData = null;
            try
            {
                jData = root.getJSONObject("data");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            if (jData != null)
            {
                // Fetch nearest_area
                if (jData.has("nearest_area"))
                {
                    try
                    {
                        mMeteoArea = new MeteoArea(jData.getJSONObject("nearest_area"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }

                // Fetch current condition
                if (jData.has("current_condition"))
                {
                    try
                    {
                        JSONArray jCurrentConditionArray = jData.getJSONArray("current_condition");
                        if (jCurrentConditionArray != null && jCurrentConditionArray.length() > 0)
                        {
                            // Only the first element is kept. An empty array leaves
                            // mCurrentCondition unchanged.
                            mCurrentCondition = new MeteoCurrentCondition(jCurrentConditionArray.getJSONObject(0));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }

                // Fetch previsions
                if (jData.has("weather"))
                {
                    try
                    {
                        JSONArray jPrevisionArray = jData.getJSONArray("weather");
                        // The list is created before the loop, so a present but empty weather
                        // array gives an empty list, while a missing key leaves the field null. If
                        // the third element fails to parse, the exception ends the loop and the
                        // list keeps the first two days.
                        mMeteoPrevisions = new ArrayList<MeteoPrevision>();
                        if (jPrevisionArray != null)
                        {
                            for (int i = 0; i < jPrevisionArray.length(); i++)
                            {
                                mMeteoPrevisions.add(new MeteoPrevision(jPrevisionArray.getJSONObject(i)));
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        }

    }

    /**
     * Returns an empty string, not null, when the key is absent or getString throws.
     */
    public static String parseString(String key, JSONObject jObject)
    {
        String value = "";
        if (jObject.has(key))
        {
            try
            {
                value = jObject.getString(key);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Reads values wrapped as an array of objects: "weatherDesc": [{"value": "Light Rain"}] gives
     * "Light Rain". Only element 0 is read. Each of these gives an empty string: a null object, a
     * missing key, an empty array, or a first element without a value field. The JSON errors among
     * these are logged.
     */
    public static String parseValueString(String key, JSONObject jObject)
    {
        String value = "";
        if (jObject == null)
        {
            return value;
        }
        try
        {
            JSONArray jValueArray = jObject.getJSONArray(key);
            JSONObject jValueObj = jValueArray.getJSONObject(0);
            if (jValueObj.has("value"))
            {
                value = jValueObj.getString("value");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return value;
    }
}
