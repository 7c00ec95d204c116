/*
 * Robolectric tests of the push-message flow against a local MsgServer. A sync alarm posts the
 * request and reads the XML reply. It then stores the next check-in time and the stats url, may
 * post a notification, and reports initmsg, showmsg and clickmsg stats. Network work happens off
 * the main thread, so results are polled from the server's received list.
 */
package message.drarivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import java.net.ServerSocket;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.MsgServer;

@RunWith(RobolectricTestRunner.class)
public class MReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MsgServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("DrariVioMessage", 0);
	}

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	// the app starts, then the sync alarm that Msg.init scheduled goes off
	private void startAndSync(String show) throws Exception {
		// Port 0 lets the system pick a free port. An intervaltime of 10 is read as hours, as the
		// 10 * 3600 second checks below show.
		server = new MsgServer(0, "10", show, "Gift", "A free gift");
		// The message url must be stored before the activity starts, since Msg.init schedules the
		// sync that reads it.
		prefs().edit().putString("msg_url", server.url()).commit();
		Robolectric.buildActivity(AppActivity.class).setup();
		sync();
	}

	private void sync() {
		// Fires the pending alarm's intent by hand and drains the main looper so the receiver
		// runs.
		shadowOf(alarms()).fireAlarm(shadowOf(alarms()).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the count-th stats report of this type that reached the stand-in
	private Map<String, String> waitForStat(String type, int count) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			int seen = 0;
			// Iterating a synchronized list needs its lock held, because the server thread may add
			// to it meanwhile. The search gives up after 100 polls, 50 ms apart.
			synchronized (server.received) {
				for (Map<String, String> fields : server.received)
					if (type.equals(fields.get("type")) && ++seen == count)
						return fields;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private void assertNextCheckIn(long seconds) {
		long expected = System.currentTimeMillis() / 1000L + seconds;
		// httptime holds the epoch seconds of the next allowed request. Five seconds of slack
		// cover the time the sync took.
		assertTrue(Math.abs(prefs().getLong("httptime", 0) - expected) <= 5);
	}

	private Notification message() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(10001);
	}

	@Test
	public void syncShowsMessageAndReportsStats() throws Exception {
		startAndSync("yes");
		Map<String, String> init = waitForStat("initmsg", 1);
		assertNotNull(init);
		// Only the first request, the message fetch, is checked for the package name in p.
		assertEquals(app.getPackageName(), server.received.get(0).get("p"));
		assertEquals("200", init.get("code"));
		// The skey, did and ch in the stats must match the values the reply handed out.
		assertEquals(server.skey, init.get("skey"));
		assertEquals(server.did, init.get("did"));
		assertEquals("stub", init.get("ch"));
		assertNotNull(waitForStat("showmsg", 1));
		assertEquals(server.statsUrl, prefs().getString("tj_url", ""));
		assertNextCheckIn(10 * 3600);

		Notification n = message();
		assertEquals("Gift", shadowOf(n).getContentTitle());
		assertEquals("A free gift", shadowOf(n).getContentText());
		Intent click = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MessageUtil.clickAction, click.getAction());
		assertEquals(MReceiver.class.getName(), click.getComponent().getClassName());
	}

	@Test
	public void syncRules() throws Exception {
		startAndSync("no");
		assertNotNull(waitForStat("initmsg", 1));
		// With show=no the reply is still read, but no notification is posted.
		assertNull(message());
		assertNextCheckIn(10 * 3600);

		int requests = server.received.size();
		sync();
		Thread.sleep(500);
		// A sync before httptime sends nothing, and half a second is allowed for any stray request
		// to arrive.
		assertEquals("no request before httptime", requests, server.received.size());

		// a gzip-encoded reply is read decoded
		server.gzip = true;
		prefs().edit().putLong("httptime", 0).commit();
		sync();
		assertNotNull(waitForStat("initmsg", 2));
		assertNextCheckIn(10 * 3600);

		// a reply that is not XML
		prefs().edit().putLong("httptime", 0).putString("msg_url", server.statsUrl).commit();
		sync();
		assertNotNull(waitForStat("initmsg", 3));
		assertNextCheckIn(24 * 3600);

		// no server: an empty reply
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		prefs().edit().putLong("httptime", 0)
				.putString("msg_url", "http://127.0.0.1:" + closed.getLocalPort() + "/msg/msg.php").commit();
		sync();
		assertEquals("0", waitForStat("initmsg", 4).get("code"));
		assertNextCheckIn(MessageUtil.defaultInterval);
	}

	@Test
	public void connectivityChangeSchedulesSync() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		long delay = alarm.triggerAtTime - SystemClock.elapsedRealtime();
		// A connectivity change schedules the sync alarm 5 to 15 seconds ahead on the
		// elapsed-realtime clock.
		assertTrue(delay >= 5000 && delay <= 15000);
		assertEquals(MessageUtil.hbootAction, shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void clickOpensAppAndReportsClick() throws Exception {
		server = new MsgServer(0, "10", "yes", "Gift", "A free gift");
		// With tj_url already stored, a click broadcast alone opens the app and reports clickmsg,
		// with no fetch beforehand.
		prefs().edit().putString("tj_url", server.statsUrl).commit();
		app.sendBroadcast(new Intent(app, MReceiver.class).setAction(MessageUtil.clickAction)
				.putExtra(MessageUtil.packageExtraKey, app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(waitForStat("clickmsg", 1));
	}
}
