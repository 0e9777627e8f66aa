/*
 * Fetches a news RSS feed over HTTP and turns it into an RSSChannel. getChannel builds the feed
 * URL through Utils and may reuse a channel that DataManager holds under that URL. Otherwise it
 * downloads the body with getXmlFromUrl and runs a SAX parse with RSSParseHandler. Every failure
 * is folded into the channel's error code by putError, so callers get a channel rather than an
 * exception. Only channels whose code is 200 are stored back in DataManager.
 */
package com.jaldavel.newsgooglereader.data;

import android.content.Context;

import com.jaldavel.newsgooglereader.data.objects.RSSChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RSSThread {

    /**
     * Never returns null, because the check near the end builds an empty channel when nothing came
     * back. The cache key is the URL after spaces become %20, so the lookup and the store use the
     * same string.
     */
    public static RSSChannel getChannel(String url,Context context,boolean cacheMode,boolean searchmode,int nbItems){
        RSSChannel channel = null;
        String urlPasse = Utils.getUrlForCategory(url, context,searchmode,nbItems);
        urlPasse = urlPasse.replaceAll(" ", "%20");
        // With cacheMode true the DataManager lookup is skipped and the feed is always downloaded,
        // returning NOT_CONNECTED at once when the device is offline. With cacheMode false a
        // stored channel is reused and the download is skipped.
        if(cacheMode){
            if(!Utils.isOnline(context)){channel = putError(channel, Utils.NOT_CONNECTED);return channel;}
        }
        else
        channel = DataManager.sharedInstance().getChannel(urlPasse);
        // error code reported on parse failures
        int statusCode = 0;
        if(channel==null){
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp;
            InputStream urlInput = null;
            try {
                // getXmlFromUrl returns null when the request fails. A null string makes the
                // StringReader constructor throw, which lands in the generic Exception catch and
                // yields error code 0, as every failure here does.
                String str = getXmlFromUrl(urlPasse);
                sp = spf.newSAXParser();
                RSSParseHandler handler = new RSSParseHandler();
                Reader reader = new StringReader(str);
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(reader);
                // Because a character stream is set, the parser reads the already decoded string
                // rather than bytes.
                inputSource.setEncoding("UTF-8");
                sp.parse(inputSource, handler);
                channel = handler.getChannel();

            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                channel = putError(channel, statusCode);
            } catch (SAXException e) {
                e.printStackTrace();
                channel = putError(channel, statusCode);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                channel = putError(channel, statusCode);
            } catch (IOException e) {
                e.printStackTrace();
                channel = putError(channel, statusCode);
            } catch (Exception e) {
                e.printStackTrace();
                channel = putError(channel, statusCode);
            }finally {
                try {
                    if (urlInput != null) {
                        urlInput.close();
                    }
                } catch (IOException e) {
                    channel = putError(channel, statusCode);
                    e.printStackTrace();
                }
            }
        }
        // A feed read without items keeps its 200, which the list shows as a topic not available.
        if (channel == null || channel.getItems()== null)channel = putError(channel, statusCode);
        // Only a successful parse is cached, so a channel carrying an error code is fetched again
        // on the next call.
        if(channel!= null && channel.getErrorCode()== 200)
            DataManager.sharedInstance().addChannel(urlPasse, channel);
        return channel;
    }

    public static String getXmlFromUrl(String url){
        String xml = null;
        try {

            // Connection setup and each socket read are limited to 10 seconds each. A timeout
            // surfaces as an IOException, and the method then returns null.
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            DefaultHttpClient httpClient;
            httpClient = new DefaultHttpClient(httpParameters);
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            xml = EntityUtils.toString(httpEntity);
            httpClient.getConnectionManager().shutdown();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return xml;
    }

    /**
     * Same as the five-argument form, with 25 items requested.
     */
    public static RSSChannel getChannel(String url,Context context,boolean cacheMode,boolean searchmode){

        return getChannel(url, context, cacheMode, searchmode,25);
    }
    /**
     * Reuses the given channel when there is one, so any items already parsed stay and only its
     * error code changes.
     */
    private static RSSChannel putError(RSSChannel channel, int err){
        if(channel == null) channel = new RSSChannel();
        channel.setErrorCode(err);
        return channel;
    }
    private static RSSChannel putError(RSSChannel channel){
        if(channel == null) channel = new RSSChannel();
        channel.setErrorCode(Utils.GENERIC_ERROR);
        return channel;
    }
}
