/*
 * Stand-in for the app's data server (the real one can't be had). Loopback only, JDK classes only.
 * Start: java stubs/server/standin/AppDataServer.java [port=8088] [dataDir=stubs/server/appdata]
 * It answers the three server tasks of the app from its data folder:
 *   GET  /remote       RemoteTask: remote.json plus {"update":{"number":<newest SON_GUNCELLEME_NO>}}
 *   GET  /update/<n>   UpdateCheckTask: {"updateNumber":N,"drugs":[rows newer than n],"ads":[rows newer than n + "RESIM"]}
 *                      drugs.jsonl / ads.jsonl hold one table row (catalogue ILAC / REKLAMLAR columns) per line;
 *                      "RESIM" is the base64 of img/<RESIM_PATH>.
 *   POST /statistics   StatisticsTask: the JSON body is recorded (statistics()) and answered with 200.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppDataServer {

    private static final Pattern UPDATE_NO = Pattern.compile("\"SON_GUNCELLEME_NO\"\\s*:\\s*(\\d+)");
    private static final Pattern IMAGE = Pattern.compile("\"RESIM_PATH\"\\s*:\\s*\"([^\"]+)\"");

    private final HttpServer server;
    private final Path dataDir;
    private final List<String> statistics = Collections.synchronizedList(new ArrayList<String>());

    public AppDataServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/remote", ex -> reply(ex, 200, remote()));
        server.createContext("/update/", ex -> reply(ex, 200, update(ex.getRequestURI().getPath().substring(8))));
        server.createContext("/statistics", ex -> {
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "{}");
                return;
            }
            statistics.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(ex, 200, "{\"ok\":true}");
        });
    }

    public AppDataServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Base address, e.g. http://127.0.0.1:8088 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Bodies of the statistics uploads received so far. */
    public List<String> statistics() {
        return statistics;
    }

    private List<String> rows(String file) throws IOException {
        List<String> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                rows.add(line.trim());
            }
        }
        return rows;
    }

    private static int updateNumber(String row) {
        Matcher m = UPDATE_NO.matcher(row);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private int newestUpdate() throws IOException {
        int newest = 0;
        for (String row : rows("drugs.jsonl")) newest = Math.max(newest, updateNumber(row));
        for (String row : rows("ads.jsonl")) newest = Math.max(newest, updateNumber(row));
        return newest;
    }

    private String remote() throws IOException {
        String state = new String(Files.readAllBytes(dataDir.resolve("remote.json")), StandardCharsets.UTF_8).trim();
        return state.substring(0, state.lastIndexOf('}')) + ",\"update\":{\"number\":" + newestUpdate() + "}}";
    }

    private String update(String from) throws IOException {
        int known = Integer.parseInt(from.trim());
        StringBuilder drugs = new StringBuilder();
        for (String row : rows("drugs.jsonl")) {
            if (updateNumber(row) > known) drugs.append(drugs.length() > 0 ? "," : "").append(row);
        }
        StringBuilder ads = new StringBuilder();
        for (String row : rows("ads.jsonl")) {
            if (updateNumber(row) <= known) continue;
            Matcher m = IMAGE.matcher(row);
            String image = m.find() ? Base64.getEncoder().encodeToString(Files.readAllBytes(dataDir.resolve("img").resolve(m.group(1)))) : "";
            ads.append(ads.length() > 0 ? "," : "").append(row, 0, row.lastIndexOf('}')).append(",\"RESIM\":\"").append(image).append("\"}");
        }
        return "{\"updateNumber\":" + newestUpdate() + ",\"drugs\":[" + drugs + "],\"ads\":[" + ads + "]}";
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
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/appdata");
        AppDataServer s = new AppDataServer(port, dir).start();
        System.out.println("App data stand-in on " + s.url() + " (GET /remote, GET /update/<n>, POST /statistics)");
    }
}
