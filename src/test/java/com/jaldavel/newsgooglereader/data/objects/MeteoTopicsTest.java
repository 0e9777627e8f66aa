/*
 * Checks that a MeteoTopics built from a searched area is a weather topic titled with the area's
 * name. Its key starts with "meteo_", differs between places, and is the same when the same place
 * is built twice, so a stored city keeps its key when rebuilt.
 */
package com.jaldavel.newsgooglereader.data.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jaldavel.newsgooglereader.data.meteo.MeteoArea;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeteoTopicsTest {

    /**
     * JSON in the shape of one city search result; only the name and the coordinates vary between
     * calls.
     */
    private static MeteoArea area(String name, String lat, String lng) throws Exception {
        return new MeteoArea(new JSONObject("{\"areaName\":[{\"value\":\"" + name + "\"}],\"country\":[{\"value\":\"France\"}],"
                + "\"region\":[{\"value\":\"Somewhere\"}],\"latitude\":\"" + lat + "\",\"longitude\":\"" + lng + "\"}"));
    }

    @Test
    public void aCityFromTheSearchGetsAWeatherKeyOfItsOwn() throws Exception {
        MeteoTopics paris = new MeteoTopics(area("Paris", "48.857", "2.351"));
        MeteoTopics lyon = new MeteoTopics(area("Lyon", "45.750", "4.850"));

        assertTrue(paris.isMeteo());
        assertEquals("Paris", paris.getTitle());
        assertTrue(paris.getKey().startsWith("meteo_"));
        assertNotEquals(paris.getKey(), lyon.getKey());
        // The key follows the area's data and not the instance, so equal places get equal keys.
        assertEquals(paris.getKey(), new MeteoTopics(area("Paris", "48.857", "2.351")).getKey());
    }
}
