// Stand-in for the app's own REST backend (not available here), for PayU's card tokenization and for Customer.io's
// track API: a small HTTP server on the loopback address that serves the endpoints of the app's Retrofit interfaces
// from seed data kept in memory.
package io.braneren.bepretty_clientes.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static io.braneren.bepretty_clientes.backend.Data.GSON;
import static io.braneren.bepretty_clientes.backend.Data.blank;
import static io.braneren.bepretty_clientes.backend.Data.num;
import static io.braneren.bepretty_clientes.backend.Data.obj;

public class BackendServer {

    /** Computes the reply to a request: a JSON element, a String sent as text, or null for "204 No Content". */
    interface Handler {
        Object handle(Request request);
    }

    private record Route(String method, Pattern pattern, List<String> names, Handler handler) {
    }

    final Data data = new Data();
    private final List<Route> routes = new ArrayList<>();
    /** Session id -> user id. */
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Payments payments;
    private HttpServer server;
    String baseUrl;

    public BackendServer() {
        new Accounts(this);
        new Catalog(this);
        new Bookings(this);
        payments = new Payments(this);
        new CustomerIo(this);
    }

    /** Starts serving on the loopback address at the port (0 picks a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        baseUrl = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        return baseUrl;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** Starts the server on the port given as the first argument (default: a free one) and prints its URL. */
    public static void main(String[] args) throws IOException {
        System.out.println(new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    /** The bank's answer on the WebPay page of a pending payment; the app sees it when it next reads the payment. */
    public synchronized void completeWebPay(int paymentId, boolean approved) {
        payments.completeWebPay(paymentId, approved);
    }

    public List<JsonObject> bookings() {
        return Collections.unmodifiableList(data.bookings);
    }

    public List<JsonObject> orders() {
        return Collections.unmodifiableList(data.orders);
    }

    public List<JsonObject> payments() {
        return Collections.unmodifiableList(data.payments);
    }

    public List<JsonObject> devices() {
        return Collections.unmodifiableList(data.devices);
    }

    public List<JsonObject> events() {
        return Collections.unmodifiableList(data.events);
    }

    /** The calls to the Customer.io stand-in: {call, customer, site, body}. */
    public List<JsonObject> customerIoCalls() {
        return Collections.unmodifiableList(data.customerIoCalls);
    }

    /** Adds an endpoint; "{name}" in the path matches one path segment, read with request.path(name). */
    void route(String method, String path, Handler handler) {
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuilder regex = new StringBuilder();
        List<String> names = new ArrayList<>();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    static ApiError error(int status, String message) {
        return new ApiError(status, message);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            reply = dispatch(new Request(this, exchange));
        } catch (ApiError e) {
            status = e.status;
            reply = e.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = obj("error_code", 500, "error_message", String.valueOf(e));
        }
        if (reply == null) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (reply instanceof String ? "application/javascript" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(Request request) {
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(request.path);
            if (route.method.equals(request.method) && m.matches()) {
                for (int i = 0; i < route.names.size(); i++) request.params.put(route.names.get(i), m.group(i + 1));
                return route.handler.handle(request);
            }
        }
        throw error(404, "No existe " + request.method + " " + request.path);
    }

    /** A non-2xx reply: {"error_code", "error_message"} and any extra keys. */
    static final class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
            body = obj("error_code", status, "error_message", message);
        }

        ApiError with(String key, String value) {
            body.addProperty(key, value);
            return this;
        }
    }

    /** One HTTP request: path, query and JSON body, with the session's user. */
    static final class Request {
        final String method, path;
        final Map<String, String> query = new LinkedHashMap<>(), params = new HashMap<>();
        final JsonObject body;
        private final BackendServer server;
        private final HttpExchange exchange;

        Request(BackendServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (!pair.isEmpty()) query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                JsonObject parsed = text.isBlank() ? null : GSON.fromJson(text, JsonObject.class);
                body = parsed == null ? new JsonObject() : parsed;
            } catch (RuntimeException e) {
                throw error(400, "El cuerpo no es un objeto JSON");
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** A query value; "" when absent, which means "no filter". */
        String q(String key) {
            return query.getOrDefault(key, "").trim();
        }

        int intQ(String key, int otherwise) {
            return q(key).isEmpty() ? otherwise : number(q(key), 400).intValue();
        }

        double dblQ(String key) {
            return number(q(key), 400).doubleValue();
        }

        /** The comma-separated values of a query key. */
        List<String> listQ(String key) {
            return q(key).isEmpty() ? List.of() : List.of(q(key).split("\\s*,\\s*"));
        }

        List<Integer> intsQ(String key) {
            return listQ(key).stream().map(v -> number(v, 400).intValue()).toList();
        }

        /** A numeric path parameter; a non-number names nothing, so 404. */
        int id(String name) {
            return number(params.get(name), 404).intValue();
        }

        String path(String name) {
            return params.get(name);
        }

        static Double number(String s, int status) {
            try {
                return Double.valueOf(s);
            } catch (RuntimeException e) {
                throw error(status, status == 404 ? "No existe " + s : "No es un número: " + s);
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String session() {
            List<String> headers = exchange.getRequestHeaders().getOrDefault("Cookie", List.of());
            Matcher m = Pattern.compile("sessionid=\"?(\\w+)").matcher(String.join(";", headers));
            return m.find() && server.sessions.containsKey(m.group(1)) ? m.group(1) : null;
        }

        JsonObject userOrNull() {
            String session = session();
            return session == null ? null : server.data.user(server.sessions.get(session));
        }

        /** The session's user; without a session the request is answered 401. */
        JsonObject user() {
            JsonObject user = userOrNull();
            if (user == null) throw error(401, "Debes iniciar sesión");
            return user;
        }

        /** Opens a session for the user with the reply's cookie. */
        void login(JsonObject user) {
            String session = UUID.randomUUID().toString().replace("-", "");
            server.sessions.put(session, num(user, "id"));
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
        }

        String baseUrl() {
            return server.baseUrl;
        }

        /** A list reply: {"meta": {...}, "objects": [...]}, cut by limit (0 = all) and offset. */
        JsonObject page(List<JsonObject> items) {
            int total = items.size(), limit = intQ("limit", 20), offset = Math.max(0, Math.min(intQ("offset", 0), total));
            if (limit < 0) throw error(400, "limit no puede ser negativo");
            int end = limit == 0 ? total : Math.min(total, offset + limit);
            JsonArray objects = new JsonArray();
            items.subList(offset, end).forEach(objects::add);
            return obj("meta", obj("limit", limit, "offset", offset, "total_count", total,
                            "next", end < total ? link(limit, end) : null,
                            "previous", offset > 0 && limit > 0 ? link(limit, Math.max(0, offset - limit)) : null),
                    "objects", objects);
        }

        private String link(int limit, int offset) {
            Map<String, String> q = new LinkedHashMap<>(query);
            q.put("limit", String.valueOf(limit));
            q.put("offset", String.valueOf(offset));
            return path + "?" + q.entrySet().stream()
                    .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                    .collect(Collectors.joining("&"));
        }

        /** A required body text. */
        String text(String key, String message) {
            String value = Data.str(body, key);
            if (blank(value)) throw error(400, message);
            return value.trim();
        }
    }
}
