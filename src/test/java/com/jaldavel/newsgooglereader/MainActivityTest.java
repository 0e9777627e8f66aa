/*
 * Two Robolectric checks of app start. A launch from a fresh state shows one tab and one drawer
 * row per stored topic, with titles in stored order. The splash screen starts MainActivity
 * straight from onCreate.
 */
package com.jaldavel.newsgooglereader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;
import com.jaldavel.newsgooglereader.data.objects.Topics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsATabAndADrawerRowPerStoredTopic() throws Exception {
        Device.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, Device.launcherIntent()).setup().get();
        ArrayList<Topics> topics = NGRDataBase.sharedInstance(activity).getAllTopics();
        // A fresh install holds eleven default topics.
        assertEquals(11, topics.size());
        assertEquals(topics.size(), activity.getSupportActionBar().getTabCount());
        ListView drawer = (ListView) activity.findViewById(R.id.panel_listview);
        assertEquals(topics.size(), drawer.getAdapter().getCount());
        // Tab i must carry topic i's title, so tab order follows storage order.
        for (int i = 0; i < topics.size(); i++) {
            assertEquals(topics.get(i).getTitle(), activity.getSupportActionBar().getTabAt(i).getText().toString());
        }
    }

    @Test
    public void withoutAdsTheSplashGoesOnToTheNewsAtOnce() throws Exception {
        Device.prepare();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Only create has run, so the next activity must be started during onCreate, with no
        // delay.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
