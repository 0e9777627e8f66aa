/*
 * Plain mutable bean for one news topic: an id, a title, a key, an order value and two boolean
 * flags, each read and written through its own getter and setter without checks. With only the
 * default constructor, numbers start at 0, flags at false and strings at null until set. It is
 * Serializable, so a topic can be passed whole.
 */
package com.jaldavel.newsgooglereader.data.objects;

import java.io.Serializable;

/**
 * Represente un topic. Un topic c'est un theme (tout, europe, etc...)
 */
public class Topics implements Serializable
{

    private int mTopicId;
    private String mTitle;
    private String mKey;
    private boolean mSearch;
    private int mOrderInDb;
    private boolean mIsMeteo;

    public int getTopicId()
    {
        return mTopicId;
    }

    public void setTopicId(int mTopicId)
    {
        this.mTopicId = mTopicId;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String mTitle)
    {
        this.mTitle = mTitle;
    }

    public String getKey()
    {
        return mKey;
    }

    public void setKey(String mKey)
    {
        this.mKey = mKey;
    }

    public boolean isSearch()
    {
        return mSearch;
    }

    public void setSearch(boolean mSearch)
    {
        this.mSearch = mSearch;
    }

    public int getOrderInDb()
    {
        return mOrderInDb;
    }

    public void setOrderInDb(int mOrderInDb)
    {
        this.mOrderInDb = mOrderInDb;
    }

    public boolean isMeteo()
    {
        return mIsMeteo;
    }

    public void setMeteo(boolean mIsMeteo)
    {
        this.mIsMeteo = mIsMeteo;
    }
}
