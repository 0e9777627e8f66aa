// Replacement for the news feed server the app reads (a stand-in, not app code): it answers
// /news/feeds with the RSS of the articles of stubs/data/articles.tsv that match the edition
// (ned, hl), the topic code, the place (geo) or the query text (q), newest first, at most num;
// and it serves the article pages and images the items link to.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class FeedServer {

    private FeedServer() {
    }

    /** Starts on the port of the newsreader.news.server setting. */
    public static HttpServer start() throws IOException {
        return Replacement.start("newsreader.news.server", FeedServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        if (path.equals("/news/feeds")) {
            Replacement.answer(exchange, 200, "application/rss+xml; charset=UTF-8", rss(Replacement.query(exchange), host));
        } else if (path.matches("/articles/\\d+\\.html") && article(id(path)) != null) {
            String[] a = article(id(path));
            Replacement.answer(exchange, 200, "text/html; charset=UTF-8", "<html><head><title>" + a[7]
                    + "</title></head><body><h1>" + a[7] + "</h1><p>" + a[6] + "</p><p>" + a[8] + "</p></body></html>");
        } else if (path.matches("/images/\\d+\\.png")) {
            Replacement.answer(exchange, 200, "image/png", png(Integer.parseInt(id(path))));
        } else {
            Replacement.answer(exchange, 404, "text/plain", "not found");
        }
    }

    private static String id(String path) {
        return path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
    }

    private static String[] article(String id) throws IOException {
        for (String[] a : Replacement.rows("articles.tsv")) {
            if (a[0].equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The feed for the request: edition first, then one of topic, geo or q. */
    static String rss(Map<String, String> params, String host) throws IOException {
        String ned = params.getOrDefault("ned", "");
        // A locale edition reads "us_us" or "pt-BR_br": its country is after the last '_'.
        String country = ned.substring(ned.lastIndexOf('_') + 1);
        String language = params.getOrDefault("hl", "");
        String topic = params.get("topic");
        String geo = params.get("geo");
        String q = params.get("q");
        int num = Integer.parseInt(params.getOrDefault("num", "10"));

        List<String[]> found = new ArrayList<>();
        for (String[] a : Replacement.rows("articles.tsv")) {
            if (!a[1].equalsIgnoreCase(country) || !a[2].equalsIgnoreCase(language)) {
                continue;
            }
            if (q != null) {
                if (!matches(a[7] + " " + a[8], q)) {
                    continue;
                }
            } else if (geo != null) {
                if (a[4].equals("-") || !geo.toLowerCase(Locale.ROOT).contains(a[4].toLowerCase(Locale.ROOT))) {
                    continue;
                }
            } else if (topic != null && !a[3].equalsIgnoreCase(topic)) {
                continue;
            }
            found.add(a);
        }
        found.sort((x, y) -> Integer.parseInt(x[5]) - Integer.parseInt(y[5]));

        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>");
        rss.append("<title>News</title><link>http://").append(host).append("/news</link><language>").append(language).append("</language>");
        for (String[] a : found.subList(0, Math.min(num, found.size()))) {
            String url = "http://" + host + "/articles/" + a[0] + ".html";
            // The date is the request time minus a[5] minutes, so the same item's pubDate moves
            // forward with every request, unlike a real feed, whose dates stay fixed.
            Date published = new Date(System.currentTimeMillis() - Long.parseLong(a[5]) * 60000L);
            rss.append("<item><title>").append(escape(a[7] + " - " + a[6])).append("</title>")
                    .append("<link>http://").append(host).append("/news/url?sa=t&amp;url=").append(url).append("</link>")
                    .append("<category>").append(a[3]).append("</category>")
                    .append("<pubDate>").append(rfc822.format(published)).append("</pubDate>")
                    .append("<description><![CDATA[<table border=\"0\"><tr><td><font size=\"-1\"><img src=\"//").append(host)
                    .append("/images/").append(a[0]).append(".png\" alt=\"\" border=\"1\" width=\"80\" height=\"80\"></font></td>")
                    .append("<td><div class=\"lh\"><a href=\"").append(url).append("\"><b>").append(a[7]).append("</b></a><br>")
                    .append("<font size=\"-1\"><b><font color=\"#6f6f6f\">").append(a[6]).append("</font></b></font><br>")
                    .append("<font size=\"-1\">").append(a[8]).append("</font></div></td></tr></table>]]></description></item>");
        }
        return rss.append("</channel></rss>").toString();
    }

    /** Every word of the query is in the text, case aside; an empty query matches nothing. */
    private static boolean matches(String text, String query) {
        if (query.trim().isEmpty()) {
            return false;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!lower.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A 32x32 image of one colour, which the article's id picks. */
    static byte[] png(int id) throws IOException {
        int rgb = java.awt.Color.HSBtoRGB((id * 0.137f) % 1f, 0.5f, 0.85f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 32; y++) {
            raw.write(0);
            for (int x = 0; x < 32; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(32).putInt(32).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeAndData = ByteBuffer.allocate(4 + data.length).put(type.getBytes("US-ASCII")).put(data).array();
        CRC32 crc = new CRC32();
        crc.update(typeAndData);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(typeAndData);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
