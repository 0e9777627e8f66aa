/*
 * Column-name constants and SQL text builders for the topics table, shared by DatabaseHandler when
 * creating the schema and by NGRDataBase for its queries and inserts. The builders only return
 * strings; callers run them with execSQL or use the names in ContentValues and queries.
 */
package com.jaldavel.newsreader.data.sql;

import android.database.DatabaseUtils;

import com.jaldavel.newsreader.data.objects.Topics;

import java.util.ArrayList;

public class TopicsTable {
    public static final String TABLE_TOPIC = "topics";
    public static final String KEY_ID= "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_KEY = "key";
    public static final String KEY_SEARCH = "isSearch";
    public static final String KEY_METEO = "isMeteo";
    public static final String KEY_ORDER = "orderInDB";
    /**
     * One multi-row INSERT; keys and titles are paired by index and order is the array position.
     * Titles and keys are quoted by sqlEscapeString, so a quote in them stays text.
     */
    public static String populateTopicTable(String[] keys, String[] titles){

        String result = "INSERT INTO topics ('title', 'key', 'isSearch', 'orderInDB') VALUES ";
        for(int i=0;i<keys.length;i++){
            result += " ("+DatabaseUtils.sqlEscapeString(titles[i])+", "+DatabaseUtils.sqlEscapeString(keys[i])+", 0, "+i+"),";
        }

        // Each tuple ends with a comma, so the last character is cut and a semicolon added; for
        // two keys the text ends "(..., 1), (..., 1);" with the last comma gone. The loop runs
        // over keys, so titles must be at least as long.
        result = result.substring(0, result.length()-1) + ";";
        return result;
    }

    /**
     * The same INSERT built from Topics objects; order is the list position and isSearch comes
     * from each object's flag.
     */
    public static String populateTopicTable(ArrayList<Topics> topics){

        String result = "INSERT INTO 'topics' ('title', 'key', 'isSearch', 'orderInDB') VALUES ";

        for(int i=0;i<topics.size();i++){

            int isSavedToInt = topics.get(i).isSearch()? 1 : 0;
            result += "("+DatabaseUtils.sqlEscapeString(topics.get(i).getTitle())+","+DatabaseUtils.sqlEscapeString(topics.get(i).getKey())+","+isSavedToInt+","+i+"),";
        }

        // Removes the trailing comma after the last tuple.
        result = result.substring(0, result.length()-1);
        return result;
    }

    /**
     * AUTOINCREMENT keeps deleted ids from being reused, so cached topicIds never point to a newer
     * row.
     */
    public static String createTopicTable(){
        return "CREATE TABLE "+ TABLE_TOPIC +"("+KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
                KEY_TITLE+" TEXT,"+KEY_KEY+" TEXT,"+ KEY_SEARCH +" INTEGER,"+ KEY_METEO +" INTEGER,"+
                KEY_ORDER+" INTEGER);";
    }
}
