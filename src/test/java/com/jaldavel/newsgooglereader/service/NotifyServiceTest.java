/*
 * Follows the daily reminder from start to end. Starting the app schedules an alarm whose
 * PendingIntent targets NotifyService. Running the service with that intent fetches from
 * FeedServer and posts a notification for the first article. Opening MainActivity with the
 * notification's intent then starts WebViewActivity with that article. Robolectric shadows expose
 * the scheduled alarm, the saved intents and the posted notifications.
 */
package com.jaldavel.newsgooglereader.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jaldavel.newsgooglereader.Device;
import com.jaldavel.newsgooglereader.MainActivity;
import com.jaldavel.newsgooglereader.WebViewActivity;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    @Test
    public void theFiredAlarmPostsTheNewestArticleWhoseTapOpensIt() throws Exception {
        HttpServer server = FeedServer.start();
        try {
            // The first start arms the daily alarm.
            Device.startApp();
            Context c = RuntimeEnvironment.getApplication();
            AlarmManager alarms = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            // The earliest scheduled alarm's PendingIntent holds the intent the system would
            // deliver when it fires.
            Intent fired = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
            assertEquals(NotifyService.class.getName(), fired.getComponent().getClassName());

            // The service is created and started with the fired intent and start id 1, as the
            // alarm would start it.
            Robolectric.buildService(NotifyService.class, fired).create().startCommand(0, 1);
            NotificationManager notifications = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fetch is asynchronous, so this waits until a notification is posted.
            Device.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
            Notification posted = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Leaders meet for climate talks", shadowOf(posted).getContentTitle().toString());
            assertEquals("Delegates from forty countries opened two days of talks on emissions.", shadowOf(posted).getContentText().toString());

            Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
            // MainActivity, opened by the tap intent, starts the article view, which is the next
            // started activity.
            Robolectric.buildActivity(MainActivity.class, tap).setup();
            Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
            // The article extra carries the item's own article address.
            assertEquals("http://127.0.0.1:18080/articles/1.html", ((RSSItem) article.getSerializableExtra("WEBVIEW_ARTICLE")).getLink());
        } finally {
            server.stop(0);
        }
    }
}
