/*
 * Parses an RSS 2.0 string with the platform SAX parser and RSSParseHandler, then checks the
 * RSSChannel the handler builds: the channel's code, title and link, and for each item its title,
 * source, link, category, relative age, image and text. feed() builds the document. pubDate()
 * gives the first item a publication time relative to the clock, so the "5 min ago" assertion
 * holds whenever the test runs. The second item covers a title with no source part, an XML entity
 * and a plain-text description.
 */
package com.jaldavel.newsgooglereader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaldavel.newsgooglereader.data.objects.RSSChannel;
import com.jaldavel.newsgooglereader.data.objects.RSSItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class RSSParseHandlerTest {

    static String feed() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
            + "<title>Top Stories</title><link>http://127.0.0.1/news</link>"
            + "<item><title>Storm - hits the coast - Daily Planet</title>"
            + "<link>http://127.0.0.1/news/url?sa=t&amp;url=http://127.0.0.1/articles/1.html</link>"
            + "<category>Top Stories</category><pubDate>" + pubDate(5) + "</pubDate>"
            + "<description><![CDATA[<table><tr><td><font size=\"-1\"><img src=\"//127.0.0.1/images/1.png\" alt=\"\" border=\"1\"></font></td>"
            + "<td><div class=\"lh\"><a href=\"http://127.0.0.1/articles/1.html\"><b>Storm</b></a><br><font size=\"-1\"><b><font color=\"#6f6f6f\">Daily Planet</font></b></font><br>"
            + "<font size=\"-1\">Winds of 120 km/h reached the coast.</font></div></td></tr></table>]]></description></item>"
            + "<item><title>No source, cats &amp; dogs</title><link>http://127.0.0.1/articles/2.html</link>"
            + "<pubDate>Sun, 13 Dec 2026 08:00:00 GMT</pubDate><description>Plain text</description></item>"
            + "</channel></rss>";
    }

    /** The RFC 822 date of the given minutes ago, as the feed server writes pubDate. */
    static String pubDate(int minutesAgo) {
        // The pattern gives the RFC 822 form, and the English locale keeps day and month names the
        // same on every default locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The pattern keeps whole seconds, so the parsed date can be up to 999 ms later than this
        // instant. Going one more second back keeps the age above the whole minutes: for 5 minutes
        // the instant is 5 min 1 s back, truncation takes off at most 999 ms, and the age still
        // reads "5 min ago".
        return format.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L - 1000));
    }

    @Test
    public void readsEachItemOfTheFeed() throws Exception {
        RSSParseHandler handler = new RSSParseHandler();
        // The handler is the SAX content handler and fills the channel as parse events arrive, so
        // getChannel is read only after parse returns.
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(feed())), handler);
        RSSChannel channel = handler.getChannel();

        // The handler reports 200 for a document that parses.
        assertEquals(200, channel.getErrorCode());
        assertEquals("Top Stories", channel.getTitle());
        assertEquals("http://127.0.0.1/news", channel.getLink());
        assertEquals(2, channel.getItems().size());
        RSSItem first = channel.getItems().get(0);
        // The feed title "Storm - hits the coast - …" is split at its last " - ": the text before
        // it stays the title and the text after it becomes the source, so a dash inside the
        // headline survives.
        assertEquals("Storm - hits the coast", first.getTitle());
        assertEquals("Daily Planet", first.getSource());
        // The item link is a redirect address carrying a url parameter, and the expected link is
        // that parameter's value rather than the wrapper.
        assertEquals("http://127.0.0.1/articles/1.html", first.getLink());
        assertEquals("Top Stories", first.getCategory());
        assertEquals("5 min ago", first.getDate());
        // The image is the img src from the description's HTML, which is protocol-relative in the
        // feed and expected with "http:" in front.
        assertEquals("http://127.0.0.1/images/1.png", first.getImage());
        // Only the summary sentence of the HTML description is kept, without the headline link,
        // the source name or any tags.
        assertEquals("Winds of 120 km/h reached the coast.", first.getDescription());

        RSSItem second = channel.getItems().get(1);
        // "&amp;" in the XML arrives as "&", and a title with no " - " stays whole.
        assertEquals("No source, cats & dogs", second.getTitle());
        // Without a source suffix in the title and without an img in the description, both fields
        // stay null rather than empty.
        assertNull(second.getSource());
        assertNull(second.getImage());
        assertEquals("Plain text", second.getDescription());
    }
}
