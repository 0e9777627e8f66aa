/*
 * Drives the weather tab of MainActivity against WeatherServer, a local HTTP server started before
 * and stopped after each test. The device place is set through the DevicePlace shadow. The tests
 * check the labels for the current condition and the forecast days in Celsius and km/h, and in
 * Fahrenheit and mph after the unit preferences change. They also cover a shorter forecast put
 * straight into DataManager, and the location error when no place is set. weatherTab waits for
 * either the town or the error button, so the success tests and the failure test share it.
 */
package com.jaldavel.newsgooglereader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jaldavel.newsgooglereader.Device;
import com.jaldavel.newsgooglereader.DevicePlace;
import com.jaldavel.newsgooglereader.MainActivity;
import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.DataManager;
import com.jaldavel.newsgooglereader.data.meteo.MeteoData;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.servers.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicePlace.class)
public class MeteoFragmentTest {

    private HttpServer server;

    @Before
    public void startTheWeatherServer() throws Exception {
        Device.prepare();
        server = WeatherServer.start();
    }

    @After
    public void stopTheWeatherServer() {
        // Stopping with no delay ends the server at once, so the next test starts a fresh one.
        server.stop(0);
    }

    /** Starts the app and shows the weather tab; returns its page once its weather or error is shown. */
    private static View weatherTab() throws Exception {
        final MainActivity main = Device.startApp();
        // Index 2 is the weather tab, third in the seed order after top_stories and geo.
        main.getSupportActionBar().getTabAt(2).select();
        // The load is asynchronous, so this waits first for the page and then for one of the two
        // outcomes.
        Device.runUntil(() -> Device.pageOfSelectedTab(main) != null
                && (Device.pageOfSelectedTab(main).findViewById(R.id.meteo_town).isShown()
                || Device.pageOfSelectedTab(main).findViewById(R.id.error_button).isShown()));
        return Device.pageOfSelectedTab(main);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theWeatherTabShowsTheWeatherOfTheDevicePlaceInCelsius() throws Exception {
        DevicePlace.at(48.85, 2.35, "Paris", "Ile-de-France");
        View page = weatherTab();
        assertEquals("Paris", text(page, R.id.meteo_town));
        // The current temp_C value is shown with a degree sign.
        assertEquals("9°", text(page, R.id.meteo_degrees));
        assertEquals("Partly cloudy", text(page, R.id.meteo_comment));
        // The symbol is picked from the current weather code.
        assertEquals("☼", text(page, R.id.meteo_image));
        assertEquals("15 km/h", text(page, R.id.meteo_wind_value));
        assertEquals("71 %", text(page, R.id.meteo_humidity_value));
        assertEquals("40 %", text(page, R.id.meteo_cloud_value));
        // Today's min and max come from the first forecast day, and day_1 shows the day after it.
        assertEquals("5° / 11°", text(page, R.id.meteo_temp_value));
        View tomorrow = page.findViewById(R.id.day_1);
        assertEquals("6° / 10°", text(tomorrow, R.id.day_temp));
        assertEquals("☂", text(tomorrow, R.id.day_icon));
        assertEquals("4° / 9°", text(page.findViewById(R.id.day_2), R.id.day_temp));
    }

    @Test
    public void inFahrenheitAndMphTheTabShowsTheOtherUnits() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Unit 1 switches to Fahrenheit and mph; the defaults are 0, as PreferencesTest checks.
        NGRSharedPreference.sharedInstance().setTempUnit(c, 1);
        NGRSharedPreference.sharedInstance().setWindUnit(c, 1);
        DevicePlace.at(51.5, -0.1, "London", "Greater London");
        View page = weatherTab();
        assertEquals("London", text(page, R.id.meteo_town));
        assertEquals("46°", text(page, R.id.meteo_degrees));
        assertEquals("14 mph", text(page, R.id.meteo_wind_value));
        assertEquals("43° / 48°", text(page, R.id.meteo_temp_value));
        assertEquals("45° / 50°", text(page.findViewById(R.id.day_1), R.id.day_temp));
    }

    @Test
    public void aShorterForecastFillsTheDaysItHas() throws Exception {
        DevicePlace.at(48.85, 2.35, "Paris", "Ile-de-France");
        final MainActivity main = Device.startApp();
        // The data is put under the key "meteo" before the tab opens, so the tab shows it without
        // a server answer, and with two days day_1 is the last day filled.
        DataManager.sharedInstance().setMeteoData("meteo", new MeteoData(new JSONObject("{\"data\":{"
                + "\"current_condition\":[{\"temp_C\":\"9\",\"weatherCode\":\"116\"}],\"weather\":["
                + "{\"date\":\"2026-12-17\",\"tempMinC\":\"5\",\"tempMaxC\":\"11\",\"weatherCode\":\"296\"},"
                + "{\"date\":\"2026-12-18\",\"tempMinC\":\"6\",\"tempMaxC\":\"10\",\"weatherCode\":\"296\"}]}}")));
        main.getSupportActionBar().getTabAt(2).select();
        // Only the page is awaited, since the data is already in place.
        Device.runUntil(() -> Device.pageOfSelectedTab(main) != null);
        View page = Device.pageOfSelectedTab(main);
        assertEquals("9°", text(page, R.id.meteo_degrees));
        assertEquals("5° / 11°", text(page, R.id.meteo_temp_value));
        assertEquals("6° / 10°", text(page.findViewById(R.id.day_1), R.id.day_temp));
    }

    @Test
    public void withoutAPlaceTheTabShowsItsErrorAndRetry() throws Exception {
        // No DevicePlace.at call, so with no location the tab shows the meteo_error_loc text and
        // the retry button.
        View page = weatherTab();
        assertTrue(page.findViewById(R.id.error_button).isShown());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.meteo_error_loc), text(page, R.id.error_textview));
    }
}
