/*
 * Stand-in for the app's REST API server, which can't be reached here. It answers RestApi's calls
 * under /api/v2/ on 127.0.0.1 from a JSON data file (stubs/sample-data.json), computing each reply
 * from the request and the data, and serves a small PNG for any path under /images/.
 * In the data, "{{server}}" becomes http://127.0.0.1:PORT and "{{daysAgo:N}}" the time N days
 * before the start (N < 0: after it), as "yyyy-MM-dd HH:mm:ss".
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class ApiStubServer {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern DAYS_AGO = Pattern.compile("\\{\\{daysAgo:(-?\\d+)}}");
    private static final String API = "/api/v2/";
    /** A 48x32 PNG in one colour. */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAgCAIAAADbtmxL"
            + "AAAAMUlEQVR42u3OQQ0AAAgEoEtiMIOZ1xbOBxsBSPW8EiEhISEhISEhISEhISEhISGhSwveV1RbIDhhOAAAAABJRU5ErkJggg==");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject data;

    private ApiStubServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /**
     * Binds 127.0.0.1 on a free port, fills in the data file's placeholders and starts answering.
     */
    public static ApiStubServer start(Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        LocalDateTime now = LocalDateTime.now();
        String text = Files.readString(dataFile)
                .replace("{{server}}", "http://127.0.0.1:" + server.getAddress().getPort());
        text = DAYS_AGO.matcher(text).replaceAll(m -> now.minusDays(Long.parseLong(m.group(1))).format(DATE));
        ApiStubServer stub = new ApiStubServer(server, GSON.fromJson(text, JsonObject.class));
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String name = path.startsWith(API) ? path.substring(API.length()) : "";
        if (path.startsWith("/images/")) {
            send(ex, 200, "image/png", PNG);
        } else if (method.equals("GET") && name.matches("workplaces|brands|departments")) {
            send(ex, 200, data.get(name));
        } else if (method.equals("POST") && name.matches("news|alerts")) {
            JsonElement reply;
            try {
                JsonObject request = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8), JsonObject.class);
                String language = request == null ? null : text(request, "language");
                if (language == null) {
                    throw new JsonParseException("no language");
                }
                reply = name.equals("news") ? news(request, language) : alerts(request, language);
            } catch (RuntimeException e) {
                error(ex, 400, "Bad request: " + e.getMessage());
                return;
            }
            send(ex, 200, reply);
        } else {
            error(ex, 404, "Not found: " + method + " " + path);
        }
    }

    /**
     * News in the language, published on or after fromDate ("yyyy-MM-dd": midnight that day; all
     * dates share one layout, so they compare as text), whose workplace or department is listed.
     */
    private JsonObject news(JsonObject request, String language) {
        String from = text(request, "fromDate");
        Set<String> workplaces = codes(request, "workplace");
        Set<String> departments = codes(request, "department");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject news = e.getAsJsonObject();
            String published = text(news, "publishedDate");
            if (language.equals(text(news, "language"))
                    && (from == null || published != null && published.compareTo(from) >= 0)
                    && (workplaces.contains(text(news, "workplace"))
                    || departments.contains(text(news, "department")))) {
                list.add(news);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", list);
        return reply;
    }

    /**
     * Alerts in the language, for a listed workplace, not expired (no expirationDate, or a later one).
     */
    private JsonArray alerts(JsonObject request, String language) {
        String now = LocalDateTime.now().format(DATE);
        Set<String> workplaces = codes(request, "workplace");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("alerts")) {
            JsonObject alert = e.getAsJsonObject();
            String expiration = text(alert, "expirationDate");
            if (language.equals(text(alert, "language")) && workplaces.contains(text(alert, "workplace"))
                    && (expiration == null || expiration.compareTo(now) > 0)) {
                list.add(alert);
            }
        }
        return list;
    }

    private static String text(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Set<String> codes(JsonObject object, String key) {
        Set<String> codes = new HashSet<>();
        JsonElement e = object.get(key);
        if (e != null && !e.isJsonNull()) {
            for (JsonElement code : e.getAsJsonArray()) {
                codes.add(code.getAsString());
            }
        }
        return codes;
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        body.addProperty("code", status);
        send(ex, status, body);
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /**
     * Starts on the data file given (default stubs/sample-data.json) and prints the base URL.
     */
    public static void main(String[] args) throws IOException {
        System.out.println(start(Paths.get(args.length > 0 ? args[0] : "stubs/sample-data.json")).baseUrl());
    }
}
