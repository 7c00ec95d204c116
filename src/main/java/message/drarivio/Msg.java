/*
 * Public entry point that records app use through the shared manager.
 */
package message.drarivio;

import android.app.Activity;

public class Msg
{
	public static void init(Activity context)
	{
		MsgManager.getInstance().markUsed(context);
	}
}
