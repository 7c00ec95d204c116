/*
 * Background service that posts a reminder notification roughly every 12 hours while it runs. A
 * thread started in onStartCommand adds one to mTime each second, posts the notification at the
 * threshold and starts over. Setting needReset restarts the count, and onDestroy asks for the
 * service to be started again.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.bubblegame.bubble.shooter.R;

public class DailyGiftService extends Service {
	
	public static final int NOTIFICATION_ID = 1155660;
	static final String PRE_GIFT_PUSH = "bubble_gift_push";
	/**
	 * 12 * 3600 + 30 = 43230 seconds, compared against the counter that goes up once per second.
	 */
	static final long GIFT_TIME_INTERVAL = 12 * 3600 + 30;
	public static boolean needReset = false;
	
	long mTime = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	Thread dailyGiftThread = new Thread(new Runnable() {
		@Override
		synchronized public void run() {
			while(true){
				// Other code can set needReset to restart the countdown; the flag is cleared here
				// once it has been acted on.
				if(needReset){
					needReset =false;
					mTime = 0;
				}
				
				if(mTime >= GIFT_TIME_INTERVAL){
					sendPushMessage();
					mTime = 0;
				}
				else{
					mTime++;
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	});
	
	private void sendPushMessage(){
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.icon, getText(R.string.app_name), System.currentTimeMillis());
		n.icon = R.drawable.icon;
		RemoteViews remote = new RemoteViews(getPackageName(), R.layout.notification_layout);
		n.contentView = remote;
		Intent intent = new Intent(this,AppActivity.class);
		n.contentIntent = PendingIntent.getActivity(this,0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_VIBRATE;
		
		// Pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
		long[] vibrates = {0,100,200,300};
		n.vibrate = vibrates;
		// The id is fixed, so each new reminder replaces the one before it.
		nm.notify(NOTIFICATION_ID, n);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The loop never ends, so this check keeps repeated start commands from starting the
		// thread a second time.
		if(!dailyGiftThread.isAlive())
			dailyGiftThread.start();
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		startService(new Intent(this,DailyGiftService.class));
	}

}
