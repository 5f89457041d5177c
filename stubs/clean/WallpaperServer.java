// Stand-in for the maker's wallpaper server (GET /api/v1/clean/get_data?q=...), which cannot be
// had: a small HTTP server on the JDK's com.sun.net.httpserver that pages the wallpaper groups
// from the images it holds and serves those images. Images live in <root>/<groupId>/<id>.jpg|png.
// The app reaches it through the setting key_wallpaper_server_url (default: string
// wallpaper_server_url, http://localhost:8971). Run: WallpaperServer [port] [root].
package clean;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WallpaperServer {

    /** The key the app encrypts the query with (WallpaperPagingViewModel.encodeParams). */
    private static final String CIPHER_KEY = "CIPHER_KEY_PLACEHOLDER";

    /** group id -> (wallpaper id -> image file), both sorted ascending. */
    private final TreeMap<Integer, TreeMap<Integer, File>> groups = new TreeMap<>();
    private final Map<Integer, File> images = new HashMap<>();
    private HttpServer server;

    public WallpaperServer(File root) {
        File[] groupDirs = root.listFiles();
        if (groupDirs == null) {
            return;
        }
        for (File dir : groupDirs) {
            File[] files = dir.isDirectory() ? dir.listFiles() : null;
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                try {
                    int groupId = Integer.parseInt(dir.getName());
                    int id = Integer.parseInt(name.substring(0, dot));
                    TreeMap<Integer, File> group = groups.get(groupId);
                    if (group == null) {
                        group = new TreeMap<>();
                        groups.put(groupId, group);
                    }
                    group.put(id, file);
                    images.put(id, file);
                } catch (Exception ignore) {
                    // not a wallpaper file
                }
            }
        }
    }

    /** Starts on the given port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/api/v1/clean/get_data", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handlePage(exchange);
            }
        });
        server.createContext("/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleImage(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handlePage(HttpExchange exchange) throws IOException {
        Map<String, String> params;
        try {
            params = readQuery(exchange.getRequestURI().getRawQuery());
        } catch (Exception e) {
            params = null;
        }
        if (params == null || !params.containsKey("wallpaper_group_id")) {
            send(exchange, 400, "text/plain", "bad request".getBytes("UTF-8"));
            return;
        }
        String groupIdText = params.get("wallpaper_group_id");
        int pageCount = parseInt(params.get("page_count"), 10);
        boolean previous = "1".equals(params.get("action"));
        String anchorText = params.get("wallpaper_id");

        List<Integer> ids = new ArrayList<>();
        TreeMap<Integer, File> group = groups.get(parseInt(groupIdText, -1));
        if (group != null) {
            ids.addAll(group.keySet());
        }
        int anchor = (anchorText == null || anchorText.isEmpty()) ? -1 : ids.indexOf(parseInt(anchorText, -1));
        int start;
        int end;
        if (previous) {
            end = anchor >= 0 ? anchor : ids.size();
            start = Math.max(0, end - pageCount);
        } else {
            start = anchor >= 0 ? anchor + 1 : 0;
            end = Math.min(ids.size(), start + pageCount);
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder data = new StringBuilder();
        for (int i = start; i < end; i++) {
            int id = ids.get(i);
            String name = group.get(id).getName();
            if (data.length() > 0) {
                data.append(',');
            }
            data.append("{\"id\":").append(id)
                    .append(",\"url\":\"").append(base).append("/img/").append(name)
                    .append("\",\"wallpaper_group_id\":\"").append(groupIdText).append("\"}");
        }
        String json = "{\"data\":{\"result\":{\"wallpaper_group_id\":\"" + groupIdText + "\""
                + ",\"havePrevious\":" + (start > 0)
                + ",\"haveNext\":" + (end < ids.size())
                + ",\"data\":[" + data + "]}}}";
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes("UTF-8"));
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        int dot = name.lastIndexOf('.');
        File file = dot > 0 ? images.get(parseInt(name.substring(0, dot), -1)) : null;
        if (file == null || !file.getName().equals(name)) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
    }

    /** q = URLEncode(encode(encrypt(params))): undone in reverse order, then split on & and =. */
    private static Map<String, String> readQuery(String rawQuery) throws Exception {
        String q = null;
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("q=")) {
                q = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        String plain = CryptoUtils.decrypt(CryptoUtils.decode(q), CIPHER_KEY);
        if (plain == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : plain.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private static int parseInt(String text, int def) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return def;
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8971;
        File root = new File(args.length > 1 ? args[1] : "wallpapers");
        int started = new WallpaperServer(root).start(port);
        System.out.println("wallpaper server on port " + started + ", images from " + root.getAbsolutePath());
    }
}
