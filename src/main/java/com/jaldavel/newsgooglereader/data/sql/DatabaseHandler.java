/*
 * Opens the app's SQLite file through SQLiteOpenHelper, creating the topics and meteo tables on
 * first use and adding the weather column and table when an older schema is upgraded.
 */
package com.jaldavel.newsgooglereader.data.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper{

	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "ngr_db";
	
	public DatabaseHandler(Context context) {
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TopicsTable.createTopicTable());		
		db.execSQL(MeteoTable.createMeteoTable());
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// These steps run only when moving from version 1 or lower to 2 or 3; for example 1 to 3
		// adds the isMeteo column and creates the meteo table, while 2 to 3 runs nothing.
		if(oldVersion <= 1 && (newVersion == 2 || newVersion == 3)){
			db.execSQL("ALTER TABLE " + TopicsTable.TABLE_TOPIC + " ADD COLUMN " + TopicsTable.KEY_METEO + " text;");
			db.execSQL(MeteoTable.createMeteoTable());
		}
	}
		

}
