/*
 * Exercises the home-screen widgets through Robolectric's AppWidgetManager shadow, with FeedServer
 * and WeatherServer running and the device placed in Paris. Placing a widget queues IntentService
 * starts, which runStartedServices plays in order so the widgets' RemoteViews get filled. text()
 * then reads a label back from the view the shadow holds. NGRSharedPreference.addWidgetId binds a
 * widget to a topic key before the services run. The tests cover the topic or city each widget
 * shows, the rows of NewsMeteoWidgetService, stepping with the arrow buttons, the per-widget image
 * cache, and which MainActivity tab each tap opens.
 */
package com.jaldavel.newsgooglereader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jaldavel.newsgooglereader.Device;
import com.jaldavel.newsgooglereader.DevicePlace;
import com.jaldavel.newsgooglereader.MainActivity;
import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.meteo.MeteoArea;
import com.jaldavel.newsgooglereader.data.objects.MeteoTopics;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.lang.reflect.Method;

import stubs.servers.FeedServer;
import stubs.servers.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicePlace.class)
public class WidgetsTest {

    private HttpServer feeds;
    private HttpServer weather;
    private Application app;
    private ShadowAppWidgetManager launcher;

    @Before
    public void placeWidgets() throws Exception {
        Device.prepare();
        feeds = FeedServer.start();
        weather = WeatherServer.start();
        app = RuntimeEnvironment.getApplication();
        DevicePlace.at(48.85, 2.35, "Paris", "Ile-de-France");
        // Creates the database so the topics are seeded before the widgets look up their keys.
        NGRDataBase.sharedInstance(app);
        // The shadow creates the widgets and keeps the view each one was last given.
        launcher = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void stopTheServers() {
        feeds.stop(0);
        weather.stop(0);
    }

    /** Runs the services the widgets started, one intent after another on one instance, as their worker thread would. */
    private void runStartedServices() throws Exception {
        // One instance per service class, so each class handles its queued intents in order on one
        // object.
        java.util.Map<Class<?>, Object> running = new java.util.HashMap<>();
        Intent started;
        // Each call takes the next start off the queue, so starts queued by the services
        // themselves are handled too, and the loop ends when none are left.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(started.getComponent().getClassName());
            // Other started services are skipped, since only IntentService subclasses have
            // onHandleIntent.
            if (!android.app.IntentService.class.isAssignableFrom(type)) {
                continue;
            }
            if (!running.containsKey(type)) {
                // create() runs onCreate once, on the first intent for that class.
                running.put(type, Robolectric.buildService(type.asSubclass(android.app.Service.class), started).create().get());
            }
            Object service = running.get(type);
            // onHandleIntent is protected, so reflection calls it directly and the work runs
            // synchronously on the test thread.
            Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, started);
        }
        // Runs what the services posted to the main thread, such as widget updates and broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int widget, int id) {
        return ((TextView) launcher.getViewFor(widget).findViewById(id)).getText().toString();
    }

    /** The rows NewsMeteoWidgetService gives the widget's list, for the feed the fetch service last told the widget of. */
    private RemoteViewsService.RemoteViewsFactory rows(int widget, Class<?> provider) {
        Intent fetched = null;
        // The last DATA_FETCHED broadcast for the widget wins, so after a topic change the rows
        // follow the new topic; at least one must have been sent for this widget before the call.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (NewsRootWidgetProvider.DATA_FETCHED.equals(sent.getAction()) && sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) == widget) {
                fetched = sent;
            }
        }
        // The intent the launcher would send to the list service, carrying the key and address
        // from that broadcast.
        Intent list = new Intent(app, NewsMeteoWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)
                .putExtra(NewsRootWidgetProvider.WIDGET_CLASS, provider.getName())
                .putExtra(NewsRootWidgetProvider.DATA_KEY, fetched.getStringExtra(NewsRootWidgetProvider.DATA_KEY))
                .putExtra(NewsRootWidgetProvider.DATA_URL, fetched.getStringExtra(NewsRootWidgetProvider.DATA_URL));
        return Robolectric.buildService(NewsMeteoWidgetService.class, list).create().get().onGetViewFactory(list);
    }

    private File cache(int widget) {
        // Each widget has a cache folder holding one subfolder of images per topic key.
        return new File(app.getCacheDir(), "widgetcache/" + widget);
    }

    private static String rowTitle(RemoteViewsService.RemoteViewsFactory rows, int row) {
        // apply inflates the RemoteViews into a real view so its contents can be read.
        View view = rows.getViewAt(row).apply(RuntimeEnvironment.getApplication(), null);
        // The row's image comes from the widget's image cache.
        assertNotNull(((ImageView) view.findViewById(R.id.cell_img)).getDrawable());
        return ((TextView) view.findViewById(R.id.cell_title)).getText().toString();
    }

    @Test
    public void newsWidgetsShowTheirTopicAndStepToTheNext() throws Exception {
        // A news and weather widget placed first: its update is handled just before theirs.
        int withWeather = launcher.createWidget(NewsMeteoWidgetProvider.class, R.layout.news_meteo_widget_layout);
        int[] ids = launcher.createWidgets(NewsWidgetProvider.class, R.layout.news_meteo_widget_layout, 2);
        // ids[1] is bound to "w", while ids[0] stays unbound and is expected to show the first
        // topic, Top Stories.
        NGRSharedPreference.addWidgetId(app, ids[1], "w");
        // Until the services run, the label shows the placeholder.
        assertEquals("Loading ...", text(ids[0], R.id.news_meteo_widget_topic_name));
        runStartedServices();

        assertEquals("Top Stories", text(ids[0], R.id.news_meteo_widget_topic_name));
        assertEquals("World", text(ids[1], R.id.news_meteo_widget_topic_name));
        assertEquals("Paris", text(withWeather, R.id.news_meteo_widget_city_name));
        // A news-only widget leaves the city label empty.
        assertEquals("", text(ids[0], R.id.news_meteo_widget_city_name));
        RemoteViewsService.RemoteViewsFactory top = rows(ids[0], NewsWidgetProvider.class);
        assertEquals(11, top.getCount());
        assertEquals("Leaders meet for climate talks", rowTitle(top, 0));
        assertEquals(2, rows(ids[1], NewsWidgetProvider.class).getCount());
        // The fetched images sit in a subfolder named by the topic key.
        assertTrue(new File(cache(ids[1]), "w").list().length > 0);

        // The right arrow steps to the next topic in list order, so "w" is followed by "b".
        launcher.getViewFor(ids[1]).findViewById(R.id.go_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The widget's images of its former topic are gone.
        assertEquals(0, cache(ids[1]).list().length);
        // Only the tapped widget changes key; the other keeps its own.
        assertEquals("b", NGRSharedPreference.getKeyForWidgetId(app, ids[1], false));
        assertEquals("top_stories", NGRSharedPreference.getKeyForWidgetId(app, ids[0], false));
        runStartedServices();
        assertEquals("Business", text(ids[1], R.id.news_meteo_widget_topic_name));
        // Still a news widget: no weather.
        assertEquals("", text(ids[1], R.id.news_meteo_widget_city_name));
        assertEquals("Top Stories", text(ids[0], R.id.news_meteo_widget_topic_name));

        // A tap on the topic name opens MainActivity on that topic's tab.
        launcher.getViewFor(ids[1]).findViewById(R.id.news_meteo_widget_topic_name).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals("Business", main.getSupportActionBar().getSelectedTab().getText());
    }

    /** The tab of MainActivity as the tap on the widget's view opens it. */
    private String tabOpenedBy(View tapped) {
        // The click fires the view's PendingIntent, which is recorded as the next started
        // activity.
        tapped.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, open).setup().get().getSupportActionBar().getSelectedTab().getText().toString();
    }

    @Test
    public void eachWidgetTapOpensItsOwnWidgetsTab() throws Exception {
        int weatherOnly = launcher.createWidget(MeteoWidgetProvider.class, R.layout.meteo_widget_layout);
        int[] news = launcher.createWidgets(NewsWidgetProvider.class, R.layout.news_meteo_widget_layout, 2);
        int withWeather = launcher.createWidget(NewsMeteoWidgetProvider.class, R.layout.news_meteo_widget_layout);
        NGRSharedPreference.addWidgetId(app, news[1], "w");
        // withWeather is bound to the local news key, whose tab is expected to be titled with the
        // city, Paris.
        NGRSharedPreference.addWidgetId(app, withWeather, "geo");
        runStartedServices();

        assertEquals("Top Stories", tabOpenedBy(launcher.getViewFor(news[0]).findViewById(R.id.news_meteo_widget_topic_name)));
        assertEquals("World", tabOpenedBy(launcher.getViewFor(news[1]).findViewById(R.id.news_meteo_widget_topic_name)));
        assertEquals("Paris", tabOpenedBy(launcher.getViewFor(withWeather).findViewById(R.id.news_meteo_widget_topic_name)));
        // The weather area of a news-and-weather widget opens the Weather tab.
        assertEquals("Weather", tabOpenedBy(launcher.getViewFor(withWeather).findViewById(R.id.meteo_layout)));
        assertEquals("Weather", tabOpenedBy(find(launcher.getViewFor(weatherOnly), R.id.meteo_widget_root_layout)));

        // A tap on a row of the Top Stories widget: the launcher lists the rows of the widget's
        // service, and the list's template takes the row's fill-in.
        ListView list = (ListView) launcher.getViewFor(news[0]).findViewById(R.id.news_meteo_widget_lv);
        RemoteViews row = rows(news[0], NewsWidgetProvider.class).getViewAt(0);
        // The collection-child flag makes the row's click fill in the list's template intent, as
        // on a launcher.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        // An adapter that applies each RemoteViews into the list, so the list has a real row to
        // click.
        list.setAdapter(new ArrayAdapter<RemoteViews>(app, 0, new RemoteViews[] {row}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position).apply(app, parent);
            }
        });
        // Measuring and laying out the list creates the child view that performItemClick needs.
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The row click starts MainActivity on Top Stories, which then starts the article view
        // with the row's item.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Top Stories", main.getSupportActionBar().getSelectedTab().getText());
        RSSItem article = (RSSItem) shadowOf(app).getNextStartedActivity().getSerializableExtra("WEBVIEW_ARTICLE");
        assertEquals("Leaders meet for climate talks", article.getTitle());
    }

    private static View find(View root, int id) {
        return root.findViewById(id);
    }

    @Test
    public void weatherWidgetsShowTheirCityStepThroughTheCitiesAndOpenItsTab() throws Exception {
        // Lyon is added as a weather topic so that ids[1] can be bound to its key.
        MeteoTopics lyon = NGRDataBase.sharedInstance(app).addMeteoTopics(new MeteoTopics(new MeteoArea(new JSONObject(
                "{\"areaName\":[{\"value\":\"Lyon\"}],\"latitude\":\"45.750\",\"longitude\":\"4.850\"}"))));
        int[] ids = launcher.createWidgets(MeteoWidgetProvider.class, R.layout.meteo_widget_layout, 2);
        NGRSharedPreference.addWidgetId(app, ids[1], lyon.getKey());
        runStartedServices();

        assertEquals("Paris", text(ids[0], R.id.day_city));
        // The weather widget shows the bare temperature with no degree sign, and min/max with no
        // spaces around the slash.
        assertEquals("9", text(ids[0], R.id.day_temp));
        assertEquals("5°/11°", text(ids[0], R.id.day_max_min));
        assertEquals("Partly cloudy", text(ids[0], R.id.day_comment));
        // The day container is expected to hold four day views.
        assertEquals(4, ((ViewGroup) find(launcher.getViewFor(ids[0]), R.id.day_container)).getChildCount());
        assertEquals("Lyon", text(ids[1], R.id.day_city));
        // The Lyon widget shows the temperature WeatherServer answers for Lyon's coordinates.
        assertEquals("12", text(ids[1], R.id.day_temp));

        assertEquals("Lyon", tabOpenedBy(find(launcher.getViewFor(ids[1]), R.id.meteo_widget_root_layout)));

        // The right arrow from Lyon, the last city, wraps round to "meteo".
        find(launcher.getViewFor(ids[1]), R.id.go_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("meteo", NGRSharedPreference.getKeyForWidgetId(app, ids[1], true));
        // Read with the weather flag, the never-bound ids[0] also gives "meteo".
        assertEquals("meteo", NGRSharedPreference.getKeyForWidgetId(app, ids[0], true));
        runStartedServices();
        assertEquals("Paris", text(ids[1], R.id.day_city));

        // The refresh button starts MeteoUpdateService for this widget's id only.
        find(launcher.getViewFor(ids[0]), R.id.ic_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(MeteoWidgetProvider.MeteoUpdateService.class.getName(), refresh.getComponent().getClassName());
        assertEquals(ids[0], refresh.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void newsAndWeatherWidgetsAddTheWeatherOfTheDevicePlace() throws Exception {
        int[] ids = launcher.createWidgets(NewsMeteoWidgetProvider.class, R.layout.news_meteo_widget_layout, 2);
        // A search topic, whose key has a space.
        NGRDataBase.sharedInstance(app).addTopics("climate talks");
        // The widget is bound by the search text itself, space included.
        NGRSharedPreference.addWidgetId(app, ids[1], "climate talks");
        runStartedServices();
        assertEquals("Top Stories", text(ids[0], R.id.news_meteo_widget_topic_name));
        assertEquals("climate talks", text(ids[1], R.id.news_meteo_widget_topic_name));
        assertEquals("Paris", text(ids[1], R.id.news_meteo_widget_city_name));
        assertEquals("9°", text(ids[1], R.id.news_meteo_widget_temp));
        assertEquals("5°/11°", text(ids[1], R.id.news_meteo_widget_min_max));
        // The rows for the search key also come from FeedServer, and their images from the
        // widget's cache.
        assertEquals("Leaders meet for climate talks", rowTitle(rows(ids[1], NewsMeteoWidgetProvider.class), 0));

        // The weather area of the unbound widget opens the Weather tab.
        assertEquals("Weather", tabOpenedBy(launcher.getViewFor(ids[0]).findViewById(R.id.meteo_layout)));
    }
}
