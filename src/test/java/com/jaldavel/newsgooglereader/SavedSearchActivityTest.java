/*
 * Checks the saved-searches list against what SavedSearchPreference holds. Two searches are added
 * and the list must show both. Tapping a title starts SearchActivity with that text in
 * SEARCHED_STRING, and the delete button removes the search from the list, from the preference and
 * from the XML file on disk. Row order is never assumed: the test reads the first row's title and
 * expects the other search to remain.
 */
package com.jaldavel.newsgooglereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavel.newsgooglereader.data.sharedpref.SavedSearchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SavedSearchActivityTest {

    @Test
    public void listsTheSavedSearchesOpensOneAndDeletesOneForGood() throws Exception {
        Device.prepare();
        Context c = RuntimeEnvironment.getApplication();
        SavedSearchPreference.sharedInstance().addSearch(c, "storm");
        SavedSearchPreference.sharedInstance().addSearch(c, "climate");

        SavedSearchActivity activity = Robolectric.buildActivity(SavedSearchActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());

        View first = list.getChildAt(0);
        // The search shown first is read from the row rather than assumed.
        String opened = ((TextView) first.findViewById(R.id.search_title)).getText().toString();
        first.findViewById(R.id.search_title).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(opened, search.getStringExtra(SearchActivity.SEARCHED_STRING));

        // The delete button of the same first row is pressed, so the opened search is the one
        // removed.
        first.findViewById(R.id.search_button_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(SavedSearchPreference.sharedInstance().getSavedSearch(c).contains(opened));
        // What a restart reads: the file the preferences were written to.
        String file = new String(Files.readAllBytes(new File(c.getDataDir(), "shared_prefs/savedSearch.xml").toPath()), StandardCharsets.UTF_8);
        // Names are matched between > and <, as string values sit in the XML file, so a name found
        // inside other text does not count.
        assertFalse(file.contains(">" + opened + "<"));
        assertTrue(file.contains(">" + (opened.equals("storm") ? "climate" : "storm") + "<"));
    }
}
