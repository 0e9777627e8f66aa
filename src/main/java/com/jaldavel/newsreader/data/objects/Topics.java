/*
 * Plain serializable holder for a topic's id, title, key, search flag, stored order and weather
 * flag, with no logic beyond getters and setters.
 */
package com.jaldavel.newsreader.data.objects;

import java.io.Serializable;

public class Topics
        implements Serializable {
    private static final long serialVersionUID = -765099167820981723L;

    private int mTopicId;
    private String mTitle;
    private String mKey;
    private boolean mSearch;
    /**
     * Stored as given; nothing here sorts or validates by it.
     */
    private int mOrderInDb;
    /**
     * Explicitly false, the same as the default, so a new topic is not a weather topic until
     * setMeteo(true) is called.
     */
    private boolean mIsMeteo = false;

    public int getTopicId() {
        return mTopicId;
    }

    public void setTopicId(int topicId) {
        mTopicId = topicId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public boolean isSearch() {
        return mSearch;
    }

    public void setSearch(boolean search) {
        mSearch = search;
    }

    public int getOrderInDb() {
        return mOrderInDb;
    }

    public void setOrderInDb(int orderInDb) {
        mOrderInDb = orderInDb;
    }

    public boolean isMeteo() {
        return mIsMeteo;
    }

    public void setMeteo(boolean meteo) {
        mIsMeteo = meteo;
    }
}
