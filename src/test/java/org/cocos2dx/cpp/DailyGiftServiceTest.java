/*
 * Tests that the daily gift service counts time in mTime and posts a notification once the count
 * reaches GIFT_TIME_INTERVAL. It also checks that needReset restarts the count and that destroying
 * the service starts it again.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bubblegame.bubble.shooter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DailyGiftServiceTest {

	/**
	 * Polls up to 20 times, 100 ms apart (about two seconds), and returns null if no gift
	 * notification appears.
	 */
	private Notification waitForGift(DailyGiftService service) throws InterruptedException {
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 20; i++) {
			Notification n = shadowOf(nm).getNotification(DailyGiftService.NOTIFICATION_ID);
			if (n != null)
				return n;
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void postsGiftNotificationAtInterval() throws Exception {
		ServiceController<DailyGiftService> controller = Robolectric.buildService(DailyGiftService.class).create();
		DailyGiftService service = controller.get();
		service.mTime = DailyGiftService.GIFT_TIME_INTERVAL;
		// needReset wins over a full count: the count restarts to a few seconds and no gift is
		// posted.
		DailyGiftService.needReset = true;
		controller.startCommand(0, 1);
		assertNull("needReset restarts the count", waitForGift(service));
		assertTrue(service.mTime < 5);

		// Without the reset, a full count posts the gift with the custom layout, which opens
		// AppActivity, and restarts mTime.
		service.mTime = DailyGiftService.GIFT_TIME_INTERVAL;
		Notification n = waitForGift(service);
		assertNotNull(n);
		assertEquals(R.layout.notification_layout, n.contentView.getLayoutId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(service.mTime < 3);

		controller.destroy();
		// After destroy, the service is expected among the started services again.
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DailyGiftService.class.getName(), restart.getComponent().getClassName());
	}
}
