/*
 * Started service that builds and posts a news notification on a background AsyncTask when started
 * with INTENT_NOTIFY set to true, then stops itself. When online, the task fetches the first
 * configured topic's RSS channel and uses the first item's title, description and image. Otherwise
 * it falls back to the app name and a fixed text. Tapping the notification opens MainActivity with
 * FROM_NOTIF and, when there was a feed item, that article. The binder only hands back this
 * service instance.
 */
package com.jaldavel.newsgooglereader.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.jaldavel.newsgooglereader.MainActivity;
import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.RSSThread;
import com.jaldavel.newsgooglereader.data.Utils;
import com.jaldavel.newsgooglereader.data.objects.RSSChannel;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;

import java.io.InputStream;
import java.net.URL;

public class NotifyService extends Service {

	public static final String INTENT_NOTIFY = "com.jaldavel.newsgooglereader.service.INTENT_NOTIFY";

	private NotificationManager mNM;
	
	private final IBinder mBinder = new ServiceBinder();
	
	private static final int NOTIFICATION = 123;

	@Override
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The default is false, so a start without the extra posts nothing.
		boolean notify = intent.getBooleanExtra(INTENT_NOTIFY, false);

		if (notify)
			showNotification();

		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// unless a new start arrives.
		return START_NOT_STICKY;
	}
	
    public class ServiceBinder extends Binder {
    	/**
    	 * This is package-private, so only code in this package can reach the instance through the
    	 * binder.
    	 */
    	NotifyService getService() {
            return NotifyService.this;
        }
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * Opens the URL on the calling thread, which blocks on the network, so it is called from
	 * doInBackground. It returns null if any exception occurs or if BitmapFactory cannot decode
	 * the stream.
	 */
	public static Bitmap loadBitmap(String url)
	{
	    Bitmap bitmap = null;

	    try
	    {
	        InputStream in = new URL(url).openStream();
	        bitmap = BitmapFactory.decodeStream(in);
	        in.close();
	    }
	    catch (Exception e)
	    {
	        // String.valueOf turns a null message into the text "null", so Log.e always gets a
	        // string.
	        Log.e("Error", String.valueOf(e.getMessage()));

	        e.printStackTrace();
	    }

	    return bitmap;
	}

	private void showNotification() {
		
		// AsyncTask instances run only once, so each notification request builds a new task.
		new NotifBuilder().execute();
		
	}
	
	
	private class NotifBuilder extends AsyncTask<Void, Void, NotificationCompat.Builder> {

		
		
		@Override
		protected NotificationCompat.Builder doInBackground(Void... params) {
			// These defaults stay in use when offline or when the feed check below fails.
			CharSequence title = getString(R.string.app_name);
			CharSequence text = getString(R.string.notif_text);
			int icon = R.drawable.ic_launcher;
			Bitmap btm = null;
			RSSItem item = null;

			if (Utils.isOnline(getApplicationContext())) {
				RSSChannel rssChannel = RSSThread.getChannel(getApplicationContext().getResources()
						.getStringArray(R.array.topic_letter_array)[0], getApplicationContext(), true, false, 5);
				// The feed item is used only for a non-null channel with error code 200 and at
				// least one item.
				if (rssChannel != null && rssChannel.getErrorCode() == 200
						&& (rssChannel.getItems() != null)
						&& (rssChannel.getItems().size() > 0)) {
					item = rssChannel.getItems().get(0);
					title = item.getTitle();
					text = item.getDescription();
					
					// An empty or null image URL skips the image download, and no large icon is
					// set.
					if(item.getImage()!=null&&item.getImage().length()>0) {
						btm = loadBitmap(item.getImage());
					}
				}
			}

			// Strips HTML markup for plain display; for example, "<b>Rain</b> today" becomes "Rain
			// today".
			text = Html.fromHtml(text.toString()).toString();
			
			NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext())
			        .setContentTitle(title)
			        .setContentText(text);
			
			if(btm!=null) {
				mNotifyBuilder.setLargeIcon(btm);
			}
			// Expandable big-text style is applied only to feed items, whose descriptions can be
			// long.
			if (item != null) {
			mNotifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
			}
			mNotifyBuilder.setSmallIcon(icon);
			
			// Creates an explicit intent for an Activity in your app
			Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
			resultIntent.putExtra("FROM_NOTIF", true);
			if(item!=null) {
				// putExtra accepts the item here only because RSSItem is Parcelable or
				// Serializable.
				resultIntent.putExtra("WEBVIEW_ARTICLE", item);
			}

			resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
			// PendingIntent, whose extras are replaced by the latest build.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);

			mNotifyBuilder.setContentIntent(resultPendingIntent);
			mNotifyBuilder.setAutoCancel(true);
			// Flashes a white light, on for 1000 ms and off for 3000 ms.
			mNotifyBuilder.setLights(Color.WHITE, 1000, 3000);
			
			return mNotifyBuilder;
		}


		/**
		 * Runs on the main thread and posts with id 0, so a new notification replaces the previous
		 * one from this service.
		 */
		@Override
		protected void onPostExecute(NotificationCompat.Builder mNotifyBuilder) {
			// Gets an instance of the NotificationManager service
			NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			// Builds the notification and issues it.
			notificationManager.notify(0, mNotifyBuilder.build());

			// Stopping here, after posting, ends the started service once its single piece of work
			// is done.
			stopSelf();
			super.onPostExecute(mNotifyBuilder);
		}
		
		
		
	}

}
