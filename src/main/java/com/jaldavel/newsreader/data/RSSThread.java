/*
 * Fetches the news feed for a category or search text, parses it with SAX into an RSSChannel,
 * drops items from sources the user has filtered out and caches good results in DataManager.
 * getChannel builds the URL with Utils.getUrlForCategory and may first reuse a channel cached
 * under that URL. Otherwise it downloads the text with getXmlFromUrl and lets RSSParseHandler
 * build the channel. Failures come back as a channel carrying an error code, created by putError
 * when none exists.
 */
package com.jaldavel.newsreader.data;

import android.content.Context;

import com.jaldavel.newsreader.data.objects.RSSChannel;
import com.jaldavel.newsreader.data.objects.RSSItem;
import com.jaldavel.newsreader.data.objects.RSSSource;
import com.jaldavel.newsreader.data.sharedpref.FilteredSourcePreference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RSSThread {
    /**
     * checkConnection picks one of two paths. When false, the cached channel for the URL is tried
     * first. When true, the cache is skipped and an offline device returns at once with
     * NOT_CONNECTED.
     */
    public static RSSChannel getChannel(String category, Context context, boolean checkConnection, boolean isSearch) {
        String urlString = Utils.getUrlForCategory(category, context, isSearch);

        RSSChannel channel = null;
        if(!checkConnection) {
            // The cache key is the URL with spaces turned into %20, the same string used for the
            // download and for storing below.
            channel = DataManager.sharedInstance().getChannel(urlString.replaceAll(" ", "%20"));
        }
        else {
            if(Utils.isOnline(context) == false) {
                return putError(null, Utils.NOT_CONNECTED);
            }
        }

        if(channel == null) {
            try {
                // If the download fails, getXmlFromUrl returns null, the StringReader below then
                // throws, and the generic catch turns that into error code 0.
                String xml = getXmlFromUrl(urlString.replaceAll(" ", "%20")); // getting XML

                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                // Remote feeds never need external entities
                try {
                    saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                }
                // Should the factory not support one of those features, its exception is dropped
                // and parsing goes on with the parser's default entity handling.
                SAXParser saxParser = saxParserFactory.newSAXParser();
                RSSParseHandler rssHandler = new RSSParseHandler(context);
                StringReader stringReader = new StringReader(xml);
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(stringReader);
                inputSource.setEncoding("UTF-8");
                // RSSParseHandler receives the SAX events and builds the channel that is read back
                // on the next line.
                saxParser.parse(inputSource, rssHandler);
                channel = rssHandler.getChannel();
                // Filtering runs before caching, so a cached channel already lacks the filtered
                // items.
                filterIfNeeded(channel, context);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                channel = putError(channel, 0);
            } catch (SAXException e) {
                e.printStackTrace();
                channel = putError(channel, 0);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                channel = putError(channel, 0);
            } catch (IOException e) {
                e.printStackTrace();
                channel = putError(channel, 0);
            } catch (Exception e) {
                e.printStackTrace();
                channel = putError(channel, 0);
            }
        }

        // A feed that parsed but has no items, including one whose items were all filtered out, is
        // also reported with code 0.
        if(null == channel || null == channel.getItems() || channel.getItems().size() <= 0)
            channel = putError(channel, 0);

        // putError never sets 200, so error channels and empty feeds are never cached.
        if(null != channel && channel.getErrorCode() == 200)
            DataManager.sharedInstance().addChannel(urlString.replaceAll(" ", "%20"), channel);

        return channel;
    }

    /**
     * Removes every item whose source matches one of the user's filtered sources; returns quietly
     * on a null channel, item list or context.
     */
    private static void filterIfNeeded(RSSChannel channel, Context context) {
        if(null == channel || null == channel.getItems() || null == context)
            return;

        // Copying into a TreeSet drops duplicate names and leaves the preference's own set
        // untouched.
        Set<String> filteredSources = new TreeSet<String>(FilteredSourcePreference.sharedInstance().getFilteredSources(context));
        ArrayList<RSSItem> itemsToBeRemoved = new ArrayList<RSSItem>();
        if(filteredSources.size() > 0) {
            Set<RSSSource> rssSourceSet = new HashSet<RSSSource>();
            for(String sourceString : filteredSources) {
                // The HashSet matches items by RSSSource equals and hashCode, so each name is
                // wrapped the same way an item's source is.
                rssSourceSet.add(new RSSSource(sourceString));
            }
            // Matches are collected first and removed after the loop, because removing during the
            // for-each would throw ConcurrentModificationException.
            for(RSSItem item : channel.getItems()) {
                if(item.getSource() != null && item.getSource().string != null && rssSourceSet.contains(item.getSource()))
                    itemsToBeRemoved.add(item);
            }
        }
        channel.getItems().removeAll(itemsToBeRemoved);
    }

    /**
     * Returns the response body as text, or null on a bad URL or any I/O error, including a
     * connect or read timeout of 5000 ms or an HTTP error status.
     */
    public static String getXmlFromUrl(String url) {
        String xml = null;
        try {
            URL _url = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setInstanceFollowRedirects(true);
            conn.addRequestProperty("User-Agent", "Chrome");
            conn.addRequestProperty("Referer", "google.com");
            conn.connect();

            InputStream in = conn.getInputStream();
            // No charset is given, so bytes are decoded with the platform default charset.
            BufferedReader bin = new BufferedReader(new InputStreamReader(in));
            int ch;
            StringBuilder b = new StringBuilder();
            try {
                while ((ch = bin.read()) != -1) {
                    b.append((char) ch);
                }
            } catch (Exception e) {
            }
            xml = b.toString();
            bin.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // return XML
        return xml;
    }

    /**
     * Sets the code on the given channel, or on a new empty one when it is null, and returns it,
     * so callers always get a non-null channel.
     */
    private static RSSChannel putError(RSSChannel channel, int errorCode) {
        if(channel == null) {
            channel = new RSSChannel();
        }
        channel.setErrorCode(errorCode);
        return channel;
    }

    private static void putError(RSSChannel channel) {
        if(channel == null) {
            channel = new RSSChannel();
        }
        channel.setErrorCode(Utils.GENERIC_ERROR);
    }
}
