/*
 * Renders the first screen under a fixed w411dp-h731dp-xxhdpi configuration with native graphics,
 * so the drawn pixels come from real rendering. Both servers are started and never stopped. The
 * method waits until a cell image has a drawable before printing and drawing, so the picture shows
 * loaded content.
 */
package com.jaldavel.newsgooglereader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.servers.FeedServer;
import stubs.servers.WeatherServer;

/**
 * The start (README): brings up the replacement servers, starts the app from its launcher intent
 * as a device would, lets the first tab load, prints the tabs and the first tab's items and writes
 * target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        FeedServer.start();
        WeatherServer.start();
        MainActivity activity = Device.startApp();
        final View root = activity.getWindow().getDecorView();
        // Polls until the first cell_img is an ImageView with a drawable set, meaning at least one
        // item image has arrived.
        Device.runUntil(() -> {
            View image = root.findViewById(R.id.cell_img);
            return image instanceof android.widget.ImageView && ((android.widget.ImageView) image).getDrawable() != null;
        });

        ActionBar bar = activity.getSupportActionBar();
        System.out.println("Tabs:");
        for (int i = 0; i < bar.getTabCount(); i++) {
            // The selected tab is marked with " * "; the others get three spaces of the same
            // width.
            System.out.println((bar.getSelectedNavigationIndex() == i ? " * " : "   ") + bar.getTabAt(i).getText());
        }
        ListView list = Device.listOfSelectedTab(activity);
        System.out.println("Items of " + bar.getTabAt(bar.getSelectedNavigationIndex()).getText() + ":");
        // A null list prints no items; rows that are not RSSItem, such as the header row, are
        // skipped.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RSSItem) {
                RSSItem rss = (RSSItem) item;
                System.out.println(" - " + rss.getTitle() + " (" + rss.getSource() + ", " + rss.getDate() + ")");
            }
        }
        // The bitmap takes the decor view's laid-out size, which the configured qualifiers fix.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
