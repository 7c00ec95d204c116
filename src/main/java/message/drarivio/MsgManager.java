/*
 * Holds process-wide state for the message feature in a lazily created singleton: the notification
 * id, app details gathered before each sync, and the last parsed message. markUsed records the use
 * time and cancels the shown notification, and startSync refreshes the app fields and then starts
 * a SyncThread that reads them.
 */
package message.drarivio;

import android.app.NotificationManager;
import android.content.Context;

final class MsgManager {
	private static MsgManager instance;

	public static synchronized MsgManager getInstance() {
		if (instance == null)
			instance = new MsgManager();
		return instance;
	}

	int notifyId = 10001;
	String appId = "";
	String appVersion = "";
	String channel = "";
	String language = "";
	String country = "";

	MessageInfo message = null;

	public final void markUsed(Context context) {
		// Seconds since the epoch, the same unit the sync thread compares against.
		long now = System.currentTimeMillis() / 1000L;
		MessageUtil.setPrefLong(context, "usedtime", now);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifyId);

		int delay = 20;
		MessageUtil.scheduleAlarm(context, delay);
	}

	public final void startSync(Context appContext) {
		appId = MessageUtil.getAppPackage(appContext);
		appVersion = MessageUtil.getVersionCode(appContext);
		channel = MessageUtil.getChannel(appContext);
		language = MessageUtil.getLanguage(appContext);
		country = MessageUtil.getCountry(appContext);
		SyncThread syncThread = new SyncThread(this, appContext);
		syncThread.start();
	}
}
