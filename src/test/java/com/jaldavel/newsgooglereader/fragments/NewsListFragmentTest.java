/*
 * Drives MainActivity's news tabs against FeedServer, a local HTTP server. A topic tab lists the
 * feed's items and reloads them after a pull-down gesture. A feed with no items shows the
 * not-available message. A start before the server runs shows the generic error, whose retry loads
 * once the server is up. Each test stops its server in a finally block, so a failing assertion
 * does not leave it running.
 */
package com.jaldavel.newsgooglereader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavel.newsgooglereader.Device;
import com.jaldavel.newsgooglereader.MainActivity;
import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

    @Test
    public void aTopicTabListsTheItemsTheFeedServerHasForIt() throws Exception {
        HttpServer server = FeedServer.start();
        try {
            final MainActivity activity = Device.startApp();
            // Index 4 is "w" in the seed order, the tab titled World.
            activity.getSupportActionBar().getTabAt(4).select();
            Device.runUntil(() -> Device.loaded(activity));

            assertEquals("World", activity.getSupportActionBar().getSelectedTab().getText());
            ListView list = Device.listOfSelectedTab(activity);
            // The pull-to-refresh header and footer are the first and last rows.
            assertEquals(2, list.getAdapter().getCount() - 2);
            // Item rows start at adapter position 1, after the header.
            RSSItem first = (RSSItem) list.getAdapter().getItem(1);
            assertEquals("Leaders meet for climate talks", first.getTitle());
            assertEquals("Daily Planet", first.getSource());
            assertEquals("Storm hits the coast - thousands without power", ((RSSItem) list.getAdapter().getItem(2)).getTitle());

            // Pulling down loads the feed again, and the list ends its refresh when it is back.
            PullToRefreshListView pull = (PullToRefreshListView) list.getParent().getParent();
            long now = SystemClock.uptimeMillis();
            // A press at y 10, then moves every 30 px down to y 600, drags far enough to start a
            // refresh, and the release at 600 lets it start.
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
            for (int y = 30; y <= 600; y += 30) {
                pull.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 600, 0));
            // The refresh has started right after the release, before the feed answers.
            assertTrue(pull.isRefreshing());
            // Waits until the reloaded feed is back and the refresh ends.
            Device.runUntil(() -> !pull.isRefreshing());
            assertEquals(false, pull.isRefreshing());
            assertEquals(2, list.getAdapter().getCount() - 2);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFeedWithoutItemsShowsTheTopicAsNotAvailable() throws Exception {
        HttpServer server = FeedServer.start();
        try {
            final MainActivity activity = Device.startApp();
            // The local news of a place the feed has nothing for.
            activity.getSupportActionBar().getTabAt(1).select();
            Device.runUntil(() -> Device.pageOfSelectedTab(activity) != null && errorText(activity) != null);
            assertEquals(activity.getString(R.string.error_topic_available), errorText(activity));
        } finally {
            server.stop(0);
        }
    }

    /** The error text shown on the selected tab's page, or null. */
    private static String errorText(MainActivity activity) {
        // isShown is false if the view or any ancestor is hidden, so null means no error is on
        // screen.
        TextView error = (TextView) Device.pageOfSelectedTab(activity).findViewById(R.id.error_textview);
        return error.isShown() ? error.getText().toString() : null;
    }

    @Test
    public void aFeedThatCannotBeHadShowsTheErrorViewWhoseRetryLoadsAgain() throws Exception {
        // Started before any server runs, so the first load fails and the error view shows.
        final MainActivity activity = Device.startApp();
        final View root = activity.getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.error_textview).isShown());
        assertEquals(activity.getString(R.string.error_occured), ((TextView) root.findViewById(R.id.error_textview)).getText().toString());

        HttpServer server = FeedServer.start();
        try {
            // The retry runs after the server is up, so this load succeeds.
            root.findViewById(R.id.error_button).performClick();
            Device.runUntil(() -> Device.loaded(activity));
            assertTrue(Device.listOfSelectedTab(activity).isShown());
            // The initially selected Top Stories feed has 11 items.
            assertEquals(11, Device.listOfSelectedTab(activity).getAdapter().getCount() - 2);
        } finally {
            server.stop(0);
        }
    }
}
