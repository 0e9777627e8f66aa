/*
 * Holds the topics table's column names, its CREATE TABLE statement and two builders of multi-row
 * INSERT statements that fill title, key, isSearch and order but never isMeteo.
 */
package com.jaldavel.newsgooglereader.data.sql;

import android.database.DatabaseUtils;

import com.jaldavel.newsgooglereader.data.objects.Topics;

import java.util.ArrayList;

public class TopicsTable {

		public static final String TABLE_TOPIC = "topics";

		
		public static final String KEY_ID = "id";
		public static final String KEY_TITLE = "title";
		public static final String KEY_KEY = "key";
		public static final String KEY_SEARCH = "isSearch";
		public static final String KEY_ORDER = "orderInDB";
		public static final String KEY_METEO = "isMeteo";
		
		
	    public static String createTopicTable() {
	      

	        // isMeteo comes before orderInDB here, while onUpgrade appends it at the end of
	        // upgraded tables; NGRDataBase looks columns up by name, so the position does not
	        // matter to it.
	        String categories = "CREATE TABLE " + TABLE_TOPIC + "(" 
	                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	                + KEY_TITLE + " TEXT,"
	                + KEY_KEY + " TEXT,"
	                + KEY_SEARCH + " INTEGER,"
	                + KEY_METEO + " INTEGER,"
	                + KEY_ORDER + " INTEGER);";

	        return categories;
	    }
	    
	    /**
	     * Builds one multi-row INSERT with orders 0 to n-1 and isSearch 0. Values are quoted by
	     * sqlEscapeString, so a quote in them stays text. Expects at least one key, since the
	     * trailing comma is cut off.
	     */
	    public static String populateTopicTable(String[] key,String[] title){
	        String insertTopics = "INSERT INTO " + TABLE_TOPIC +
	        		" ('" + KEY_TITLE + "', '" + KEY_KEY + "', '" + KEY_SEARCH +"', '" + KEY_ORDER + "') VALUES ";
	        for (int i = 0; i<key.length; i++){	  
	        	// For keys a, b with titles A, B this appends ('A', 'a', 0, 0), ('B', 'b', 0, 1),;
	        	// the title array must be at least as long as the key array.
	        	insertTopics += " (" + DatabaseUtils.sqlEscapeString(title[i]) + ", " + DatabaseUtils.sqlEscapeString(key[i]) + ", 0, " + i + "),";
	        }
	        insertTopics = insertTopics.substring(0, insertTopics.length()-1);	        
	        insertTopics += ";";
	        return insertTopics;
	    }
	    
	    /**
	     * Like the array version, but isSearch comes from each topic and order from its list
	     * index; no closing semicolon is added, and an empty list leaves the statement ending at
	     * VALUES after the trim.
	     */
	    public static String populateTopicTable(ArrayList<Topics> populate){
	        String insertTopics = "INSERT INTO '" + TABLE_TOPIC +
	        		"' ('" + KEY_TITLE + "', '" + KEY_KEY + "', '" + KEY_SEARCH +"', '" + KEY_ORDER + "') VALUES ";
	        for (int i = 0; i<populate.size(); i++){
	        	int isSearch = 0;      	
	        	if(populate.get(i).isSearch()){
	        		isSearch = 1;
	        	}
	        	insertTopics += "(" + DatabaseUtils.sqlEscapeString(populate.get(i).getTitle()) + "," + DatabaseUtils.sqlEscapeString(populate.get(i).getKey()) + "," + isSearch + "," + i + "),";
	        }
	        // Cuts the comma after the last row.
	        insertTopics = insertTopics.substring(0, insertTopics.length()-1);
	       
	        return insertTopics;
	    }
}
