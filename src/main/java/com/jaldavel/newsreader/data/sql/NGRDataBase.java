/*
 * Data layer over the topics, meteo and reminder tables, with an in-memory topic list in mTopics
 * that index- and key-based lookups read. The constructor calls open, which gets the writable
 * database into a static field, seeds topics from resource arrays and saved searches when none
 * resolve, and then loads mTopics. Add and delete methods write the table first and then update
 * mTopics if it is loaded. A weather city is stored as a topics row plus a meteo row linked by
 * key, and is read back through a join. The widget methods step cyclically through city keys or
 * news keys, and the reminder methods read and write the reminder table.
 */
package com.jaldavel.newsreader.data.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.data.objects.MeteoTopics;
import com.jaldavel.newsreader.data.objects.Reminder;
import com.jaldavel.newsreader.data.objects.Topics;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsreader.data.sharedpref.SavedSearchPreference;
import com.jaldavel.newsreader.widget.MeteoWidgetProvider;

import java.util.ArrayList;
import java.util.Set;

public class NGRDataBase {

    /**
     * Built on the first sharedInstance call and returned on every later call.
     */
    private static NGRDataBase sInstance;

    // Database fields
    private static SQLiteDatabase database;
    /**
     * Owns the connection; its first getWritableDatabase call creates or upgrades the schema
     * through DatabaseHandler.
     */
    private DatabaseHandler dbHelper;


    /**
     * isMeteo is not among these columns, so cursorToTopic never sets the meteo flag from the
     * table; meteo rows are recognised by key instead.
     */
    private static String[] allColumns = {TopicsTable.KEY_ID,
            TopicsTable.KEY_TITLE, TopicsTable.KEY_KEY,
            TopicsTable.KEY_SEARCH, TopicsTable.KEY_ORDER};

    private String[] allColumnsMeteo = {"id",
            "meteo_key", "title",
            "lat", "long",
            TopicsTable.KEY_METEO, TopicsTable.KEY_ORDER};


    /**
     * Cached topics in the order the unsorted query returned them; null before open finishes and
     * after close, which makes the index getters return "" or null.
     */
    private ArrayList<Topics> mTopics;

    /**
     * Set to true by the two addTopics overloads that build a Topics; nothing here sets it back to
     * false.
     */
    private boolean mNeedRefresh;

    /**
     * Set once getMeteoCity has recreated the meteo table after an SQL error, and never cleared,
     * so that recovery runs at most once while the class is loaded.
     */
    private static boolean isLooping;

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static NGRDataBase sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NGRDataBase(context);
        }
        return sInstance;
    }

    public NGRDataBase(Context context) {
        dbHelper = new DatabaseHandler(context);
        // Opening in the constructor means the static database is set before any static method
        // such as getMeteoCity can use it.
        open(context);
    }

    public void open(Context context) throws SQLException {

        // The first call here runs DatabaseHandler.onCreate or onUpgrade when needed.
        database = dbHelper.getWritableDatabase();
        // The private loader drops meteo keys that have no joined meteo row, so a table holding
        // only such rows also counts as empty and gets seeded.
        if(getAllTopicsFromBd().size()<= 0){
            // Initialisation
            String[] clefs;
            String[] titles;
            // The meteo preference picks between the two resource array pairs; keys and titles are
            // paired by index.
            if(NGRSharedPreference.sharedInstance().isMeteoEnable(context)){
                clefs = context.getResources().getStringArray(R.array.topic_letter_array_meteo);
                titles = context.getResources().getStringArray(R.array.topic_array_meteo);
            } else {
                clefs = context.getResources().getStringArray(R.array.topic_letter_array);
                titles = context.getResources().getStringArray(R.array.topic_array);
            }

            // The seeding inserts run in one transaction; mTopics is still null on the first open,
            // so addTopics writes rows without adding to the cache.
            database.beginTransaction();
            for (int i = 0; i < clefs.length; i++) {
                // The index i is stored on the Topics, but the row's orderInDB is recomputed at
                // insert time from the highest existing order.
                addTopics(clefs[i], titles[i], i);
            }
            database.setTransactionSuccessful();
            database.endTransaction();

            // Init saved search
            Set<String> savedSearchs = SavedSearchPreference.sharedInstance().getSavedSearch(context);
            if(savedSearchs != null && savedSearchs.size() > 0) {
                // Saved searches are inserted outside the transaction, in the Set's iteration
                // order, and each gets the next order after the seeded topics.
                String[] savedSearchList = savedSearchs.toArray(new String[savedSearchs.size()]);
                for (int i = 0; i < savedSearchList.length; i++) {
                    Topics savedTopic = new Topics();
                    savedTopic.setSearch(true);
                    savedTopic.setKey(savedSearchList[i]);
                    savedTopic.setTitle(savedSearchList[i]);
                    addTopics(savedTopic);
                }
            }
        }

        // Reloading replaces any entries appended during seeding with the rows as stored, ids
        // included.
        mTopics = getAllTopicsFromBd();
    }

    /**
     * Closing the helper also closes the shared static database, so open must run again before any
     * query.
     */
    public void close() {
        dbHelper.close();
        mTopics = null;
    }

    /**
     * A saved search uses the text as both key and title and is never a meteo topic.
     */
    public Topics addTopics(String character) {
        setNeedRefresh(true);
        Topics saved = new Topics();
        saved.setSearch(true);
        saved.setKey(character);
        saved.setTitle(character);
        return addTopics(saved);
    }

    public Topics addTopics(String character, String title, int order) {
        setNeedRefresh(true);
        Topics saved = new Topics();
        saved.setSearch(false);
        saved.setKey(character);
        saved.setTitle(title);
        saved.setOrderInDb(order);
        // Only the exact key "meteo", ignoring case, is routed to the meteo tables; other keys,
        // even those starting with "meteo_", go into topics alone.
        if(character.equalsIgnoreCase("meteo")){
            saved.setMeteo(true);
        } else {
            saved.setMeteo(false);
        }
        return addTopics(saved);
    }

    /**
     * Writes to the meteo or topics tables depending on the flag, then appends the same object to
     * mTopics when the cache is loaded.
     */
    public Topics addTopics(Topics saved) {

        if (saved.isMeteo()) {
            insertMeteoInDb(saved);
        } else {
            insertTopicInDb(saved);
        }

        if(mTopics != null) {
            mTopics.add(saved);
        }

        return saved;
    }

    /**
     * Unlike the addTopics overloads, this does not set the refresh flag.
     */
    public MeteoTopics addMeteoTopics(MeteoTopics saved) {
        insertMeteoInDb(saved);
        if(mTopics != null) {
            mTopics.add(saved);
        }

        return saved;
    }

    private MeteoTopics insertMeteoInDb(Topics saved){
        MeteoTopics meteoTopics = new MeteoTopics(saved);
        return insertMeteoInDb(meteoTopics);
    }

    /**
     * The topics row and the meteo row are linked only by equal key text; getMeteoCity and
     * getAllMeteoCities join on it.
     */
    private MeteoTopics insertMeteoInDb(MeteoTopics meteoSaved){

        ContentValues values = new ContentValues();
        values.put(TopicsTable.KEY_TITLE, meteoSaved.getTitle());
        values.put(TopicsTable.KEY_KEY, meteoSaved.getKey());
        values.put(TopicsTable.KEY_SEARCH, 0);
        values.put(TopicsTable.KEY_METEO, 1);

        // Get the last order
        int order = getLastOrder();
        // getLastOrder returns -1 on an empty table, so the first row gets order 0, and a table
        // whose highest order is 4 gives 5.
        values.put(TopicsTable.KEY_ORDER, order + 1);

        long insertId = database.insert(TopicsTable.TABLE_TOPIC, null, values);

        ContentValues valuesMeteo = new ContentValues();
        valuesMeteo.put("meteo_key", meteoSaved.getKey());
        valuesMeteo.put("title", meteoSaved.getTitle());
        valuesMeteo.put("region", meteoSaved.getRegion());
        valuesMeteo.put("country", meteoSaved.getCountry());
        valuesMeteo.put("lat", meteoSaved.getLat());
        valuesMeteo.put("long", meteoSaved.getLng());
        // The meteo insert's row id is not kept; topicId is the topics row id, or -1 if that
        // insert failed.
        database.insert("meteo", null, valuesMeteo);

        meteoSaved.setTopicId((int) insertId);

        return meteoSaved;
    }

    /**
     * Returns the first joined row for the key, or null when the key has no topics row and meteo
     * row pair; it reads the static database, so an instance must have opened it first.
     */
    public static MeteoTopics getMeteoCity(String meteoKey) {
        String selectQuery = "SELECT * FROM meteo, " + TopicsTable.TABLE_TOPIC +
                " WHERE meteo.meteo_key = " + TopicsTable.TABLE_TOPIC + "." + TopicsTable.KEY_KEY +
                " AND meteo.meteo_key = ?";
        MeteoTopics meteoTopics = null;
        try{
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(meteoKey)});
            if (cursor != null ) {
                if (cursor.moveToFirst()) {
                    meteoTopics = cursorToMeteo(cursor);
                }
                cursor.close();
            }
        } catch (SQLException exception){
            // An SQLException here, such as a missing meteo table, leads to creating that table if
            // needed and calling this method again, once only because of isLooping.
            if(!isLooping && database != null && database.isOpen()){
                database.beginTransaction();
                database.execSQL(MeteoTable.createMeteoTableIfNeeded());
                database.setTransactionSuccessful();
                database.endTransaction();
                isLooping = true;
                getMeteoCity(meteoKey);
            }
        }
        return meteoTopics;
    }

    /**
     * Only cities with both a meteo row and a matching topics row are listed; with no ORDER BY the
     * order is whatever SQLite returns.
     */
    public ArrayList<MeteoTopics> getAllMeteoCities() {
        ArrayList<MeteoTopics> list = new ArrayList<MeteoTopics>();

        String selectQuery = "SELECT * FROM meteo, "
                + TopicsTable.TABLE_TOPIC + " WHERE meteo.meteo_key = " + TopicsTable.TABLE_TOPIC + "." + TopicsTable.KEY_KEY;
        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MeteoTopics meteoTopics = cursorToMeteo(cursor);
            list.add(meteoTopics);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Order is the last topic's order plus one, or 0 on an empty table, so a table whose highest
     * order is 2 gives 3; any order already on the object is ignored.
     */
    private Topics insertTopicInDb(Topics saved){
        ContentValues values = new ContentValues();
        values.put(TopicsTable.KEY_TITLE, saved.getTitle());
        values.put(TopicsTable.KEY_KEY, saved.getKey());
        values.put(TopicsTable.KEY_SEARCH, saved.isSearch()?1:0);
        values.put(TopicsTable.KEY_METEO, saved.isMeteo()?1:0);

        // Get the last order
        Topics lastTopic = getLastTopic();
        int order = 0;
        if(lastTopic != null){
            order = lastTopic.getOrderInDb() + 1;
        }
        values.put(TopicsTable.KEY_ORDER, order);

        long insertId = database.insert(TopicsTable.TABLE_TOPIC, null, values);
        saved.setTopicId((int) insertId);

        return saved;
    }

    public void deleteTopic(Topics saved) {
        long id = saved.getTopicId();
        // An id of 0 or less means the object was never saved or read with an id, so the first row
        // with the same key is used; if none exists the id is -1 and the delete matches nothing.
        if (id <= 0) {
            id = getIdForTopic(saved);
        }

        // Only the topics row is removed; for a city, its meteo row stays but no longer joins, so
        // it drops out of the city lists.
        database.delete(TopicsTable.TABLE_TOPIC, TopicsTable.KEY_ID
                + " = " + id, null);

        if(mTopics == null){
            getAllTopicsFromBd();
        }

        if(mTopics == null)
            return;

        // Only the first cached entry with the deleted id is removed.
        int index = -1;
        for (int i = 0; i < mTopics.size(); i++) {
            if (mTopics.get(i).getTopicId() == id) {
                index = i;
                break;
            }
        }

        if (index > -1) {
            mTopics.remove(index);
        }

    }

    /**
     * Returns the cached list itself, so callers that change it change the cache.
     */
    public ArrayList<Topics> getAllTopics() {
        return mTopics;
    }

    /**
     * Works on a copy and drops every key starting with "meteo", a wider test than the exact
     * "meteo" check in addTopics.
     */
    public ArrayList<Topics> getAllTopicsExceptMeteo() {
        ArrayList<Topics> newTopics = new ArrayList<>(mTopics);

        boolean[] flag = new boolean[mTopics.size()];

        for(int i=0;i<mTopics.size();i++) {
            // Example: keys [a, meteo, meteo_paris, b] flag indexes 1 and 2, leaving [a, b].
            if (newTopics.get(i).getKey().startsWith("meteo")) {
                flag[i] = true;
            }
        }

        // Remove from the end so earlier removals don't shift the flagged indexes
        for(int i=flag.length-1;i>=0;i--) {
            if(flag[i] && newTopics.size() > i) {
                newTopics.remove(i);
            }
        }

        return newTopics;
    }

    /**
     * Meteo keys are swapped for their joined MeteoTopics record, carrying lat, long, region and
     * country; keys without a meteo row become null and are skipped.
     */
    private ArrayList<Topics> getAllTopicsFromBd(){

        ArrayList<Topics> topicses = new ArrayList<>();

        Cursor cursor = database.query(TopicsTable.TABLE_TOPIC,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Topics topics = cursorToTopic(cursor);
            if(topics.getKey().startsWith("meteo_") || topics.getKey().equalsIgnoreCase("meteo")){
                topics = getMeteoCity(topics.getKey());
            }
            if(topics != null){
                topicses.add(topics);
            }
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();
        return topicses;
    }

    /**
     * Static so that DatabaseHandler can call it with the database it is creating or upgrading;
     * meteo keys are dropped entirely rather than joined.
     */
    public static ArrayList<Topics> getAllTopicsFromBd(SQLiteDatabase db){

        ArrayList<Topics> topicses = new ArrayList<>();

        Cursor cursor = db.query(TopicsTable.TABLE_TOPIC,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Topics topics = cursorToTopic(cursor);
            if(topics.getKey().startsWith("meteo_") || topics.getKey().equalsIgnoreCase("meteo")){
                topics = null;
            }
            if(topics != null){
                topicses.add(topics);
            }
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();
        return topicses;
    }

    /**
     * A null or empty list leaves the table alone but still reloads the cache.
     */
    public void eraseTopics(ArrayList<Topics> saveTopics){

        if(saveTopics!=null && saveTopics.size()>0) {

            database.beginTransaction();
            // The delete is committed in its own transaction before the inserts start, so an
            // insert failure leaves the table empty or partly filled.
            database.delete(TopicsTable.TABLE_TOPIC, null, null);
            database.setTransactionSuccessful();
            database.endTransaction();

            database.beginTransaction();
            for (int i = 0; i < saveTopics.size(); i++) {
                // The table is empty at this point, so the orders become 0, 1, 2 in list order;
                // every entry, meteo ones included, goes into topics alone, with no meteo row
                // written.
                insertTopicInDb(saveTopics.get(i));
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }

        mTopics = getAllTopicsFromBd();
    }

    /**
     * Highest orderInDB in the table, or -1 when there are no rows.
     */
    public int getLastOrder(){
        String[] singlecolumns = {TopicsTable.KEY_ORDER};
        Cursor cursor = database.query(TopicsTable.TABLE_TOPIC,
                singlecolumns, null, null, null, null, TopicsTable.KEY_ORDER + " DESC");
        int result = -1;
        if(cursor.moveToNext()){
            result = cursor.getInt(cursor.getColumnIndex(TopicsTable.KEY_ORDER));
        }
        cursor.close();
        return result;
    }

    /**
     * The row with the highest orderInDB, or null on an empty table.
     */
    public Topics getLastTopic(){
        Cursor cursor = database.query(TopicsTable.TABLE_TOPIC,
                allColumns, null, null, null, null, TopicsTable.KEY_ORDER + " DESC");
        Topics result = null;
        if(cursor.moveToNext()){
            result = cursorToTopic(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns -1 when no row has the key; if several share it, the first one SQLite returns is
     * used.
     */
    private int getIdForTopic(Topics saved){
        Cursor c = database.query(TopicsTable.TABLE_TOPIC, new String[] {
                        TopicsTable.KEY_ID}, TopicsTable.KEY_KEY + " = ?",
                new String[] {String.valueOf(saved.getKey())}, null, null, null);

        int id = -1;

        if (c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex((TopicsTable.KEY_ID)));
        }
        c.close();

        return id;
    }

    /**
     * The row's search flag is mapped to a boolean, and the meteo flag is left at the Topics
     * default.
     */
    private static Topics cursorToTopic(Cursor cursor) {

        Topics saved = new Topics();
        saved.setTopicId(cursor.getInt(cursor.getColumnIndex(TopicsTable.KEY_ID)));
        saved.setKey(cursor.getString(cursor.getColumnIndex(TopicsTable.KEY_KEY)));
        saved.setTitle(cursor.getString(cursor.getColumnIndex(TopicsTable.KEY_TITLE)));
        saved.setSearch(cursor.getInt(cursor.getColumnIndex(TopicsTable.KEY_SEARCH)) !=0);
        saved.setOrderInDb(cursor.getInt(cursor.getColumnIndex(TopicsTable.KEY_ORDER)));
        return saved;
    }

    /**
     * Reads a row of the meteo/topics join; the order comes from the topics side, and search is
     * forced off and meteo on.
     */
    private static MeteoTopics cursorToMeteo(Cursor cursor){
        MeteoTopics saved = new MeteoTopics();
        saved.setTopicId(cursor.getInt(cursor.getColumnIndex("id")));
        saved.setKey(cursor.getString(cursor.getColumnIndex("meteo_key")));
        saved.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        saved.setSearch(false);
        saved.setMeteo(true);
        saved.setOrderInDb(cursor.getInt(cursor.getColumnIndex(TopicsTable.KEY_ORDER)));
        saved.setLat(cursor.getString(cursor.getColumnIndex("lat")));
        saved.setLng(cursor.getString(cursor.getColumnIndex("long")));
        saved.setRegion(cursor.getString(cursor.getColumnIndex("region")));
        saved.setCountry(cursor.getString(cursor.getColumnIndex("country")));
        return saved;
    }

    /**
     * Returns "" when the cache is null or the index is past its end.
     */
    public String getCategoryLetter(int index, Context context){

        String result = "";
        if( mTopics != null && mTopics.size() > index){
            result = mTopics.get(index).getKey();
        }
        return result;
    }

    public Topics getTopic(int index){
        if(mTopics != null && mTopics.size() > index){
            return mTopics.get(index);
        }
        return null;
    }

    public Topics getTopicForKey(Context context, String key){
        // An empty or null cache is reloaded from the table, but only when a context is given.
        if((this.mTopics == null || this.mTopics.size() == 0) && context!= null){
            this.mTopics = getAllTopicsFromBd();
        }
        // Matching ignores case and returns the first match, or null.
        for(int i =0 ; i< mTopics.size(); i++){
            if(mTopics.get(i) != null && mTopics.get(i).getKey() != null && mTopics.get(i).getKey().equalsIgnoreCase(key)){
                return mTopics.get(i);
            }
        }
        return null;
    }

    public String getCategoryTitle(int index, Context context){

        String result = "";
        if( mTopics != null && mTopics.size() > index){
            result = mTopics.get(index).getTitle();
        }
        return result;
    }

    public boolean needRefresh() {
        return mNeedRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.mNeedRefresh = needRefresh;
    }

    /**
     * Moves one city forward or back for the weather widget, wrapping at both ends; "meteo" comes
     * back when there are no cities or the key is null.
     */
    public String getNextMeteoKeyForKey(String key, MeteoWidgetProvider.MeteoWidgetProviderAction action) {

        ArrayList<MeteoTopics> topics = getAllMeteoCities();
        if(topics == null || key == null || topics.size() == 0){
            return "meteo";
        }
        // A key that matches no city counts as index 0, so Next gives the second city and Previous
        // gives the last one.
        int index = 0;
        for(int i=0;i<topics.size();i++) {
            if (topics.get(i).getKey().equalsIgnoreCase(key)) {
                index = i;
                break;
            }
        }

        if(action == MeteoWidgetProvider.MeteoWidgetProviderAction.MeteoWidgetNext){
            // Next from the last city wraps to the first.
            if(index < topics.size() - 1) {
                index++;
            } else {
                index = 0;
            }
        } else {
            // Example with three cities: Previous from index 0 wraps to 2, and from 2 goes to 1.
            if(index<=0) {
                index = topics.size() - 1;
            } else {
                index--;
            }
        }

        if(topics.size() > index){
            return topics.get(index).getKey();
        } else {
            return "meteo";
        }
    }

    /**
     * Same cyclic stepping over news topics, with "top_stories" when there are none or the key is
     * null.
     */
    public String getNewsKeyForKey(String key, MeteoWidgetProvider.MeteoWidgetProviderAction action) {

        // Copying keeps the removals below from altering the cache.
        ArrayList<Topics> topics = new ArrayList<>();
        if(getAllTopics() != null){
            topics.addAll(getAllTopics());
        }

        if(topics.size() <= 0){
            topics = getAllTopicsFromBd();
        }

        if(topics == null || key == null || topics.size() == 0){
            return "top_stories";
        }

        // Topics flagged as meteo are removed, so weather cities are skipped when stepping.
        boolean[] flag = new boolean[topics.size()];

        for(int i=0;i<topics.size();i++) {
            if (topics.get(i).isMeteo()) {
                flag[i] = true;
            }
        }

        // Remove from the end so earlier removals don't shift the flagged indexes
        for(int i=flag.length-1;i>=0;i--) {
            if(flag[i] && topics.size() > i) {
                topics.remove(i);
            }
        }

        int index = 0;
        for(int i=0;i<topics.size();i++) {
            if (topics.get(i).getKey().equalsIgnoreCase(key)) {
                index = i;
                break;
            }
        }

        if(action == MeteoWidgetProvider.MeteoWidgetProviderAction.MeteoWidgetNext){
            // index <= size - 2 means there is a later topic; at the last one, Next wraps to 0.
            if(index<=topics.size()-2) {
                index++;
            } else {
                index = 0;
            }
        } else {
            if(index<=0) {
                index = topics.size() - 1;
            } else {
                index--;
            }
        }

        // If removing meteo topics emptied the list, index stays 0 and this check fails, so
        // "top_stories" is returned.
        if(index >= 0 && topics.size() > index){
            return topics.get(index).getKey();
        } else {
            return "top_stories";
        }
    }

    /*
    ************************** Managing Reminder **************************************************
     */

    public Reminder getReminder(String clef)  {

        // Returns the first reminder row with that key, or null when none has it.
        String selectQuery = "SELECT * FROM reminder WHERE key = ?";

        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(clef)});
        Reminder reminder = null;
        if (cursor != null) {
            if(cursor.moveToFirst()){
                reminder = cursorToReminder(cursor);
            }
            cursor.close();
        }

        return reminder;
    }

    public Reminder getReminder(long id) {
        // Returns the reminder with this id, or null when none exists.
        String selectQuery = "SELECT * FROM reminder WHERE id = " + id;

        Cursor cursor = database.rawQuery(selectQuery, null);
        Reminder reminder = null;
        if (cursor != null) {
            if(cursor.moveToFirst()){
                reminder = cursorToReminder(cursor);
            }
            cursor.close();
        }

        return reminder;
    }

    /**
     * Any error, such as the reminder table being absent, ends the read and returns the rows
     * collected so far, possibly none.
     */
    public ArrayList<Reminder> getAllReminders() {
        ArrayList<Reminder> list = new ArrayList<>();
        try{
            String selectQuery = "SELECT * FROM reminder";
            Cursor cursor = database.rawQuery(selectQuery, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Reminder reminder = cursorToReminder(cursor);
                    list.add(reminder);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e){

        }

        return list;
    }

    /**
     * Hour is read as the stored "hour:minute" text; vibrate maps 0 to false.
     */
    private Reminder cursorToReminder(Cursor cursor){
        Reminder reminder = new Reminder();

        reminder.setId(cursor.getInt(cursor.getColumnIndex("id")));
        reminder.setKey(cursor.getString(cursor.getColumnIndex("key")));
        reminder.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        reminder.setHour(cursor.getString(cursor.getColumnIndex("hour")));
        reminder.setVibrate(cursor.getInt(cursor.getColumnIndex("vibrate"))!=0);

        return reminder;
    }

    public long addReminder(long id, String clef, String title, String hour, boolean vibrate){
        ContentValues values = new ContentValues();
        // With an id of 0 or more, replace overwrites the row with that id; -1 leaves the id out,
        // so a new row is added with a fresh id.
        if(id > -1){
            values.put("id", id);
        }
        values.put("key", clef);
        values.put("title", title);
        values.put("hour", hour);
        values.put("vibrate", vibrate?1:0);
        database.beginTransaction();
        // Returns the row id written, or -1 on failure, following SQLiteDatabase.replace.
        long insertId = database.replace("reminder", null, values);
        database.setTransactionSuccessful();
        database.endTransaction();
        return insertId;
    }

    public long addReminder(Reminder reminder){
        return addReminder(reminder.getId(), reminder.getKey(), reminder.getTitle(), reminder.getHour(), reminder.isVibrate());
    }

    /**
     * Static version used by DatabaseHandler with the database it is creating; having no id, it
     * always adds a new row.
     */
    public static void addReminder(SQLiteDatabase db, String clef, String title, String hour, boolean vibrate){

        ContentValues values = new ContentValues();
        values.put("key", clef);
        values.put("title", title);
        values.put("hour", hour);
        values.put("vibrate", vibrate?1:0);
        db.beginTransaction();
        db.replace("reminder", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Rows are matched only by id, so a Reminder whose id matches no row deletes nothing.
     */
    public void deleteReminder(Reminder reminder){
        long id = reminder.getId();
        database.beginTransaction();
        database.delete("reminder", "id = " + id, null);
        database.setTransactionSuccessful();
        database.endTransaction();
    }
}
