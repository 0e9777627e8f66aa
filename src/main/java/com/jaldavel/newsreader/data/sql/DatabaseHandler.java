/*
 * Opens the app's SQLite database at version 4, building the topics, meteo and reminder tables on
 * first creation and altering older schemas on upgrade. Both paths end in populateReminder, which
 * needs the topics table to exist already. It reads non-meteo topics through NGRDataBase's static
 * query on the database being opened, because no NGRDataBase instance is available at that point.
 * It then stores one reminder row, with the time taken from ReminderUtils when a reminder is
 * active, or else from the current clock.
 */
package com.jaldavel.newsreader.data.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.data.objects.Topics;
import com.jaldavel.newsreader.data.sharedpref.ReminderUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ngr_db";
    private static final int DATABASE_VERSION = 4;


    // Reference to context
    private Context mContext;

    /**
     * The context is kept because onCreate and onUpgrade run later, on the first
     * getWritableDatabase call, and still need resources and ReminderUtils.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created before populateReminder runs, because it queries topics and inserts
        // into reminder.
        db.execSQL(TopicsTable.createTopicTable());
        db.execSQL(MeteoTable.createMeteoTable());

        // Create reminder table
        db.execSQL(ReminderTable.createReminderTable());

        // The topics table was created empty just above, so populateReminder always takes its
        // resource fallback here.
        populateReminder(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Moving from version 1 or earlier to version 2 or 3 only adds the isMeteo column and the
        // meteo table; no reminder table is built on this path.
        if(oldVersion <= 1 && (newVersion == 2 || newVersion == 3)){

            db.execSQL("ALTER TABLE " + TopicsTable.TABLE_TOPIC + " ADD COLUMN " + "isMeteo" + " text;");
            db.execSQL(MeteoTable.createMeteoTable());

        } else if (oldVersion <= 3){
            // Versions 1 to 3 all get here on the way to 4. Any error in this block, such as the
            // column already existing, is caught, so the reminder step below still runs.
            try{
                db.execSQL("ALTER TABLE " + TopicsTable.TABLE_TOPIC + " ADD COLUMN " + "isMeteo" + " text;");
                db.execSQL(MeteoTable.createMeteoTableIfNeeded());
            } catch (Exception e){

            }

            try{
                db.execSQL(ReminderTable.createReminderTable());
                // Unlike onCreate, an upgrade seeds a reminder row only when the user already has
                // a reminder switched on.
                if(ReminderUtils.sharedInstance().isReminderActivated(mContext))
                    populateReminder(db);
            } catch (Exception e){
            }
        }
    }

    private void populateReminder(SQLiteDatabase db){
        String clef = "";
        String reminderTitle = "";
        // The static query leaves out every topic whose key is "meteo" or starts with "meteo_", so
        // the first remaining topic supplies the reminder key.
        ArrayList<Topics> topics = NGRDataBase.getAllTopicsFromBd(db);
        if (topics != null && topics.size() != 0) {
            clef = topics.get(0).getKey();
        } else {
            Topics topic = new Topics();

            topics = new ArrayList<>();
            String[] clefs = mContext.getResources().getStringArray(R.array.topic_letter_array_meteo);
            String[] titles = mContext.getResources().getStringArray(R.array.topic_array_meteo);
            topic.setKey(clefs[0]);
            topic.setTitle(titles[0]);
            topics.add(topic);
            clef = topics.get(0).getKey();
        }

        String reminder = "";
        boolean isReminderOn = ReminderUtils.sharedInstance().isReminderActivated(mContext);
        if(isReminderOn){
            Bundle bundle = ReminderUtils.sharedInstance().getReminder(mContext);
            // The time is stored unpadded as hour:minute, so 9 and 5 give "9:5" and 21 and 30 give
            // "21:30".
            reminder = bundle.getInt("hour") + ":" + bundle.getInt("min");
        } else {
            reminder = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + Calendar.getInstance().get(Calendar.MINUTE);
        }

        // The row gets no id and vibrate is off, so replace inserts a new row with a fresh id.
        NGRDataBase.addReminder(db, clef, topics.get(0).getTitle(), reminder, false);
    }
}
