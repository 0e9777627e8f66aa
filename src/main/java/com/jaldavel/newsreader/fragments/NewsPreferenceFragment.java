/*
 * Builds and wires the app's settings screen. Preferences are inflated from R.xml.settings in
 * onCreate, each one is set to a value read from NGRSharedPreference, ReminderUtils,
 * FilteredSourcePreference or NGRDataBase, and a listener writes each user change back to the same
 * store. onResume syncs the edition list and its summary. onPostResume rebuilds the titles and
 * summaries of the reminder and filtered-source entries, keeping the last source set so a change
 * can be reported to the calling activity through setResult. Some entries open other activities,
 * the store page or an email chooser instead of holding a value, and setTime takes time-picker
 * results.
 */
package com.jaldavel.newsreader.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.TwoStatePreference;

import com.jaldavel.newsreader.FilterSourceActivity;
import com.jaldavel.newsreader.LicensesActivity;
import com.jaldavel.newsreader.NewsPreferencesActivity;
import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.RemindersActivity;
import com.jaldavel.newsreader.TimePickerDialog;
import com.jaldavel.newsreader.data.objects.Reminder;
import com.jaldavel.newsreader.data.sharedpref.FilteredSourcePreference;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsreader.data.sharedpref.ReminderUtils;
import com.jaldavel.newsreader.data.sql.NGRDataBase;
import com.takisoft.fix.support.v7.preference.PreferenceCategory;
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as the click listener for the reminder entry and as the TimePickerDialog listener whose
 * setTime stores a reminder time.
 */
public class NewsPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, TimePickerDialog.Listener {

    boolean isModified = false;
    boolean current = false;
    /**
     * Reminder activation state read from ReminderUtils in onCreate. setTime compares it with
     * isModified and writes a time only when the two differ and current is true.
     */
    boolean isActive;
    private static boolean justCreated;
    private static boolean isLooping;

    /**
     * Filtered sources seen at the previous onPostResume. It is null until the first call, so the
     * first refresh only records them and later refreshes compare against them.
     */
    private Set<String> sourcesSet;

    /**
     * Left empty; the preference tree is inflated in onCreate through addPreferencesFromResource
     * instead.
     */
    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflation must come first, because every findPreference call below looks up keys defined
        // in R.xml.settings.
        addPreferencesFromResource(R.xml.settings);
        isActive = ReminderUtils.sharedInstance().isReminderActivated(getActivity());

        // prefReminderTime, prefFilteredSources and several later keys are used without a null
        // check, so the settings XML must define them or onCreate throws a NullPointerException.
        Preference prefReminder = findPreference("prefReminderTime");
        prefReminder.setOnPreferenceClickListener(this);
        Preference prefFilterSource = findPreference("prefFilteredSources");
        prefFilterSource.setOnPreferenceClickListener(this);
        Preference prefTheme = findPreference("prefThemeDarkCb");


        // The theme checkbox is checked when the stored theme is THEME_DARK. CheckBoxPreference is
        // itself a TwoStatePreference, so both branches make the same setChecked call; this
        // pattern repeats for every toggle below.
        if (prefTheme != null) {
            if (NGRSharedPreference.sharedInstance().getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK)
                if (prefTheme instanceof CheckBoxPreference) {
                    ((CheckBoxPreference) prefTheme).setChecked(true);
                } else {
                    ((TwoStatePreference) prefTheme).setChecked(true);
                }
            else if (prefTheme instanceof CheckBoxPreference) {
                ((CheckBoxPreference) prefTheme).setChecked(false);
            } else {
                ((TwoStatePreference) prefTheme).setChecked(false);
            }

            prefTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference pref, Object o) {

                    Boolean val = (Boolean) o;
                    // The theme is stored first, so it is already current when the activity is
                    // rebuilt below.
                    if (val == true)
                        NGRSharedPreference.sharedInstance().setCurrentTheme(getActivity(), NGRSharedPreference.ENUM_THEME.THEME_DARK);
                    else {
                            NGRSharedPreference.sharedInstance().setCurrentTheme(getActivity(), NGRSharedPreference.ENUM_THEME.THEME_LIGHT);
                    }
                    // The activity is rebuilt when NewsPreferencesActivity.lastWasBlack is false
                    // or when dark mode is switched off. Turning dark mode on while lastWasBlack
                    // is true only stores the choice.
                    if ((!NewsPreferencesActivity.lastWasBlack) || (val == false)) {

                        // Activity.recreate exists from API 11 (HONEYCOMB). Older releases get the
                        // same effect by finishing the activity and relaunching it with its own
                        // intent.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            Intent intent = getActivity().getIntent();
                            getActivity().finish();
                            startActivity(intent);
                        }else{
                            getActivity().recreate();
                        }
                    }
                    // Returning true lets the checkbox keep its new checked state.
                    return true;
                }
            });
        }
            // This entry is null-checked, so the XML may leave it out and the screen still builds.
            Preference prefRate = findPreference("prefRateMe");

            if(prefRate != null)
            {
                prefRate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        final String appPackageName = getActivity().getPackageName();

                        try {
                            // Opens this app's store page through the market scheme. If no
                            // installed app handles that scheme, ActivityNotFoundException is
                            // caught and the web page opens instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        return true;
                    }
                });
            }

            PreferenceCategory prefDevCategory = (PreferenceCategory) findPreference("prefCatDev");

        Preference prefRemoveAds = findPreference("prefRemoveAds");
            if(prefRemoveAds != null)
            {
                prefRemoveAds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        getActivity().getPackageName();
                        // Uses the same store lookup as the rate entry, but for a fixed package
                        // name rather than this app's own.
                        final String appPackageName = "com.jaldavel.newsreaderpro";
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        return true;
                    }
                });
            }



        // A preference holds a single click listener, so this replaces the fragment set as
        // listener earlier in onCreate; a tap now opens FilterSourceActivity.
        prefFilterSource.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), FilterSourceActivity.class);

                startActivity(intent);
                return true;
            }
        });

        // This likewise replaces the earlier listener, so a tap opens RemindersActivity directly.
        prefReminder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), RemindersActivity.class);

                startActivity(intent);
                return true;
            }
        });

        Preference prefOpenSources = findPreference("prefOpenSources");
        prefOpenSources.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), LicensesActivity.class);

                startActivity(intent);
                return true;
            }
        });

        Preference prefContact = findPreference("prefContact");
        prefContact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The subject comes from a string resource appended to a mailto URI. ACTION_SENDTO
                // with that data targets email apps, and the chooser lets the user pick one.
                Uri uri = Uri.parse("mailto:feedback@mail.example?subject="+getString(R.string.pref_contact_sub));
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(uri);
                Intent chooser = Intent.createChooser(intent, "Send Email");
                startActivity(chooser);
                return true;
            }
        });

        // The stored temperature unit is an index into both R.array.temp_units (labels) and
        // R.array.temp_units_val (values), so the summary shows the label at that index.
        final ListPreference list = (ListPreference) findPreference("prefMeteoTemp");
        final String[] prefString = getResources().getStringArray(R.array.temp_units);
        int choice = NGRSharedPreference.sharedInstance().getTempUnit(getActivity());
        list.setSummary(prefString[choice]);
        list.setDefaultValue(getResources().getStringArray(R.array.temp_units_val)[choice]);
        list.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference pref, Object o) {
                        // The picked entry value is a numeric string that doubles as the index:
                        // value "1" stores unit 1 and shows prefString[1]. A non-numeric value
                        // would throw NumberFormatException.
                        int value = Integer.parseInt((String) o);
                        NGRSharedPreference.sharedInstance().setTempUnit(getActivity(), value);
                        list.setSummary(prefString[value]);
                        return true;
                    }
                }
        );
        // Entries and entry values come from parallel arrays, so the label at index i pairs with
        // value i.
        list.setEntries(prefString);
        list.setEntryValues(getResources().getStringArray(R.array.temp_units_val));


        // The wind unit list follows the same stored-index scheme as temperature, with labels from
        // R.array.wind_units.
        final ListPreference listWind = (ListPreference) findPreference("prefMeteoWind");
        final String[] prefStringWind = getResources().getStringArray(R.array.wind_units);
        int choiceWind = NGRSharedPreference.sharedInstance().getWindUnit(getActivity());
        listWind.setSummary(prefStringWind[choiceWind]);
        listWind.setDefaultValue(getResources().getStringArray(R.array.temp_units_val)[choiceWind]);
        listWind.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference pref, Object o) {
                        // As for temperature, the value string is parsed into the stored index,
                        // which also picks the summary label.
                        int value = Integer.parseInt((String) o);
                        NGRSharedPreference.sharedInstance().setWindUnit(getActivity(), value);
                        listWind.setSummary(prefStringWind[value]);
                        return true;
                    }
                }
        );
        listWind.setEntries(prefStringWind);
        listWind.setEntryValues(getResources().getStringArray(R.array.temp_units_val));

        Preference prefMeteo = findPreference("prefMeteoCb");

        if (prefMeteo != null) {
            // The toggle mirrors isMeteoEnable, and a change writes the new boolean straight back
            // through enableMeteo.
            boolean isEnable = NGRSharedPreference.sharedInstance().isMeteoEnable(getActivity());
            if (prefMeteo instanceof CheckBoxPreference) {
                ((CheckBoxPreference) prefMeteo).setChecked(isEnable);
            } else {
                ((TwoStatePreference) prefMeteo).setChecked(isEnable);
            }

            prefMeteo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference pref, Object o) {

                    Boolean val = (Boolean) o;
                    NGRSharedPreference.sharedInstance().enableMeteo(getActivity(), val);
                    return true;
                }
            });
        }

        final ListPreference listImages = (ListPreference) findPreference("prefImagesList");
        final String[] prefStringImages = getResources().getStringArray(R.array.image_size_units);
        int imageSize = NGRSharedPreference.sharedInstance().getImageSize(getActivity());
        listImages.setSummary(prefStringImages[imageSize]);
        // setValueIndex selects the entry at the stored index, so the stored image size must lie
        // within the entry values or an ArrayIndexOutOfBoundsException is thrown.
        listImages.setValueIndex(imageSize);
        listImages.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference pref, Object o) {
                        // Parses the chosen entry value into the index that is both stored and
                        // used to pick the summary label.
                        int value = Integer.parseInt((String) o);
                        NGRSharedPreference.sharedInstance().setImageSize(getActivity(), value);
                        listImages.setSummary(prefStringImages[value]);
                        return true;
                    }
                }
        );

        // This toggle and the next three each load a boolean from NGRSharedPreference and write
        // any change back with the matching setter. Each returns true so the new state is kept.
        Preference prefDescription = findPreference("prefHeadlinesCb");
        if (prefDescription instanceof CheckBoxPreference) {
            ((CheckBoxPreference) prefDescription).setChecked(NGRSharedPreference.sharedInstance().needDisplayDesc(getActivity()));
        } else {
            ((TwoStatePreference) prefDescription).setChecked(NGRSharedPreference.sharedInstance().needDisplayDesc(getActivity()));
        }
        prefDescription.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference pref, Object o) {

                Boolean val = (Boolean) o;
                NGRSharedPreference.sharedInstance().setDisplayDesc(getActivity(), val);
                return true;
            }
        });

        Preference prefIncognitoCb = findPreference("prefIncognitoCb");
        if (prefIncognitoCb instanceof CheckBoxPreference) {
            ((CheckBoxPreference) prefIncognitoCb).setChecked(NGRSharedPreference.sharedInstance().isIncognitoMode(getActivity()));
        } else {
            ((TwoStatePreference) prefIncognitoCb).setChecked(NGRSharedPreference.sharedInstance().isIncognitoMode(getActivity()));
        }
        prefIncognitoCb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference pref, Object o) {

                Boolean val = (Boolean) o;
                NGRSharedPreference.sharedInstance().setIncognitoMode(getActivity(), val);
                return true;
            }
        });

        Preference clearCacheCb = findPreference("prefClearCacheCb");
        if (clearCacheCb instanceof CheckBoxPreference) {
            ((CheckBoxPreference) clearCacheCb).setChecked(NGRSharedPreference.sharedInstance().clearWebviewCacheEnabled(getActivity()));
        } else {
            ((TwoStatePreference) clearCacheCb).setChecked(NGRSharedPreference.sharedInstance().clearWebviewCacheEnabled(getActivity()));
        }
        clearCacheCb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference pref, Object o) {

                Boolean val = (Boolean) o;
                NGRSharedPreference.sharedInstance().setClearWebviewCache(getActivity(), val);
                return true;
            }
        });

        // The text size list uses the same stored-index scheme as the image size list.
        final ListPreference listTextSize = (ListPreference) findPreference("prefTextSize");
        final String[] prefStringTextSize = getResources().getStringArray(R.array.text_size_units);
        int textSize = NGRSharedPreference.sharedInstance().getTextSize(getActivity());
        listTextSize.setSummary(prefStringTextSize[textSize]);
        listTextSize.setValueIndex(textSize);
        listTextSize.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference pref, Object o) {
                        // For example, picking value "2" stores 2 and shows prefStringTextSize[2].
                        int value = Integer.parseInt((String) o);
                        NGRSharedPreference.sharedInstance().setTextSize(getActivity(), value);
                        listTextSize.setSummary(prefStringTextSize[value]);
                        return true;
                    }
                }
        );



        Preference prefApplyTextSize = findPreference("prefTextSizeWebView");
        if (prefApplyTextSize instanceof CheckBoxPreference) {
            ((CheckBoxPreference) prefApplyTextSize).setChecked(NGRSharedPreference.sharedInstance().applyTextSizeToArticle(getActivity()));
        } else {
            ((TwoStatePreference) prefApplyTextSize).setChecked(NGRSharedPreference.sharedInstance().applyTextSizeToArticle(getActivity()));
        }
        prefApplyTextSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference pref, Object o) {

                Boolean val = (Boolean) o;
                NGRSharedPreference.sharedInstance().setApplyTextSizeToArticle(getActivity(), val);
                return true;
            }
        });

        Preference prefBrowserCb = findPreference("prefBrowserCb");
        if ("paid_old".equalsIgnoreCase("paid")) {
            if (prefBrowserCb instanceof CheckBoxPreference) {
                ((CheckBoxPreference) prefBrowserCb).setChecked(NGRSharedPreference.sharedInstance().needDisplayBrowser(getActivity()));
            } else {
                ((TwoStatePreference) prefBrowserCb).setChecked(NGRSharedPreference.sharedInstance().needDisplayBrowser(getActivity()));
            }
            prefBrowserCb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference pref, Object o) {

                    Boolean val = (Boolean) o;
                    NGRSharedPreference.sharedInstance().setDisplayBrowser(getActivity(), val);
                    return true;
                }
            });
        } else {
            // Removes the browser entry from the "firstCategory" group of the root screen so it is
            // not shown. removePreference only removes a direct child, so the parent category has
            // to be looked up first.
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
            PreferenceCategory cat = (PreferenceCategory) preferenceScreen.findPreference("firstCategory");
            cat.removePreference(prefBrowserCb);
        }
    }

    @Override
    public void onResume() {
            // Because this runs on each resume, the stored edition code and name are read again,
            // so values saved while the fragment was paused are shown.
            final ListPreference listPrefEdition = (ListPreference) findPreference("prefEdition");
        String storedEditionName = NGRSharedPreference.sharedInstance().getEditionName(getActivity());
        String storedEditionCode = NGRSharedPreference.sharedInstance().getEditionCode(getActivity());

        int index = 0;
        boolean foundEdition = false;
        if (listPrefEdition != null) {
            // Each entry value is compared with the stored code, ignoring case. The loop does not
            // stop early, so the last match stays selected: values {"us","fr"} with stored "FR"
            // select index 1.
            for (int i=0; i<listPrefEdition.getEntryValues().length; i++) {
                if (((String) listPrefEdition.getEntryValues()[i]).equalsIgnoreCase(storedEditionCode)) {
                    index = i;
                    listPrefEdition.setValueIndex(index);
                    foundEdition = true;
                }
            }
        }
        // When nothing matches, the first entry is selected, so the list always holds some value.
        if (!foundEdition) {
            listPrefEdition.setValueIndex(0);
        }
            listPrefEdition.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference pref, Object o) {
                            // Saves the new code, then looks up its index to fetch the visible
                            // label. That label becomes both the summary and the stored edition
                            // name, which keeps code and name in step.
                            if (o != null) {
                                NGRSharedPreference.sharedInstance().setEditionCode(getActivity(), (String)o);
                                int selectedIndex = listPrefEdition.findIndexOfValue((String) o);
                                String sEditionName = listPrefEdition.getEntries()[selectedIndex].toString();
                                listPrefEdition.setSummary(sEditionName);
                                NGRSharedPreference.sharedInstance().setEditionName(getActivity(), sEditionName);
                            }
                            return true;
                        }
                    }
            );
            // The summary shows the stored edition name, not the label of the entry selected
            // above.
            listPrefEdition.setSummary(storedEditionName);
        super.onResume();
    }

/**
 * Left empty too; the preferences are loaded in onCreate.
 */
@Override
public void onCreatePreferences(Bundle savedInstanceState, String s) {

}

    /**
     * Writes the reminder time from ReminderUtils into the summary of prefReminderTime. The minute
     * is padded to two digits but the hour is not: 7 and 5 give "7:05", and 14 and 30 give
     * "14:30". A bundle without these keys yields 0 for each, which gives "0:00".
     */
    private void setTextPreferenceHour() {
        Preference prefTime = findPreference("prefReminderTime");
        Bundle dict = ReminderUtils.sharedInstance().getReminder(getActivity());
        int hour = dict.getInt("hour");
            int min = dict.getInt("min");
        String item = getString(R.string.pref_reminder_hour_text, hour + ":" + (min < 10 ? "0" + min : min + ""));
            prefTime.setSummary(item);
    }

    public void onPostResume() {
        // update title's
        Preference prefReminder = findPreference("prefReminderTime");
        if (prefReminder != null) {
            ArrayList<Reminder> arrayReminder = NGRDataBase.sharedInstance(getActivity()).getAllReminders();
            // A null or empty reminder list falls through to the "no notifications" title with an
            // empty summary.
            if (arrayReminder != null && arrayReminder.size() > 0) {
                String title = "";
                // Singular and plural use separate string resources, and the singular one still
                // receives the count 1 as its format argument.
                if (arrayReminder.size() == 1) {
                    title = getString(R.string.nb_notification_schedule, 1);
                }
                else {
                    title = getString(R.string.nb_notifications_schedule, arrayReminder.size());
                }
                prefReminder.setTitle(title);
                String listReminder = "";
                // Joins the reminder titles with ", " and trims the trailing separator: "Morning"
                // and "Evening" become "Morning, Evening, " and then "Morning, Evening".
                for (int i=0; i<arrayReminder.size(); i++) {
                    Reminder r = arrayReminder.get(i);
                    listReminder += r.getTitle()+", ";
                }
                if (listReminder.length() > 2) {
                    listReminder = listReminder.substring(0, listReminder.length()-2);
                }
                prefReminder.setSummary(listReminder);
            }
            else {
                prefReminder.setTitle(R.string.no_notifications_schedule);
                prefReminder.setSummary("");
            }
        }

        Preference prefFilteredSource = findPreference("prefFilteredSources");
        if (prefFilteredSource != null) {
            // Before API 11 (HONEYCOMB) the filtered-sources entry is hidden and no comparison
            // with sourcesSet takes place.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                prefFilteredSource.setVisible(false);
            }
            else {
                Set<String> set = FilteredSourcePreference.sharedInstance().getFilteredSources(getActivity());
                // The entries are compared, and the first refresh only remembers them.
                Set<String> entries = set == null ? new HashSet<String>() : new HashSet<String>(set);
                // A null store result counts as an empty set, and HashSet.equals compares
                // contents. So {A} followed by {A, B} sends result code 888, while the same
                // sources in any order do not.
                if (sourcesSet != null && !sourcesSet.equals(entries)) {
                    getActivity().setResult(888);// signals the calling activity that the filtered sources changed
                }
                // The snapshot is replaced on every call, so each refresh compares only against
                // the one before it.
                sourcesSet = entries;
                if (set != null && set.size() > 0) {
                    String title = "";
                    if (set.size() == 1) {
                        title = getString(R.string.nb_source_filtered, 1);
                    }
                    else {
                        title = getString(R.string.nb_sources_filtered, set.size());
                    }
                    prefFilteredSource.setTitle(title);
                    String summary = "";
                    // Source names appear in the set's iteration order, joined and trimmed the
                    // same way as the reminder titles.
                    for (String s : set) {
                        summary += s+", ";
                    }
                    if (summary.length() > 2) {
                        summary = summary.substring(0, summary.length()-2);
                    }
                    prefFilteredSource.setSummary(summary);
                }
                else {
                    prefFilteredSource.setTitle(R.string.no_sources_filtered);
                    prefFilteredSource.setSummary("");
                }

            }
        }
    }

    /**
     * Called from TimePickerDialog. When isModified differs from isActive and current is true, it
     * stores the hour and minute through ReminderUtils and then refreshes the summary, which reads
     * the value back from ReminderUtils. Otherwise the pick is ignored.
     */
    @Override
    public void setTime(String tag, int hourOfDay, int minute) {
        if (isModified != isActive && current) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            ReminderUtils.sharedInstance().setReminder(getActivity(), hourOfDay, minute);
            setTextPreferenceHour();
        }
    }

    /**
     * Opens RemindersActivity. Returning false reports the click as not handled, so the
     * preference's default click handling still runs.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent(getActivity(), RemindersActivity.class);
            startActivity(intent);
        return false;
    }


}
