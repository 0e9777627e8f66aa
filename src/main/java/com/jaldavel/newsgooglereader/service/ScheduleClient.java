package com.jaldavel.newsgooglereader.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jaldavel.newsgooglereader.data.sharedpref.ReminderUtils;

import java.util.Calendar;

/**
 * Binds to ScheduleService and forwards alarm requests to it; requests made before
 * onScheduleClientBinded are silently dropped.
 */
public class ScheduleClient {

	private ScheduleService           mBoundService;
	private Context                   mContext;
	private boolean                   mIsBound;
	private ScheduleClientListener    mClientListener;

	public ScheduleClient(Context context, ScheduleClientListener listener) {
		this.mContext = context;
		this.mClientListener = listener;
	}

	public void doBindService() {
		mContext.bindService(new Intent(mContext, ScheduleService.class),
				mConnection, Context.BIND_AUTO_CREATE);
		// Set as soon as the bind is requested, before the connection exists, so doUnbindService
		// can undo a pending bind.
		mIsBound = true;
	}

	public void setAlarmForNotification() {
		// Notify the service to create an alarm according to the time chosen by the user
		if (mBoundService != null) {
			mBoundService.setAlarm();
		}
	}

	public void setAlarmForNotification(Calendar c) {
		// Notify the service to create an alarm according to given time
		if (c != null && mBoundService != null) {
			// This changes the caller's Calendar: the alarm goes to the same time tomorrow, while
			// only the hour and minute are stored.
			c.add(Calendar.DAY_OF_YEAR, 1);
			mBoundService.setAlarm(c);
			ReminderUtils.sharedInstance().setReminder(mContext, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		}
	}

	public void cancelAlarmForNotification() {
		// Must match the PendingIntent built in AlarmTask, with the same service, request code 0
		// and no flags. Extras play no part in that match; cancel removes the daily alarm only
		// when it matches.
		Intent intent = new Intent(mContext, NotifyService.class);
		
		// Loads the NotifyService and pass a boolean to indicate that we want to create a notification
		intent.putExtra(NotifyService.INTENT_NOTIFY, true);
		// Creates a PendingIntent that will load a service when executed
		PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent,
				0);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	public void doUnbindService() {
		
		if (mIsBound) {
			// Detach our existing connection.
			mContext.unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. Because we have bound to a explicit
			// service that we know is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			mBoundService = ((ScheduleService.ServiceBinder) service)
					.getService();
			mClientListener.onScheduleClientBinded();
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mBoundService = null;
		}
	};
	
	public interface ScheduleClientListener {
		public void onScheduleClientBinded();
	}

}
