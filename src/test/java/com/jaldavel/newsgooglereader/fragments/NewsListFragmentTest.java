package com.jaldavel.newsgooglereader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavel.newsgooglereader.Device;
import com.jaldavel.newsgooglereader.MainActivity;
import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

    private static MainActivity start() throws Exception {
        Device.prepare();
        return Robolectric.buildActivity(MainActivity.class, Device.launcherIntent()).setup().get();
    }

    /** The list of the page of the selected tab. */
    private static ListView list(MainActivity activity) {
        int tab = activity.getSupportActionBar().getSelectedNavigationIndex();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getView() != null && f.getArguments().getInt("category_number") == tab) {
                return (ListView) f.getView().findViewById(android.R.id.list);
            }
        }
        return null;
    }

    @Test
    public void aTopicTabListsTheItemsTheFeedServerHasForIt() throws Exception {
        HttpServer server = FeedServer.start();
        try {
            final MainActivity activity = start();
            activity.getSupportActionBar().getTabAt(4).select();
            Device.runUntil(() -> list(activity) != null && list(activity).isShown() && list(activity).getAdapter().getCount() > 2);

            assertEquals("World", activity.getSupportActionBar().getSelectedTab().getText());
            ListView list = list(activity);
            // The pull-to-refresh header and footer are the first and last rows.
            assertEquals(2, list.getAdapter().getCount() - 2);
            RSSItem first = (RSSItem) list.getAdapter().getItem(1);
            assertEquals("Leaders meet for climate talks", first.getTitle());
            assertEquals("Daily Planet", first.getSource());
            assertEquals("Storm hits the coast - thousands without power", ((RSSItem) list.getAdapter().getItem(2)).getTitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFeedThatCannotBeHadShowsTheErrorViewWhoseRetryLoadsAgain() throws Exception {
        final MainActivity activity = start();
        final View root = activity.getWindow().getDecorView();
        Device.runUntil(() -> root.findViewById(R.id.error_button).isShown());
        assertTrue(root.findViewById(R.id.error_textview).isShown());
        assertEquals(activity.getString(R.string.error_occured), ((TextView) root.findViewById(R.id.error_textview)).getText().toString());

        HttpServer server = FeedServer.start();
        try {
            root.findViewById(R.id.error_button).performClick();
            Device.runUntil(() -> list(activity).isShown());
            assertTrue(list(activity).isShown());
            assertEquals(11, list(activity).getAdapter().getCount() - 2);
        } finally {
            server.stop(0);
        }
    }
}
