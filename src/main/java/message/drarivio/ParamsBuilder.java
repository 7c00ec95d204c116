/*
 * Collects string key/value pairs in a map and hands that same map to MessageUtil.sendStats on
 * report, which adds common fields and posts it in the background.
 */
package message.drarivio;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

final class ParamsBuilder
{
    private Map params;

    public ParamsBuilder()
    {
        params = new HashMap();
    }

    public final void report(Context context)
    {
        MessageUtil.sendStats(context, params);
    }

    public final void put(String key, String value)
    {
        params.put(key, value);
    }
}
