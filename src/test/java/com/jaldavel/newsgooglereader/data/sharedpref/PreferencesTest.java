/*
 * Checks preferences on a fresh install, with Device.prepare run before each test and the app
 * context taken from Robolectric. ReminderUtils must keep the reminder time when turned off and on
 * again. NGRSharedPreference has its defaults for units, text size, weather and edition, and Utils
 * maps locales to edition codes. The session count, the rating popup and the vote flag are also
 * checked.
 */
package com.jaldavel.newsgooglereader.data.sharedpref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.jaldavel.newsgooglereader.Device;
import com.jaldavel.newsgooglereader.data.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private Context c;

    @Before
    public void freshInstall() throws Exception {
        Device.prepare();
        c = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theReminderKeepsItsTimeWhenTurnedOffAndOnAgain() {
        ReminderUtils reminder = ReminderUtils.sharedInstance();
        // Before any setReminder, the reminder is neither initialised nor active.
        assertFalse(reminder.isReminderInit(c));
        assertFalse(reminder.isReminderActivated(c));

        reminder.setReminder(c, 7, 5);
        // Removing only deactivates: the stored time stays, so isReminderInit remains true.
        reminder.removeReminder(c);
        assertFalse(reminder.isReminderActivated(c));
        assertTrue(reminder.isReminderInit(c));
        reminder.activateReminder(c);
        assertTrue(reminder.isReminderActivated(c));
        Bundle time = reminder.getReminder(c);
        // The bundle holds the time under the keys "hour" and "min".
        assertEquals(7, time.getInt("hour"));
        assertEquals(5, time.getInt("min"));
    }

    @Test
    public void settingsDefaultsAndTheEditionOfTheDeviceLocale() {
        NGRSharedPreference prefs = NGRSharedPreference.sharedInstance();
        assertEquals(0, prefs.getTempUnit(c));
        assertEquals(0, prefs.getWindUnit(c));
        assertEquals(1, prefs.getTextSize(c));
        assertTrue(prefs.isMeteoEnable(c));
        assertEquals("Local edition", prefs.getEditionName(c));
        // The default edition name is returned even for a null context.
        assertEquals("Local edition", prefs.getEditionName(null));
        assertEquals("ned=US_us&hl=en", prefs.getEditionCode(c));

        Locale device = Locale.getDefault();
        // The default locale is process-wide, so the finally block restores it for the tests that
        // follow.
        try {
            Locale.setDefault(Locale.UK);
            assertEquals("ned=uk&hl=en", Utils.getLocaleEditionCode());
            Locale.setDefault(new Locale("pt", "BR"));
            // A locale with a country gives a code that carries both language and country.
            assertEquals("ned=pt-BR_br&hl=pt", Utils.getLocaleEditionCode());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void sessionsCountUpAndTheRatingPopupIsShownOnce() {
        NGRSharedPreference prefs = NGRSharedPreference.sharedInstance();
        // Each call returns the new count, starting at 1 on a fresh install.
        for (int i = 1; i <= 6; i++) {
            assertEquals(i, prefs.addSession(c));
        }
        assertFalse(prefs.isPopupDisplayed(c));
        prefs.setPopupDisplayed(c);
        assertTrue(prefs.isPopupDisplayed(c));
        // Showing the popup does not count as a vote; only setVoted does.
        assertFalse(prefs.hasVotedForCurrentSession(c));
        prefs.setVoted(c);
        assertTrue(prefs.hasVotedForCurrentSession(c));
    }
}
