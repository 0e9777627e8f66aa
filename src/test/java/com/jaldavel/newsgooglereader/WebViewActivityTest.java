/*
 * Follows an item from the first tab's list into the article screen and the share flows, with the
 * feed server running for each test. The setup step starts the app and keeps the selected tab's
 * list. nextStarted() takes the next activity started from the application, so each call consumes
 * one entry in order. The first test checks the loaded URL, the title, the browser and share
 * intents, and the three steps of back; the second checks the share a long press sends.
 */
package com.jaldavel.newsgooglereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;
import com.jaldavel.newsgooglereader.views.VideoEnabledWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import stubs.servers.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private HttpServer server;
    private ListView list;

    @Before
    public void startWithTheFeedServer() throws Exception {
        server = FeedServer.start();
        // The list is read once at start; adapter positions and child rows line up because both
        // count the header as row 0.
        list = Device.listOfSelectedTab(Device.startApp());
    }

    @After
    public void stopTheFeedServer() {
        server.stop(0);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aTappedItemOpensItsArticleWhichTheBrowserCanOpenAndShareAndBackLeaves() throws Exception {
        RSSItem item = (RSSItem) list.getAdapter().getItem(1);
        // Row 0 is the pull-to-refresh header.
        list.getChildAt(1).performClick();
        Intent open = nextStarted();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());

        WebViewActivity article = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = (WebView) article.findViewById(R.id.webview);
        // The web view loads exactly the item's link, which points at the local server.
        assertEquals(item.getLink(), shadowOf(web).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:18080/articles/1.html", item.getLink());
        assertEquals("Daily Planet", article.getSupportActionBar().getTitle());

        article.onOptionsItemSelected(new ActionMenuItem(article, 0, R.id.open_browser, 0, 0, "browser"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(item.getLink()), browser.getData());

        // The share item of the article's menu offers the headline and link.
        com.actionbarsherlock.internal.view.menu.MenuBuilder menu = new com.actionbarsherlock.internal.view.menu.MenuBuilder(article);
        article.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        // ActivityChooserModel.get is reached by reflection with setAccessible, and the model is
        // looked up under the default share history name, so the test can read the intent given to
        // the share provider.
        Method model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        model.setAccessible(true);
        Object chooser = model.invoke(null, article, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method intent = chooser.getClass().getMethod("getIntent");
        intent.setAccessible(true);
        Intent share = (Intent) intent.invoke(chooser);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Title and link are joined by " \n \n": a headline "Storm" with link L becomes "Storm \n
        // \nL".
        assertEquals(item.getTitle() + " \n \n" + item.getLink(), share.getStringExtra(Intent.EXTRA_TEXT));

        // Back leaves a fullscreen video first, then walks the page history, then the article.
        shadowOf(web).pushEntryToHistory(item.getLink());
        // Two history entries allow one step back, and the video view is shown on top of the page
        // before back is pressed.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:18080/articles/2.html");
        View video = new View(article);
        ((VideoEnabledWebView) web).getVideoEnabledWebChromeClient().onShowCustomView(video, () -> { });
        // The first back hides the fullscreen video and detaches its view; the second goes back
        // one page; the third finishes the article.
        article.onBackPressed();
        assertNull(video.getParent());
        article.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        article.onBackPressed();
        assertTrue(article.isFinishing());
    }

    @Test
    public void aLongPressSharesTheHeadlineAndLink() {
        RSSItem item = (RSSItem) list.getAdapter().getItem(2);
        // A long press on row 2 sends a plain-text share without opening the article; the subject
        // is fixed text, and the body joins title and link as in the article menu.
        list.getChildAt(2).performLongClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("News: Stocks close higher after jobs report", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(item.getTitle() + " \n \n" + item.getLink(), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
