/*
 * Runs an HTTP server on the loopback address that answers GET /start and GET /exit with the
 * same-named member of the JSON file, read again on every request, and returns 404 when that
 * member is missing. It records the decoded app name from each GET /install?app=NAME in a list,
 * and answers 405 to any other method. The list is locked because the server's threads and callers
 * of installs() share it.
 */
package listservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's app-list service: a small HTTP server on 127.0.0.1 that serves
 * GET /start and GET /exit (the "start" and "exit" members of one JSON file, re-read per
 * request) and records GET /install?app=NAME reports.
 */
public class AppListServer {
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer server;
    private final File json;
    private final List<String> installs = new ArrayList<>();

    private AppListServer(int port, File json) throws IOException {
        this.json = json;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts serving json on 127.0.0.1:port (0 picks a free port, see port()). */
    public static AppListServer start(int port, File json) throws IOException {
        AppListServer appListServer = new AppListServer(port, json);
        appListServer.server.start();
        return appListServer;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The app names reported to /install so far, in order. */
    public List<String> installs() {
        synchronized (installs) {
            return new ArrayList<>(installs);
        }
    }

    private JSONObject readJson() throws IOException {
        try {
            return new JSONObject(new String(Files.readAllBytes(json.toPath()), "UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        int status = 200;
        String body;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "{\"status\":false}";
        } else if (path.equals("/start") || path.equals("/exit")) {
            JSONObject list = readJson().optJSONObject(path.substring(1));
            if (list == null) {
                status = 404;
                body = "{\"status\":false}";
            } else {
                body = list.toString();
            }
        } else if (path.equals("/install") && query != null && query.startsWith("app=")) {
            synchronized (installs) {
                installs.add(URLDecoder.decode(query.substring(4), "UTF-8"));
            }
            body = "{\"status\":true}";
        } else {
            status = 404;
            body = "{\"status\":false}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Usage: AppListServer [port [json file]]; defaults 8089 and sample-apps.json. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File json = new File(args.length > 1 ? args[1] : "stubs/listservice/sample-apps.json");
        AppListServer appListServer = start(port, json);
        System.out.println("App list service on http://127.0.0.1:" + appListServer.port()
                + "/ (GET /start, /exit, /install?app=NAME) serving " + json.getAbsolutePath());
    }
}
