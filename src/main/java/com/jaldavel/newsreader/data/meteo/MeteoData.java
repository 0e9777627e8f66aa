/*
 * Holds one weather response parsed from JSON: the nearest area, the first current condition and a
 * list of daily forecasts, plus an error code that starts as HTTP_OK. parseJSON reads the "data"
 * object and fills each part only when its key is present, so an absent key leaves that field
 * null. The static helpers build the request URL from a template and read string values for this
 * class and the forecast class, returning "" instead of throwing. JSON errors are printed and
 * swallowed, so a partly filled object is a normal outcome that callers must handle.
 */
package com.jaldavel.newsreader.data.meteo;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeteoData
        implements Serializable {
    private static final long serialVersionUID = 5861556007948476125L;
    public static final String BASE_METEO_URL = "https://api.worldweatheronline.com/";
    public static final String METEO_URL = "premium/v1/weather.ashx?q=__Q_PARAM__&format=json&num_of_days=5&key=__API_KEY__";
    public static final String METEO_KEY_PREMIUM = "YOUR_API_KEY";
    public static final String METEO_PREMIUM = "premium";

    /**
     * The literal is the same text as BASE_METEO_URL, joined to the relative path from
     * getMeteoUrl.
     */
    public static String getFullMeteoUrl(String query) {
        return "https://api.worldweatheronline.com/"
                + getMeteoUrl(query);
    }

    public static String getMeteoUrl(String query) {
        // Every occurrence of each token is replaced, and the query is inserted as given, without
        // URL encoding; a query of Paris yields "...?q=Paris&format=json...".
        return METEO_URL.replace("__Q_PARAM__", query).replace("__API_KEY__", METEO_KEY_PREMIUM);
    }

    /**
     * Only setErrorCode changes this; parsing never touches it, so it reports whatever status the
     * caller recorded.
     */
    private int errorCode = HttpURLConnection.HTTP_OK;

    private MeteoArea mMeteoArea;
    private MeteoCurrentCondition mCurrentCondition;
    private ArrayList<MeteoPrevision> mMeteoPrevisions;

    public MeteoData() {
    }

    /**
     * pJson must be non-null, because parseJSON calls has on it directly.
     */
    public MeteoData(JSONObject pJson) {
        parseJSON(pJson);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public MeteoArea getMeteoArea() {
        return mMeteoArea;
    }

    public void setMeteoArea(MeteoArea meteoArea) {
        mMeteoArea = meteoArea;
    }

    public MeteoCurrentCondition getCurrentCondition() {
        return mCurrentCondition;
    }

    public void setCurrentCondition(MeteoCurrentCondition currentCondition) {
        mCurrentCondition = currentCondition;
    }

    public ArrayList<MeteoPrevision> getMeteoPrevisions() {
        return mMeteoPrevisions;
    }

    public void setMeteoPrevisions(ArrayList<MeteoPrevision> meteoPrevisions) {
        mMeteoPrevisions = meteoPrevisions;
    }

    /**
     * Each of the three sections is parsed in its own try block, so a failure in one leaves the
     * others filled. A repeated call overwrites only the sections present in the new JSON.
     */
    public void parseJSON(JSONObject pJson) {
        if (pJson.has("data")) {
            JSONObject data = null;
            try {
                data = pJson.getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (data != null) {
                if (data.has("nearest_area")) {
                    try {
                        mMeteoArea = new MeteoArea(data.getJSONObject("nearest_area"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (data.has("current_condition")) {
                    JSONArray currentContition = null;
                    try {
                        currentContition = data.getJSONArray("current_condition");
                        // Only the first element of current_condition is kept; an empty array
                        // leaves mCurrentCondition unchanged.
                        if (currentContition != null && currentContition.length() > 0) {
                            mCurrentCondition = new MeteoCurrentCondition(currentContition.getJSONObject(0));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (data.has("weather")) {
                    JSONArray weather = null;
                    try {
                        weather = data.getJSONArray("weather");
                        // The list is replaced as soon as "weather" is present. If element i
                        // fails, the loop stops and the list keeps only elements 0 to i-1.
                        mMeteoPrevisions = new ArrayList<MeteoPrevision>();

                        if (weather != null) {
                            for (int i = 0; i < weather.length(); i++) {
                                mMeteoPrevisions.add(new MeteoPrevision(weather.getJSONObject(i)));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns "" when the key is absent or getString throws, so callers get an empty string for
     * missing values, not null.
     */
    public static String parseString(String paramName, JSONObject pJson) {
        if (pJson.has(paramName)) {
            try {
                return pJson.getString(paramName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Reads the "value" of the first object in the named array, so
     * {"weatherDesc":[{"value":"Sunny"}]} yields "Sunny". A missing key or an empty array makes
     * the get call throw, and the method returns "".
     */
    public static String parseValueString(String paramName, JSONObject pJson) {
        if (pJson == null) {
            return "";
        }
        try {
            JSONArray paramArray = pJson.getJSONArray(paramName);

            if (paramArray != null) {
                JSONObject paramObject = paramArray.getJSONObject(0);
                if (paramObject != null) {
                    if (paramObject.has("value")) {
                        return paramObject.getString("value");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
