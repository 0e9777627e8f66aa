/*
 * Builds one day's forecast from one element of the "weather" array; MeteoData.parseJSON creates
 * one per element. Most values are copied as strings through MeteoData.parseString, so a missing
 * key becomes "". Two values are derived: the short day name from the date, and a single weather
 * code chosen as the most frequent code among the day's hourly entries.
 */
package com.jaldavel.newsreader.data.meteo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeteoPrevision
        implements Serializable {
    private static final long serialVersionUID = -7261278338989881806L;

    private String date;
    private String dayOfWeek;
    private String precipMM;

    private String tempMinC;
    private String tempMinF;
    private String tempMaxC;
    private String tempMaxF;

    private String weatherCode;
    private String weatherDesc;

    private String winddir16Point;
    private String windspeedKmph;
    private String windspeedMiles;

    /**
     * A null argument returns at once and leaves every field null.
     */
    public MeteoPrevision(JSONObject prevision) {
        if (prevision == null) {
            return;
        }
        date = MeteoData.parseString("date", prevision);

        // parseString returns "" rather than null, so a missing date still reaches the parser. The
        // parser throws ParseException, which is caught, and dayOfWeek stays null.
        if (date != null) {
            try {
                Date parsedDate = new SimpleDateFormat("yyyy-MM-dd").parse(date);
                Calendar c = Calendar.getInstance();
                c.setTime(parsedDate);
                // "EEE" gives the abbreviated day name in the default locale, so the text depends
                // on device language.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE");
                dayOfWeek = sdf.format(c.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        tempMinC = MeteoData.parseString("mintempC", prevision);
        tempMinF = MeteoData.parseString("mintempF", prevision);
        tempMaxC = MeteoData.parseString("maxtempC", prevision);
        tempMaxF = MeteoData.parseString("maxtempF", prevision);

        try {
            JSONArray hourlies = prevision.getJSONArray("hourly");

            // Count each hourly weather code to keep the most frequent one for the day
            HashMap<Integer, Integer> weatherCodeHashMap = new HashMap<Integer, Integer>();
            if (hourlies.length() > 0) {
                for (int i = 0; i < hourlies.length(); i++) {
                    JSONObject hourly = hourlies.getJSONObject(i);
                    if (hourly.has("weatherCode")) {
                        addWeatherCode(hourly.getString("weatherCode"), weatherCodeHashMap);
                    }
                }
            }
            // An empty count map makes getWeatherCode return 0, so a day with no hourly codes gets
            // "0".
            weatherCode = String.valueOf(getWeatherCode(weatherCodeHashMap));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        precipMM = MeteoData.parseString("precipMM", prevision);
        // The description comes from the day object itself, not from the hourly entries used for
        // the code.
        weatherDesc = MeteoData.parseValueString("weatherDesc", prevision);
        winddir16Point = MeteoData.parseString("winddir16Point", prevision);
        windspeedKmph = MeteoData.parseString("windspeedKmph", prevision);
        windspeedMiles = MeteoData.parseString("windspeedMiles", prevision);

    }

    /**
     * Parses the code and adds one to its count. A non-numeric code throws NumberFormatException,
     * which the constructor's JSONException handler does not catch. Codes 113, 116, 113 produce
     * {113=2, 116=1}.
     */
    private static void addWeatherCode(String weatherCode, HashMap<Integer, Integer> map) {
        if (map == null || weatherCode == null) {
            return;
        }
        Integer code = Integer.parseInt(weatherCode);

        if (map.get(code) != null) {
            map.put(code, map.get(code) + 1);
        } else {
            map.put(code, 1);
        }
    }

    /**
     * Returns the key with the highest count; {113=2, 116=1} gives 113. The comparison is strict,
     * so on a tie the entry met first in HashMap iteration wins, and that order does not follow
     * input order.
     */
    private static Integer getWeatherCode(HashMap<Integer, Integer> map) {
        if (map == null || map.isEmpty()) {
            return 0;
        }
        Map.Entry<Integer, Integer> maxEntry = null;
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            if (maxEntry == null || entry.getValue().compareTo(maxEntry.getValue()) > 0) {
                maxEntry = entry;
            }
        }
        return maxEntry.getKey();
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getDate() {
        return date;
    }

    public String getPrecipMM() {
        return precipMM;
    }

    public String getTempMinC() {
        return tempMinC;
    }

    public String getTempMinF() {
        return tempMinF;
    }

    public String getTempMaxC() {
        return tempMaxC;
    }

    public String getTempMaxF() {
        return tempMaxF;
    }

    public String getWeatherCode() {
        return weatherCode;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public String getWinddir16Point() {
        return winddir16Point;
    }

    public String getWindspeedKmph() {
        return windspeedKmph;
    }

    public String getWindspeedMiles() {
        return windspeedMiles;
    }
}
