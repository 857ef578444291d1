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
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to, on a free port of this machine, each under its own
 * path prefix: /brand (the brand server), /twitter (Twitter's search, REST and OAuth hosts),
 * /facebook (the Graph API of the Facebook stand-in), /city (the city server) and /radio (the
 * live stream: stubs/tone.aac, a one-second AAC tone made with ffmpeg, over and over at twice the
 * speed it plays). It works on the data file it loads (stubs/data.json, or the file that the
 * system property stub.data names) and keeps what it is sent.
 */
public class StubServer {
    private static final String CALLBACK = "oauth_callback";
    private final HttpServer server;
    private JSONObject data;
    private JSONArray mails;
    private Map<String, String> requestTokens;
    private List<byte[]> images;

    public StubServer() throws Exception {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e));
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Loads the data file anew and forgets what the server was sent. */
    public void reset() throws Exception {
        String file = System.getProperty("stub.data", "stubs/data.json");
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        mails = new JSONArray();
        requestTokens = new LinkedHashMap<String, String>();
        images = new ArrayList<byte[]>();
    }

    /** Points twitter4j's hosts and the Facebook stand-in's Graph host at this server. */
    public void configureLibraries() {
        System.setProperty("facebook.graph_url", url() + "/facebook/");
        String twitter = url() + "/twitter/";
        System.setProperty("twitter4j.searchBaseURL", twitter + "search/");
        System.setProperty("twitter4j.restBaseURL", twitter + "api/");
        System.setProperty("twitter4j.oauth.requestTokenURL", twitter + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", twitter + "oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", twitter + "oauth/access_token");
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
        byte[] body = read(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        if (path.startsWith("/brand/")) {
            brand(exchange, path.substring("/brand".length()), params);
        } else if (path.startsWith("/facebook/")) {
            facebook(exchange, path.substring("/facebook".length()), params);
        } else if (path.equals("/radio/stream.aac")) {
            stream(exchange);
        } else if (path.startsWith("/twitter/")) {
            twitter(exchange, path.substring("/twitter".length()), params);
        } else if (path.startsWith("/city/")) {
            city(exchange, path.substring("/city".length()), params, type, body);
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
        if (path.equals("/brands/initialize.json")) {
            JSONObject brand = data.getJSONObject("brands").optJSONObject(params.get("brand"));
            send(exchange, brand == null ? 404 : 200, String.valueOf(brand));
            return;
        }
        if (path.equals("/user_sessions.json")) {
            JSONObject user = find("users", "email", params.get("email"));
            boolean known = user != null && user.getString("password").equals(params.get("password"));
            sendUser(exchange, known ? user : null);
            return;
        }
        if (path.equals("/user_sessions/facebook.json")) {
            JSONObject account = find("facebook_accounts", "access_token", params.get("facebook_oauth_token"));
            boolean known = account != null && account.getString("uid").equals(params.get("facebook_uid"));
            sendUser(exchange, known ? find("users", "facebook_uid", params.get("facebook_uid")) : null);
            return;
        }
        JSONObject user = find("users", "single_access_token", params.get("user_credentials"));
        if (user == null && (path.startsWith("/users/") || path.startsWith("/polls"))) {
            sendUser(exchange, null);
        } else if (path.equals("/users/logout.json")) {
            boolean facebook = "facebook".equals(params.get("service"));
            for (String field : facebook ? new String[] { "facebook_uid", "facebook_oauth_token", "facebook_session_key",
                    "facebook_session_secret" } : new String[] { "oauth_token", "oauth_secret", "twitter_username" }) {
                user.put(field, "");
            }
            sendUser(exchange, user);
        } else if (path.equals("/users/update.json")) {
            for (String field : new String[] { "email", "password", "name", "facebook_uid", "facebook_oauth_token",
                    "oauth_token", "oauth_secret", "twitter_username" }) {
                String value = params.get(field.startsWith("facebook") || field.startsWith("oauth")
                        || field.startsWith("twitter") ? field : "user[" + field + "]");
                if (value != null) {
                    user.put(field, value);
                }
            }
            sendUser(exchange, user);
        } else if (path.startsWith("/polls")) {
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

    private void twitter(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
        // The Authorization header's OAuth fields are merged in as plain values, and no
        // oauth_signature is ever checked. Twitter instead rejects a request whose signature does
        // not verify.
        params.putAll(parse(exchange.getRequestHeaders().getFirst("Authorization")));
        if (path.equals("/search/search.json")) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject tweet : list(data.getJSONArray("tweets"))) {
                if (matches(tweet.getString("text"), params.get("q"))) {
                    found.add(tweet);
                }
            }
            found.sort((a, b) -> Long.compare(b.optLong("created"), a.optLong("created")));
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            JSONArray results = new JSONArray();
            for (JSONObject tweet : found.subList(0, Math.min(found.size(), Integer.parseInt(params.get("rpp"))))) {
                results.put(new JSONObject(tweet.toString()).put("created_at", format.format(new Date(tweet.getLong("created"))))
                        .put("profile_image_url", url() + "/twitter/images/" + tweet.getString("from_user") + ".png"));
            }
            send(exchange, 200, new JSONObject().put("results", results).put("query", params.get("q")).toString());
        } else if (path.equals("/api/statuses/update.json")) {
            JSONObject account = find("twitter_accounts", "oauth_token", params.get("oauth_token"));
            if (account == null) {
                send(exchange, 401, "{\"error\":\"Could not authenticate you.\"}");
                return;
            }
            JSONArray tweets = data.getJSONArray("tweets");
            JSONObject tweet = new JSONObject().put("id", 1000 + tweets.length()).put("text", params.get("status"))
                    .put("from_user", account.getString("screen_name")).put("created", System.currentTimeMillis());
            tweets.put(tweet);
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy", Locale.ENGLISH);
            // The answer has only id, text, created_at and a user with id and screen_name, far
            // fewer fields than Twitter's status object.
            send(exchange, 200, new JSONObject().put("id", tweet.getLong("id")).put("text", tweet.getString("text"))
                    .put("created_at", format.format(new Date())).put("user", new JSONObject()
                    .put("id", account.getLong("user_id")).put("screen_name", account.getString("screen_name"))).toString());
        } else if (path.equals("/oauth/request_token")) {
            String token = "request-" + (requestTokens.size() + 1);
            requestTokens.put(token, params.get(CALLBACK));
            // Every request token gets the same fixed secret, where Twitter issues a distinct
            // secret with each token.
            send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=request-secret&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize")) {
            // a plain sign-in page: the data file's first account (or the named one) allows the app at once
            String callback = requestTokens.get(params.get("oauth_token"));
            JSONObject account = params.containsKey("screen_name") ? find("twitter_accounts", "screen_name", params.get("screen_name"))
                    : data.getJSONArray("twitter_accounts").getJSONObject(0);
            if (callback == null || account == null) {
                send(exchange, 401, "unknown request token or account");
                return;
            }
            // The verifier is the account's screen name rather than an opaque code as Twitter
            // issues. The access-token step accepts only that name back.
            requestTokens.put(params.get("oauth_token") + "#verifier", account.getString("screen_name"));
            exchange.getResponseHeaders().set("Location", callback + "?oauth_token=" + params.get("oauth_token")
                    + "&oauth_verifier=" + account.getString("screen_name"));
            send(exchange, 302, "");
        } else if (path.equals("/oauth/access_token")) {
            String screenName = requestTokens.get(params.get("oauth_token") + "#verifier");
            JSONObject account = find("twitter_accounts", "screen_name", screenName);
            if (account == null || !screenName.equals(params.get("oauth_verifier"))) {
                send(exchange, 401, "not authorized");
                return;
            }
            send(exchange, 200, "oauth_token=" + account.getString("oauth_token") + "&oauth_token_secret="
                    + account.getString("oauth_token_secret") + "&user_id=" + account.getString("user_id")
                    + "&screen_name=" + screenName);
        } else {
            send(exchange, 404, "no such path");
        }
    }

    /**
     * The city server: its listing search API, directory feeds, calendar, movie times and 311
     * service. Lists answer {"items": [...]}; events start the data file's days_from_now days from
     * today at its time.
     */
    private void city(HttpExchange exchange, String path, Map<String, String> params, String type, byte[] body)
            throws Exception {
        JSONObject city = data.getJSONObject("city");
        String[] parts = path.split("/");
        String search = params.getOrDefault("search", "");
        JSONArray items = new JSONArray();
        if (path.equals("/api/categories") || path.endsWith("/subtypes.json") || path.endsWith("/types.json")) {
            JSONArray names = path.startsWith("/api") ? city.getJSONArray("categories")
                    : city.getJSONObject("subtypes").getJSONArray(path.startsWith("/businesses/") ? parts[2] : parts[1]);
            for (int i = 0; i < names.length(); i++) {
                items.put(new JSONObject().put("name", names.getString(i)));
            }
        } else if (path.equals("/api/search") || path.endsWith("/listing.json") || path.endsWith("/directory.json")) {
            for (JSONObject business : list(city.getJSONArray("businesses"))) {
                boolean kind;
                if (path.equals("/api/search")) {
                    kind = true;
                } else if (path.startsWith("/businesses/subtypes/")) {
                    kind = parts[3].equals(business.optString("subtype"));
                } else if (path.startsWith("/businesses/")) {
                    kind = parts[2].equals(business.getString("kind"));
                } else {
                    kind = parts[1].equals(business.getString("kind"))
                            && (parts.length < 4 || parts[2].equals(business.optString("subtype")));
                }
                String text = business.getString("display_name") + " " + business.optString("description");
                boolean found = true;
                for (String term : params.getOrDefault("query", "").replaceAll("[()]", "").split(" AND ")) {
                    String category = term.startsWith("category:") ? term.substring(9).trim() : null;
                    found &= category == null ? matches(text, term)
                            : category.equals(business.optString("category")) || category.equals(business.optString("subtype"));
                }
                if (kind && found && matches(text, search)) {
                    items.put(business);
                }
            }
        } else if (path.equals("/calendar/events.json")) {
            DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
            for (JSONObject event : list(city.getJSONArray("events"))) {
                String[] time = event.getString("time").split(":");
                java.util.Calendar start = java.util.Calendar.getInstance();
                start.add(java.util.Calendar.DAY_OF_YEAR, event.getInt("days_from_now"));
                start.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                start.set(java.util.Calendar.MINUTE, Integer.parseInt(time[1]));
                if (matches(event.getString("title") + " " + event.optString("description"), search)) {
                    items.put(new JSONObject(event.toString())
                            .put("start_date", format.format(start.toInstant().atZone(ZoneId.systemDefault()))));
                }
            }
        } else if (path.startsWith("/movietimes/")) {
            String list = path.endsWith("/showtimes.json") ? "showtimes" : parts[2].replace(".json", "");
            for (JSONObject item : list(city.getJSONArray(list))) {
                boolean of = parts.length < 5 || item.getString(parts[2].equals("theaters") ? "theater_id" : "movie_id").equals(parts[3]);
                if (of && matches(item.optString("name") + " " + item.optString("title"), search)) {
                    items.put(item);
                }
            }
        } else if (path.equals("/311/services.json")) {
            items = city.getJSONArray("services");
        } else if (path.equals("/311/requests.json")) {
            boolean known = false;
            for (JSONObject service : list(city.getJSONArray("services"))) {
                known |= service.getString("service_code").equals(params.get("service_code"));
            }
            JSONArray reports = city.has("reports") ? city.getJSONArray("reports") : city.put("reports", new JSONArray()).getJSONArray("reports");
            if (known) {
                reports.put(new JSONObject(params).put("id", "r" + (reports.length() + 1)));
            }
            send(exchange, known ? 200 : 400, known ? new JSONObject().put("id", "r" + reports.length()).toString() : "unknown service");
            return;
        } else if (path.equals("/ImageUpload/postimage.json")) {
            String multipart = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.replaceFirst(".*boundary=([^;]+).*", "$1");
            int start = multipart.indexOf("\r\n\r\n", multipart.indexOf("name=\"uploaded\"")) + 4;
            byte[] image = multipart.substring(start, multipart.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
            images.add(image);
            send(exchange, 200, new JSONObject().put("media_url", url() + "/city/media/" + images.size() + ".jpg").toString());
            return;
        } else {
            send(exchange, 404, "no such path");
            return;
        }
        send(exchange, 200, new JSONObject().put("items", items).toString());
    }

    /** The pictures uploaded to the city server. */
    public List<byte[]> images() {
        return images;
    }

    /** Streams the tone for ten minutes at most, or until the listener goes away. */
    private static void stream(HttpExchange exchange) throws Exception {
        byte[] tone = Files.readAllBytes(Paths.get("stubs/tone.aac"));
        exchange.getResponseHeaders().set("Content-Type", "audio/aac");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int second = 0; second < 1200; second++) {
                out.write(tone);
                out.flush();
                Thread.sleep(500);
            }
        } catch (IOException listenerLeft) {
            exchange.close();
        }
    }

    /** Every word of the query is in the text, whatever the case. */
    private static boolean matches(String text, String query) {
        for (String word : query.toLowerCase(Locale.ENGLISH).split("\\s+")) {
            if (!text.toLowerCase(Locale.ENGLISH).contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** Facebook's Graph API as a plain sign-in stand-in for the data file's first Facebook account. */
    private void facebook(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
        if (path.equals("/oauth/authorize")) {
            // Answers at once with the first account's token and a fixed one-hour expiry, whatever
            // scope is asked. Facebook's authorize step is instead a dialog that redirects with
            // its result.
            JSONObject account = data.getJSONArray("facebook_accounts").getJSONObject(0);
            send(exchange, 200, new JSONObject().put("access_token", account.getString("access_token"))
                    .put("expires_in", 3600).toString());
        } else if (path.equals("/me")) {
            JSONObject account = find("facebook_accounts", "access_token", params.get("access_token"));
            send(exchange, account == null ? 400 : 200, account == null ? "{\"error\":\"invalid token\"}"
                    : new JSONObject().put("id", account.getString("uid")).put("name", account.getString("name")).toString());
        } else {
            send(exchange, 404, "no such path");
        }
    }

    /** Answers the user without its password; no user is refused (an unknown sign-in or credentials). */
    private static void sendUser(HttpExchange exchange, JSONObject user) throws Exception {
        if (user == null) {
            send(exchange, 401, "{\"error\":\"wrong e-mail, password or account\"}");
            return;
        }
        JSONObject answer = new JSONObject(user.toString());
        answer.remove("password");
        send(exchange, 200, new JSONObject().put("user", answer).toString());
    }

    /** The first object of the data file's list whose field has the value. */
    private JSONObject find(String list, String field, String value) throws Exception {
        for (JSONObject item : list(data.getJSONArray(list))) {
            if (value != null && value.equals(item.optString(field))) {
                return item;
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

    /** Reads a query string, a form body or an OAuth Authorization header. */
    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.replaceFirst("^OAuth ", "").split(query.startsWith("OAuth ") ? ",\\s*" : "&")) {
                int at = pair.indexOf('=');
                String name = at < 0 ? pair : pair.substring(0, at);
                String value = at < 0 ? "" : pair.substring(at + 1).replaceAll("^\"|\"$", "");
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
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
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
