/*
 * StubServer: a small stand-in for the seven servers the app talks to (hrapp.example,
 * api.example, questionbank.example, questions.example, quizserver.example over http;
 * content.example and quiz.example over https; api.example takes device registrations and error
 * reports over https only). It is used by the tests and by the start command. A hosts file maps
 * those names to 127.0.0.1; this class answers on ports 80 and 443.
 *
 * The dynamic endpoints compute every reply from the data held in memory (loaded afresh from
 * stubs/data/seed.json at each start) and from what was posted. The two https hosts serve the
 * files under stubs/static/<host>/ as a static host would. Paths are relative to the project root.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request runs through handle, which strips any port from the Host header and merges the
 * query-string parameters with, for POST, the form-body parameters (body values win on a repeated
 * name). It then calls route while holding the class lock that start and stop also hold, so
 * requests read and change the in-memory lists one at a time. New ids are the largest id plus one,
 * and an id that does not parse counts as 0. A null answer becomes a 404, a thrown exception
 * becomes a 500, and a body that starts with a brace is sent as JSON.
 */
public final class StubServer {

    private static final Path SEED = Paths.get("stubs", "data", "seed.json");
    private static final Path STATIC = Paths.get("stubs", "static");
    private static final String HR = "/android_apps/hr_interview/";

    private static HttpServer http;
    private static HttpsServer https;

    // The server's data. Records are JSONObjects whose numbers are kept as strings, as sent.
    private static List<JSONObject> questions, answers, websites, newApps;
    private static List<Map<String, String>> users, errors, results;

    private StubServer() {
    }

    /** Loads fresh seed data and starts the http (80) and https (443) servers on 127.0.0.1. */
    public static synchronized void start() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(SEED), StandardCharsets.UTF_8));
        questions = records(seed, "questions");
        answers = records(seed, "answers");
        websites = records(seed, "websites");
        newApps = records(seed, "newapp");
        users = new ArrayList<>();
        errors = new ArrayList<>();
        results = new ArrayList<>();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", StubServer::handle);
        http.start();
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", StubServer::handle);
            https.start();
        } catch (Exception e) {
            stop();
            throw e;
        }
    }

    /** Stops both servers at once, so that the next start can bind the ports again. */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
    }

    // The key store is the client's trust store too; it also holds the private key "stub".
    // Conscrypt is named explicitly: under Robolectric it is provider #1 and a SunJSSE engine fails.
    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore");
        if (file == null) throw new IllegalStateException("javax.net.ssl.trustStore is not set");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
                p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            synchronized (StubServer.class) {
                boolean plainDeviceData = !(ex instanceof HttpsExchange) && path.startsWith("/push_notification/");
                body = plainDeviceData ? null : route(host, path, p);
            }
            if (body == null) {
                status = 404;
                body = "Not found: " + host + path;
            }
        } catch (Exception e) {
            status = 500;
            body = "Error: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        boolean json = body.startsWith("{");
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers one request, or null for an unknown path. */
    private static String route(String host, String path, Map<String, String> p) throws IOException {
        if (host.equals("content.example") || host.equals("quiz.example")) return staticFile(host, path);
        switch (host + path) {
            case "hrapp.example/apps" + HR + "get_inteview_questions.php":
            case "questionbank.example" + HR + "get_inteview_questions.php":
                return list("details", after(questions, num(p.get("current_question"))));
            case "hrapp.example/apps" + HR + "get_inteview_answers.php":
            case "questionbank.example" + HR + "get_inteview_answers.php":
                return list("answer_details", after(answers, num(p.get("current_question"))));
            case "hrapp.example/apps" + HR + "get_like_details.php":
            case "questionbank.example" + HR + "get_like_details.php": {
                List<JSONObject> likes = new ArrayList<>();
                for (JSONObject a : after(answers, 0))
                    likes.add(record("id", a.optString("id"), "likes", a.optString("likes"),
                            "dislikes", a.optString("dislikes")));
                return list("like_details", likes);
            }
            case "questions.example" + HR + "post_new_question.php": {
                String id = nextId(questions);
                questions.add(record("id", id, "type", p.getOrDefault("mode_type", ""),
                        "topic", p.getOrDefault("topic", ""), "question", p.getOrDefault("question", ""),
                        "user_name", p.getOrDefault("username", ""), "user_id", p.getOrDefault("user_id", "0"),
                        "date", LocalDate.now().toString()));
                return id;
            }
            case "questions.example" + HR + "edit_question.php":
                return edit(questions, p.get("id"), "question", p.get("question"));
            case "questions.example" + HR + "post_new_answer.php": {
                String id = nextId(answers);
                answers.add(record("id", id, "que_id", p.getOrDefault("que_id", "0"),
                        "user_name", p.getOrDefault("username", ""), "user_id", p.getOrDefault("user_id", "0"),
                        "answer", p.getOrDefault("answer", ""), "date", LocalDate.now().toString(),
                        "likes", "0", "dislikes", "0"));
                return id;
            }
            case "questions.example" + HR + "edit_answer.php":
                return edit(answers, p.get("id"), "answer", p.get("answer"));
            case "hrapp.example" + HR + "post_likes_dislikes.php":
                return likeOrDislike(p.get("col_name"), p.get("type"), p.get("row_id"));
            case "api.example/push_notification/postuserdata.php":
                users.add(p);
                return String.valueOf(1000 + users.size());
            case "api.example/push_notification/posterrordata.php":
                errors.add(p);
                return String.valueOf(errors.size());
            case "api.example" + HR + "imp_website_list.php":
                return list("details", websites);
            case "api.example" + HR + "add_a_new_website.php": {
                String url = p.getOrDefault("web_url", "").trim();
                if (url.isEmpty()) return "No web_url given";
                websites.add(record("name", hostOf(url), "url", url));
                return String.valueOf(websites.size());
            }
            case "questionbank.example/new_apps_api/get_new_app_details.php": {
                List<JSONObject> apps = new ArrayList<>(newApps);
                apps.sort(Comparator.comparingLong((JSONObject o) -> num(o.optString("id"))).reversed());
                return list("newapp", apps);
            }
            case "quizserver.example/android_apps/apti_and_lr/post_daily_quiz_result.php":
                return rank(p);
            default:
                return null;
        }
    }

    private static String staticFile(String host, String path) throws IOException {
        String name = path.startsWith("/") ? path.substring(1) : path;
        if (name.isEmpty() || name.contains("..")) return null;
        Path file = STATIC.resolve(host).resolve(name);
        if (!Files.isRegularFile(file)) return null;
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /** Changes one field of the record with that id; answers the id, or "0" if there is none. */
    private static String edit(List<JSONObject> records, String id, String field, String value) {
        JSONObject r = byId(records, id);
        if (r == null) return "0";
        put(r, field, value == null ? "" : value);
        return r.optString("id");
    }

    /** Adds or removes one like or dislike of an answer; answers "likes,dislikes". */
    private static String likeOrDislike(String column, String type, String rowId) {
        if (!"likes".equals(column) && !"dislikes".equals(column)) return "Unknown col_name " + column;
        if (!"add".equals(type) && !"remove".equals(type)) return "Unknown type " + type;
        JSONObject a = byId(answers, rowId);
        if (a == null) return "No answer with id " + rowId;
        long count = num(a.optString(column)) + ("add".equals(type) ? 1 : -1);
        put(a, column, String.valueOf(Math.max(0, count)));
        return a.optString("likes") + "," + a.optString("dislikes");
    }

    /** Stores a quiz result; ranks it among the results of its set by score, then by time. */
    private static String rank(Map<String, String> p) {
        String set = p.getOrDefault("server_cat_id", "");
        results.add(p);
        double score = decimal(p.get("score")), time = decimal(p.get("elapsed_time"));
        int total = 0, better = 0;
        for (Map<String, String> r : results) {
            if (!r.getOrDefault("server_cat_id", "").equals(set)) continue;
            total++;
            double s = decimal(r.get("score")), t = decimal(r.get("elapsed_time"));
            if (s > score || (s == score && t < time)) better++;
        }
        return "Rank " + (better + 1) + " of " + total;
    }

    // ---- small helpers ----

    private static List<JSONObject> records(JSONObject seed, String key) throws JSONException {
        JSONArray array = seed.getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static JSONObject record(String... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(o, keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String key, String value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String list(String key, List<JSONObject> records) {
        JSONObject o = new JSONObject();
        try {
            o.put(key, new JSONArray(records));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }

    /** The records whose id is above n, by id ascending. */
    private static List<JSONObject> after(List<JSONObject> records, long n) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : records) if (num(r.optString("id")) > n) out.add(r);
        out.sort(Comparator.comparingLong(r -> num(r.optString("id"))));
        return out;
    }

    private static JSONObject byId(List<JSONObject> records, String id) {
        long n = id == null ? 0 : num(id);
        for (JSONObject r : records) if (n > 0 && num(r.optString("id")) == n) return r;
        return null;
    }

    private static String nextId(List<JSONObject> records) {
        long max = 0;
        for (JSONObject r : records) max = Math.max(max, num(r.optString("id")));
        return String.valueOf(max + 1);
    }

    private static String hostOf(String url) {
        try {
            String host = URI.create(url).getHost();
            return host != null ? host : url;
        } catch (IllegalArgumentException e) {
            return url;
        }
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double decimal(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
