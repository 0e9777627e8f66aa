/*
 * Holds one day of forecast, read from one element of the weather array that MeteoData.parseJSON
 * loops over. Besides copying the values as strings, the constructor derives a short weekday name
 * from the date, so a day can be labelled without further parsing. A null object leaves every
 * field null.
 */
package com.jaldavel.newsgooglereader.data.meteo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Prevision d'une journee complete
 */
public class MeteoPrevision implements Serializable
{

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
     * Every field except dayOfWeek comes straight from parseString, or from parseValueString for
     * the wrapped weatherDesc, so a missing key gives an empty string.
     */
    public MeteoPrevision(JSONObject jData)
    {
        if(jData != null)
        {
            this.date = MeteoData.parseString("date", jData);
            if(date != null)
            {
                try
                {
                    // The date is read as yyyy-MM-dd and written back with pattern EEE, the
                    // abbreviated day name in the default locale, such as "Mon" in English. An
                    // empty or differently shaped date makes parse throw. The exception is logged,
                    // dayOfWeek stays null, and the other fields still load.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date dDateTemp = format.parse(date);
                    // The Calendar takes the same instant it was given, so c.getTime() returns the
                    // parsed date. Parse and format both use the default time zone, so the day
                    // does not shift.
                    Calendar c = Calendar.getInstance();
                    c.setTime(dDateTemp);
                    format = new SimpleDateFormat("EEE");
                    dayOfWeek = format.format(c.getTime());
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
            this.precipMM = MeteoData.parseString("precipMM", jData);
            this.tempMinC = MeteoData.parseString("tempMinC", jData);
            this.tempMinF = MeteoData.parseString("tempMinF", jData);
            this.tempMaxC = MeteoData.parseString("tempMaxC", jData);
            this.tempMaxF = MeteoData.parseString("tempMaxF", jData);
            this.weatherCode = MeteoData.parseString("weatherCode", jData);
            this.weatherDesc = MeteoData.parseValueString("weatherDesc", jData);
            this.winddir16Point = MeteoData.parseString("winddir16Point", jData);
            this.windspeedKmph = MeteoData.parseString("windspeedKmph", jData);
            this.windspeedMiles = MeteoData.parseString("windspeedMiles", jData);
        }
    }

    /**
     * Null when the date could not be parsed, whereas the other getters give an empty string for a
     * missing key.
     */
    public String getDayOfWeek()
    {
        return dayOfWeek;
    }

    public String getDate()
    {
        return date;
    }

    public String getPrecipMM()
    {
        return precipMM;
    }

    public String getTempMinC()
    {
        return tempMinC;
    }

    public String getTempMinF()
    {
        return tempMinF;
    }

    public String getTempMaxC()
    {
        return tempMaxC;
    }

    public String getTempMaxF()
    {
        return tempMaxF;
    }

    public String getWeatherCode()
    {
        return weatherCode;
    }

    public String getWeatherDesc()
    {
        return weatherDesc;
    }

    public String getWinddir16Point()
    {
        return winddir16Point;
    }

    public String getWindspeedKmph()
    {
        return windspeedKmph;
    }

    public String getWindspeedMiles()
    {
        return windspeedMiles;
    }

    /*
    {
      "date": "2013-07-04",
      "tempMinC": "13",
      "tempMinF": "55",
      "precipMM": "0.1",
      "tempMaxC": "19",
      "tempMaxF": "67",
      "weatherCode": "266",
      "weatherDesc": [
        {
          "value": "Patchy Rain nearby"
        }
      ],
      "winddir16Point": "WNW",
      "winddirDegree": "287",
      "windspeedKmph": "30",
      "windspeedMiles": "19"
    }
     */
}
