/*
 * Background worker that runs one message check: it stops when offline or before the stored
 * next-check time, posts app and device details to the message URL, parses the XML reply into a
 * message, and stores the next-check time. A message marked to show is posted as a notification
 * whose tap sends the click broadcast back to MReceiver. A run that finishes without an exception
 * sends an initmsg report with the status code and elapsed milliseconds, and any exception ends
 * the run silently.
 */
package message.drarivio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

final class SyncThread extends Thread {
	private MsgManager manager;
	private final Context appContext;

	SyncThread(MsgManager manager, Context appContext) {
		super();
		this.manager = manager;
		this.appContext = appContext;
	}

	@Override
	public final void run() {
		try {
			if (!MessageUtil.isNetworkAvailable(this.appContext))
				return;

			// All stored times are whole seconds; httptime is the earliest time the next request
			// may go out.
			long now = System.currentTimeMillis() / 1000L;

			long used = MessageUtil.getPrefLong(this.appContext, "usedtime", 0);
			long httpTime = MessageUtil.getPrefLong(this.appContext, "httptime", 0);

			long firstTime = MessageUtil.getPrefLong(this.appContext, "firsttime", 0);
			// The first run stores the current time, so later runs send the same firsttime.
			if (firstTime == 0) {
				MessageUtil.setPrefLong(this.appContext, "firsttime", now);
				firstTime = now;
			}

			long msgTime = MessageUtil.getPrefLong(this.appContext, "msgtime", 0);

			Date dt = new Date();
			// Example: with httptime 1000 and now 900 the check stops here; at 1000 or later it
			// proceeds.
			if (now < httpTime)
				return;

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String date = dateFormat.format(dt);
			SimpleDateFormat hourFormat = new SimpleDateFormat("HHmmss");
			String hour = hourFormat.format(dt);

			RequestRecord record = new RequestRecord();
			Map<String, String> params = new HashMap<String, String>();
			params.put("p", manager.appId);
			params.put("v", manager.appVersion);
			params.put("m", manager.channel);
			params.put("hl", manager.language);
			params.put("re", manager.country);
			params.put("curtime", String.valueOf(now));
			params.put("usedtime", String.valueOf(used));
			params.put("firsttime", String.valueOf(firstTime));
			params.put("msgtime", String.valueOf(msgTime));
			params.put("date", date);
			params.put("hour", hour);
			params.put("sdk", MessageUtil.sdkVersion);
            
			params.put("skey", MessageUtil.getSkey(this.appContext));
			params.put("did", MessageUtil.getDid(this.appContext));
			params.put("devid", DeviceId.id());
			params.put("osapi", String.valueOf(Build.VERSION.SDK_INT));

			// Wall-clock milliseconds around the request; the report sends 0 if the clock moved
			// backwards.
			record.startTime = System.currentTimeMillis();
			String response = MessageUtil.postForm(
					MessageUtil.getMsgUrl(this.appContext), params, record);
			record.endTime = System.currentTimeMillis();
			// An empty reply pushes the next check out by MessageUtil.defaultInterval seconds.
			if (response.equals(""))
			{
				MessageUtil.setPrefLong(this.appContext, "httptime", now + MessageUtil.defaultInterval);
			}
			else
			{
				// Cleared first, so a parse failure leaves no message from an earlier run.
				manager.message = null;
				if (!response.equals("")) {
					StringReader stringReader = new StringReader(response);
					InputSource dataSource = new InputSource(stringReader);

					try {
						XmlHandler handler = new XmlHandler(this.appContext);
						SAXParserFactory factory = SAXParserFactory
								.newInstance();
						try {
							// External entity resolution is turned off where the parser supports
							// it; otherwise parsing goes on with its defaults.
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception ignored) {
							// parser without support for these features
						}
						SAXParser parser = factory.newSAXParser();
						parser.parse(dataSource, handler);

						manager.message = handler.getMessage();
					} catch (Exception e) {
						manager.message = null;
					}
				}

				if (manager.message != null) {

					// The next check waits the message's own interval, e.g. now 1000 and interval
					// 3600 give 4600.
					MessageUtil.setPrefLong(this.appContext, "httptime", now
							+ manager.message.getIntervalSeconds());
					// Only a show value of yes, in any case, posts a notification and records
					// msgtime.
					if (manager.message.getShow()
							.equalsIgnoreCase("yes")) {
						MessageUtil.setPrefLong(this.appContext,
								"msgtime", now);
						NotificationManager notificationManager = (NotificationManager) appContext
								.getSystemService(Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder builder = new NotificationCompat.Builder(
								appContext);

						String title = "";
						String description = "";
						if (manager.message != null) {
							title = manager.message.getTitle();
							description = manager.message.getDesc();
						}

						// setWhen(0) gives a fixed timestamp, and only the lights default is used,
						// with no sound or vibration.
						builder.setContentTitle(title)
								.setContentText(description)
								.setTicker(description).setWhen(0)
								.setDefaults(Notification.DEFAULT_LIGHTS);

						Context context = this.appContext
								.getApplicationContext();
						// The tap target is an explicit broadcast to MReceiver carrying this
						// package name, which MReceiver checks before launching the app.
						Intent intent = new Intent(context, MReceiver.class);
						intent.setAction(MessageUtil.clickAction);
						intent.putExtra(MessageUtil.packageExtraKey,
								context.getPackageName());
						// FLAG_UPDATE_CURRENT with request code 0 makes each new notification's
						// intent replace the extras of the earlier one.
						int flags = PendingIntent.FLAG_UPDATE_CURRENT;
						PendingIntent contentIntent = PendingIntent
								.getBroadcast(context, 0, intent, flags);
						builder.setContentIntent(contentIntent)
								.setAutoCancel(true)
								.setSmallIcon(this.appContext
										.getApplicationInfo().icon);

						Notification notification = builder.build();
						// Reusing notifyId replaces any earlier message notification, and markUsed
						// cancels it by the same id.
						notificationManager.notify(manager.notifyId, notification);

						ParamsBuilder showReport = new ParamsBuilder();
						showReport.put("type", "showmsg");
						showReport.report(this.appContext);
					}
				} else {
					// A reply that yields no message waits a full day, 86400 seconds.
					MessageUtil.setPrefLong(this.appContext, "httptime", now + 24*60*60);
				}
			}

			ParamsBuilder builder = new ParamsBuilder();
			builder.put("type", "initmsg");
			builder.put("code", String.valueOf(record.statusCode));
			builder.put("time", String.valueOf((record.endTime >= record.startTime) ? (record.endTime - record.startTime)
					: 0));
			builder.report(this.appContext);
		} catch (Exception ex) {
			// errors are ignored
			return;
		}
	}
}
