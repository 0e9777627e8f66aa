// Replacement for the weather server the app reads (a stand-in, not app code): weather.ashx?q=LAT,LON
// answers the current condition and five days of the place of stubs/data/places.tsv nearest to
// the point, and search.ashx?query=TEXT the places whose name starts with the text, in the JSON
// that MeteoData and MeteoArea parse.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class WeatherServer {

    private WeatherServer() {
    }

    /** Starts on the port of the newsreader.weather.server setting. */
    public static HttpServer start() throws IOException {
        return Replacement.start("newsreader.weather.server", WeatherServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = Replacement.query(exchange);
        try {
            // No key or format parameter is read here, and the answer is always JSON, where the
            // real service requires a key and follows the format asked for.
            if (path.equals("/free/v1/weather.ashx") && params.containsKey("q")) {
                String[] point = params.get("q").split(",");
                Replacement.answer(exchange, 200, "application/json", weather(Double.parseDouble(point[0].trim()), Double.parseDouble(point[1].trim())).toString());
            } else if (path.equals("/free/v1/search.ashx") && params.containsKey("query")) {
                Replacement.answer(exchange, 200, "application/json", search(params.get("query")).toString());
            } else {
                Replacement.answer(exchange, 404, "text/plain", "not found");
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            Replacement.answer(exchange, 400, "text/plain", "bad query");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static JSONObject weather(double lat, double lon) throws IOException, JSONException {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : Replacement.rows("places.tsv")) {
            double d = distance(lat, lon, Double.parseDouble(place[3]), Double.parseDouble(place[4]));
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        // Only these fields are sent; the real service's current_condition also carries others,
        // such as weatherDesc and weatherIconUrl.
        JSONObject current = new JSONObject()
                .put("observation_time", new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(Calendar.getInstance().getTime()))
                .put("weatherCode", nearest[6])
                .put("temp_C", nearest[7])
                .put("temp_F", fahrenheit(nearest[7]))
                .put("windspeedKmph", nearest[8])
                .put("windspeedMiles", String.valueOf(Math.round(Integer.parseInt(nearest[8]) * 0.621371)))
                .put("humidity", nearest[9])
                .put("cloudcover", nearest[10]);
        JSONArray days = new JSONArray();
        Calendar day = Calendar.getInstance();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        // Always five days; the real service's num_of_days parameter is not read.
        for (int i = 0; i < 5; i++) {
            String[] d = nearest[11 + i].split("/");
            days.put(new JSONObject().put("date", iso.format(day.getTime())).put("weatherCode", d[0])
                    .put("tempMinC", d[1]).put("tempMinF", fahrenheit(d[1]))
                    .put("tempMaxC", d[2]).put("tempMaxF", fahrenheit(d[2])));
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return new JSONObject().put("data", new JSONObject().put("nearest_area", area(nearest))
                .put("current_condition", new JSONArray().put(current)).put("weather", days));
    }

    static JSONObject search(String text) throws IOException, JSONException {
        JSONArray result = new JSONArray();
        for (String[] place : Replacement.rows("places.tsv")) {
            if (!text.trim().isEmpty() && place[0].toLowerCase(Locale.ROOT).startsWith(text.trim().toLowerCase(Locale.ROOT))) {
                result.put(area(place));
            }
        }
        if (result.length() == 0) {
            return new JSONObject().put("data", new JSONObject().put("error", new JSONArray().put(value("Unable to find any matching weather location to the query submitted!"))));
        }
        return new JSONObject().put("search_api", new JSONObject().put("result", result));
    }

    private static JSONObject area(String[] place) throws JSONException {
        return new JSONObject().put("areaName", new JSONArray().put(value(place[0])))
                .put("region", new JSONArray().put(value(place[1])))
                .put("country", new JSONArray().put(value(place[2])))
                .put("latitude", place[3]).put("longitude", place[4]).put("population", place[5]);
    }

    private static JSONObject value(String v) throws JSONException {
        return new JSONObject().put("value", v);
    }

    private static String fahrenheit(String celsius) {
        return String.valueOf(Math.round(Integer.parseInt(celsius) * 9 / 5.0 + 32));
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
