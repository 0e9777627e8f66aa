/*
 * Checks three screens on a fresh install: the rating popup, the ideas vote and the licences page.
 * The rating tests record sessions through NGRSharedPreference.addSession, start MainActivity, and
 * let the main looper run past the popup's delay. popup() finds the dialog fragment by its tag,
 * and rate() drives its RatingBar listener directly. The vote test opens VoteActivity from the
 * intent started by the bulb menu item, then checks that a finished vote takes the bulb out of the
 * main menu.
 */
package com.jaldavel.newsgooglereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RatingVoteLicencesTest {

    /**
     * Application context, fetched again for every test in freshInstall() after Device.prepare().
     */
    private Context c;

    @Before
    public void freshInstall() throws Exception {
        Device.prepare();
        c = RuntimeEnvironment.getApplication();
    }

    /** Starts the app and waits the half minute after which the rating popup is due. */
    private static MainActivity startAndWait() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Device.launcherIntent()).setup().get();
        // 31 seconds is one past the half minute, so the delayed popup work has already run when
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        return main;
    }

    private static DialogFragment popup(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment");
    }

    /** Votes on the popup's bar, as a tap would; the popup must then be gone. */
    private static void rate(MainActivity main, float stars) {
        DialogFragment popup = popup(main);
        RatingBar bar = Device.first(popup.getDialog().getWindow().getDecorView(), RatingBar.class);
        // fromUser is true, as for a real tap. The popup must then dismiss itself and leave
        // neither a fragment nor a dialog.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup(main));
        assertNull(popup.getDialog());
    }

    @Test
    public void afterFiveSessionsTheRatingPopupComesOnceAndAGoodVoteOpensTheStore() {
        // The sessions added here and each startAndWait() both count, so the next start is the
        // fifth and the one after it the sixth.
        for (int i = 0; i < 4; i++) {
            NGRSharedPreference.sharedInstance().addSession(c);
        }
        // The fifth session: no popup yet.
        assertNull(popup(startAndWait()));

        MainActivity sixth = startAndWait();
        assertNotNull(popup(sixth));
        // The popup records that it was shown; this is why the seventh start below shows none,
        // even after a good vote.
        assertTrue(NGRSharedPreference.sharedInstance().isPopupDisplayed(c));
        rate(sixth, 5f);
        // A 5-star vote starts the store page from the application context and shows rating_toast.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.jaldavel.newsgooglereader"), store.getData());
        assertEquals(c.getString(R.string.rating_toast), ShadowToast.getTextOfLatestToast());

        assertNull(popup(startAndWait()));
    }

    @Test
    public void aLowVoteOnlyThanks() {
        // Five recorded sessions make this start the sixth, so the popup is up with no earlier
        // start.
        for (int i = 0; i < 5; i++) {
            NGRSharedPreference.sharedInstance().addSession(c);
        }
        MainActivity main = startAndWait();
        rate(main, 2f);
        assertEquals(c.getString(R.string.rating_bad_toast), ShadowToast.getTextOfLatestToast());
        // A 2-star vote shows rating_bad_toast and starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static boolean menuHasBulb(MainActivity main) {
        // A fresh menu is built on each call, so the answer reflects the vote state at that
        // moment.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.menu_bulb) != null;
    }

    @Test
    public void theIdeasVoteTakesOneChoiceAndThenLeavesTheMenu() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Device.launcherIntent()).setup();
        assertTrue(menuHasBulb(main.get()));
        main.get().onOptionsItemSelected(new ActionMenuItem(main.get(), 0, R.id.menu_bulb, 0, 0, "ideas"));
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // MainActivity stays paused while VoteActivity runs and is resumed at the end, when its
        // menu is checked again.
        main.pause();

        VoteActivity cancelled = Robolectric.buildActivity(VoteActivity.class, open).setup().get();
        // Cancel finishes the screen without recording a vote for the session.
        cancelled.findViewById(R.id.buttonCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertFalse(NGRSharedPreference.sharedInstance().hasVotedForCurrentSession(c));

        // The same intent builds a second VoteActivity. Its OK button starts disabled until a
        // choice is made.
        VoteActivity vote = Robolectric.buildActivity(VoteActivity.class, open).setup().get();
        ListView ideas = (ListView) vote.findViewById(R.id.vote_listview);
        assertEquals(3, ideas.getAdapter().getCount());
        assertFalse(vote.findViewById(R.id.buttonOk).isEnabled());
        ((RadioButton) ideas.getChildAt(0).findViewById(R.id.radio_button)).performClick();
        ((RadioButton) ideas.getChildAt(2).findViewById(R.id.radio_button)).performClick();
        // The rows act as one group: checking the third row unchecks the first.
        assertFalse(((RadioButton) ideas.getChildAt(0).findViewById(R.id.radio_button)).isChecked());
        assertTrue(((RadioButton) ideas.getChildAt(2).findViewById(R.id.radio_button)).isChecked());

        vote.onOptionsItemSelected(new ActionMenuItem(vote, 0, R.id.menu_mail, 0, 0, "mail"));
        // The mail item starts a chooser; the wrapped SENDTO intent's URI carries the
        // idea_mail_object text.
        Intent mail = shadowOf(vote).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().contains(c.getString(R.string.idea_mail_object)));

        // OK records the vote for the current session, after which the bulb is gone from the main
        // menu.
        vote.findViewById(R.id.buttonOk).performClick();
        assertTrue(vote.isFinishing());
        assertTrue(NGRSharedPreference.sharedInstance().hasVotedForCurrentSession(c));
        main.resume();
        assertFalse(menuHasBulb(main.get()));
    }

    @Test
    public void theLicencesPageShowsTheLicencesFile() {
        LicensesActivity licences = Robolectric.buildActivity(LicensesActivity.class).setup().get();
        WebView page = (WebView) licences.findViewById(R.id.web_view);
        // The licences page loads licenses.html from the app's assets.
        assertEquals("file:///android_asset/licenses.html", shadowOf(page).getLastLoadedUrl());
    }
}
