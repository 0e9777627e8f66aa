package com.jaldavel.newsgooglereader;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;
import com.jaldavel.newsgooglereader.data.objects.Topics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsATabAndADrawerRowPerStoredTopic() {
        Device.bindServices();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.jaldavel.newsgooglereader");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        ArrayList<Topics> topics = NGRDataBase.sharedInstance(activity).getAllTopics();
        assertEquals(11, topics.size());
        assertEquals(topics.size(), activity.getSupportActionBar().getTabCount());
        ListView drawer = (ListView) activity.findViewById(R.id.panel_listview);
        assertEquals(topics.size(), drawer.getAdapter().getCount());
        for (int i = 0; i < topics.size(); i++) {
            assertEquals(topics.get(i).getTitle(), activity.getSupportActionBar().getTabAt(i).getText().toString());
        }
    }
}
