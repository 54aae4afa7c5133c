package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's own server (the API at http://api-server.example and the sticker images
 * at the static address), which can't be had here. It answers from its catalogue
 * (stubs/apiserver/catalogue.json: versions, packs with publish and delete times, their stickers
 * and tags) and from what it has been sent: tags, sends and downloads. Every request is recorded
 * for the start and the tests. The app reaches it through the JVM's http.proxyHost and
 * http.proxyPort, which start() sets; run it alone from the project's root with
 * `mvn -q compile exec:java@api-server`.
 */
public class StickerApiServer {
    private static final File DIR = new File("stubs/apiserver");
    private static final File ASSET_STICKERS = new File("src/main/assets/stickers");

    private final HttpServer server;
    private final JSONObject catalogue;
    private final List<String> paths = new ArrayList<>();
    private final List<Map<String, String>> params = new ArrayList<>();

    private StickerApiServer(int port) throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(new File(DIR, "catalogue.json").toPath()), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /**
     * Starts on a free port of 127.0.0.1 and points this JVM's plain-http requests at it.
     */
    public static StickerApiServer start() throws IOException, JSONException {
        StickerApiServer apiServer = new StickerApiServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(apiServer.getPort()));
        return apiServer;
    }

    public static void main(String[] args) throws Exception {
        StickerApiServer apiServer = new StickerApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Sticker API stand-in on 127.0.0.1:" + apiServer.getPort()
                + "; use it as the http proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + apiServer.getPort() + ")");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The catalogue it answers from; a change shows in the next reply.
     */
    public JSONObject catalogue() {
        return catalogue;
    }

    /**
     * The parameters of each request received for that path, oldest first.
     */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> result = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).equals(path)) {
                result.add(params.get(i));
            }
        }
        return result;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/stickers/")) {
            sendImage(exchange, path.substring("/stickers/".length()));
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            query = new String(readAll(exchange.getRequestBody()), "UTF-8");
        }
        Map<String, String> request = parseQuery(query);
        paths.add(path);
        params.add(request);

        JSONObject data = new JSONObject();
        String packName = request.get("pack_name");
        switch (path) {
            case "/configs":
                data.put("android_version", catalogue.getInt("android_version"));
                data.put("data_version", catalogue.getInt("data_version"));
                data.putOpt("server_address", catalogue.opt("server_address"));
                break;
            case "/master":
                JSONArray packs = new JSONArray();
                for (JSONObject pack : packs(0, false)) {
                    packs.put(toAppPack(pack, true));
                }
                data.put("sticker_packs", packs);
                data.put("data_version", catalogue.getInt("data_version"));
                break;
            case "/pack/deleted":
                JSONArray deleted = new JSONArray();
                long lastDeleteTime = time(request.get("last_delete_time"));
                for (JSONObject pack : packs(0, true)) {
                    if (pack.optLong("deleted", 0) > lastDeleteTime) {
                        deleted.put(pack.getString("name"));
                    }
                }
                data.put("deleted_packs", deleted);
                data.put("last_delete_time", String.valueOf(now()));
                break;
            case "/pack/new/count":
                data.put("new_pack_count", packs(time(request.get("last_check_time")), false).size());
                break;
            case "/v2/pack/new":
                JSONArray newPacks = new JSONArray();
                for (JSONObject pack : packs(time(request.get("last_check_time")), false)) {
                    newPacks.put(toAppPack(pack, false));
                }
                data.put("new_packs", newPacks);
                data.put("last_check_time", String.valueOf(now()));
                break;
            case "/sticker/single":
            case "/sticker/download":
                JSONObject pack = findPack(packName);
                if (pack == null) {
                    sendError(exchange, 404, "Unknown pack: " + packName);
                    return;
                }
                data.put("pack_name", packName);
                data.put("stickers", new JSONArray(fileNames(pack)));
                break;
            case "/search":
                data.put("search_text", request.get("text"));
                data.put("search_results", search(request.get("text")));
                break;
            case "/search/tag":
                JSONObject tagged = findPack(packName);
                if (tagged == null || !tagged.getJSONObject("stickers").has(request.get("file_name"))) {
                    sendError(exchange, 404, "Unknown sticker: " + packName + "/" + request.get("file_name"));
                    return;
                }
                tagged.getJSONObject("stickers").getJSONArray(request.get("file_name")).put(request.get("tag"));
                break;
            case "/event/messenger":
            case "/pack/download":
            case "/event/common":
            case "/app/install":
            case "/app/open":
            case "/sticker/custom":
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                return;
        }
        send(exchange, new JSONObject().put("status", 1).put("data", data));
    }

    private static long time(String value) {
        return value == null || value.isEmpty() ? -1 : Long.parseLong(value);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The packs published after the given time, deleted or not as asked.
     */
    private List<JSONObject> packs(long publishedAfter, boolean deleted) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray packs = catalogue.getJSONArray("packs");
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            if (pack.getLong("published") > publishedAfter && pack.has("deleted") == deleted) {
                result.add(pack);
            }
        }
        return result;
    }

    private JSONObject findPack(String name) throws JSONException {
        for (JSONObject pack : packs(-1, false)) {
            if (pack.getString("name").equals(name)) {
                return pack;
            }
        }
        return null;
    }

    private static List<String> fileNames(JSONObject pack) throws JSONException {
        List<String> names = new ArrayList<>();
        Iterator<String> keys = pack.getJSONObject("stickers").keys();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        return names;
    }

    private static JSONObject toAppPack(JSONObject pack, boolean withStickers) throws JSONException {
        JSONObject appPack = new JSONObject();
        for (String key : new String[]{"name", "priority", "thumbnail", "price", "type", "description"}) {
            appPack.put(key, pack.get(key));
        }
        if (withStickers) {
            appPack.put("stickers", new JSONArray(fileNames(pack)));
        }
        return appPack;
    }

    /**
     * Stickers whose tags or pack name contain the text; for an empty text, the ones sent most.
     */
    private JSONArray search(String text) throws JSONException {
        text = text == null ? "" : text.toLowerCase();
        // how often each sticker was sent, from the recorded requests
        final Map<String, Integer> sends = new HashMap<>();
        for (Map<String, String> sent : received("/event/messenger")) {
            String key = sent.get("pack_name") + "/" + sent.get("file_name");
            sends.put(key, sends.containsKey(key) ? sends.get(key) + 1 : 1);
        }
        final Map<String, JSONObject> found = new LinkedHashMap<>();
        for (JSONObject pack : packs(-1, false)) {
            String packName = pack.getString("name");
            JSONObject stickers = pack.getJSONObject("stickers");
            for (String fileName : fileNames(pack)) {
                String key = packName + "/" + fileName;
                boolean matches = text.isEmpty() ? sends.containsKey(key) : packName.toLowerCase().contains(text);
                JSONArray tags = stickers.getJSONArray(fileName);
                for (int i = 0; !text.isEmpty() && i < tags.length() && !matches; i++) {
                    matches = tags.getString(i).toLowerCase().contains(text);
                }
                if (matches) {
                    found.put(key, new JSONObject().put("pack_name", packName).put("file_name", fileName));
                }
            }
        }
        List<String> keys = new ArrayList<>(found.keySet());
        if (text.isEmpty()) {
            Collections.sort(keys, (a, b) -> sends.get(b) - sends.get(a));
        }
        JSONArray results = new JSONArray();
        for (String key : keys) {
            results.put(found.get(key));
        }
        return results;
    }

    private static void sendImage(HttpExchange exchange, String packAndFile) throws IOException {
        String name = URLDecoder.decode(packAndFile, "UTF-8");
        File file = new File(new File(DIR, "stickers"), name);
        if (!file.isFile()) {
            file = new File(ASSET_STICKERS, name);
        }
        if (name.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".gif") ? "image/gif" : "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException, JSONException {
        send(exchange, new JSONObject().put("status", 0)
                .put("error", new JSONObject().put("code", code).put("message", message)));
    }

    private static void send(HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    result.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
