package com.jaldavel.newsgooglereader.service.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jaldavel.newsgooglereader.service.NotifyService;

import java.util.Calendar;

/**
 * Schedules the alarm that starts NotifyService with the notify extra once a day.
 */
public class AlarmTask implements Runnable {

    // The storage for the context of the application
    private final Context context;
    // Handle to an AlarmManager
    private final AlarmManager am;
    // time
    private final Calendar date;

    /**
     * Creates a task that schedules the daily notification alarm.
     * @param context The object with context of the application
     * @param date    The time of the first alarm
     */
    public AlarmTask(Context context, Calendar date) {
        this.context = context;
        // Gets a handle to the system Alarm service
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.date = date;

    }

    // Implements the interface runnable
    @Override
    public void run() {
    	
    	// The same intent with request code 0 gives the PendingIntent that ScheduleClient cancels,
    	// and scheduling it again replaces the earlier alarm.
    	Intent intent = new Intent(context, NotifyService.class);
    	
    	// Loads the NotifyService and pass a boolean to indicate that we want to create a notification
    	intent.putExtra(NotifyService.INTENT_NOTIFY, true);
    	// Creates a PendingIntent that will load a service when executed
    	PendingIntent pi = PendingIntent.getService(context, 0, intent,
                0);

	    // Repeat every day
	    am.setInexactRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }
}
