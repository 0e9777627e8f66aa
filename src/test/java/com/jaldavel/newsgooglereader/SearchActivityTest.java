/*
 * Runs searches against the feed server, which starts before and stops after every test. results()
 * waits until the result list has more than two rows or the error button is shown; the count
 * includes two rows that are not results. The first test submits from MainActivity, runs a second
 * query in the same SearchActivity, and adds it as a topic that must appear in MainActivity's tabs
 * and drawer. The second test checks that a search without a query shows the no-topic error and
 * adds nothing.
 */
package com.jaldavel.newsgooglereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;
import com.jaldavel.newsgooglereader.data.objects.Topics;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.servers.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private HttpServer server;

    @Before
    public void startTheFeedServer() throws Exception {
        server = FeedServer.start();
    }

    @After
    public void stopTheFeedServer() {
        server.stop(0);
    }

    private static ListView results(final SearchActivity search) throws Exception {
        Device.runUntil(() -> {
            ListView list = (ListView) search.findViewById(android.R.id.list);
            // Either outcome ends the wait, results or a shown error; a missing or still short
            // list keeps it polling.
            return list != null && (list.getAdapter().getCount() > 2 || search.findViewById(R.id.error_button).isShown());
        });
        return (ListView) search.findViewById(android.R.id.list);
    }

    @Test
    public void aQueryListsItsItemsAndCanBecomeATopic() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Device.launcherIntent());
        // Prepare runs after the controller is built but before setup(), which creates the
        // activity.
        Device.prepare();
        main.setup();
        main.get().onQueryTextSubmit("storm");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused and stopped while the search runs, then started and resumed later
        // to show the new topic.
        main.pause().stop();

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = results(search);
        // Count minus the two non-result rows gives one result; row 1 holds the first one.
        assertEquals(1, list.getAdapter().getCount() - 2);
        assertEquals("Storm hits the coast - thousands without power", ((RSSItem) list.getAdapter().getItem(1)).getTitle());

        search.onQueryTextSubmit("climate talks");
        // A count above two alone could still be the old "storm" list, so the wait also needs row
        // 1 to hold the new query's result.
        Device.runUntil(() -> {
            ListView l = (ListView) search.findViewById(android.R.id.list);
            return l != null && l.getAdapter().getCount() > 2 && ((RSSItem) l.getAdapter().getItem(1)).getTitle().startsWith("Leaders");
        });
        assertEquals("climate talks", search.getSupportActionBar().getTitle());
        assertEquals(1, results(search).getAdapter().getCount() - 2);

        // The add item turns the current query into a topic; it is expected as the last of 12
        // tabs, at index 11.
        search.onOptionsItemSelected(new ActionMenuItem(search, 0, R.id.menu_add, 0, 0, "add"));
        search.finish();
        main.start().resume();
        assertEquals(12, main.get().getSupportActionBar().getTabCount());
        assertEquals("climate talks", main.get().getSupportActionBar().getTabAt(11).getText());
        // The drawer, never closed since, lists the new topic with the tabs.
        ListView drawer = (ListView) main.get().findViewById(R.id.panel_listview);
        assertEquals(12, drawer.getAdapter().getCount());
        assertEquals("climate talks", ((Topics) drawer.getAdapter().getItem(11)).getTitle());
    }

    @Test
    public void anEmptyQuerySearchesNothing() throws Exception {
        Device.prepare();
        // Built without an intent, so there is no query string.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        results(search);
        assertTrue(search.findViewById(R.id.error_textview).isShown());
        assertEquals(search.getString(R.string.error_topic_available), ((TextView) search.findViewById(R.id.error_textview)).getText().toString());

        // The topic count is read before add and must be the same after it, since an empty query
        // leaves nothing to add.
        int topics = NGRDataBase.sharedInstance(search).getAllTopics().size();
        search.onOptionsItemSelected(new ActionMenuItem(search, 0, R.id.menu_add, 0, 0, "add"));
        assertEquals(topics, NGRDataBase.sharedInstance(search).getAllTopics().size());
    }
}
