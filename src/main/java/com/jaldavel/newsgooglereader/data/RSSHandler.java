/*
 * Declares one callback, onReceiveData, that is handed an RSSChannel.
 */
package com.jaldavel.newsgooglereader.data;

import com.jaldavel.newsgooglereader.data.objects.RSSChannel;

public interface RSSHandler {
    public void onReceiveData(RSSChannel channel);
}
