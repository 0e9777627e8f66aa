/*
 * Robolectric tests of the weather cities screen, MeteoAddedActivity, driven from MainActivity.
 * The device is placed in Paris through DevicePlace, and a local WeatherServer answers weather
 * requests; it is started before and stopped after each test. The tests check that searched cities
 * become weather tabs after the existing ones and that deleting one removes its tab and its stored
 * topic. They also check that the cities menu item shows when a weather tab is selected, at start
 * too, and that empty or unknown searches show an error toast.
 */
package com.jaldavel.newsgooglereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.ActionMode;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import stubs.servers.WeatherServer;

/**
 * DevicePlace replaces Geocoder, so the device's place resolves to the address set in
 * startAtParis.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicePlace.class)
public class MeteoAddedActivityTest {

    private HttpServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void startAtParis() throws Exception {
        Device.prepare();
        // Started before the activity is built, so requests made while it starts can be answered.
        server = WeatherServer.start();
        DevicePlace.at(48.85, 2.35, "Paris", "Ile-de-France");
        main = Robolectric.buildActivity(MainActivity.class, Device.launcherIntent()).setup();
    }

    @After
    public void stopTheWeatherServer() {
        server.stop(0);
    }

    private boolean menuHasLocation() {
        MenuBuilder menu = new MenuBuilder(main.get());
        // Builds a throwaway menu and asks the activity to fill it, so the check reflects the menu
        // for the tab currently selected.
        main.get().onCreateOptionsMenu(menu);
        return menu.findItem(R.id.menu_location) != null;
    }

    private MeteoAddedActivity openCities() {
        main.get().onOptionsItemSelected(new ActionMenuItem(main.get(), 0, R.id.menu_location, 0, 0, "cities"));
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // MainActivity is paused and stopped as it would be under the new screen, so resuming it
        // later must pick up the changed cities.
        main.pause().stop();
        return Robolectric.buildActivity(MeteoAddedActivity.class, open).setup().get();
    }

    private static void search(MeteoAddedActivity cities, String text) throws Exception {
        ((EditText) cities.findViewById(R.id.addlocation_et)).setText(text);
        cities.findViewById(R.id.addlocation_button).performClick();
        Device.runUntil(() -> !cities.findViewById(R.id.progressCitySearch).isShown());
    }

    private void backToMain(MeteoAddedActivity cities) {
        cities.finish();
        main.start().resume();
    }

    private String weatherOfTab(int tab) throws Exception {
        final MainActivity activity = main.get();
        activity.getSupportActionBar().getTabAt(tab).select();
        // The selected tab may build its page later, so the wait covers both the page and its town
        // text appearing.
        Device.runUntil(() -> Device.pageOfSelectedTab(activity) != null && Device.pageOfSelectedTab(activity).findViewById(R.id.meteo_town).isShown());
        return ((TextView) Device.pageOfSelectedTab(activity).findViewById(R.id.meteo_town)).getText() + " "
                + ((TextView) Device.pageOfSelectedTab(activity).findViewById(R.id.meteo_degrees)).getText();
    }

    @Test
    public void searchedCitiesBecomeWeatherTabsUntilDeleted() throws Exception {
        main.get().getSupportActionBar().getTabAt(2).select();
        assertEquals(true, menuHasLocation());
        MeteoAddedActivity cities = openCities();
        assertEquals("Paris", ((TextView) cities.findViewById(R.id.mylocation_city_tv)).getText().toString());

        search(cities, "ly");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Results come as a dialog list of "name, region, country" entries, and choosing one adds
        // that city.
        assertEquals("Lyon, Rhone-Alpes, France", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        search(cities, "Mad");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ListView list = (ListView) cities.findViewById(R.id.cities_lv);
        assertEquals(2, list.getAdapter().getCount());
        backToMain(cities);

        // Eleven defaults plus two cities, appended as tabs 11 and 12, while tab 2 still shows the
        // device's city.
        assertEquals(13, main.get().getSupportActionBar().getTabCount());
        assertEquals("Paris 9°", weatherOfTab(2));
        assertEquals("Lyon 12°", weatherOfTab(11));
        assertEquals("Madrid 14°", weatherOfTab(12));

        cities = openCities();
        list = (ListView) cities.findViewById(R.id.cities_lv);
        // Clicking a city's icon starts selection mode, whose delete action is reached through the
        // private mActionMode field.
        list.getChildAt(0).findViewById(R.id.cellmeteo_img).performClick();
        Field mode = MeteoAddedActivity.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(cities)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        assertEquals(1, list.getAdapter().getCount());
        backToMain(cities);
        assertEquals(12, main.get().getSupportActionBar().getTabCount());
        assertEquals("Madrid 14°", weatherOfTab(11));
        // Lyon's stored topic, keyed by its coordinates, is gone too, and Madrid has moved up to
        // tab 11.
        assertNull(NGRDataBase.sharedInstance(main.get()).getTopicForKey(main.get(), "meteo_45.750_4.850"));
    }

    @Test
    public void aWeatherTabFirstGetsTheCitiesMenuFromTheStart() throws Exception {
        // Ends the activity built in setup and wipes state. Weather is then moved from index 2 to
        // the front and stored, so the next start reads that order.
        main.pause().stop().destroy();
        Device.prepare();
        NGRDataBase db = NGRDataBase.sharedInstance(RuntimeEnvironment.getApplication());
        ArrayList<Topics> topics = new ArrayList<>(db.getAllTopics());
        topics.add(0, topics.remove(2));
        db.eraseTopics(topics);
        main = Robolectric.buildActivity(MainActivity.class, Device.launcherIntent()).setup();
        // Weather, stored first, is the tab selected at start, and the menu has the cities item
        // without any tab change.
        assertEquals("Weather", main.get().getSupportActionBar().getSelectedTab().getText());
        assertEquals(true, menuHasLocation());
    }

    @Test
    public void aSearchStillOnItsWayWhenTheScreenGoesShowsNoCities() throws Exception {
        main.get().onOptionsItemSelected(new ActionMenuItem(main.get(), 0, R.id.menu_location, 0, 0, "cities"));
        ActivityController<MeteoAddedActivity> cities = Robolectric.buildActivity(MeteoAddedActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        ((EditText) cities.get().findViewById(R.id.addlocation_et)).setText("ly");
        cities.get().findViewById(R.id.addlocation_button).performClick();
        cities.pause().stop().destroy();
        long answered = System.currentTimeMillis() + 2000;
        // Runs the looper for two seconds of wall time, so the late answer arrives after the
        // screen is gone, and no dialog may follow.
        Device.runUntil(() -> System.currentTimeMillis() > answered);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anEmptySearchOrAnUnknownNameShowsTheError() throws Exception {
        // The tab selected by default is not a weather tab, so the cities item is absent.
        assertEquals(false, menuHasLocation());
        MeteoAddedActivity cities = openCities();
        search(cities, "");
        assertEquals(cities.getString(R.string.error_search_city), ShadowToast.getTextOfLatestToast());
        // Cleared so that the second check can't pass on the first toast.
        ShadowToast.reset();
        search(cities, "Atlantis");
        assertEquals(cities.getString(R.string.error_search_city), ShadowToast.getTextOfLatestToast());
    }
}
