/*
 * A bound service whose binder returns the service itself, so a client can call setAlarm directly.
 * setAlarm turns the stored reminder hour and minute into the next matching moment. It hands that
 * moment to AlarmTask, which runs synchronously on the caller's thread.
 */
package com.jaldavel.newsgooglereader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.jaldavel.newsgooglereader.data.sharedpref.ReminderUtils;
import com.jaldavel.newsgooglereader.service.task.AlarmTask;

import java.util.Calendar;

/**
 * Bound by ScheduleClient; arms the daily reminder alarm through AlarmTask.
 */
public class ScheduleService extends Service {

    public class ServiceBinder extends Binder {
        public ScheduleService getService() {
            return ScheduleService.this;
        }
    }

    private final IBinder mBinder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Arms the alarm at the next occurrence of the time ReminderUtils stores.
     */
    public void setAlarm() {
        Bundle reminder = ReminderUtils.sharedInstance().getReminder(getApplicationContext());
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, reminder.getInt("hour"));
        c.set(Calendar.MINUTE, reminder.getInt("min"));
        c.set(Calendar.SECOND, 0);
        // If today's time has already passed or is exactly now, the alarm moves to tomorrow. For
        // example, at 09:30 a reminder for 08:00 is set for 08:00 the next day.
        if (!c.after(Calendar.getInstance())) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        setAlarm(c);
    }

    public void setAlarm(Calendar c) {
        new AlarmTask(getApplicationContext(), c).run();
    }
}
