/*
 * Holds the meteo table's column names and the CREATE TABLE statement that DatabaseHandler runs
 * both on creation and on upgrade from version 1.
 */
package com.jaldavel.newsgooglereader.data.sql;

public class MeteoTable {
		
	//Table meteo
	
		public static final String TABLE_METEO = "meteo";
		
		public static final String KEY_KEY = "meteo_key";
		public static final String KEY_TITLE = "title";
		public static final String KEY_COUNTRY = "country";
		public static final String KEY_ID = "id";
		public static final String KEY_LAT = "lat";
		public static final String KEY_LONG = "long";
		public static final String KEY_REGION = "region";
		
		 public static String createMeteoTable() {
		        // Every column except the autoincrement id is TEXT, so latitude and longitude are
		        // kept as strings; NGRDataBase links a place to its topic row through meteo_key
		        // matching the topic key, not through id.
		        String createMeteoTable = "CREATE TABLE " + TABLE_METEO + "(" 
		                + KEY_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT," 
		                + KEY_KEY + " TEXT,"
		                + KEY_TITLE + " TEXT,"
		                + KEY_REGION+ " TEXT,"
		        		+ KEY_COUNTRY + " TEXT,"
		                + KEY_LAT + " TEXT,"
		                + KEY_LONG +" TEXT" + ");";

		        return createMeteoTable;
		    }
}
