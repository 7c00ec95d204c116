package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

// Starts the app from its launcher activity under Robolectric, its host here, and prints what it did:
//   mvn -q test -Dtest=AppStart
// With -Dmsg_url=<message server url> the message library's setting points there and its sync alarm goes off.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Prints rather than asserts; it is meant to be run by hand.
	 */
	@Test
	public void start() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("DrariVioMessage", 0);
		String msgUrl = System.getProperty("msg_url");
		// Without the property, the library keeps its own url and the alarm is never fired below,
		// so no request is sent.
		if (msgUrl != null)
			prefs.edit().putString("msg_url", msgUrl).commit();

		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		System.out.println("started " + activity.getClass().getName());

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// peek leaves the alarm scheduled, so it can still be fired below.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		Intent sync = shadowOf(alarm.operation).getSavedIntent();
		System.out.println("message sync alarm in " + (alarm.triggerAtTime - SystemClock.elapsedRealtime()) / 1000
				+ " s: " + sync.getAction() + " -> " + sync.getComponent().getClassName());

		View button = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Same wait as the tests: up to 100 × 20 ms for the first update to show the button.
		for (int i = 0; i < 100 && button.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Assumes the unread count is the third child of the button's first child; a layout change
		// breaks these casts.
		TextView unread = (TextView) ((ViewGroup) ((ViewGroup) button).getChildAt(0)).getChildAt(2);
		System.out.println("gift button " + button.getClass().getName() + " visible: " + (button.getVisibility() == View.VISIBLE)
				+ ", unread cells: " + unread.getText());

		Intent service = shadowOf(app).getNextStartedService();
		// startCommand(0, 1) means no flags and start id 1.
		DailyGiftService gift = Robolectric.buildService(DailyGiftService.class, service).create().startCommand(0, 1).get();
		System.out.println("service started: " + service.getComponent().getClassName()
				+ ", gift reminder thread alive: " + gift.dailyGiftThread.isAlive());

		if (msgUrl != null) {
			shadowOf(am).fireAlarm(alarm);
			shadowOf(Looper.getMainLooper()).idle();
			// httptime stays 0 until a sync ends. This waits up to 100 × 100 ms (10 s), then 500
			// ms more for the notification.
			for (int i = 0; i < 100 && prefs.getLong("httptime", 0) == 0; i++)
				Thread.sleep(100);
			Thread.sleep(500);
			// If httptime was never set, this prints minus the current epoch seconds.
			long next = prefs.getLong("httptime", 0) - System.currentTimeMillis() / 1000L;
			System.out.println("message sync with " + msgUrl + ": next check in " + next + " s");
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = shadowOf(nm).getNotification(10001);
			if (n != null)
				System.out.println("message notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
		}
	}
}
