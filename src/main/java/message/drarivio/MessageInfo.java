/*
 * Holds one message's settings as text, starting at an interval of "10", show "no" and an empty
 * title and description; XmlHandler fills it from the attributes of a msg element.
 */
package message.drarivio;

final class MessageInfo
{
    private String intervalTime;
    private String show;
    private String title;
    private String desc;

    public MessageInfo()
    {
        intervalTime = "10";
        show = "no";
        title = "";
        desc = "";
    }

    public final long getIntervalSeconds()
    {
        long seconds;
        try
        {
            // The text is read as hours and turned into seconds: the default "10" gives 10 * 3600
            // = 36000; text that is not a number falls back to MessageUtil.defaultInterval, which
            // is also 36000.
            seconds = Long.parseLong(intervalTime) * 60 * 60;
        }
        catch(NumberFormatException ex)
        {
            seconds = MessageUtil.defaultInterval;
        }
        return seconds;
    }

    public final void setIntervalTime(String intervalTime)
    {
        this.intervalTime = intervalTime;
    }

    public final String getShow()
    {
        return show;
    }

    public final void setShow(String show)
    {
        this.show = show;
    }

    public final String getDesc()
    {
        return desc;
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    public final void setDesc(String desc)
    {
        this.desc = desc;
    }

    public final String getTitle()
    {
        return title;
    }
}
