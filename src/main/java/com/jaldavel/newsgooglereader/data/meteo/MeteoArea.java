/*
 * Holds one place returned by the weather search service and builds the search URL used to find
 * it. The static getMeteoUrl encodes the query and fills both tokens of METEO_URL, taking its key
 * from MeteoData.getRandomKey, so each call may carry a different key. The JSON constructor reads
 * the place fields through MeteoData's two parse helpers. The class is Serializable, so a chosen
 * place can be passed along whole.
 */
package com.jaldavel.newsgooglereader.data.meteo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Represente une ville / area
 * Ex d'url : http://api.worldweatheronline.com/free/v1/search.ashx?key=YOUR_API_KEY&query=paris&num_of_results=20&format=json
 */
public class MeteoArea implements Serializable
{

    /**
     * getMeteoUrl swaps the tokens __API_KEY__ and __Q_PARAM__. The host prefix comes from
     * MeteoData.METEO_SERVER, so both URL builders use the same server.
     */
    public static final String METEO_URL = MeteoData.METEO_SERVER + "/free/v1/search.ashx?key=__API_KEY__&query=__Q_PARAM__&num_of_results=20&format=json";
    private String areaName;
    private String areaCountry;
    private String areaLat;
    private String areaLng;
    private String areaPop;
    private String areaRegion;
    private String areaUrl;

    /**
     * Recupere l'url a partir du texte a rechercher
     *
     * @param text : Ville / nom commune / Region
     * @return String
     */
    public static String getMeteoUrl(String text)
    {
        try
        {
            // URLEncoder turns spaces into '+' and escapes reserved characters, so "saint denis"
            // becomes "saint+denis". UTF-8 is a charset every Java runtime provides, so the catch
            // only logs, and the raw text would be used if it ever ran.
            text = URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return METEO_URL.replace("__Q_PARAM__", text).replace("__API_KEY__", MeteoData.getRandomKey());
    }


    public String getAreaName()
    {
        return areaName;
    }

    public String getAreaCountry()
    {
        return areaCountry;
    }

    public String getAreaLat()
    {
        return areaLat;
    }

    public String getAreaLng()
    {
        return areaLng;
    }

    public String getAreaPop()
    {
        return areaPop;
    }

    public String getAreaRegion()
    {
        return areaRegion;
    }

    public String getAreaUrl()
    {
        return areaUrl;
    }

    public MeteoArea()
    {

    }

    /**
     * A null object leaves every field null. Name, country, region and URL come wrapped as arrays
     * of {value} objects and are read through parseValueString. Latitude, longitude and population
     * are plain strings read by parseString. A missing key gives an empty string, not null.
     */
    public MeteoArea(JSONObject obj)
    {
        if(obj != null)
        {
            this.areaName = MeteoData.parseValueString("areaName", obj);
            this.areaCountry = MeteoData.parseValueString("country", obj);
            this.areaLat = MeteoData.parseString("latitude", obj);
            this.areaLng = MeteoData.parseString("longitude", obj);
            this.areaPop = MeteoData.parseString("population", obj);
            this.areaRegion = MeteoData.parseValueString("region", obj);
            this.areaUrl = MeteoData.parseValueString("weatherUrl", obj);
        }
    }

    /*
    {
      "areaName": [
        {
          "value": "Paris"
        }
      ],
      "country": [
        {
          "value": "France"
        }
      ],
      "latitude": "48.867",
      "longitude": "2.333",
      "population": "924384",
      "region": [
        {
          "value": "Paris, Ile-de-France"
        }
      ],
      "weatherUrl": [
        {
          "value": "http://www.worldweatheronline.com/Paris-weather/Ile-de-France/Paris/FR.aspx"
        }
      ]
    }
     */
}
