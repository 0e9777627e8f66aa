/*
 * Keeps one daily reminder in the private "reminder" preferences file as an hour, a minute, an
 * "activated" flag and an "init" flag. setReminder saves the time and turns the reminder on, while
 * removeReminder and activateReminder only toggle the flag and keep the saved time. Every write
 * except setReminderInit also sets init to true.
 */
package com.jaldavel.newsgooglereader.data.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class ReminderUtils {
	private static ReminderUtils sInstance;
	
	public static ReminderUtils sharedInstance() {
		if (sInstance == null) {
			sInstance = new ReminderUtils();
		}
		return sInstance;
	}
	
	public void setReminder(Context context, int hour, int min) {
		SharedPreferences pref = context.getSharedPreferences("reminder", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("hour", hour);
		editor.putInt("min", min);
		editor.putBoolean("activated", true);
		editor.putBoolean("init", true);
		editor.commit();
	}
	
	public boolean isReminderActivated(Context context) {
		SharedPreferences pref = context.getSharedPreferences("reminder", Context.MODE_PRIVATE);
		return pref.getBoolean("activated", false);
	}
	
	public void removeReminder(Context context) {
		SharedPreferences pref = context.getSharedPreferences("reminder", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("activated", false);
		editor.putBoolean("init", true);
		editor.commit();
	}
	
	public void activateReminder(Context context) {
		SharedPreferences pref = context.getSharedPreferences("reminder", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("activated", true);
		editor.putBoolean("init", true);
		editor.commit();
	}
	
	/**
	 * Copies the saved time into a Bundle under "hour" and "min"; a reminder never set reads as 0
	 * and 0.
	 */
	public Bundle getReminder(Context context) {
		Bundle data = new Bundle();
		SharedPreferences pref = context.getSharedPreferences("reminder", Context.MODE_PRIVATE);
		data.putInt("hour", pref.getInt("hour", 0));
		data.putInt("min", pref.getInt("min", 0));
		return data;
	}
	
	public boolean isReminderInit(Context context) {
		SharedPreferences pref = context.getSharedPreferences("reminder", Context.MODE_PRIVATE);
		return pref.getBoolean("init", false);
	}
	
	/**
	 * The only writer that can set init back to false; all other writes force it to true.
	 */
	public void setReminderInit(Context context, boolean init) {
		SharedPreferences pref = context.getSharedPreferences("reminder", Context.MODE_PRIVATE);
		pref.edit().putBoolean("init", init).commit();
	}
}
