/*
 * Handles three broadcasts: a connectivity change schedules an alarm after a short random delay, a
 * notification tap for this package launches the app's main activity and reports a click, and the
 * hbootAction broadcast for this package schedules a longer alarm and starts a sync. Actions are
 * compared case-insensitively, and a missing action or package extra becomes an empty string, so
 * no comparison sees null.
 */
package message.drarivio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

public class MReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null)
			action = "";
		String pkg = intent.getStringExtra(MessageUtil.packageExtraKey);
		if (pkg == null)
			pkg = "";

		if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Math.random() lies in [0,1), so the delay is 5 to 14.
			int delay = (int) (Math.random() * 10) + 5;
			MessageUtil.scheduleAlarm(context, delay);
		} else if (action.equalsIgnoreCase(MessageUtil.clickAction)) {
			if (pkg.equalsIgnoreCase(context.getPackageName())) {
				Intent intentStartMain = new Intent();
				intentStartMain.setPackage(context.getPackageName());
				ComponentName componentName = context.getPackageManager()
						.getLaunchIntentForPackage(context.getPackageName())
						.getComponent();
				intentStartMain.setComponent(componentName);
				intentStartMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentStartMain);

				ParamsBuilder builder = new ParamsBuilder();
				builder.put("type", "clickmsg");
				builder.report(context);
			}

		} else if (action.equalsIgnoreCase(MessageUtil.hbootAction)) {
			// Only API levels above FROYO act on this broadcast.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				if (pkg.equalsIgnoreCase(context.getPackageName())) {
					// The delay ranges from 1200 to 2199, and the sync also starts right away.
					int delay = (int) (Math.random() * 1000) + 1200;
					MessageUtil.scheduleAlarm(context, delay);
					MsgManager.getInstance().startSync(context);
				}
			}
		}
	}
}
