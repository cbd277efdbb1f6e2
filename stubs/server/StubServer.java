// Stand-in for the two servers the app calls, which can't be had here: the station/price server
// (URL_station, URL_stationTest) and the driver-data backup server (URL_storeDriverData,
// URL_fetchDriverData and their Test twins). Plain JDK HTTP server on 127.0.0.1 only; stations and
// chain list prices come from stations.csv beside this class, backups are kept in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    public static final int DEFAULT_PORT = 8089;
    private static final String[] COUNTRIES = {"Denmark", "Sweden", "Norway"};
    private static final int[] CODES = {208, 752, 578};

    private static HttpServer server;

    private final List<String[]> listPrices = new ArrayList<>();
    private final List<String[]> stations = new ArrayList<>();
    private final Map<String, String> backups = new ConcurrentHashMap<>();

    /** Starts the server on 127.0.0.1:8089 (the port the URL resources name); no-op if running. */
    public static synchronized int start() throws IOException {
        return start(DEFAULT_PORT);
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            StubServer stub = new StubServer();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/stations", stub::stations);
            s.createContext("/driverdata/store/", stub::store);
            s.createContext("/driverdata/fetch/", stub::fetch);
            s.start();
            server = s;
        }
        return server.getAddress().getPort();
    }

    /** Stops the server; stored backups are dropped with it. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/");
    }

    private StubServer() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("stations.csv");
        if (in == null)
            throw new IOException("stations.csv not on the classpath");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split(";", -1);
                if (f[0].equals("list"))
                    listPrices.add(f);
                else if (f[0].equals("station"))
                    stations.add(f);
            }
        }
    }

    // ---- station/price server: /stations?lat=&lon=&radius=&country=&status=&favorites=[&token=]

    private void stations(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        double lat, lon, radius;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lon = Double.parseDouble(q.get("lon"));
            radius = Double.parseDouble(q.get("radius"));
        } catch (NullPointerException | NumberFormatException e) {
            send(ex, 400, "text/plain", "lat, lon and radius must be numbers");
            return;
        }
        // The status value (5th URL argument) is accepted and not used for filtering.
        int code = 0;
        for (int i = 0; i < COUNTRIES.length; i++)
            if (COUNTRIES[i].equalsIgnoreCase(q.getOrDefault("country", "")))
                code = CODES[i];
        String token = q.get("token");
        List<String> favorites = Arrays.asList(q.getOrDefault("favorites", "null").split(","));
        long now = System.currentTimeMillis();

        List<String[]> found = new ArrayList<>();
        List<String[]> favs = new ArrayList<>();
        for (String[] s : stations) {
            if (favorites.contains(s[1]))
                favs.add(s);
            if (Integer.parseInt(s[7]) != code)
                continue;
            // A search (token) matches chain, station name, street or town, or the zip's start,
            // anywhere in the country; without a token the radius around the position applies.
            if (token != null ? matches(s, token.trim().toLowerCase(Locale.ROOT))
                    : distance(lat, lon, s) <= radius)
                found.add(s);
        }
        found.sort(Comparator.comparingDouble(s -> distance(lat, lon, s)));

        StringBuilder json = new StringBuilder("{\"Created\":");
        quote(json, new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date(now)));
        for (String country : COUNTRIES) {
            json.append(",\"").append(country).append("\":[");
            boolean first = true;
            for (String[] p : listPrices) {
                if (!p[1].equals(country))
                    continue;
                json.append(first ? "{" : ",{");
                first = false;
                String time = time(now, p[3]);
                json.append("\"Company\":");
                quote(json, p[2]);
                json.append(",\"Time\":");
                quote(json, time);
                for (String price : p[4].split(",")) {
                    String[] kv = price.split("=");
                    json.append(",\"").append(kv[0]).append("\":").append(kv[1]);
                    if (kv[0].equals("E85"))
                        quote(json.append(",\"TimeE85\":"), time);
                }
                json.append('}');
            }
            json.append(']');
        }
        appendStations(json.append(",\"Stations\":"), found, now);
        appendStations(json.append(",\"Favorites\":"), favs, now);
        send(ex, 200, "application/json; charset=utf-8", json.append('}').toString());
    }

    private static boolean matches(String[] s, String token) {
        return s[2].toLowerCase(Locale.ROOT).contains(token) || s[3].toLowerCase(Locale.ROOT).contains(token)
                || s[4].toLowerCase(Locale.ROOT).contains(token) || s[6].toLowerCase(Locale.ROOT).contains(token)
                || s[5].startsWith(token);
    }

    /** Great-circle distance in km from (lat, lon) to the station. */
    private static double distance(double lat, double lon, String[] s) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(Double.parseDouble(s[8]));
        double dp = p2 - p1, dl = Math.toRadians(Double.parseDouble(s[9]) - lon);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static void appendStations(StringBuilder json, List<String[]> list, long now) {
        json.append('[');
        for (int i = 0; i < list.size(); i++) {
            String[] s = list.get(i);
            json.append(i == 0 ? "{" : ",{").append("\"id\":").append(s[1]);
            quote(json.append(",\"com\":"), s[2]);
            quote(json.append(",\"name\":"), s[3]);
            quote(json.append(",\"adr\":"), s[4]);
            json.append(",\"zip\":").append(s[5]);
            quote(json.append(",\"city\":"), s[6]);
            json.append(",\"lat\":").append(s[8]).append(",\"lon\":").append(s[9])
                    .append(",\"code\":").append(s[7]).append(",\"fuel\":").append(s[10]);
            for (String price : s[11].isEmpty() ? new String[0] : s[11].split(",")) {
                String[] kv = price.split("[=@]");
                json.append(",\"").append(kv[0]).append("\":").append(kv[1]);
                quote(json.append(",\"Time").append(kv[0]).append("\":"), time(now, kv[2]));
            }
            json.append('}');
        }
        json.append(']');
    }

    private static String time(long now, String minutesAgo) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(now - Long.parseLong(minutesAgo) * 60000L));
    }

    /** Appends a JSON string; non-ASCII as \\u escapes, so the reader's charset does not matter. */
    private static void quote(StringBuilder json, String text) {
        json.append('"');
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\')
                json.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e)
                json.append(String.format("\\u%04x", (int) c));
            else
                json.append(c);
        }
        json.append('"');
    }

    // ---- backup server: POST /driverdata/store/<email>, GET /driverdata/fetch/<email>

    private void store(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            send(ex, 405, "text/plain", "POST only");
            return;
        }
        String email = ex.getRequestURI().getPath().substring("/driverdata/store/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // The app replaces ' ' by <S> and '.' by <D>, then URL-encodes the dump.
        String dump = URLDecoder.decode(body, StandardCharsets.UTF_8).replace("<S>", " ").replace("<D>", ".");
        backups.put(email, dump);
        StringBuilder answer = new StringBuilder("Stored for " + email);
        String[] lines = dump.split("\n");
        for (int i = 0; i + 1 < lines.length; i++)
            if (lines[i].startsWith("-- export_")) {
                String rows = lines[i + 1].trim();
                answer.append(';').append(lines[i].substring("-- export_".length())).append(": ")
                        .append(rows.isEmpty() ? 0 : rows.split("\"\\),\\(\"").length).append(" rows");
            }
        send(ex, 200, "text/plain", answer.toString());
    }

    private void fetch(HttpExchange ex) throws IOException {
        String email = ex.getRequestURI().getPath().substring("/driverdata/fetch/".length());
        send(ex, 200, "text/plain; charset=utf-8", backups.getOrDefault(email, "Unknown user"));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
