/*
 * Sends one stats form POST off the calling thread; the response is thrown away and any Exception
 * is swallowed.
 */
package message.drarivio;

import java.util.Map;

final class StatsThread extends Thread
{
    private final String url;
    private final Map params;

    StatsThread(String url, Map params)
    {
        this.url = url;
        this.params = params;
    }

    @Override
    public final void run()
    {
        try
        {
            MessageUtil.postForm(url, params, new RequestRecord());
        }
        catch(Exception ex) { }
    }
}
