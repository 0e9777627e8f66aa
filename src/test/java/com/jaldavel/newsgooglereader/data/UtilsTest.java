/*
 * Checks how Utils.getUrlForCategory builds a feed address from the stored edition code: plain
 * topic keys, search queries with percent-encoding, the item count, and the local "geo" key with
 * and without a device place. The DevicePlace shadow supplies the place that the geo part reads.
 */
package com.jaldavel.newsgooglereader.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jaldavel.newsgooglereader.Device;
import com.jaldavel.newsgooglereader.DevicePlace;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicePlace.class)
public class UtilsTest {

    /**
     * The feed address with the edition code "ned=fr&hl=fr" appended, which every expected URL
     * begins with.
     */
    private static final String FEEDS = "http://127.0.0.1:18080/news/feeds?cf=all&ned=fr&hl=fr";

    @Test
    public void buildsTheFeedUrlOfATopicAPlaceAndAQueryInTheChosenEdition() throws Exception {
        Device.prepare();
        Context c = RuntimeEnvironment.getApplication();
        NGRSharedPreference.sharedInstance().setEditionCode(c, "ned=fr&hl=fr");

        // "top_stories" adds no topic parameter, and the default count is 25.
        assertEquals(FEEDS + "&output=rss&num=25", Utils.getUrlForCategory("top_stories", c, false));
        // The extra argument sets num, and any other key becomes a topic parameter.
        assertEquals(FEEDS + "&topic=w&output=rss&num=10", Utils.getUrlForCategory("w", c, false, 10));
        assertEquals(FEEDS + "&output=rss&num=25&q=climat", Utils.getUrlForCategory("climat", c, true));
        // With the search flag set, the text goes into q percent-encoded: "&" becomes %26, a space
        // %20 and "#" %23.
        assertEquals(FEEDS + "&output=rss&num=25&q=A%26B%20%231", Utils.getUrlForCategory("A&B #1", c, true));
        // Without a known place, the geo part is the placeholder city alone.
        assertEquals(FEEDS + "&geo=My City - &output=rss&num=25", Utils.getUrlForCategory("geo", c, false));
    }

    @Test
    public void theLocalNewsAskForTheCityAndRegionOfTheDevice() throws Exception {
        Device.prepare();
        Context c = RuntimeEnvironment.getApplication();
        NGRSharedPreference.sharedInstance().setEditionCode(c, "ned=fr&hl=fr");
        // With a place set, the geo part becomes the city and the region joined by " - ".
        DevicePlace.at(48.857, 2.351, "Paris", "Ile-de-France");
        assertEquals(FEEDS + "&geo=Paris - Ile-de-France&output=rss&num=25", Utils.getUrlForCategory("geo", c, false));
    }
}
