/*
 * Builds the settings screen from the settings XML and keeps each control in step with values held
 * by NGRSharedPreference and ReminderUtils. onCreate reads each stored value into its control and
 * attaches a change listener that writes the new value back, so the stored values, not the XML
 * defaults, decide what the screen shows. The reminder checkbox and the time picker share the
 * current flag: the checkbox listener sets it, and setTime stores a time only while it is true.
 * onResume re-selects the edition entry each time the screen returns, and the theme toggle
 * restarts the activity so the new theme takes effect.
 */
package com.jaldavel.newsgooglereader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.TwoStatePreference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsgooglereader.data.sharedpref.ReminderUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class NewsPreferencesActivity extends SherlockPreferenceActivity implements com.jaldavel.newsgooglereader.TimePickerDialog.Listener {

	boolean isModified = false;
	/**
	 * Reminder state read once in onCreate; it seeds the checkbox, the time picker's enabled state
	 * and current.
	 */
	boolean isActive;
	/**
	 * Live reminder state, updated by the checkbox listener and checked by setTime before a picked
	 * time is stored.
	 */
	boolean current = false;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme has to run before super.onCreate so the preference views are built with the
		// dark style.
		if (NGRSharedPreference.sharedInstance().getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK)
			setTheme(R.style.AppBaseThemeDarkPref);

		super.onCreate(savedInstanceState);

		// EasyTracker gets a context before the tracker is fetched; the tracker is used later by
		// the rate and remove-ads click handlers.
		EasyTracker.getInstance().setContext(this);
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));

		// Must run before any findPreference call, since every lookup below searches the hierarchy
		// loaded here.
		addPreferencesFromResource(R.xml.settings);
		getSupportActionBar().setTitle(R.string.action_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		isActive = ReminderUtils.sharedInstance()
				.isReminderActivated(getApplicationContext());

		// prefReminderCb and prefReminderTime are both used without null checks, so the settings
		// XML must define them.
		Preference checkBoxPreference = findPreference("prefReminderCb");
		// Registering this activity as the picker's listener routes each picked time into setTime.
		final TimePickerDialog reminderTime = (TimePickerDialog) findPreference("prefReminderTime");
		reminderTime.setListener(NewsPreferencesActivity.this);
		// Greyed out while the reminder is off, so a time can only be picked after the reminder is
		// enabled.
		reminderTime.setEnabled(isActive);

		// The XML may supply the toggle as a CheckBoxPreference or another TwoStatePreference;
		// both branches only set the checked state. The theme, weather and images toggles repeat
		// this pattern.
		if (checkBoxPreference instanceof CheckBoxPreference) {
			((CheckBoxPreference) checkBoxPreference).setChecked(isActive);
		} else
			((TwoStatePreference) checkBoxPreference).setChecked(isActive);

		// Starting current from the stored state lets setTime store a time without the checkbox
		// being touched in this visit.
		current = isActive;

		setTextPreferenceHour();

		// The theme toggle is optional in the XML, hence the null check; its checked state mirrors
		// the stored theme enum rather than a separate boolean.
		final Preference pTheme = findPreference("prefThemeDarkCb");

		if (pTheme != null) {
			NGRSharedPreference.ENUM_THEME theme = NGRSharedPreference.sharedInstance().getCurrentTheme();

			if (theme == NGRSharedPreference.ENUM_THEME.THEME_DARK) {
				if (pTheme instanceof CheckBoxPreference) {
					((CheckBoxPreference) pTheme).setChecked(true);
				} else {
					((TwoStatePreference) pTheme).setChecked(true);
				}
			} else {
				if (pTheme instanceof CheckBoxPreference) {
					((CheckBoxPreference) pTheme).setChecked(false);
				} else {
					((TwoStatePreference) pTheme).setChecked(false);
				}
			}

			pTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					Boolean b = (Boolean) newValue;
					if (b)
						NGRSharedPreference.sharedInstance().setCurrentTheme(getApplicationContext(), NGRSharedPreference.ENUM_THEME.THEME_DARK);
					else
						NGRSharedPreference.sharedInstance().setCurrentTheme(getApplicationContext(), NGRSharedPreference.ENUM_THEME.THEME_LIGHT);

					// Activity.recreate only exists from Honeycomb on, so older versions finish
					// and restart with the same intent; either path reruns onCreate, which applies
					// the new theme before super.onCreate.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						Intent intent = getIntent();

						finish();
						startActivity(intent);
					} else {
						recreate();
					}
					// Returning true accepts the change so the toggle keeps its new state.
					return true;
				}
			});

		}

		Preference pRate = findPreference("prefRateMe");
		if (pRate != null) {
			pRate.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {

					if (mGaTracker != null)
						mGaTracker.sendEvent("settings", "click", "rate_app", null);

					final String appPackageName = getPackageName();

					// The market: scheme opens the store app; when no activity can handle it, the
					// same details page is opened over http instead.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
					}

					return true;
				}
			});
		}

		PreferenceCategory prefCatDev = (PreferenceCategory) findPreference("prefCatDev");

		// The remove-ads entry is removed from the developer category whenever that category is
		// present, hiding it from the screen.
		Preference p = findPreference("prefRemoveAds");
		if (p != null) {
			if (prefCatDev != null)
				prefCatDev.removePreference(p);

			p.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					if (mGaTracker != null)
						mGaTracker.sendEvent("settings", "click", "remove_ads", null);
					
					final String appPackageName = getPackageName();

					try {
						// The market link names a separate package rather than this app's own
						// package name.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jaldavel.newsgooglereaderpro")));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
					}

					return true;
				}
			});
		}

		// Turning the checkbox on activates the reminder with whatever time ReminderUtils already
		// holds; turning it off removes the reminder, and setTime then ignores picked times until
		// it is on again.
		checkBoxPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				Boolean b = (Boolean) newValue;
				reminderTime.setEnabled(b);
				current = b;

				if (!current)
					ReminderUtils.sharedInstance().removeReminder(getApplicationContext());
				else
					ReminderUtils.sharedInstance().activateReminder(getApplicationContext());

				return true;
			}
		});

		// Consumes the click with no further action here.
		reminderTime.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				return true;
			}
		});

		Preference pref = findPreference("prefOpenSources");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(getApplicationContext(), LicensesActivity.class);
				startActivity(i);
				return true;
			}
		});

		Preference contact = findPreference("prefContact");
		contact.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// ACTION_SENDTO with a mailto: URI matches only mail apps; the subject comes from
				// a string resource and the chooser lets the user pick among them.
				String uriText = "mailto:support@mail.example?subject="
						+ getString(R.string.pref_contact_sub);
				Uri uri = Uri.parse(uriText);

				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(uri);
				startActivity(Intent.createChooser(sendIntent, "Send Email"));

				return true;
			}
		});

		// The handler parses the chosen value and uses it directly as an index into temp_units, so
		// each entry value must be the string of its own position; a choice of "1" stores 1 and
		// shows temp_units[1] as the summary.
		final ListPreference tempPreference = (ListPreference) findPreference("prefMeteoTemp");
		final String[] tempsUnit = getResources().getStringArray(R.array.temp_units);
		int selectedTemp = NGRSharedPreference.sharedInstance().getTempUnit(getApplicationContext());
		tempPreference.setSummary(tempsUnit[selectedTemp]);
		// setDefaultValue only affects the value used when nothing has been persisted for this key
		// yet.
		tempPreference.setDefaultValue(getResources().getStringArray(R.array.temp_units_val)[selectedTemp]);
		tempPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int value = Integer.parseInt((String) newValue);
				NGRSharedPreference.sharedInstance().setTempUnit(getApplicationContext(), value);
				tempPreference.setSummary(tempsUnit[value]);
				return true;
			}
		});
		// Entries are set after the listener, which is fine because the listener only runs once
		// the user picks a value.
		tempPreference.setEntries(tempsUnit);
		tempPreference.setEntryValues(getResources().getStringArray(R.array.temp_units_val));

		// Wind units follow the same index-as-value scheme as the temperature list.
		final ListPreference windPreference = (ListPreference) findPreference("prefMeteoWind");
		final String[] windUnit = getResources().getStringArray(R.array.wind_units);
		int selectedWind = NGRSharedPreference.sharedInstance().getWindUnit(getApplicationContext());
		windPreference.setSummary(windUnit[selectedWind]);
		windPreference.setDefaultValue(getResources().getStringArray(R.array.temp_units_val)[selectedWind]);
		windPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int value = Integer.parseInt((String) newValue);
				NGRSharedPreference.sharedInstance().setWindUnit(getApplicationContext(), value);
				windPreference.setSummary(windUnit[value]);
				return true;
			}
		});
		windPreference.setEntries(windUnit);
		windPreference.setEntryValues(getResources().getStringArray(R.array.temp_units_val));

		// The weather toggle is optional in the XML, so it is only initialised when present.
		Preference meteoActivated = findPreference("prefMeteoCb");
		if (meteoActivated != null) {
			boolean isMeteoActivated = NGRSharedPreference.sharedInstance().isMeteoEnable(getApplicationContext());
			if (meteoActivated instanceof CheckBoxPreference) {
				((CheckBoxPreference) meteoActivated).setChecked(isMeteoActivated);
			} else
				((TwoStatePreference) meteoActivated).setChecked(isMeteoActivated);

			meteoActivated.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Boolean b = (Boolean) newValue;
					NGRSharedPreference.sharedInstance().enableMeteo(getApplicationContext(), b);
					return true;
				}
			});
		}

		// Unlike the weather toggle, prefImagesCb is used without a null check and must exist in
		// the XML.
		Preference imagesPreference = findPreference("prefImagesCb");
		if (imagesPreference instanceof CheckBoxPreference) {
			((CheckBoxPreference) imagesPreference).setChecked(NGRSharedPreference.sharedInstance().needDisplayImages(getApplicationContext()));
		} else
			((TwoStatePreference) imagesPreference).setChecked(NGRSharedPreference.sharedInstance().needDisplayImages(getApplicationContext()));

		imagesPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				Boolean b = (Boolean) newValue;
				NGRSharedPreference.sharedInstance().setDisplayImages(getApplicationContext(), b);
				return true;
			}
		});

		// setValueIndex overwrites the list's own stored value with the index held in
		// NGRSharedPreference, so both agree each time the screen opens.
		final ListPreference textSizePreference = (ListPreference) findPreference("prefTextSize");
		final String[] textSizes = getResources().getStringArray(R.array.text_size_units);
		int selectedSize = NGRSharedPreference.sharedInstance().getTextSize(getApplicationContext());
		textSizePreference.setSummary(textSizes[selectedSize]);
		textSizePreference.setValueIndex(selectedSize);
		textSizePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int value = Integer.parseInt((String) newValue);
				NGRSharedPreference.sharedInstance().setTextSize(getApplicationContext(), value);
				textSizePreference.setSummary(textSizes[value]);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {

		// Runs on every return to the screen, so an edition changed elsewhere shows up here. The
		// loop compares the stored code case-insensitively with each entry value and selects the
		// last match.
		final ListPreference editionPreference = (ListPreference) findPreference("prefEdition");
		String editionName = NGRSharedPreference.sharedInstance().getEditionName(getApplicationContext());
		String editionCode = NGRSharedPreference.sharedInstance().getEditionCode(getApplicationContext());

		boolean founded = false;
		if (editionPreference != null) {
			for (int i = 0; i < editionPreference.getEntryValues().length; ++i) {
				if (((String) editionPreference.getEntryValues()[i]).equalsIgnoreCase(editionCode)) {
					founded = true;
					editionPreference.setValueIndex(i);
				}
			}
		}

		// With no matching code, the first entry is selected.
		if (!founded)
			editionPreference.setValueIndex(0);

		editionPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Stores the code and its display label together; findIndexOfValue maps the code
				// back to its entry so the summary and the stored name use the same label.
				if (newValue != null) {
					NGRSharedPreference.sharedInstance().setEditionCode(getApplicationContext(), (String) newValue);
					int index = editionPreference.findIndexOfValue((String) newValue);
					String entry = editionPreference.getEntries()[index].toString();
					editionPreference.setSummary(entry);
					NGRSharedPreference.sharedInstance().setEditionName(getApplicationContext(), entry);
				}

				return true;
			}
		});

		// The summary shows the stored edition name rather than reading it from the selected
		// entry.
		editionPreference.setSummary(editionName);

		super.onResume();
	}

	/**
	 * Pads minutes below 10 with a leading zero but leaves hours as they are: hour 7, minute 5
	 * gives "7:05", which is inserted into pref_reminder_hour_text.
	 */
	private void setTextPreferenceHour() {
		Preference prefReminderTime = findPreference("prefReminderTime");
		Bundle b = ReminderUtils.sharedInstance().getReminder(
				getApplicationContext());
		int h = b.getInt("hour");
		int m = b.getInt("min");
		String min;
		if (m < 10)
			min = "0" + m;
		else
			min = m + "";
		prefReminderTime.setSummary(getString(R.string.pref_reminder_hour_text,
				h + ":" + min));
	}

	/**
	 * Called through the listener registered in onCreate; the key argument is not consulted.
	 */
	@Override
	public void setTime(String key, int hour, int minute) {

		// The time is stored while the reminder is on, even if it was turned on in this visit.
		if (current) {
			ReminderUtils.sharedInstance().setReminder(getApplicationContext(),
					hour, minute);
			setTextPreferenceHour();
		}

	}

	/**
	 * The action-bar home button behaves like the back button; other items are reported as not
	 * handled.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		boolean res = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			res = true;
			break;

		}

		return res;
	}

	/**
	 * Start and stop are reported to EasyTracker so each visit to the screen is measured.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
	}
}
