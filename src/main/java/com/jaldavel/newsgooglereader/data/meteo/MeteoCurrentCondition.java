/*
 * Holds the current weather observation, copied field by field from one JSON object.
 * MeteoData.parseJSON builds it from the first element of the current_condition array. Every value
 * stays a String exactly as the service sends it, so callers convert numbers and codes themselves.
 * Only weatherDesc is read from a wrapped array through parseValueString; the rest use
 * parseString, and a key absent from the object yields an empty string.
 */
package com.jaldavel.newsgooglereader.data.meteo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Represente la meteo du jour (instant T)
 */
public class MeteoCurrentCondition implements Serializable
{

    private String cloudCover;
    private String humidity;
    private String observationTime;
    private String precipMM;
    private String pressure;
    private String tempC;
    private String tempF;
    private String visibility;
    private String weatherCode;
    private String weatherDesc;
    private String winddir16Point;
    private String windspeedKmph;
    private String windspeedMiles;

    /**
     * The empty constructor leaves every field null, while the JSON constructor gives empty
     * strings for missing keys, so callers may see either one.
     */
    public MeteoCurrentCondition()
    {

    }

    /**
     * jObject must be non-null, because parseString calls has on it directly. Key names must match
     * the service's JSON exactly, including the lowercase cloudcover and the underscored
     * observation_time, temp_C and temp_F. A name that differs on either side silently leaves an
     * empty string. winddirDegree in the sample below is not read.
     */
    public MeteoCurrentCondition(JSONObject jObject)
    {
        this.cloudCover = MeteoData.parseString("cloudcover", jObject);
        this.humidity = MeteoData.parseString("humidity", jObject);
        this.observationTime = MeteoData.parseString("observation_time", jObject);
        this.precipMM = MeteoData.parseString("precipMM", jObject);
        this.pressure = MeteoData.parseString("pressure", jObject);
        this.tempC = MeteoData.parseString("temp_C", jObject);
        this.tempF = MeteoData.parseString("temp_F", jObject);
        this.visibility = MeteoData.parseString("visibility", jObject);
        this.weatherCode = MeteoData.parseString("weatherCode", jObject);
        this.weatherDesc = MeteoData.parseValueString("weatherDesc", jObject);
        this.winddir16Point = MeteoData.parseString("winddir16Point", jObject);
        this.windspeedKmph = MeteoData.parseString("windspeedKmph", jObject);
        this.windspeedMiles = MeteoData.parseString("windspeedMiles", jObject);
    }

    public String getCloudCover() {
        return cloudCover;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getObservationTime() {
        return observationTime;
    }

    public String getPrecipMM() {
        return precipMM;
    }

    public String getPressure() {
        return pressure;
    }

    public String getTempC() {
        return tempC;
    }

    public String getTempF() {
        return tempF;
    }

    public String getVisibility() {
        return visibility;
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

    /*
    {
      "cloudcover": "100",
      "humidity": "80",
      "observation_time": "02:29 AM",
      "precipMM": "0.1",
      "pressure": "997",
      "temp_C": "13",
      "temp_F": "55",
      "visibility": "9",
      "weatherCode": "296",
      "weatherDesc": [
        {
          "value": "Light Rain"
        }
      ],
      "winddir16Point": "WNW",
      "winddirDegree": "291",
      "windspeedKmph": "0",
      "windspeedMiles": "0"
    }
    */

}
