/*
 * Stand-in for the lock-theme server, which cannot be had: serves, from a folder of theme files
 * (<dir>/pattern/<name>/ and <dir>/passcode/<name>/), the two catalogues the app requests and each
 * theme zipped as the app unpacks it. Plain JDK, no part of the app.
 * Start: java stubs/theme-server/src/themeserver/ThemeServer.java stubs/theme-server/themes 8080
 */
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ThemeServer {

    /** Catalogue paths as the app requests them (Constants.URL_PATTERN_THEME, URL_PASS_CODE_THEME). */
    static final String PATTERN_CATALOGUE = "/mob_download/Theme Draw Patter Lock.txt";
    static final String PASS_CODE_CATALOGUE = "/mob_download/PassCode Pattern.txt";

    /** Serves dir on 127.0.0.1:port (0 picks a free port) until stopped. */
    public static HttpServer start(File dir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(dir, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Theme server: http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void handle(File dir, HttpExchange exchange) throws IOException {
        // A raw space ends the path on the request line, so ".../Theme Draw Patter Lock.txt"
        // may arrive as "/mob_download/Theme".
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String[] parts = path.split("/");
        File theme = parts.length == 4 && (parts[1].equals("preview") || parts[1].equals("zip"))
                ? themeDir(dir, parts[2], parts[3]) : null;
        if (isPath(path, PATTERN_CATALOGUE)) {
            send(exchange, "application/json", catalogue(dir, "pattern", base));
        } else if (isPath(path, PASS_CODE_CATALOGUE)) {
            send(exchange, "application/json", catalogue(dir, "passcode", base));
        } else if (theme != null) {
            if (parts[1].equals("zip")) {
                send(exchange, "application/zip", zip(theme));
            } else {
                send(exchange, "image/png", Files.readAllBytes(new File(theme, "preview.png").toPath()));
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private static boolean isPath(String path, String catalogue) {
        return path.equals(catalogue) || path.equals(catalogue.substring(0, catalogue.indexOf(' ')));
    }

    /** The theme folder for "/preview|zip/<type>/<name>.png|zip", or null. */
    private static File themeDir(File dir, String type, String file) {
        int dot = file.lastIndexOf('.');
        String name = dot > 0 ? file.substring(0, dot) : "";
        File theme = new File(new File(dir, type), name);
        boolean known = type.equals("pattern") || type.equals("passcode");
        return known && !name.isEmpty() && !name.contains("..") && theme.isDirectory() ? theme : null;
    }

    /** {"theme_data":[{"name_theme","preview_data","data_zip"}]} for each folder of the type. */
    private static byte[] catalogue(File dir, String type, String base) {
        StringBuilder json = new StringBuilder("{\"theme_data\":[");
        String[] names = new File(dir, type).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                String link = type + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
                if (json.charAt(json.length() - 1) == '}') json.append(',');
                json.append("{\"name_theme\":\"").append(name.replace("\\", "\\\\").replace("\"", "\\\""))
                        .append("\",\"preview_data\":\"").append(base).append("/preview/").append(link).append(".png")
                        .append("\",\"data_zip\":\"").append(base).append("/zip/").append(link).append(".zip\"}");
            }
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** One top folder named as the theme, its directory entry first, then its files. */
    private static byte[] zip(File theme) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(theme.getName() + "/"));
            File[] files = theme.listFiles(File::isFile);
            Arrays.sort(files);
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(theme.getName() + "/" + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
