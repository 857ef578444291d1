package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to, on a free port of this machine, each under its own
 * path prefix: /brand (the brand server). It works on the data file it loads (stubs/data.json, or
 * the file that the system property stub.data names) and keeps what it is sent.
 */
public class StubServer {
    private final HttpServer server;
    private final JSONObject data;
    private final JSONArray mails = new JSONArray();

    public StubServer() throws Exception {
        String file = System.getProperty("stub.data", "stubs/data.json");
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e));
            }
        });
        server.start();
    }

    /** The address of the server, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The loaded data, which the server also changes as it is sent things. */
    public JSONObject data() {
        return data;
    }

    /** The mails the brand server was asked to send. */
    public JSONArray mails() {
        return mails;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        if (path.startsWith("/brand/")) {
            brand(exchange, path.substring("/brand".length()), params);
        } else {
            send(exchange, 404, "no such path");
        }
    }

    private void brand(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
        if (path.equals("/mails.json")) {
            mails.put(new JSONObject(params));
            send(exchange, 200, "{}");
            return;
        }
        JSONObject user = userBy("single_access_token", params.get("user_credentials"));
        if (path.startsWith("/polls")) {
            if (user == null) {
                send(exchange, 401, "unknown user");
                return;
            }
            long since = path.equals("/polls/new.json") ? Long.parseLong(params.get("timestamp")) * 1000 : Long.MIN_VALUE;
            JSONArray polls = new JSONArray();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            for (JSONObject poll : list(data.getJSONArray("polls"))) {
                String created = poll.getJSONObject("poll").getString("created_at");
                if (format.parse(created).getTime() > since) {
                    polls.put(poll);
                }
            }
            send(exchange, 200, polls.toString());
        } else {
            send(exchange, 404, "no such path");
        }
    }

    private JSONObject userBy(String field, String value) throws Exception {
        for (JSONObject user : list(data.getJSONArray("users"))) {
            if (value != null && value.equals(user.optString(field))) {
                return user;
            }
        }
        return null;
    }

    /** The objects of a JSON array. */
    public static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> objects = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            objects.add(array.getJSONObject(i));
        }
        return objects;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int at = pair.indexOf('=');
                String name = at < 0 ? pair : pair.substring(0, at);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
