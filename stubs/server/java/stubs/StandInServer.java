/*
 * STAND-IN for the app's quote, news and data servers (the hosts *.quotes.example, *.quotefeed.example and the
 * others the code names). It runs on 127.0.0.1 and is reached as the HTTP proxy: useAsProxy() sets the standard
 * http.proxyHost/http.proxyPort properties, so every plain-HTTP fetch of the app comes here whatever host it names.
 * Each page (the last part of the path, e.g. "GetRTQuoteCDF.ashx") is answered by a handler that builds its reply
 * from the small market in Market; a page with no handler answers 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer implements AutoCloseable {

    /** Builds the reply of one page from the request. */
    public interface Page {
        String reply(Request request) throws Exception;
    }

    /** What a page sees of a request. */
    public static class Request {
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(String host, String path, Map<String, String> query, String body) {
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** A query parameter, matched without regard to case; "" when absent. */
        public String get(String name) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return "";
        }
    }

    public final Market market = new Market();
    /** Every request served, as host + path + "?" + query, for tests to check what the app asked for. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final Map<String, Page> pages = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy properties at this server. */
    public StandInServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    /** Answers the page with this name (the last path segment, e.g. "GetRTQuoteCDF.ashx"). */
    public StandInServer on(String pageName, Page page) {
        pages.put(pageName.toLowerCase(), page);
        return this;
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = parse(uri.getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            query.putAll(parse(body));
        }
        log.add(host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        Page page = pages.get(path.substring(path.lastIndexOf('/') + 1).toLowerCase());
        byte[] reply;
        int status = 200;
        try {
            reply = page == null ? new byte[0] : page.reply(new Request(host, path, query, body)).getBytes(StandardCharsets.UTF_8);
            if (page == null) {
                status = 404;
            }
        } catch (Exception e) {
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
