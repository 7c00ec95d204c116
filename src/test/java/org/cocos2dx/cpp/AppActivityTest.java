/*
 * Checks that starting the launcher activity schedules the message sync alarm and starts the daily
 * gift service.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void startInitsMessagesAndStartsDailyGift() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(AppActivity.class).setup();

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// getNextScheduledAlarm removes the alarm it returns, so this takes the earliest one,
		// which is expected to be the sync that Msg.init set.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		Intent sync = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("message.drarivio.MReceiver", sync.getComponent().getClassName());
		assertEquals("message.drarivio.intent.HBOOT_MESSAGE", sync.getAction());

		// DailyGiftService is expected as the first entry in the started-service queue.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DailyGiftService.class.getName(), service.getComponent().getClassName());
	}
}
