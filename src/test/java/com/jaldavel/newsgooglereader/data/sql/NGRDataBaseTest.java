/*
 * Checks NGRDataBase's topic list. On first use it seeds the array topics followed by the saved
 * searches, with weather only when enabled. The tests cover adding topics at the end, weather
 * cities and widget stepping between them, deletion, and reordering with eraseTopics. They also
 * check that the state survives a new NGRDataBase on the same context, as after a restart. keys()
 * turns a list into one comma-joined string, so a whole order is compared at once.
 */
package com.jaldavel.newsgooglereader.data.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jaldavel.newsgooglereader.Device;
import com.jaldavel.newsgooglereader.data.meteo.MeteoArea;
import com.jaldavel.newsgooglereader.data.objects.MeteoTopics;
import com.jaldavel.newsgooglereader.data.objects.Topics;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsgooglereader.data.sharedpref.SavedSearchPreference;
import com.jaldavel.newsgooglereader.widget.MeteoWidgetProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NGRDataBaseTest {

    private Context c;

    @Before
    public void freshInstall() throws Exception {
        Device.prepare();
        c = RuntimeEnvironment.getApplication();
    }

    private static String keys(ArrayList<? extends Topics> topics) {
        // Joins the keys with commas and no leading comma: topics a and b give "a,b", and an empty
        // list gives "".
        StringBuilder keys = new StringBuilder();
        for (Topics t : topics) {
            keys.append(keys.length() > 0 ? "," : "").append(t.getKey());
        }
        return keys.toString();
    }

    /** A weather place as the city search answers it. */
    private static MeteoTopics city(String name, String lat, String lng) throws Exception {
        // A city with only a name and coordinates, which is all the weather key and storage need
        // here.
        return new MeteoTopics(new MeteoArea(new JSONObject("{\"areaName\":[{\"value\":\"" + name
                + "\"}],\"latitude\":\"" + lat + "\",\"longitude\":\"" + lng + "\"}")));
    }

    @Test
    public void seedsTheTopicsOfTheArraysThenTheSavedSearches() {
        // Saved before the database is first read, so the seed appends it after the array topics.
        SavedSearchPreference.sharedInstance().addSearch(c, "comet");
        assertEquals("top_stories,geo,meteo,n,w,b,tc,e,s,snc,m,comet", keys(NGRDataBase.sharedInstance(c).getAllTopics()));
        // Index 2 is "meteo", which the seed builds as a MeteoTopics.
        Topics meteo = NGRDataBase.sharedInstance(c).getAllTopics().get(2);
        assertTrue(meteo instanceof MeteoTopics);
        // Index 11 is the saved search "comet", flagged as a search.
        assertTrue(NGRDataBase.sharedInstance(c).getAllTopics().get(11).isSearch());
    }

    @Test
    public void withoutWeatherTheSeedHasNoWeatherTopic() {
        // With weather off before the seed, "meteo" is left out and the rest keep their order.
        NGRSharedPreference.sharedInstance().enableMeteo(c, false);
        assertEquals("top_stories,geo,n,w,b,tc,e,s,snc,m", keys(NGRDataBase.sharedInstance(c).getAllTopics()));
    }

    @Test
    public void addedTopicsGoLastAndStayAfterARestart() throws Exception {
        NGRDataBase db = NGRDataBase.sharedInstance(c);
        // Deleting "meteo" first shows that adding it again puts it last instead of back at index
        // 2.
        db.deleteTopic(db.getTopicForKey(c, "meteo"));
        db.addTopics("comet");
        // Adding the key "meteo" gives a MeteoTopics, so the type follows the key.
        Topics meteo = db.addTopics("meteo", "Weather", 0);
        MeteoTopics lyon = db.addMeteoTopics(city("Lyon", "45.750", "4.850"));

        // Additions mark the list as needing a refresh.
        assertTrue(db.needRefresh());
        assertTrue(meteo instanceof MeteoTopics);
        String expected = "top_stories,geo,n,w,b,tc,e,s,snc,m,comet,meteo," + lyon.getKey();
        assertEquals(expected, keys(db.getAllTopics()));
        // A new instance reads from storage and not from the shared instance's memory, so this
        // checks persistence.
        ArrayList<Topics> restarted = new NGRDataBase(c).getAllTopics();
        assertEquals(expected, keys(restarted));
        // Index 12 is the city, whose title and coordinates come back from storage.
        MeteoTopics city = (MeteoTopics) restarted.get(12);
        assertEquals("Lyon", city.getTitle());
        assertEquals("45.750", city.getLat());
        assertEquals("4.850", city.getLng());
    }

    @Test
    public void aDeletedWeatherTopicTakesItsPlaceWithIt() throws Exception {
        NGRDataBase db = NGRDataBase.sharedInstance(c);
        MeteoTopics lima = city("Lima", "-12.050", "-77.040");
        db.deleteTopic(db.addMeteoTopics(lima));
        // Lima is deleted, then added again, and "meteo" is re-added after it, so the expected
        // order Lima then "meteo" shows that each re-added topic goes to the end and the deleted
        // Lima is listed once.
        db.addMeteoTopics(lima);
        db.deleteTopic(db.getTopicForKey(c, "meteo"));
        db.addTopics("meteo", "Weather", 0);

        // Only weather topics are listed, in list order.
        assertEquals(lima.getKey() + ",meteo", keys(db.getAllMeteoCities()));
    }

    @Test
    public void theWeatherWidgetArrowsGoRoundTheCities() throws Exception {
        NGRDataBase db = NGRDataBase.sharedInstance(c);
        db.deleteTopic(db.getTopicForKey(c, "meteo"));
        MeteoTopics lima = db.addMeteoTopics(city("Lima", "-12.050", "-77.040"));
        MeteoTopics lyon = db.addMeteoTopics(city("Lyon", "45.750", "4.850"));

        // With "meteo" deleted, Lima and Lyon are the only cities: Next from the last one wraps to
        // the first, and Previous from the first one wraps to the last.
        assertEquals(lima.getKey(), db.getNextMeteoKeyForKey(lyon.getKey(), MeteoWidgetProvider.MeteoWidgetProviderAction.MeteoWidgetNext));
        assertEquals(lyon.getKey(), db.getNextMeteoKeyForKey(lima.getKey(), MeteoWidgetProvider.MeteoWidgetProviderAction.MeteoWidgetPrevious));
    }

    @Test
    public void aNewOrderAndADeletionStayAfterARestart() {
        NGRDataBase db = NGRDataBase.sharedInstance(c);
        ArrayList<Topics> topics = new ArrayList<>(db.getAllTopics());
        // Moves "w" from index 4 to the front, ahead of top_stories, geo, meteo and n.
        topics.add(0, topics.remove(4));
        // The list is stored in the order given.
        db.eraseTopics(topics);
        // A topic known by its key only.
        Topics business = new Topics();
        // The topic is built with only its key set, so deletion matches topics by key.
        business.setKey("b");
        db.deleteTopic(business);

        String expected = "w,top_stories,geo,meteo,n,tc,e,s,snc,m";
        assertEquals(expected, keys(db.getAllTopics()));
        assertEquals(expected, keys(new NGRDataBase(c).getAllTopics()));
    }
}
