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
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DailyGiftServiceTest {

	private DailyGiftService start(long count, boolean reset) {
		ServiceController<DailyGiftService> controller = Robolectric.buildService(DailyGiftService.class).create();
		controller.get().mTime = count;
		DailyGiftService.needReset = reset;
		controller.startCommand(0, 1);
		return controller.get();
	}

	private Notification waitForGift(DailyGiftService service) throws InterruptedException {
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 30; i++) {
			Notification n = shadowOf(nm).getNotification(DailyGiftService.NOTIFICATION_ID);
			if (n != null)
				return n;
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void postsGiftNotificationAtInterval() throws Exception {
		DailyGiftService service = start(DailyGiftService.GIFT_TIME_INTERVAL, false);
		Notification n = waitForGift(service);
		assertNotNull(n);
		assertEquals(R.layout.notification_layout, n.contentView.getLayoutId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(service.mTime < 3);
	}

	@Test
	public void needResetRestartsCount() throws Exception {
		DailyGiftService service = start(DailyGiftService.GIFT_TIME_INTERVAL, true);
		assertNull(waitForGift(service));
		assertTrue(service.mTime < 5);
	}
}
