package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the theme store's config server and CDN, on this machine's loopback only. It serves
 * the files of a data folder (stubs/store-data) at their paths:
 * <ul>
 * <li>/cfg/get_theme_cfgzip.php and /cfg/get_cfg.php: the index of config addresses
 * ({"theme_cfg", "wallpaper_cfg"}) the config services ask for first;</li>
 * <li>/theme_config.txt: the theme config (one line of JSON: config_version and the "data" list of
 * themes with their zip and preview addresses) and /theme_cfg.zip, the same text zipped as
 * theme_cfg_foreign.txt, made on request;</li>
 * <li>/wallpaper_cfg.txt: the wallpaper config;</li>
 * <li>/themes/*.zip, /previews/*.png, /wallpapers/*.jpg: what the configs list.</li>
 * <li>content lists of com.lib.request.Request: GET /{folder}/{method}?version=N answers the file
 * {folder}/{method}.json ({"version", "nodes": [{name, preview, resources}]}), or "[]" when N is
 * already that version; /clock/ holds cmn-freestyle (clock free-style templates) and
 * geometry-clock, /freestyle-shape/ holds oreo, /calendar/ holds calendar (calendar widget
 * themes); the app finds them through the settings clock_freestyle_url, geometry_clock_url,
 * free_style_shape_url and calendar_theme_url (string resources, overridden by default
 * preferences of the same names);</li>
 * <li>any /x/y.zip that is no file but a folder x/y: that folder zipped on request (templates
 * and preview zips are kept unpacked, readable, in the data folder).</li>
 * </ul>
 * In text files (.txt, .php) "{{base}}" is replaced by this server's own address, so every URL it
 * hands out points back at it. The app finds it through the string resource store_server_url
 * (http://127.0.0.1:8765) or the default preference "store_server_url".
 *
 * <p>Run: {@code java stubs/storeserver/StoreServer.java [port] [data folder]}; tests start it
 * in-process on a free port with {@link #start(int, File)}.
 */
public class StoreServer {
    public static final int DEFAULT_PORT = 8765;

    private final HttpServer server;
    private final File dataDir;
    /** Paths requested so far, in order, without the query. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private StoreServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts serving dataDir on 127.0.0.1:port; port 0 picks a free one. */
    public static StoreServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StoreServer store = new StoreServer(http, dataDir.getCanonicalFile());
        http.createContext("/", store::handle);
        http.start();
        return store;
    }

    /** This server's address, e.g. http://127.0.0.1:8765. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try {
            byte[] body;
            String type;
            if (path.equals("/theme_cfg.zip")) {
                body = zip("theme_cfg_foreign.txt", text(new File(dataDir, "theme_config.txt")));
                type = "application/zip";
            } else if (new File(dataDir, path + ".json").isFile()) {
                body = text(new File(dataDir, path + ".json"));
                Matcher have = Pattern.compile("(?:^|&)version=(\\d+)").matcher(
                        String.valueOf(exchange.getRequestURI().getQuery()));
                Matcher newest = Pattern.compile("\"version\"\\s*:\\s*(\\d+)").matcher(
                        new String(body, StandardCharsets.UTF_8));
                if (have.find() && newest.find()
                        && Integer.parseInt(have.group(1)) >= Integer.parseInt(newest.group(1))) {
                    body = "[]".getBytes(StandardCharsets.UTF_8);
                }
                type = "application/json";
            } else if (path.endsWith(".zip") && new File(dataDir, path.substring(0, path.length() - 4)).isDirectory()) {
                body = zipFolder(new File(dataDir, path.substring(0, path.length() - 4)));
                type = "application/zip";
            } else {
                File file = new File(dataDir, path).getCanonicalFile();
                if (!file.getPath().startsWith(dataDir.getPath() + File.separator) || !file.isFile()) {
                    send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String name = file.getName();
                if (name.endsWith(".txt") || name.endsWith(".php")) {
                    body = text(file);
                    type = name.endsWith(".php") ? "application/json" : "text/plain; charset=utf-8";
                } else {
                    body = Files.readAllBytes(file.toPath());
                    type = name.endsWith(".zip") ? "application/zip"
                            : name.endsWith(".png") ? "image/png"
                            : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
                }
            }
            send(exchange, 200, type, body);
        } finally {
            exchange.close();
        }
    }

    private byte[] text(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return text.replace("{{base}}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(String entry, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content);
        }
        return out.toByteArray();
    }

    /** The files of folder, at their paths inside it. */
    private static byte[] zipFolder(File folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            addFiles(zip, folder, "");
        }
        return out.toByteArray();
    }

    private static void addFiles(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/store-data");
        StoreServer store = start(port, data);
        System.out.println("Store stand-in serving " + data + " at " + store.getBaseUrl());
    }
}
