/*
 * Keeps the list of news and weather topics the app shows, stored in the topics and meteo tables
 * and mirrored in the in-memory mTopics list. The shared instance opens the database on
 * construction and, when no topic rows come back, seeds them from string-array resources and saved
 * searches. Each add or delete writes to SQLite first and then updates mTopics, so the
 * position-based getters follow the table. Weather topics have a row in both tables joined on key.
 * The widget helpers step through weather cities or news topics in either direction, wrapping at
 * the ends.
 */
package com.jaldavel.newsgooglereader.data.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.objects.MeteoTopics;
import com.jaldavel.newsgooglereader.data.objects.Topics;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsgooglereader.data.sharedpref.SavedSearchPreference;
import com.jaldavel.newsgooglereader.widget.MeteoWidgetProvider;

import java.util.ArrayList;
import java.util.Set;

public class NGRDataBase {
	
		private SQLiteDatabase database;
	    private DatabaseHandler dbHelper;
	    /**
	     * Read by getAllTopicsFromBd and getLastTopic; isMeteo is not selected, so cursorToTopic
	     * never sees it and weather rows are recognised by their key instead.
	     */
	    private String[] allColumns = { TopicsTable.KEY_ID, TopicsTable.KEY_TITLE, TopicsTable.KEY_KEY,TopicsTable.KEY_SEARCH,TopicsTable.KEY_ORDER };
	    private String[] allColumnsMeteo = { MeteoTable.KEY_ID, MeteoTable.KEY_KEY, MeteoTable.KEY_TITLE, MeteoTable.KEY_LAT,MeteoTable.KEY_LONG,TopicsTable.KEY_METEO,TopicsTable.KEY_ORDER };
	    /**
	     * Topics in list order; the getters by position read it, and it is null after close until
	     * open or a reload rebuilds it.
	     */
	    private ArrayList<Topics> mTopics;
	    /**
	     * Set to true by the addTopics(String) and addTopics(String, String, int) overloads;
	     * nothing in this class sets it back, so callers reset it through setNeedRefresh.
	     */
	    private boolean mNeedRefresh;
	    
	    private static NGRDataBase sInstance;
	    
	    /**
	     * The context of the first call is the one used to build the instance; later calls return
	     * it and ignore their argument.
	     */
	    public static NGRDataBase sharedInstance(Context c){
	    	if(sInstance == null){
	    		sInstance = new NGRDataBase(c);
	    	}
	    	return sInstance;
	    }
	    
	    /**
	     * Opening at once means getWritableDatabase may create or upgrade the file during
	     * construction.
	     */
	    public NGRDataBase(Context context) {
			dbHelper = new DatabaseHandler(context);
			open(context);
		}
	    
	    public void open(Context c) throws SQLException {
		        // getWritableDatabase runs onCreate or onUpgrade when needed, so the tables exist
		        // before the count check below.
		        database = dbHelper.getWritableDatabase();
		        // Seeding happens whenever the topics query returns no usable rows, such as on a
		        // fresh database or after every topic was removed.
		        if(getAllTopicsFromBd().size() <= 0){		        	
		        	String[] key;
		        	String[] title;
		        	// key[i] is paired with title[i], so the chosen title array must be at least
		        	// as long as the key array.
		        	if(NGRSharedPreference.sharedInstance().isMeteoEnable(c)){
		        		key= c.getResources().getStringArray(R.array.topic_letter_array_meteo);
		        		title = c.getResources().getStringArray(R.array.topic_array_meteo);
		        	}else{
		        		key= c.getResources().getStringArray(R.array.topic_letter_array);
		        		title = c.getResources().getStringArray(R.array.topic_array);
		        	}
		        	
		        	// Defaults go in one transaction in array order; since each insert takes the
		        	// highest order plus one, an empty table yields orders 0, 1, 2 matching the
		        	// resource index.
		        	database.beginTransaction();
		            for(int i=0; i<key.length; i=i+1){
		            	// On first open mTopics is still null, so addTopics does not append here;
		            	// the list is rebuilt from the table at the end of open either way.
		            	addTopics(key[i], title[i], i);
		            }
		            database.setTransactionSuccessful();
		            database.endTransaction();
		            
		            // Saved searches are appended after the defaults, outside the transaction,
		            // each as a search topic whose key and title are the search text, in the set's
		            // iteration order.
		            Set<String> savedSearch = SavedSearchPreference.sharedInstance().getSavedSearch(c);
		            
		            if(savedSearch != null && savedSearch.size() > 0){
		            	String[] objects = savedSearch.toArray(new String[savedSearch.size()]);
		            	for (int i = 0; i < objects.length; i++) {
		            		Topics t = new Topics();
		            		t.setSearch(true);
		            		t.setKey(objects[i]);
		            		t.setTitle(objects[i]);
		            		addTopics(t);
						}
		            }
		            
		        }
		        mTopics = getAllTopicsFromBd();
	    
	    }
	    /**
	     * Later calls need open first, since mTopics is null and the helper's database has been
	     * closed.
	     */
	    public void close() {
	        dbHelper.close();  
	        mTopics = null;
	    }
	
	    /**
	     * Builds a free-text search topic whose key and title are both the given text, and raises
	     * the refresh flag.
	     */
	    public Topics addTopics(String topicSearch){
	    	setNeedRefresh(true);
	    	Topics t = new Topics();
	    	t.setSearch(true);
	    	t.setKey(topicSearch);
	    	t.setTitle(topicSearch);
	    	return addTopics(t);
	    }
	    
	    /**
	     * A weather topic is chosen by key alone: "meteo" in any letter case. The order argument
	     * is set on the object, but the stored order is computed at insert time as one past the
	     * highest.
	     */
	    public Topics addTopics(String topicKey,String topicTitle,int order) {
	    	setNeedRefresh(true);
	    	Topics t = new Topics();
	    	t.setSearch(false);
	    	t.setKey(topicKey);
	    	t.setTitle(topicTitle);
	    	t.setOrderInDb(order);
	    	if(topicKey.equalsIgnoreCase("meteo")){
	    		t.setMeteo(true);
	    	}else{
	    		t.setMeteo(false);
	    	}
	    	
	        return addTopics(t);
	    }
	    
	    /**
	     * The object appended to mTopics is the one returned, so a weather topic's list entry is a
	     * new MeteoTopics rather than the argument; appending at the end matches the highest order
	     * given at insert.
	     */
	    public Topics addTopics(Topics topic){
	    	if(topic.isMeteo()){
	    		// The stored weather topic, with its id, is the one the tabs are built from.
	    		topic = insertMeteoInDb(topic);
	    	}else{
	    		insertTopicInDb(topic);
	    	}
	    	
	    	if(mTopics != null){
	    		mTopics.add(topic);
	    	}
	    	return topic;
	    }
	    
	    /**
	     * The argument itself receives the topic-row id, and its place fields go into the meteo
	     * table.
	     */
	    public MeteoTopics addMeteoTopics(MeteoTopics meteoTopics){
	    	insertMeteoInDb(meteoTopics);
	    	if(mTopics != null){
	    		mTopics.add(meteoTopics);
	    	}
	    	return meteoTopics;
	    }
	    
	    /**
	     * Wraps a plain topic in a MeteoTopics so both tables can be written from one object.
	     */
	    private MeteoTopics insertMeteoInDb(Topics topic){
	    	MeteoTopics meteo = new MeteoTopics(topic);
	    	return insertMeteoInDb(meteo);
	    }
	    
	    /**
	     * Writes the topic row first, flagged isMeteo 1 and isSearch 0, at order one past the
	     * highest; on an empty table getLastOrder gives -1, so order 0. The place row is then
	     * stored under the same key, which is what the joins in getMeteoCity and getAllMeteoCities
	     * match on.
	     */
	    private MeteoTopics insertMeteoInDb(MeteoTopics meteo){
	    	ContentValues values = new ContentValues();
	        values.put(TopicsTable.KEY_TITLE, meteo.getTitle());
	        values.put(TopicsTable.KEY_KEY, meteo.getKey());
	        values.put(TopicsTable.KEY_SEARCH, 0);
	        values.put(TopicsTable.KEY_METEO, 1);
	        
	        int last = getLastOrder();
	        values.put(TopicsTable.KEY_ORDER, last + 1);
	        
	        long insertId = database.insert(TopicsTable.TABLE_TOPIC, null, values);
	        
	        ContentValues valuesMeteo = new ContentValues();
	        valuesMeteo.put(MeteoTable.KEY_KEY, meteo.getKey());
	        valuesMeteo.put(MeteoTable.KEY_TITLE, meteo.getTitle());
	        valuesMeteo.put(MeteoTable.KEY_REGION,  meteo.getRegion());
	        valuesMeteo.put(MeteoTable.KEY_COUNTRY,  meteo.getCountry());
	        valuesMeteo.put(MeteoTable.KEY_LAT, meteo.getLat());
	        valuesMeteo.put(MeteoTable.KEY_LONG,  meteo.getLng());
	        
	        
	        database.insert(MeteoTable.TABLE_METEO, null, valuesMeteo);
	        // The object carries the topics-table id, not the meteo-table id, which is the id
	        // deleteTopic removes by; SQLiteDatabase.insert returns -1 when the insert fails.
	        meteo.setTopicId((int)insertId);
	       
	        return meteo;
	    }
	    
	    /**
	     * Joins the place to its topic row on key and binds the key as a parameter; returns the
	     * first match or null when none. String.valueOf turns a null key into the text "null".
	     */
	    public MeteoTopics getMeteoCity(String key){
	    	MeteoTopics topic = null;
	    	
	    	String query = "SELECT * FROM " + MeteoTable.TABLE_METEO + ", " + TopicsTable.TABLE_TOPIC + " WHERE " + MeteoTable.TABLE_METEO + "." + MeteoTable.KEY_KEY + " = " + TopicsTable.TABLE_TOPIC + "." + TopicsTable.KEY_KEY + " AND " + MeteoTable.TABLE_METEO + "." + MeteoTable.KEY_KEY + " = ?";
	    	Cursor cursor = database.rawQuery(query, new String[]{ String.valueOf(key) });
	    	
	    	if (cursor != null) {
	    		if (cursor.moveToFirst()) {
	    			topic = cursorToMeteo(cursor);
	    		}
	    	cursor.close();
	    	}

	    	return topic;
	    }
	    
	    /**
	     * Every place that has a matching topic row, in the order SQLite returns them since there
	     * is no ORDER BY; an empty list when none.
	     */
	    public ArrayList<MeteoTopics> getAllMeteoCities(){
	    	
	    	ArrayList<MeteoTopics> topics = new ArrayList<MeteoTopics>();

	    	String query = "SELECT * FROM " + MeteoTable.TABLE_METEO + ", " + TopicsTable.TABLE_TOPIC + " WHERE " + MeteoTable.TABLE_METEO + "." + MeteoTable.KEY_KEY + " = " + TopicsTable.TABLE_TOPIC + "." + TopicsTable.KEY_KEY;
	    	Cursor cursor = database.rawQuery(query, null);

	    	cursor.moveToFirst();
	    	while (!cursor.isAfterLast()) {
	    		MeteoTopics topic = cursorToMeteo(cursor);
	    		topics.add(topic);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
	    	
	    	return topics;
	    }
	    
	    /**
	     * Order is the last topic's order plus one, or 0 on an empty table; for example a highest
	     * order of 4 gives 5. The row id is written back onto the same object.
	     */
	    private Topics insertTopicInDb(Topics t){
	    	 ContentValues values = new ContentValues();
		        values.put(TopicsTable.KEY_TITLE, t.getTitle());
		        values.put(TopicsTable.KEY_KEY, t.getKey());
		        values.put(TopicsTable.KEY_SEARCH, t.isSearch()?1:0);
		        values.put(TopicsTable.KEY_METEO, t.isMeteo()?1:0);
		        Topics lastOrder = getLastTopic();
		        int i = 0;
		        if(lastOrder != null){
		        	i = lastOrder.getOrderInDb() +1;
		        }
		        values.put(TopicsTable.KEY_ORDER, i);
		        long insertId = database.insert(TopicsTable.TABLE_TOPIC, null, values);
		        t.setTopicId((int)insertId);
		        return t;
	    }
	    
	    /**
	     * A missing id (zero or below) is looked up by key; if no row has that key the id is -1
	     * and the delete removes nothing.
	     */
	    public void deleteTopic(Topics t){
	    	long id = t.getTopicId();
	    	if(id <= 0){
	    		id = getIdForTopic(t);
	    	}
	    	database.delete(TopicsTable.TABLE_TOPIC, TopicsTable.KEY_ID + " = " + id, null);
	    	// A weather topic's place goes with it.
	    	if(t.isMeteo()){
	    		database.delete(MeteoTable.TABLE_METEO, MeteoTable.KEY_KEY + " = ?", new String[]{ t.getKey() });
	    	}
	    	if(mTopics == null){
	    		// A reload here already lacks the deleted row, so the removal below finds nothing;
	    		// with an existing list only the first entry with the same id is removed.
	    		mTopics = getAllTopicsFromBd();
	    	}
	    	if(mTopics != null){
	    		int idToRemove = -1;
	    		for(int i = 0 ; i<mTopics.size(); i++){
	    			if(mTopics.get(i).getTopicId() == id){
	    				idToRemove = i;
	    				break;
	    			}
	    		}
	    		if(idToRemove > -1){
	    			mTopics.remove(idToRemove);
	    		}
	    	}
	    	return;
	    }
	    
	    /**
	     * Returns the list held by this instance, so changes made by a caller show up in every
	     * later position lookup.
	     */
	    public ArrayList<Topics> getAllTopics(){
	    	return mTopics;
	    }
	    
	    /**
	     * No ORDER BY is given, so rows come back in SQLite's default order rather than sorted by
	     * orderInDB.
	     */
	    private ArrayList<Topics> getAllTopicsFromBd(){
	    	
	    	ArrayList<Topics> topics = new ArrayList<Topics>();
	    	Cursor cursor = database.query(TopicsTable.TABLE_TOPIC,allColumns, null, null, null, null, null);
	    	cursor.moveToFirst();
	    
	    	while(!cursor.isAfterLast()){
	    		Topics topic = cursorToTopic(cursor);
	    		
	    		// Keys "meteo" or starting with "meteo_" are swapped for the joined MeteoTopics;
	    		// if the place row is missing, getMeteoCity returns null and the topic is left out
	    		// of the list.
	    		if(topic.getKey().startsWith("meteo_") || topic.getKey().equalsIgnoreCase("meteo")){
	    			topic = getMeteoCity(topic.getKey());
	    		}
	    		
	    		if(topic != null){
	    			topics.add(topic);
	    		}
	    		cursor.moveToNext();
	    	}
	    	
	    	cursor.close();
	        return topics;
	    }
	    
	    // ERASE ALL TOPICS AND REINSERT NEW ONES IF PROVIDED IN ARGUMENT
	    public void eraseTopics(ArrayList<Topics> newTopics){
	    	
	    	// A null or empty list keeps the table as is. Otherwise every topic row is deleted,
	    	// while meteo rows stay, and the new topics are inserted in list order; on the emptied
	    	// table three topics get orders 0, 1, 2. Kept place rows still resolve weather topics
	    	// by key.
	    	if(newTopics != null && newTopics.size() > 0){
	    		database.beginTransaction();
	    		database.delete(TopicsTable.TABLE_TOPIC, null, null);
	    		database.setTransactionSuccessful();
	    		database.endTransaction();
	    		
	    		database.beginTransaction();
		    	for (int i = 0; i<newTopics.size(); i++) {
					insertTopicInDb(newTopics.get(i));
				}
		    	database.setTransactionSuccessful();
	    		database.endTransaction();
	    	}
			// Runs for any argument, so even a call with nothing to insert reloads mTopics from
			// the table.
			mTopics = getAllTopicsFromBd();

	    }
	    
	    /**
	     * Highest stored order, or -1 when the table is empty, which callers turn into 0 by adding
	     * one.
	     */
	    public int getLastOrder(){
	    	String[] s = new String[1];
			s[0] = TopicsTable.KEY_ORDER;
			
			Cursor cursor = database.query(TopicsTable.TABLE_TOPIC, s, null, null, null, null, TopicsTable.KEY_ORDER + " DESC");
			int last = -1;
			if(cursor.moveToNext()){
				last = cursor.getInt(cursor.getColumnIndex(TopicsTable.KEY_ORDER));
			}
			cursor.close();
			return last;
	    }
	    
	    /**
	     * Topic row with the highest order, or null for an empty table.
	     */
	    public Topics getLastTopic(){
	    	Cursor cursor = database.query(TopicsTable.TABLE_TOPIC, allColumns, null, null, null, null, TopicsTable.KEY_ORDER + " DESC");
			Topics t = null;
			if(cursor.moveToNext()){
				t = cursorToTopic(cursor);
			}
			cursor.close();
			return t;
	    }

	    
	    /**
	     * First row whose key equals the given key under SQLite's comparison, or -1; the finally
	     * block closes the cursor on both returns.
	     */
	    private int getIdForTopic(Topics t) {
			String[] s = new String[1];
			s[0] = TopicsTable.KEY_ID; 
			Cursor cursor = database.query(TopicsTable.TABLE_TOPIC, s, TopicsTable.KEY_KEY + " = ?", new String[]{ String.valueOf(t.getKey()) }, null, null, null);
			try {
				if(cursor.moveToFirst()){
					return cursor.getInt(cursor.getColumnIndex(TopicsTable.KEY_ID));
				}else{
					return -1;
				}
			} finally {
				cursor.close();
			}
		}

		/**
		 * isSearch becomes true for any nonzero value; isMeteo is not read.
		 */
		private Topics cursorToTopic(Cursor cursor) {
			Topics topic = new Topics();
			topic.setTopicId(cursor.getInt(cursor.getColumnIndex(TopicsTable.KEY_ID)));
			topic.setKey(cursor.getString(cursor.getColumnIndex(TopicsTable.KEY_KEY)));
			topic.setTitle(cursor.getString(cursor.getColumnIndex(TopicsTable.KEY_TITLE)));
			topic.setSearch(cursor.getInt(cursor.getColumnIndex(TopicsTable.KEY_SEARCH))!=0);
			topic.setOrderInDb(cursor.getInt(cursor.getColumnIndex(TopicsTable.KEY_ORDER)));
			return topic;
		}
		
		/**
		 * Search is forced off and weather on; the order comes from the topics columns of the
		 * joined row.
		 */
		private MeteoTopics cursorToMeteo(Cursor cursor) {
			MeteoTopics topic = new MeteoTopics();
			topic.setTopicId(cursor.getInt(cursor.getColumnIndex(MeteoTable.KEY_ID)));
			topic.setKey(cursor.getString(cursor.getColumnIndex(MeteoTable.KEY_KEY)));
			topic.setTitle(cursor.getString(cursor.getColumnIndex(MeteoTable.KEY_TITLE)));
			topic.setSearch(false);
			topic.setMeteo(true);
			topic.setOrderInDb(cursor.getInt(cursor.getColumnIndex(TopicsTable.KEY_ORDER)));
			topic.setLat(cursor.getString(cursor.getColumnIndex(MeteoTable.KEY_LAT)));
			topic.setLng(cursor.getString(cursor.getColumnIndex(MeteoTable.KEY_LONG)));
			topic.setRegion(cursor.getString(cursor.getColumnIndex(MeteoTable.KEY_REGION)));
			topic.setCountry(cursor.getString(cursor.getColumnIndex(MeteoTable.KEY_COUNTRY)));
			return topic;
		}
		
		
		
		/**
		 * pos must not be negative; a position past the end gives "".
		 */
		public String getCategoryLetter(int pos,Context c){
			if(mTopics != null && mTopics.size() > pos){
				return mTopics.get(pos).getKey();
			}
			return "";
		}
		
		/**
		 * Out-of-range positions past the end give null.
		 */
		public Topics getTopic(int pos){
			if(mTopics != null && mTopics.size() > pos){
				return mTopics.get(pos);
			}
			return null;
		}
		
		/**
		 * The list is reloaded when it is null or empty and a context is given, so with a null
		 * context it must already be loaded. Keys match ignoring case, and the first match wins.
		 */
		public Topics getTopicForKey(Context c, String key){
			
			if((mTopics == null || mTopics.size() == 0) && c != null){
				mTopics = getAllTopicsFromBd();
			}
			
			for (int i = 0; i < mTopics.size(); i++) {
				if(mTopics.get(i) != null && mTopics.get(i).getKey() != null && mTopics.get(i).getKey().equalsIgnoreCase(key)){
					return mTopics.get(i);
				}
			}
			return null;
		}
		
		/**
		 * Same bounds as getCategoryLetter: past the end gives "".
		 */
		public String getCategoryTitle(int pos,Context c){
			if(mTopics != null && mTopics.size() > pos){
				return mTopics.get(pos).getTitle();
			}
			return "";
		}
		public boolean needRefresh() {
			return mNeedRefresh;
		}
		public void setNeedRefresh(boolean needRefresh) {
			this.mNeedRefresh = needRefresh;
		}
		
		/**
		 * Finds the current city's position and steps one way; for cities a, b, c with current b,
		 * Next gives c and the other action gives a. An unknown key counts as position 0, so Next
		 * gives the second city. With no cities or a null key the result is "meteo".
		 */
		public String getNextMeteoKeyForKey(String currentKey, MeteoWidgetProvider.MeteoWidgetProviderAction action){
			ArrayList<MeteoTopics> meteoTopicses =  getAllMeteoCities();
			String nextKey = "meteo";
			
			if(meteoTopicses == null || currentKey == null || meteoTopicses.size() == 0){
				return "meteo";
			}
			
			int currentPos = 0;
			
			for (int i = 0; i < meteoTopicses.size(); i++) {
				if(meteoTopicses.get(i).getKey().equalsIgnoreCase(currentKey)){
					currentPos = i;
					break;
				}
			}
			
			// Any action other than MeteoWidgetNext steps backwards, and from the first city it
			// goes to the last.
			if(action == MeteoWidgetProvider.MeteoWidgetProviderAction.MeteoWidgetNext){
				if(currentPos < meteoTopicses.size() - 1){
					currentPos = currentPos +1;
				}else{
					currentPos = 0;
				}
			}else{
				if(currentPos <= 0){
					currentPos = meteoTopicses.size()-1;
				}else{
					currentPos = currentPos -1;
				}
			}
			
			// Next from the last city wraps to the first.
			if(meteoTopicses.size() > currentPos){
				nextKey = meteoTopicses.get(currentPos).getKey();
			}
			
			return nextKey;
		}
		
		
		/**
		 * Works on a copy of mTopics, falling back to the table when it is empty, so removing
		 * weather topics here leaves the shared list untouched. With no topics or a null key the
		 * result is "top_stories".
		 */
		public String getNewsKeyForKey(String currentKey, MeteoWidgetProvider.MeteoWidgetProviderAction action){
			String nextKey = "top_stories";
			ArrayList<Topics> allNewsTopics = new ArrayList<Topics>();
			
			if(getAllTopics() != null){
				allNewsTopics.addAll(getAllTopics());
			}
			if(allNewsTopics == null || allNewsTopics.size() <= 0){
				allNewsTopics = getAllTopicsFromBd();
			}
			
			if(allNewsTopics == null || currentKey == null || allNewsTopics.size() == 0){
				return nextKey;
			}
			
			// Weather entries are marked first and removed in a second pass.
			boolean[] arrIdToRemove = new boolean[allNewsTopics.size()];
			for (int i = 0; i < allNewsTopics.size(); i++) {
				if(allNewsTopics.get(i).isMeteo()){
					arrIdToRemove[i] = true;
				}
			}
			// remove from the end so earlier removals don't shift the marked indices
			for (int i = arrIdToRemove.length - 1; i >= 0; i--) {
				if(arrIdToRemove[i]){
					if(allNewsTopics.size() > i){
						allNewsTopics.remove(i);
					}
				}
			}
			
			int currentPos = 0;
			// An unknown key counts as position 0, as in getNextMeteoKeyForKey.
			for (int i = 0; i < allNewsTopics.size(); i++) {
				if(allNewsTopics.get(i).getKey().equalsIgnoreCase(currentKey)){
					currentPos = i;
					break;
				}
			}
			
			if(action == MeteoWidgetProvider.MeteoWidgetProviderAction.MeteoWidgetNext){
				// Stepping forward stops at size minus two, so the last index wraps; with three
				// news topics, position 2 goes to 0.
				if(currentPos <= allNewsTopics.size()-2){
					currentPos = currentPos +1;
				}else{
					currentPos = 0;
				}
			}else{
				if(currentPos <= 0){
					currentPos = allNewsTopics.size()-1;
				}else{
					currentPos = currentPos -1;
				}
			}
			
			if(allNewsTopics.size() > currentPos){
				nextKey = allNewsTopics.get(currentPos).getKey();
			}
			
			return nextKey;
		}		
		
}
