/*
 * Stand-in for the operator's ticketing server, which can't be had here: a small HTTP server on a
 * free loopback port that serves the endpoints of utilities/APIs.java in the JSON shapes the app
 * sends and reads. Its data lives in memory (StubData), seeded from the files in
 * resources/stubserver, and every call does the real work on it. The app reaches it through the
 * system property roadways.host, which start() sets.
 */
package com.velvilix.roadwaystravel.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StubServer {
    public static final String BASE = "/customer/webresources/";
    private static StubServer running;

    private final Map<String, Handler> routes = new HashMap<>();
    private final StubData data = new StubData();
    private HttpServer http;
    private int port;

    /** One endpoint: gives the JSON (or Raw) answer to a call. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A non-JSON answer, such as a PDF. */
    public static final class Raw {
        final int status;
        final String contentType;
        final byte[] body;

        public Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** One request: its path after the route, its headers and its body. */
    public static final class Call {
        private final HttpExchange exchange;
        private final String rest;
        private final byte[] body;

        Call(HttpExchange exchange, String rest, byte[] body) {
            this.exchange = exchange;
            this.rest = rest;
            this.body = body;
        }

        /** The part of the path after a prefix route, such as the id in booking/refresh/{id}. */
        public String rest() {
            return rest;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public byte[] body() {
            return body;
        }

        public JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    /**
     * Starts the server once per JVM on a free loopback port, points the app at it and gives it
     * fresh seed data; later calls only reset the data and the endpoints (undoing a test's own
     * answer) and bring a stopped server back up.
     */
    public static synchronized StubServer start() {
        if (running == null) {
            running = new StubServer();
            running.listen(0);
            System.setProperty("roadways.host", running.url());
        } else if (running.http == null) {
            running.listen(running.port);
        }
        Endpoints.registerAll(running);
        running.data.reset();
        return running;
    }

    /** Takes the server off the network (connections are refused) until start() is called. */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + port + BASE.substring(0, BASE.length() - 1);
    }

    /** The address of an image the server serves, for answers that name images. */
    public String imageUrl(String name) {
        return url() + "/images/" + name;
    }

    public StubData data() {
        return data;
    }

    /**
     * Adds an endpoint. A path ending in "/" takes everything after it as the call's rest, so
     * "booking/refresh/" serves booking/refresh/{id}; the longest matching route wins.
     */
    public void on(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    private void listen(int wanted) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 0);
        } catch (IOException e) {
            throw new IllegalStateException("The stub server could not listen on port " + wanted, e);
        }
        port = http.getAddress().getPort();
        http.createContext(BASE, this::serve);
        http.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(BASE.length());
            String method = exchange.getRequestMethod();
            Handler handler = null;
            String rest = "";
            for (Map.Entry<String, Handler> route : routes.entrySet()) {
                String key = route.getKey();
                if (!key.startsWith(method + " ")) {
                    continue;
                }
                String routePath = key.substring(method.length() + 1);
                boolean matches = routePath.endsWith("/") ? path.startsWith(routePath) : path.equals(routePath);
                if (matches && (handler == null || routePath.length() > path.length() - rest.length())) {
                    handler = route.getValue();
                    rest = path.substring(routePath.length());
                }
            }
            if (handler == null) {
                send(exchange, 404, "application/json", error("No endpoint " + method + " " + path));
                return;
            }
            Object answer;
            synchronized (data) {
                answer = handler.handle(new Call(exchange, rest, readAll(exchange.getRequestBody())));
            }
            if (answer instanceof Raw) {
                Raw raw = (Raw) answer;
                send(exchange, raw.status, raw.contentType, raw.body);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", error(String.valueOf(e)));
        }
    }

    private static byte[] error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("message", message);
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
