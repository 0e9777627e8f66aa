/*
 * SAX handler that turns an RSS document into one RSSChannel and a list of RSSItem objects.
 * startElement raises a flag for the element being entered, characters appends text to a shared
 * buffer while a relevant flag is up, and endElement trims that buffer, stores it on the current
 * item or on the channel, then clears it. An RSSItem is created when each item opens and added to
 * the list when it closes. The list is handed to the channel only at the closing channel tag, so
 * getChannel should be read after parsing finishes.
 */
package com.jaldavel.newsgooglereader.data;

import com.jaldavel.newsgooglereader.data.objects.RSSChannel;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSParseHandler extends DefaultHandler
{
    // Feed and Item data members
    private boolean parsingTitleChannel;
    private boolean parsingLinkChannel;
    private boolean parsingDateChannel;
    private boolean parsingLanguageChannel;
    /**
     * Whether parsing is inside an item; it decides which branch startElement and endElement take
     * and whether characters collects text.
     */
    private boolean parsingItem;
    private boolean parsingTitleItem;
    private boolean parsingLinkItem;
    private boolean parsingDateItem;
    private boolean parsingDescriptionItem;
    private boolean parsingCategoryItem;

    private RSSItem currentItem;

    /**
     * Text of the element being read; it is never cleared at startElement, only after each
     * endElement.
     */
    StringBuilder currentString = new StringBuilder();

    /**
     * Grows as each item closes, and is given to the channel at the closing channel tag.
     */
    private ArrayList<RSSItem> rssItems = new ArrayList<RSSItem>();
    private RSSChannel mRSSChannel = new RSSChannel();

    public List<RSSItem> getItems()
    {
        return rssItems;
    }

    /**
     * setItems is called on this channel only at the closing channel tag, so before that, or for a
     * document without one, it has not received the parsed items.
     */
    public RSSChannel getChannel() {
        return mRSSChannel;
    }

    @Override
    public void startElement(String uri, String localname, String qname,
                             Attributes attrs) throws SAXException
    {
        // Tags are compared by qualified name, so a prefixed element such as a namespaced title
        // does not match "title".
        if (this.parsingItem)
        {
            if ("title".equals(qname))
            {
                this.parsingTitleItem = true;
            }
            else if ("link".equals(qname))
            {
                this.parsingLinkItem = true;
            }
            else if ("category".equals(qname))
            {
                this.parsingCategoryItem = true;
            }
            else if ("pubDate".equals(qname))
            {
                this.parsingDateItem = true;
            }
            else if ("description".equals(qname))
            {
                // Opening a description inside an item also lowers the link flag.
                this.parsingLinkItem = false;
                this.parsingDescriptionItem = true;
            }
        }
        else
        {
            // Outside an item, names match wherever they occur, so any title, link, lastBuildDate
            // or language element outside an item sets the matching channel field, and the one
            // that closes last wins.
            if ("title".equals(qname))
            {
                this.parsingTitleChannel = true;
            }
            else if ("link".equals(qname))
            {
                this.parsingLinkChannel = true;
            }
            else if ("lastBuildDate".equals(qname))
            {
                this.parsingDateChannel = true;
            }
            else if ("language".equals(qname))
            {
                this.parsingLanguageChannel = true;
            }
            else if ("item".equals(qname))
            {
                // The item flag stays up until the closing item tag, and every element in between
                // is read as part of that item.
                this.parsingItem = true;
                currentItem = new RSSItem();
            }
        }
    }

    @Override
    public void endElement(String uri, String localname, String qname) throws SAXException
    {
        // The element's whole text is trimmed once, here: SAX may hand it over in several chunks.
        currentString = new StringBuilder(currentString.toString().trim());
        // Because the buffer is cleared only after an end tag, whitespace between the item tag and
        // its next child also lands in it, and the trim drops it; for example "<item>\n <title>
        // Foo </title>" yields the title "Foo".
        if (this.parsingItem)
        {
            if ("item".equals(qname))
            {
                // The item is added even if some of its elements never appeared; those fields are
                // simply not set.
                rssItems.add(currentItem);
                currentItem = null;
                this.parsingItem = false;
                this.parsingLinkItem = false;
            }
            else if ("title".equals(qname))
            {
                if (currentItem != null) {
                    currentItem.setTitle(currentString.toString());
                }
                this.parsingTitleItem = false;
            }
            else if ("link".equals(qname))
            {
                if (currentItem != null) {
                    currentItem.setLink(currentString.toString());
                }
                this.parsingLinkItem = false;
            }
            else if ("category".equals(qname))
            {
                if (currentItem != null) {
                    currentItem.setCategory(currentString.toString());
                }
                this.parsingCategoryItem = false;
            }
            else if ("pubDate".equals(qname))
            {
                if (currentItem != null) {
                    currentItem.setDate(currentString.toString());
                }
                this.parsingDateItem = false;
            }
            else if ("description".equals(qname))
            {
                if (currentItem != null) {
                    currentItem.setDescription(currentString.toString());
                }
                this.parsingDescriptionItem = false;
            }
        }
        else
        {
            if ("title".equals(qname))
            {
                if (mRSSChannel != null) {
                    mRSSChannel.setTitle(currentString.toString());
                }
                this.parsingTitleChannel = false;
            }
            else if ("link".equals(qname))
            {
                this.parsingLinkChannel = false;
                if (mRSSChannel != null) {
                    mRSSChannel.setLink(currentString.toString());
                }
            }
            else if ("lastBuildDate".equals(qname))
            {
                this.parsingDateChannel = false;
                if (mRSSChannel != null) {
                    mRSSChannel.setDate(currentString.toString());
                }
            }
            else if ("language".equals(qname))
            {
                this.parsingLanguageChannel = false;
                if (mRSSChannel != null) {
                    mRSSChannel.setLanguage(currentString.toString());
                }
            }
            else if ("channel".equals(qname))
            {
                mRSSChannel.setItems(rssItems);
            }
        }
        // Cleared after every end tag, recognized or not, so the text of a child the handler does
        // not store, such as an author element inside an item, is dropped when that child closes.
        currentString = new StringBuilder();
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException
    {
        if (length == 0)
        {
            return;
        }

        // Text is collected inside an item and inside the channel's own elements, as it comes;
        // endElement trims it.
        if (this.parsingItem || this.parsingTitleChannel || this.parsingLinkChannel
                || this.parsingDateChannel || this.parsingLanguageChannel)
        {
            currentString.append(ch, start, length);
        }
    }
}
