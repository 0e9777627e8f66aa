/*
 * Mutable holder for one parsed RSS channel: its title, link, language, date text and list of
 * RSSItem entries. It also carries an error code that starts at 200 until setErrorCode changes it.
 * Unlike RSSItem, it is not Serializable.
 */
package com.jaldavel.newsgooglereader.data.objects;

import java.util.ArrayList;

/**
 * Represente un channel RSS Google
 */
public class RSSChannel
{

    private int errorCode = 200;
    private String mTitle;
    private String mLink;
    private String mLanguage;
    private String mDate;

    private ArrayList<RSSItem> mItems;

    public RSSChannel()
    {

    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public String getLink()
    {
        return mLink;
    }

    public void setLink(String link)
    {
        mLink = link;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        // Cuts at the first "- Google" that appears after position 0, so "Top stories - Google"
        // plus any suffix becomes "Top stories " with its trailing space kept. A null title, or
        // one starting with that text, is stored unchanged.
        if(title != null && title.indexOf("- Google") > 0)
        {
            title = title.substring(0, title.indexOf("- Google"));
        }

        mTitle = title;
    }

    public String getLanguage()
    {
        return mLanguage;
    }

    public void setLanguage(String language)
    {
        mLanguage = language;
    }

    public String getDate()
    {
        return mDate;
    }

    public void setDate(String date)
    {
        mDate = date;
    }

    public ArrayList<RSSItem> getItems()
    {
        return mItems;
    }

    public void setItems(ArrayList<RSSItem> mItems)
    {
        this.mItems = mItems;
    }
}
