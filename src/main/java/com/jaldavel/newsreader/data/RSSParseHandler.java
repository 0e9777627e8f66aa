/*
 * Builds an RSSChannel and its list of RSSItem objects from the SAX events of an RSS document.
 * startElement sets flags for the open element, and characters buffers text only inside an item or
 * inside a channel title, link, lastBuildDate or language element. endElement then hands the
 * buffer to the matching setter. The parsingItem flag switches between item and channel handling,
 * so a title inside an item goes to the item and one outside it goes to the channel. Items are
 * numbered from 0 in document order, and the channel receives the item list when the channel
 * element closes.
 */
package com.jaldavel.newsreader.data;

import android.content.Context;

import com.jaldavel.newsreader.data.objects.RSSChannel;
import com.jaldavel.newsreader.data.objects.RSSItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSParseHandler extends DefaultHandler {

	private Context context ;
	
	private boolean parsingTitleItem = false ;
	private boolean parsingLinkItem = false ;
	private boolean parsingCategoryItem = false ;
	private boolean parsingDateItem = false ;
	private boolean parsingDescriptionItem = false ;
	private boolean parsingTitleChannel = false ;
	private boolean parsingLinkChannel = false ;
	private boolean parsingDateChannel = false ;
	private boolean parsingLanguageChannel = false ;
	
	private boolean parsingItem = false ;
	
	/**
	 * Starts at 0 and grows by one per finished item, so the third item gets id 2.
	 */
	private int currentId ;
	
	private RSSItem currentItem;
	StringBuilder currentString = new StringBuilder() ;
	
	private ArrayList<RSSItem> rssItems = new ArrayList<RSSItem>();
	/**
	 * Created up front, so the channel setters can fill it before the channel element closes.
	 */
	private RSSChannel mRSSChannel = new RSSChannel();
	
	public RSSParseHandler(final Context context)
	{
	    this.context=context;
	}
	
	public List<RSSItem> getItems()
	{
		return rssItems;
	}
	
	public RSSChannel getChannel()
	{
	    return mRSSChannel;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,	Attributes attributes) throws SAXException
	{
	    // Text before this element, such as the indentation between fields, is not its own.
	    currentString = new StringBuilder() ;

	    if(parsingItem == true)
		{
			// Names are compared against qName, so a tag written with a namespace prefix does not
			// match these plain names.
			if ("title".equals(qName))
			{
				parsingTitleItem = true ;
			}
			else if("link".equals(qName))
			{
				parsingLinkItem = true ;
			}
			else if("category".equals(qName))
			{
				parsingCategoryItem = true ;
			}
			else if("pubDate".equals(qName))
			{
				parsingDateItem = true ;
			}
			else if("description".equals(qName))
			{
				// Opening a description also clears the link flag.
				parsingLinkItem = false ;
				parsingDescriptionItem = true ;
			}
		}
		else
		{
		    if ("title".equals(qName))
	        {
	            parsingTitleChannel = true ;
	        }
		    else if("link".equals(qName))
		    {
		        parsingLinkChannel = true;
		    }
		    else if("lastBuildDate".equals(qName))
		    {
		        parsingDateChannel= true ;
		    }
		    else if("language".equals(qName))
		    {
		        parsingLanguageChannel = true ;
		    }
			else if ("item".equals(qName))
			{
				parsingItem = true ;
				// A fresh item for each item element; the item setters in endElement apply only
				// while it is non-null.
				currentItem = new RSSItem() ;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{

	    if(parsingItem == true)
		{
			if("item".equals(qName))
			{
				// The item is stored when its close tag arrives, with the next id; the link flag
				// is cleared too, in case a link element was left open.
				currentItem.setId(currentId);
				rssItems.add(currentItem) ;
				currentItem = null ;
				parsingItem = false ;
				parsingLinkItem = false ;
				currentId++;
			}
			else if ("title".equals(qName))
			{
				if(currentItem != null)
				{
					currentItem.setTitle(currentString.toString());
				}
				parsingTitleItem = false ;
			} 
			else if("link".equals(qName))
			{
				if(currentItem != null)
				{
					currentItem.setLink(currentString.toString());
				}
				parsingLinkItem = false ;
			}
			else if("category".equals(qName))
			{
				if(currentItem != null)
				{
					currentItem.setCategory(currentString.toString());
				}
				parsingCategoryItem = false ;
			}
			else if("pubDate".equals(qName))
			{
			    if(currentItem != null)
                {
                    currentItem.setDate(currentString.toString());
                }
                parsingDateItem = false ;
			}
			else if("description".equals(qName))
			{
				if(currentItem != null)
				{
					currentItem.setDescription(currentString.toString(), context);
				}
				parsingDescriptionItem = false ;
			}
		} else {
		    
		    if ("title".equals(qName))
	        {
	            if(mRSSChannel != null)
	            {
	                mRSSChannel.setTitle(currentString.toString());
	            }
	            parsingTitleChannel = false ;
	        } else if("link".equals(qName)) {
	            parsingLinkChannel = false ;
	            if(mRSSChannel != null)
                {
                    mRSSChannel.setLink(currentString.toString());
                }
	        } else if("lastBuildDate".equals(qName)) {
	            parsingDateChannel= false ;
	            if(mRSSChannel != null)
                {
                    mRSSChannel.setDate(currentString.toString());
                }
	        } else if("language".equals(qName)) {
	            parsingLanguageChannel = false ;
	            if(mRSSChannel != null)
                {
                    mRSSChannel.setLanguage(currentString.toString());
                }
	        } else if("channel".equals(qName)) {
	            // The collected items are attached only here, so before the channel element closes
	            // the channel has no items set.
	            mRSSChannel.setItems(rssItems);
	        }
		    
		}
		

		// The buffer is reset after every end tag and at every start tag. A setter therefore gets
		// only the text of its own element.
		currentString = new StringBuilder() ;
	}
	
	@Override public void characters(char[] ch, int start, int length) throws SAXException
	{
		if(length == 0)
		{
			return ;
		}
		// Text is buffered inside an item and inside the channel's own elements.
		if(parsingItem == false && !parsingTitleChannel && !parsingLinkChannel && !parsingDateChannel && !parsingLanguageChannel)
		{
			return ;
		}
		
		// SAX may split one element's text over several calls, and appending joins the pieces.
		currentString.append(ch, start, length) ;
	}
}
