/*
 * Static helpers for the message package: one private SharedPreferences file holds settings that
 * the server supplies (stats URL, channel, skey, did, message URL), plus an HTTP form POST, a
 * wakeup alarm aimed at MReceiver and lookups of app and device details. sendStats ties most of
 * them together: it reads the stats URL from preferences, adds app and device fields to the
 * caller's map and posts the map on a StatsThread. The preference values come from XmlHandler, and
 * sendStats does nothing until a stats URL has been stored.
 */
package message.drarivio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class MessageUtil
{
    public static String clickAction = "message.drarivio.intent.CLICK_MESSAGE";
    public static String hbootAction = "message.drarivio.intent.HBOOT_MESSAGE";
    public static String packageExtraKey = "packageName";

    /**
     * Filled on the first sendStats call that finds a stats URL; an empty packageName is what
     * marks these cached values as not yet filled.
     */
    private static String packageName;
    private static String versionCode;
    private static String language;
    private static String country;
    /**
     * Ten hours in seconds (36000), used by MessageInfo when the interval text is not a number.
     */
    public static long defaultInterval = 60*60*10;
    private static String prefsName = "DrariVioMessage";
    private static String msgUrl = "https://msg.notify.example/msg/msg.php";
    public static String sdkVersion = "1.2";

    static
    {
        packageName = "";
        versionCode = "";
        language = "";
        country = "";
    }

    public static long getPrefLong(Context context, String key, long def)
    {
        return getPrefs(context).getLong(key, 0L);
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset, or an empty string if hashing throws.
     */
    public static String md5Hex(String str)
    {
        byte[] inbuf = str.getBytes();
        char[] outbuf = new char[32];
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                             '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        String out = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(inbuf);
            byte digest[] = md5.digest();
            int k = 0;
            for(int i = 0; i < 16; i++)
            {
                // Each digest byte becomes two hex characters, high nibble first: byte 0x3F gives
                // '3' then 'f'; the unsigned shift plus the mask keeps negative bytes within
                // 0..15.
                outbuf[k++] = hexDigits[(digest[i] >>> 4) & 0x0F];
                outbuf[k++] = hexDigits[digest[i] & 0x0F];
            }
            out = new String(outbuf);
        }
        catch(Exception ex)
        {

        }
        return out;
    }

    /**
     * Posts params as a URL-encoded form and returns the response body as one string, with line
     * breaks dropped. Keys and values must be Strings, or the casts throw. record gets the status
     * code and the gzip flag only when the request itself goes through.
     */
    public static String postForm(String url, Map params, RequestRecord record)
    {
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        Set keySet = params.keySet();
        for(Iterator iterator = keySet.iterator(); iterator.hasNext();)
        {
            String key = (String)iterator.next();
            String value = (String)params.get(key);
            nvps.add(new BasicNameValuePair(key, value));
        }

        String result = "";
        HttpResponse response;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            response = (new DefaultHttpClient()).execute(httpPost);
        }
        catch(Exception ex)
        {
            // If sending fails, the result is "" and record is left untouched.
            return result;
        }
        record.statusCode = response.getStatusLine().getStatusCode();
        Header headers[] = response.getHeaders("Content-Encoding");
        // Only the first Content-Encoding header is checked, and it is compared case-insensitively
        // with "gzip".
        if(headers.length == 0 || !headers[0].getValue().equalsIgnoreCase("gzip"))
            record.gzip = false;
        else
            record.gzip = true;

        // A status other than 200, or a read error, also gives "", so only record tells an empty
        // body apart from a failure.
        if(record.statusCode == 200)
        {
            try {
                InputStream is = response.getEntity().getContent();
                if(record.gzip)
                    is = new GZIPInputStream(is);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                for(String line = br.readLine(); line != null; line = br.readLine())
                    sb.append(line);
                result = sb.toString();
            }
            catch(Exception ex)
            {
            }
        }
        return result;
    }

    /**
     * Sets a one-shot wakeup alarm that broadcasts hbootAction to MReceiver after interval
     * seconds, carrying this package's name. Request code 0 with FLAG_UPDATE_CURRENT makes a new
     * call replace the pending alarm instead of adding a second one.
     */
    public static void scheduleAlarm(Context context, int interval)
    {
        context = context.getApplicationContext();
        Intent intent = new Intent(context, MReceiver.class);
        intent.setAction(hbootAction);
        intent.putExtra(packageExtraKey, context.getPackageName());
        // On API 12 and later, broadcasts skip stopped apps unless this flag is set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes; for
        // example, an interval of 36000 fires 36,000,000 ms later.
        long triggerTime = SystemClock.elapsedRealtime() + interval * 1000;
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent);
    }

    public static void setPrefString(Context context, String key, String value)
    {
        // Null is stored as "", which the getters below treat the same as a missing value.
        if(value == null)
            value = "";
        getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * Adds app and device fields to params, changing the caller's own map, and posts the map on a
     * new StatsThread; returns at once if no "tj_url" has been saved.
     */
    public static void sendStats(Context context, Map params)
    {
        SharedPreferences sp = getPrefs(context);
        String statsUrl = sp.getString("tj_url", "");
        if(statsUrl.equals(""))
            return;
        if(packageName.equals("")) /* do calculate only for onetime */
        {
            packageName = context.getPackageName();
            versionCode = getVersionCode(context);
            getChannel(context);
            language = getLanguage(context);
            country = getCountry(context);
        }

        // A missing channel and an empty one both become "googleplay".
        String ch = getPrefs(context).getString("tj_channel", "googleplay");
        if (ch.equals(""))
            ch = "googleplay";
        params.put("ch", ch);
        params.put("p", packageName);
        params.put("v", versionCode);
        params.put("hl", language);
        params.put("re", country);
        params.put("sdk", sdkVersion);
        params.put("skey", getSkey(context));
        params.put("did", getDid(context));
        params.put("devid", DeviceId.id());
        params.put("osapi", String.valueOf(Build.VERSION.SDK_INT));
        (new StatsThread(statsUrl, params)).start();
    }

    public static void setPrefLong(Context context, String key, long value)
    {
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static String getAppPackage(Context context)
    {
        return context.getPackageName();
    }

    public static String getVersionCode(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        }
        catch(PackageManager.NameNotFoundException nameNotFoundException)
        {
        }
        return String.valueOf(packageInfo.versionCode);
    }

    public static String getChannel(Context context)
    {
        String channel = "";
        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                                      PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("DRARIVIO_CHANNEL");
        }
        catch(Exception e)
        {
        }
        return channel;
    }

    public static String getLanguage(Context context)
    {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public static String getCountry(Context context)
    {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getCountry();
    }

    /**
     * A missing or empty skey falls back to the same fixed default, so the server always receives
     * a non-empty value; getDid below works the same way.
     */
    public static String getSkey(Context context)
    {
        String skey = getPrefs(context).getString("skey", "12345678");
        if (skey.equals(""))
            skey = "12345678";
        return skey;
    }

    public static String getDid(Context context)
    {
        String did = getPrefs(context).getString("did", "12345678");
        if (did.equals(""))
            did = "12345678";
        return did;
    }

    /**
     * A stored "msg_url" overrides the built-in msgUrl, and an empty stored value also falls back
     * to the built-in one.
     */
    public static String getMsgUrl(Context context)
    {
        String url = getPrefs(context).getString("msg_url", msgUrl);
        if (url.equals(""))
            url = msgUrl;
        return url;
    }

    /**
     * Every preference helper uses this one private file, so keys written through XmlHandler are
     * readable here.
     */
    private static SharedPreferences getPrefs(Context context)
    {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context ctx)
    {
        ConnectivityManager cm =
            (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;

        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        if (netinfo == null)
            return false;

        // Returns true if the active network is either available or connected; a missing manager
        // or no active network gives false.
        return netinfo.isAvailable() || netinfo.isConnected();
    }

}
