/*
 * Drives the settings screen the way a user reaches it. Each test starts MainActivity from the
 * launcher intent, opens settings through the action_settings menu item, acts on preferences, then
 * returns with back(). tap() clicks the row that holds a preference, while change() hands a new
 * value straight to the preference's change listener and skips any dialog. back() finishes the
 * settings and also delivers the result MainActivity waits for, because the restarts and the alarm
 * checked here follow that result. main keeps one MainActivity across visits, and settings is
 * replaced on every reopen.
 */
package com.jaldavel.newsgooglereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.jaldavel.newsgooglereader.data.objects.RSSItem;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsgooglereader.data.sharedpref.ReminderUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import stubs.servers.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class NewsPreferencesActivityTest {

    private ActivityController<MainActivity> main;
    /**
     * Reassigned by every openSettings() call; tap(), change() and back() always act on the latest
     * instance.
     */
    private NewsPreferencesActivity settings;

    @Before
    public void openTheSettings() throws Exception {
        Device.prepare();
        main = Robolectric.buildActivity(MainActivity.class, Device.launcherIntent()).setup();
        settings = openSettings();
    }

    private NewsPreferencesActivity openSettings() {
        // Selecting the menu item makes MainActivity start settings for a result. The recorded
        // intent is then built into a real NewsPreferencesActivity, so each call consumes one
        // started-activity entry.
        main.get().onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(main.get(), 0, R.id.action_settings, 0, 0, "settings"));
        return Robolectric.buildActivity(NewsPreferencesActivity.class, shadowOf(main.get()).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Taps the preference in the settings list, as a finger would. */
    private void tap(String key) {
        Preference preference = settings.findPreference(key);
        ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
        // Items are matched by identity, so i is the row position the preference really occupies,
        // counting any rows before it; a key with no row ends in an AssertionError naming it.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                ListView list = settings.getListView();
                // Goes through the PreferenceScreen's item click, as a tapped row would; the row
                // view is passed as null and the id equals the position.
                settings.getPreferenceScreen().onItemClick(list, null, i, i);
                return;
            }
        }
        throw new AssertionError(key);
    }

    private void change(String key, Object value) {
        Preference preference = settings.findPreference(key);
        // Only the listener runs, so a value is stored only if that listener stores it; a
        // preference without a listener throws a NullPointerException here.
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /** Leaves the settings: MainActivity gets the result it waits for. */
    private void back() {
        settings.finish();
        // MainActivity started settings for a result, so the restarts checked in the tests come
        // when this RESULT_CANCELED arrives, not when settings finishes.
        shadowOf(main.get()).receiveResult(new Intent(main.get(), NewsPreferencesActivity.class), Activity.RESULT_CANCELED, null);
    }

    @Test
    public void theReminderTurnedOnAndPickedInOneVisitArmsTheAlarmAtThatTimeAndOffCancelsIt() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The reminder is removed and settings reopened, so the first checkbox tap below turns the
        // reminder on rather than off.
        ReminderUtils.sharedInstance().removeReminder(c);
        settings = openSettings();
        tap("prefReminderCb");
        tap("prefReminderTime");
        // TimePickerDialog resolves to the preference class in this package, not the platform
        // dialog; its getDialog() is the AlertDialog the tap opened.
        Dialog dialog = ((TimePickerDialog) settings.findPreference("prefReminderTime")).getDialog();
        TimePicker time = Device.first(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setCurrentHour(7);
        time.setCurrentMinute(5);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the summary has been updated before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Hour 7 and minute 5 read "7:05": the minute is padded to two digits, the hour is not.
        assertEquals("Every day at 7:05", settings.findPreference("prefReminderTime").getSummary().toString());
        back();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
        Calendar armed = Calendar.getInstance();
        // The alarm is read only after back(), once MainActivity has received the settings result.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        armed.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, armed.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, armed.get(Calendar.MINUTE));
        // The trigger must lie ahead of now: if 7:05 has already passed today, a later day is
        // expected, repeating every day.
        assertTrue(armed.after(Calendar.getInstance()));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        settings = openSettings();
        tap("prefReminderCb");
        back();
        // The second tap unchecks the reminder, and after back() no alarm is left scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void theDarkThemeRestartsTheMainScreenInIt() {
        tap("prefThemeDarkCb");
        back();
        // The dark theme makes MainActivity finish and start itself again; the instance built from
        // that restart intent must use AppThemeDark.
        assertTrue(main.get().isFinishing());
        Intent restart = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity dark = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(R.style.AppThemeDark, (int) shadowOf(dark).callGetThemeResId());
    }

    @Test
    public void anotherEditionRestartsTheMainScreenOnThatEditionsFeed() throws Exception {
        // The edition value reaches the listener directly. The restarted screen is built while the
        // feed server runs, so its tabs and items come from that server.
        change("prefEdition", "ned=fr&hl=fr");
        back();
        assertTrue(main.get().isFinishing());
        HttpServer server = FeedServer.start();
        try {
            MainActivity french = Robolectric.buildActivity(MainActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
            Device.runUntil(() -> Device.loaded(french));
            // Tab index 3 and row 1 of the selected list must show the new edition's content.
            assertEquals("France", french.getSupportActionBar().getTabAt(3).getText());
            assertEquals("Sommet sur le climat à Genève", ((RSSItem) Device.listOfSelectedTab(french).getAdapter().getItem(1)).getTitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void textSizeImagesAndUnitsAreStoredAndALargerTextRestarts() {
        Context c = RuntimeEnvironment.getApplication();
        // Units and images only change stored values; MainActivity must not finish for them, only
        // for the text size below.
        change("prefMeteoTemp", "1");
        change("prefMeteoWind", "1");
        change("prefImagesCb", false);
        assertEquals(1, NGRSharedPreference.sharedInstance().getTempUnit(c));
        assertEquals(1, NGRSharedPreference.sharedInstance().getWindUnit(c));
        // Temperature value "1" is stored as unit 1 and summarised as °F.
        assertEquals("°F", settings.findPreference("prefMeteoTemp").getSummary().toString());
        assertEquals(false, NGRSharedPreference.sharedInstance().needDisplayImages(c));
        back();
        assertEquals(false, main.get().isFinishing());

        settings = openSettings();
        change("prefTextSize", "2");
        // Text size "2" is summarised as Large, and after back() it makes MainActivity finish.
        assertEquals("Large", settings.findPreference("prefTextSize").getSummary().toString());
        back();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void licencesContactAndRateOpenTheirScreens() {
        // Each tap starts one activity, and getNextStartedActivity takes them in order, so every
        // check follows its own tap.
        tap("prefOpenSources");
        assertEquals(LicensesActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap("prefContact");
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // The contact tap starts a chooser; the mail intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        tap("prefRateMe");
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.jaldavel.newsgooglereader"), rate.getData());
    }
}
