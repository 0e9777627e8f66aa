/*
 * Stores saved search strings as one string set under "list" in the private "savedSearch" file.
 * addSearch reads a copy, adds one entry and writes the set back, so a repeated string is kept
 * only once, while saveSearch replaces the whole set.
 */
package com.jaldavel.newsgooglereader.data.sharedpref;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

public class SavedSearchPreference {
	private static SavedSearchPreference sInstance;
	
	public static SavedSearchPreference sharedInstance() {
		if (sInstance == null) {
			sInstance = new SavedSearchPreference();
		}
		return sInstance;
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void addSearch(Context context, String s) {
		// Copy: the set returned by SharedPreferences must not be modified in place
		Set<String> set = new HashSet<String>(getSavedSearch(context));
		set.add(s);
		SharedPreferences pref = context.getSharedPreferences("savedSearch", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putStringSet("list", set);
		editor.commit();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void saveSearch(Context context, Set<String> set) {
		SharedPreferences pref = context.getSharedPreferences("savedSearch", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putStringSet("list", set);
		editor.commit();
	}
	
	/**
	 * Reads the set only on Honeycomb or newer, where string sets are available, and returns an
	 * empty set when none is stored; on older versions it returns null.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Set<String> getSavedSearch(Context context) {
		Set<String> set = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			SharedPreferences pref = context.getSharedPreferences("savedSearch", Context.MODE_PRIVATE);
			set = pref.getStringSet("list", new HashSet<String>());
		}
		return set;
	}
}
