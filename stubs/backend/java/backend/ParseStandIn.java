// Stand-in for the app's Parse backend (parse-server behind http://parse-server.example:1337/parse): answers the
// Parse Android SDK's query on class AppXML by refCode and serves the JSON files and pictures it names. Written for
// this project; rows live in <data>/AppXML.json, files under <data>/files/.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

public class ParseStandIn {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 1337;
    /** The name the app uses for the server; the JSON files name their pictures under it too. */
    public static final String SERVER_NAME = "parse-server.example:1337";

    private static final Gson GSON = new Gson();
    private static HttpServer sServer;

    /**
     * The data directory: the system property "backend.data", else stubs/backend/data under the working directory
     * (Maven runs the tests from the project's base directory).
     */
    public static Path dataDir() {
        return Paths.get(System.getProperty("backend.data", "stubs/backend/data")).toAbsolutePath();
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized HttpServer start() throws IOException {
        if (sServer == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
            server.createContext("/parse/classes/AppXML", ParseStandIn::handleQuery);
            server.createContext("/files/", ParseStandIn::handleFile);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "parse-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            sServer = server;
        }
        return sServer;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Parse stand-in on http://" + HOST + ":" + PORT + "/parse, data " + dataDir());
    }

    /**
     * The SDK sends every query as POST /parse/classes/AppXML with a JSON body holding "_method":"GET", "where" (the
     * constraints as a JSON string), "keys" (comma separated), "limit". The answer is {"results":[rows]}, each row
     * with objectId, createdAt, updatedAt and the selected keys; jsonFile goes out as a Parse file whose url this
     * server serves.
     */
    private static void handleQuery(HttpExchange exchange) throws IOException {
        JsonObject body;
        try (Reader reader = new java.io.InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            body = GSON.fromJson(reader, JsonObject.class);
        }
        if (body == null || !"GET".equals(str(body.get("_method")))) {
            sendJson(exchange, 400, "{\"code\":107,\"error\":\"only queries are served\"}");
            return;
        }
        JsonElement where = body.get("where");
        JsonObject constraints = where == null ? new JsonObject()
                : where.isJsonObject() ? where.getAsJsonObject() : GSON.fromJson(where.getAsString(), JsonObject.class);
        List<String> keys = body.has("keys") ? Arrays.asList(str(body.get("keys")).split(",")) : null;
        int limit = body.has("limit") ? Integer.parseInt(str(body.get("limit"))) : 100;

        JsonArray rows;
        try (Reader reader = Files.newBufferedReader(dataDir().resolve("AppXML.json"), StandardCharsets.UTF_8)) {
            rows = GSON.fromJson(reader, JsonArray.class);
        }
        String fileBase = "http://" + (exchange.getRequestHeaders().getFirst("Host") != null
                ? exchange.getRequestHeaders().getFirst("Host") : SERVER_NAME) + "/files/";
        JsonArray results = new JsonArray();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            if (results.size() >= limit || !matches(row, constraints)) continue;
            JsonObject result = new JsonObject();
            for (String key : row.keySet()) {
                boolean always = key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt");
                if (!always && keys != null && !keys.contains(key)) continue;
                if (key.equals("jsonFile")) {
                    JsonObject file = new JsonObject();
                    file.addProperty("__type", "File");
                    file.addProperty("name", row.get(key).getAsString());
                    file.addProperty("url", fileBase + row.get(key).getAsString());
                    result.add(key, file);
                } else {
                    result.add(key, row.get(key));
                }
            }
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        sendJson(exchange, 200, answer.toString());
    }

    /** Equality constraints only ({"refCode":1476}), the kind whereEqualTo sends. */
    private static boolean matches(JsonObject row, JsonObject constraints) {
        for (String key : constraints.keySet()) {
            JsonElement value = row.get(key);
            if (value == null || !value.getAsString().equals(constraints.get(key).getAsString())) return false;
        }
        return true;
    }

    private static void handleFile(HttpExchange exchange) throws IOException {
        Path root = dataDir().resolve("files").normalize();
        Path file = root.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(root) || !Files.isRegularFile(file)) {
            sendJson(exchange, 404, "{\"code\":101,\"error\":\"file not found\"}");
            return;
        }
        String name = file.getFileName().toString();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream");
        byte[] bytes = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String str(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
