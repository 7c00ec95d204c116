package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

// Starts the app from its launcher activity under Robolectric, its host here, and prints what it did:
// mvn -q test -Dtest=AppStart
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		System.out.println("started " + activity.getClass().getName());

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		Intent sync = shadowOf(alarm.operation).getSavedIntent();
		System.out.println("message sync alarm in " + (alarm.triggerAtTime - SystemClock.elapsedRealtime()) / 1000
				+ " s: " + sync.getAction() + " -> " + sync.getComponent().getClassName());

		Intent service = shadowOf(app).getNextStartedService();
		DailyGiftService gift = Robolectric.buildService(DailyGiftService.class, service).create().startCommand(0, 1).get();
		System.out.println("service started: " + service.getComponent().getClassName()
				+ ", gift reminder thread alive: " + gift.DailyGiftThread.isAlive());
	}
}
