/*
 * Passes the RSSChannel carried in a message's obj to the RSSHandler callback, on the thread that
 * owns this Handler; any other obj type makes the cast fail.
 */
package com.jaldavel.newsgooglereader.data;

import android.os.Handler;
import android.os.Message;

import com.jaldavel.newsgooglereader.data.objects.RSSChannel;

public class RSSThreadHandler extends Handler {
    private RSSHandler mRSSHandler;

    public RSSThreadHandler(RSSHandler handler){
        mRSSHandler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        RSSChannel c;
        c = (RSSChannel) msg.obj;
        mRSSHandler.onReceiveData(c);
        super.handleMessage(msg);
    }
}
