/*
 * Robolectric tests of MainActivity's navigation drawer; each starts from a fresh state through
 * Device.startApp. They check that drawer clicks, pager moves, AddTopicActivity results, drag
 * reordering and edit-mode deletions keep the drawer, the action bar tabs and the topics stored by
 * NGRDataBase in the same order. Tabs and stored keys are read as comma-joined strings, so a whole
 * order is compared in one assertion.
 */
package com.jaldavel.newsgooglereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldavel.newsgooglereader.data.objects.MeteoTopics;
import com.jaldavel.newsgooglereader.data.objects.Topics;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LeftPanelViewTest {

    private MainActivity main;
    private DragSortListView drawer;

    @Before
    public void start() throws Exception {
        main = Device.startApp();
        drawer = (DragSortListView) main.findViewById(R.id.panel_listview);
    }

    private String tabs() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < main.getSupportActionBar().getTabCount(); i++) {
            titles.append(i > 0 ? "," : "").append(main.getSupportActionBar().getTabAt(i).getText());
        }
        return titles.toString();
    }

    private static String storedKeys() {
        StringBuilder keys = new StringBuilder();
        // Keys come in the order getAllTopics returns them, which the tests compare with the tab
        // order.
        for (Topics t : new NGRDataBase(RuntimeEnvironment.getApplication()).getAllTopics()) {
            keys.append(keys.length() > 0 ? "," : "").append(t.getKey());
        }
        return keys.toString();
    }

    /** Opens AddTopicActivity from the drawer's add button. */
    private AddTopicActivity openAddTopic() {
        main.findViewById(R.id.panel_button_add).performClick();
        // The add button only records a started activity, so the test builds AddTopicActivity
        // itself from the recorded intent.
        return Robolectric.buildActivity(AddTopicActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void tapTopic(AddTopicActivity add, int row) {
        ListView list = (ListView) add.findViewById(R.id.topic_dialog_listview);
        // Rows are addressed by child index, so each tap needs every row up to that index laid
        // out.
        list.getChildAt(row).findViewById(R.id.action_button).performClick();
    }

    /** AddTopicActivity finished: the result reaches MainActivity, which refreshes the drawer and the tabs. */
    private void back(AddTopicActivity add) {
        assertTrue(add.isFinishing());
        // Delivered as RESULT_CANCELED even after OK. The assertions that follow still expect
        // MainActivity to reread the topics, so its refresh can't depend on the result code.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void theDrawerAndTheTabsSwitchTogether() throws Exception {
        // Clicking drawer row 4 must select tab 4, as drawer positions and tabs match one to one.
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        assertEquals(4, main.getSupportActionBar().getSelectedNavigationIndex());

        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(6);
        assertEquals(6, main.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(6, drawer.getCheckedItemPosition());
    }

    @Test
    public void addTopicStoresTheCheckedTopicsAndTheKeywordAndCancelStoresNothing() throws Exception {
        AddTopicActivity add = openAddTopic();
        tapTopic(add, 4); // World off
        tapTopic(add, 4); // and on again
        tapTopic(add, 5); // Business off
        tapTopic(add, 2); // Weather off
        ((EditText) add.findViewById(R.id.dialog_topic_custo_entry)).setText("comet");
        // The keyword becomes a topic of its own, appended last with "comet" as both key and
        // title.
        add.findViewById(R.id.dialog_topic_custo_add).performClick();
        add.findViewById(R.id.buttonOk).performClick();
        back(add);

        // meteo and b are gone and comet is appended. World, turned off and then on, keeps its
        // place between n and tc.
        String keys = "top_stories,geo,n,w,tc,e,s,snc,m,comet";
        assertEquals(keys, storedKeys());
        assertEquals("Top Stories,My City,Local edition,World,Technology,Entertainment,Sports,Science,Health,comet", tabs());
        assertEquals(10, drawer.getAdapter().getCount());

        add = openAddTopic();
        tapTopic(add, 3); // My City off
        add.findViewById(R.id.buttonCancel).performClick();
        back(add);
        // Cancel leaves storage as it was, although My City had been unchecked.
        assertEquals(keys, storedKeys());

        add = openAddTopic();
        tapTopic(add, 2); // Weather on
        add.findViewById(R.id.buttonOk).performClick();
        back(add);
        ArrayList<Topics> topics = new NGRDataBase(RuntimeEnvironment.getApplication()).getAllTopics();
        // A re-added Weather goes to the end, at index 10 of eleven, and is read back as a
        // MeteoTopics.
        assertEquals("meteo", topics.get(10).getKey());
        assertTrue(topics.get(10) instanceof MeteoTopics);
    }

    @Test
    public void aDraggedTopicKeepsItsNewPlaceAndHoldsTheDrawerOpenWhileDragged() throws Exception {
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        layout.openDrawer(GravityCompat.START);
        // Opening is animated, so the looper runs for a second to let the drawer settle before any
        // touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A finger goes down on the drag handle of the fifth topic.
        View handle = drawer.getChildAt(4).findViewById(R.id.drag_handle);
        int[] list = new int[2];
        int[] at = new int[2];
        drawer.getLocationOnScreen(list);
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The event was built in screen coordinates and is shifted into the list's own coordinates
        // before dispatch.
        down.offsetLocation(-list[0], -list[1]);
        drawer.dispatchTouchEvent(down);
        // Pressing a drag handle must lock the drawer open, so the drag can't close it; cancelling
        // the drag must unlock it again.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, layout.getDrawerLockMode(GravityCompat.START));
        drawer.cancelDrag();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, layout.getDrawerLockMode(GravityCompat.START));

        drawer.moveItem(4, 0);
        assertEquals("w,top_stories,geo,meteo,n,b,tc,e,s,snc,m", storedKeys());
        assertEquals("World", main.getSupportActionBar().getTabAt(0).getText());
        assertEquals("Top Stories", main.getSupportActionBar().getTabAt(1).getText());
    }

    @Test
    public void inEditModeTappedTopicsLeaveTheDrawerTheDatabaseAndTheTabs() throws Exception {
        main.findViewById(R.id.panel_button_delete).performClick();
        // Edit mode reveals the row buttons after an animation, so the test waits until row 5's
        // button shows.
        Device.runUntil(() -> drawer.getChildAt(5).findViewById(R.id.action_button).isShown());
        drawer.getChildAt(5).findViewById(R.id.action_button).performClick();
        // The row below, tapped before the first one has gone.
        drawer.getChildAt(6).findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        // Rows 5 and 6 held b and tc, and both are gone. The second tap therefore hit its own row,
        // not the one sliding up into place.
        assertEquals("top_stories,geo,meteo,n,w,e,s,snc,m", storedKeys());
        assertEquals(9, main.getSupportActionBar().getTabCount());
        assertEquals(9, drawer.getAdapter().getCount());
    }
}
