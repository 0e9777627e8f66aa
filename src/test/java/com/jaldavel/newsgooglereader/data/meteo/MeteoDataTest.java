/*
 * Builds MeteoData from JSON shaped like the weather service's answer and checks what each part
 * reads. The parts are the nearest area, the first current condition and one MeteoPrevision per
 * forecast day. It also checks that missing sections leave the parts null and that empty lists
 * give no condition and an empty forecast list. The last test checks how the city search address
 * and the weather address carry their text.
 */
package com.jaldavel.newsgooglereader.data.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MeteoDataTest {

    /**
     * Two current conditions, of which only the first is expected to be read, and a second day
     * whose date does not parse.
     */
    private static final String WEATHER = "{\"data\":{"
            + "\"nearest_area\":{\"areaName\":[{\"value\":\"Paris\"}],\"country\":[{\"value\":\"France\"}],"
            + "\"region\":[{\"value\":\"Ile-de-France\"}],\"latitude\":\"48.857\",\"longitude\":\"2.351\",\"population\":\"2138551\"},"
            + "\"current_condition\":[{\"temp_C\":\"9\",\"temp_F\":\"48\",\"weatherCode\":\"116\",\"weatherDesc\":[{\"value\":\"Partly Cloudy\"}],"
            + "\"windspeedKmph\":\"15\",\"windspeedMiles\":\"9\",\"humidity\":\"71\",\"cloudcover\":\"40\"},{\"temp_C\":\"99\"}],"
            + "\"weather\":[{\"date\":\"2026-12-17\",\"tempMinC\":\"5\",\"tempMinF\":\"41\",\"tempMaxC\":\"11\",\"tempMaxF\":\"52\",\"weatherCode\":\"296\"},"
            + "{\"date\":\"not a date\",\"tempMinC\":\"6\"}]}}";

    @Test
    public void readsTheAreaTheCurrentConditionAndEachDay() throws Exception {
        MeteoData data = new MeteoData(new JSONObject(WEATHER));

        MeteoArea area = data.getMeteoArea();
        assertEquals("Paris", area.getAreaName());
        assertEquals("Ile-de-France", area.getAreaRegion());
        assertEquals("48.857", area.getAreaLat());
        // A key absent from the JSON reads as an empty string, not null.
        assertEquals("", area.getAreaUrl());

        MeteoCurrentCondition now = data.getCurrentCondition();
        assertEquals("9", now.getTempC());
        assertEquals("48", now.getTempF());
        assertEquals("116", now.getWeatherCode());
        assertEquals("Partly Cloudy", now.getWeatherDesc());
        assertEquals("9", now.getWindspeedMiles());
        assertEquals("", now.getPressure());

        assertEquals(2, data.getMeteoPrevisions().size());
        MeteoPrevision tomorrow = data.getMeteoPrevisions().get(0);
        // The day name is derived from the date string in short English form.
        assertEquals("Thu", tomorrow.getDayOfWeek());
        assertEquals("41", tomorrow.getTempMinF());
        assertEquals("296", tomorrow.getWeatherCode());
        MeteoPrevision unreadable = data.getMeteoPrevisions().get(1);
        // An unparsable date leaves only the day name null; the day's other fields are still read.
        assertNull(unreadable.getDayOfWeek());
        assertEquals("6", unreadable.getTempMinC());
    }

    @Test
    public void missingSectionsLeaveTheirPartsEmpty() throws Exception {
        // Without a "data" object, all three parts stay null.
        MeteoData none = new MeteoData(new JSONObject("{\"error\":\"no data\"}"));
        assertNull(none.getMeteoArea());
        assertNull(none.getCurrentCondition());
        assertNull(none.getMeteoPrevisions());

        MeteoData partial = new MeteoData(new JSONObject("{\"data\":{\"current_condition\":[],\"weather\":[]}}"));
        // An empty current_condition list gives no condition, while an empty weather list still
        // gives a list, with no days.
        assertNull(partial.getCurrentCondition());
        assertTrue(partial.getMeteoPrevisions().isEmpty());
    }

    @Test
    public void theCitySearchAddressCarriesTheEncodedText() {
        // The search text is form-encoded as UTF-8: a space becomes "+" and "é" becomes its two
        // escaped bytes.
        assertTrue(MeteoArea.getMeteoUrl("saint étienne").startsWith("http://127.0.0.1:18081/free/v1/search.ashx?key="));
        assertTrue(MeteoArea.getMeteoUrl("saint étienne").contains("&query=saint+%C3%A9tienne&num_of_results=20"));
        // Coordinates go into q unencoded, and five days of forecast are asked for.
        assertTrue(MeteoData.getMeteoUrl("48.85,2.35").startsWith("http://127.0.0.1:18081/free/v1/weather.ashx?q=48.85,2.35&format=json&num_of_days=5&key="));
    }
}
