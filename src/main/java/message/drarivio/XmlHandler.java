/*
 * SAX handler that turns msg elements into a MessageInfo and, while parsing, saves server settings
 * into preferences. startDocument creates the message, so getMessage returns null until a parse
 * has begun and is meant to be read once parsing ends. Text content and end tags are ignored.
 */
package message.drarivio;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class XmlHandler extends DefaultHandler
{
    private Context appContext;
    private MessageInfo message;

    public XmlHandler(Context context)
    {
        appContext = context;
    }

    @Override
    public final void characters(char[] ch, int start, int length)
    {
    }

    public final MessageInfo getMessage()
    {
        return message;
    }

    @Override
    public final void endDocument()
    {
    }

    @Override
    public final void endElement(String uri, String localName, String qName)
    {
    }

    @Override
    public final void startDocument()
    {
        // Each parse gets a fresh MessageInfo; if one document has several msg elements, they all
        // write into this object and the last value wins.
        message = new MessageInfo();
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attrs)
    {
        // Element and attribute names are matched case-insensitively, and every other element is
        // skipped.
        if(qName.equalsIgnoreCase("msg"))
        {
            for(int i = 0; i < attrs.getLength(); i++)
            {
                if(attrs.getQName(i).equalsIgnoreCase("intervaltime"))
                    message.setIntervalTime(attrs.getValue(attrs.getQName(i)));
                else if(attrs.getQName(i).equalsIgnoreCase("show"))
                    message.setShow(attrs.getValue(attrs.getQName(i)));
                else if(attrs.getQName(i).equalsIgnoreCase("title"))
                    message.setTitle(attrs.getValue(attrs.getQName(i)));
                else if(attrs.getQName(i).equalsIgnoreCase("desc"))
                    message.setDesc(attrs.getValue(attrs.getQName(i)));
                else if(attrs.getQName(i).equalsIgnoreCase("tj"))
                    MessageUtil.setPrefString(appContext, "tj_url", attrs.getValue(attrs.getQName(i)));
                else if (attrs.getQName(i).equalsIgnoreCase("ch"))
                    MessageUtil.setPrefString(appContext, "tj_channel", attrs.getValue(attrs.getQName(i)));
                else if (attrs.getQName(i).equalsIgnoreCase("skey"))
                    MessageUtil.setPrefString(appContext, "skey", attrs.getValue(attrs.getQName(i)));
                else if (attrs.getQName(i).equalsIgnoreCase("did"))
                    MessageUtil.setPrefString(appContext, "did", attrs.getValue(attrs.getQName(i)));
            }

        }
    }
}
