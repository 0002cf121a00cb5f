/*
 * Stand-in for the push/analytics SDK's server (the real one can't be had). Loopback only, JDK classes only.
 * Start: java stubs/server/standin/ObsalioServer.java [port=8089] [dataDir=stubs/server/obsalio]
 * The app's manifest setting com.obsalio.mobile.api_url points the SDK (ApiUrls) here. Endpoints (ROOT = this server):
 *   POST   /push/1.4/registration        stores the device record (tags, latest location, custom fields) under its
 *                                        registrationId
 *   GET    /push/1.4/registration/{id}   the stored record: {"registration":{"latestLocation":..,"tags":[..],"customFields":{..}}}
 *   DELETE /push/1.4/registration/{id}   with ?tags=[..] removes those tags, else removes the record
 *   GET    /push/1.4/notification/{id}   notifications/{id}.json from the data folder, as "result"
 *   GET    /push/1.4/notification        popups.json (the POPUP notifications), as "result"
 *   GET    /push/1.4/appconfig           appconfig.json, as "result"
 *   POST   /event/1.0/fireEvent[/bulk]   records the event bodies (events()) and answers 200
 * Every JSON answer carries "code":1000 and "message":"OK" (unknown records: 1001).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObsalioServer {

    private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer server;
    private final Path dataDir;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, List<String>> registrations = Collections.synchronizedMap(new LinkedHashMap<String, List<String>>());
    private final Map<String, String> locations = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, String> customFields = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private volatile boolean eventsDown;

    public ObsalioServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/push/1.4/registration", this::registration);
        server.createContext("/push/1.4/notification", ex -> {
            String id = tail(ex, "/push/1.4/notification");
            Path file = id.isEmpty() ? dataDir.resolve("popups.json") : dataDir.resolve("notifications").resolve(id + ".json");
            result(ex, Files.exists(file) ? read(file) : null);
        });
        server.createContext("/push/1.4/appconfig", ex -> result(ex, read(dataDir.resolve("appconfig.json"))));
        server.createContext("/event/1.0/fireEvent", ex -> {
            if (eventsDown) {
                reply(ex, 503, "{\"code\":1001,\"message\":\"unavailable\"}");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (ex.getRequestURI().getPath().endsWith("/bulk")) {
                events.addAll(objects(body));
            } else {
                events.add(body);
            }
            reply(ex, 200, "{\"code\":1000,\"message\":\"OK\"}");
        });
    }

    public ObsalioServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Root address, e.g. http://127.0.0.1:8089 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Bodies of every event received (bulk sends are split into their events). */
    public List<String> events() {
        return events;
    }

    /** Tags of each stored registration, by registration id. */
    public Map<String, List<String>> registrations() {
        return registrations;
    }

    /** While down, the event endpoints answer 503 (the SDK then caches its events). */
    public void setEventsDown(boolean down) {
        eventsDown = down;
    }

    private void registration(HttpExchange ex) throws IOException {
        String id = tail(ex, "/push/1.4/registration");
        switch (ex.getRequestMethod()) {
            case "POST": {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("\"registrationId\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
                if (!m.find()) {
                    reply(ex, 400, "{\"code\":1001,\"message\":\"registrationId missing\"}");
                    return;
                }
                registrations.put(m.group(1), strings(value(body, "tags", '[', "[]")));
                String[] location = value(body, "latestLocation", '[', "[]").replaceAll("[\\[\\]\\s]", "").split(",");
                locations.put(m.group(1), location.length == 2 ? "{\"latitude\":\"" + location[0] + "\",\"longitude\":\"" + location[1] + "\"}" : "null");
                customFields.put(m.group(1), value(body, "customFields", '{', "{}"));
                reply(ex, 200, "{\"code\":1000,\"message\":\"OK\"}");
                return;
            }
            case "GET": {
                List<String> tags = registrations.get(id);
                if (tags == null) {
                    reply(ex, 200, "{\"code\":1001,\"message\":\"not registered\"}");
                    return;
                }
                StringBuilder json = new StringBuilder();
                for (String tag : tags) json.append(json.length() > 0 ? "," : "").append('"').append(tag).append('"');
                result(ex, "{\"registration\":{\"latestLocation\":" + locations.get(id) + ",\"tags\":[" + json + "],\"customFields\":" + customFields.get(id) + "}}");
                return;
            }
            case "DELETE": {
                String query = ex.getRequestURI().getRawQuery();
                String remove = null;
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("tags=")) remove = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
                if (remove == null) {
                    registrations.remove(id);
                    locations.remove(id);
                    customFields.remove(id);
                } else if (registrations.containsKey(id)) {
                    registrations.get(id).removeAll(strings(remove));
                }
                reply(ex, 200, "{\"code\":1000,\"message\":\"OK\"}");
                return;
            }
            default:
                reply(ex, 405, "{\"code\":1001,\"message\":\"method\"}");
        }
    }

    private static String tail(HttpExchange ex, String prefix) {
        String path = ex.getRequestURI().getPath().substring(prefix.length());
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
    }

    /** The JSON array or object text (opening with open) of a key, or empty when the key is missing. */
    private static String value(String json, String key, char open, String empty) {
        int at = json.indexOf("\"" + key + "\"");
        int start = at < 0 ? -1 : json.indexOf(':', at) + 1;
        while (start > 0 && Character.isWhitespace(json.charAt(start))) start++;
        return start <= 0 || json.charAt(start) != open ? empty : json.substring(start, close(json, start) + 1);
    }

    /** Index of the bracket closing the one at start, skipping strings. */
    private static int close(String json, int start) {
        int depth = 0;
        for (int i = start; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                for (i++; json.charAt(i) != '"'; i++) if (json.charAt(i) == '\\') i++;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if ((c == ']' || c == '}') && --depth == 0) {
                return i;
            }
        }
        return json.length() - 1;
    }

    private static List<String> strings(String array) {
        List<String> values = new ArrayList<>();
        Matcher m = STRING.matcher(array);
        while (m.find()) values.add(m.group(1));
        return values;
    }

    /** The top-level objects of a JSON array. */
    private static List<String> objects(String array) {
        List<String> values = new ArrayList<>();
        for (int i = array.indexOf('{'); i >= 0; i = array.indexOf('{', i + 1)) {
            int end = close(array, i);
            values.add(array.substring(i, end + 1));
            i = end;
        }
        return values;
    }

    private static void result(HttpExchange ex, String result) throws IOException {
        reply(ex, 200, result == null ? "{\"code\":1001,\"message\":\"not found\"}"
                : "{\"code\":1000,\"message\":\"OK\",\"result\":" + result + "}");
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/obsalio");
        ObsalioServer s = new ObsalioServer(port, dir).start();
        System.out.println("SDK server stand-in on " + s.url());
    }
}
