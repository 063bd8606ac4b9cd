/*
 * A stand-in for the congress server, which can't be had: serves the congress data (an SQL
 * script), records stats hits, keeps event ratings and registers chat nicknames.
 * Run: java stubs/CongressServer.java [port (8080)] [data file (stubs/congress.sql)]
 */
package stubs;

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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CongressServer {
    /** The query of each /stats hit, in order. */
    public final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, Integer>> ratings = new HashMap<>();
    private final HttpServer server;
    private final Path data;

    public CongressServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        if (query != null)
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        String answer;
        if (path.equals("/data")) {
            answer = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        } else if (path.equals("/stats")) {
            hits.add(query);
            answer = "ok";
        } else if (path.equals("/rate")) {
            answer = rate(params.get("type") + "/" + params.get("id"), params.get("user"), Integer.parseInt(params.get("value")));
        } else if (path.equals("/chat/register") && params.containsKey("nick")) {
            answer = UUID.randomUUID().toString();
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Keeps the user's rating of the item and answers the count and average of all its ratings. */
    private synchronized String rate(String item, String user, int value) {
        Map<String, Integer> itemRatings = ratings.computeIfAbsent(item, k -> new HashMap<>());
        itemRatings.put(user, value);
        double sum = 0;
        for (int v : itemRatings.values())
            sum += v;
        return String.format(Locale.ROOT, "{\"nov\":%d,\"avg\":%.4f}", itemRatings.size(), sum / itemRatings.size());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CongressServer server = new CongressServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/congress.sql"));
        System.out.println("congress server at " + server.url());
    }
}
