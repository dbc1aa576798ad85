package com.lanvevan.tracker.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the tracking platform the app talks to (the real one is not reachable here): a small HTTP
 * server on 127.0.0.1 answering {@code /App2Service?method=NAME&k=v...} with {"errorcode":0,"record":...}
 * computed from seed.json and every earlier write (kept in memory), plus the report file download
 * ({@code /download/report/file}), portraits ({@code /portrait/ID}), shared-location pages ({@code /share/CODE})
 * and the terms of service page ({@code /terms.html}, terms.html beside this class).
 *
 * Login checks the account name and the MD5 password and sets a session cookie; other calls without a valid
 * session answer errorcode 10003, unknown methods 10001. The platform would also command the trackers; the
 * stand-in cannot, so a sent command stays stored with its status until a test plays the tracker's reply
 * ({@link #replyCommand}). The methods are grouped by area in AccountMethods, DeviceMethods, AlarmMethods,
 * FenceMethods, InfoMethods and DealerMethods.
 *
 * Tests and the start use {@link #start()} (port from the system property tracker.server, e.g.
 * http://127.0.0.1:18090), {@link #reset()} between tests and {@link #stop()}.
 */
public final class Platform {
    public static final String PROPERTY = "tracker.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:18090";
    /** The running HttpServer is kept here too, so a start from another class loader (a new Robolectric sandbox) replaces it. */
    private static final String SERVER_KEY = "tracker.host.httpserver";
    private static final String COOKIE = "JSESSIONID";
    /** Methods answered without a session: what the app calls before it has signed in. */
    private static final List<String> OPEN = java.util.Arrays.asList("config", "login", "latestversion", "refreshFCMToken");

    interface Method {
        JsonObject run(Call c);
    }

    private static Platform running;

    private final HttpServer server;
    private final int port;
    private final Map<String, Method> methods = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();   // session id -> "c<customerid>" | "d<deviceid>"
    private final List<Map<String, String>> calls = new ArrayList<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private Data data;

    private Platform(int port) throws IOException {
        this.port = port;
        data = Data.load();
        AccountMethods.register(methods);
        DeviceMethods.register(methods);
        AlarmMethods.register(methods);
        FenceMethods.register(methods);
        InfoMethods.register(methods);
        DealerMethods.register(methods);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    // ---------------------------------------------------------------- start / stop

    /** Starts the stand-in on the port of the system property tracker.server (default 18090); idempotent. */
    public static synchronized Platform start() {
        String url = System.getProperty(PROPERTY);
        if (url == null || url.isEmpty()) {
            url = DEFAULT_SERVER;
            System.setProperty(PROPERTY, url);
        }
        return start(URI.create(url).getPort());
    }

    public static synchronized Platform start(int port) {
        Object current = System.getProperties().get(SERVER_KEY + port);
        if (running != null && running.port == port && current == running.server) return running;
        stop();
        if (current instanceof HttpServer) ((HttpServer) current).stop(0);   // started from another class loader
        try {
            running = new Platform(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        System.getProperties().put(SERVER_KEY + port, running.server);
        return running;
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.server.stop(0);
        System.getProperties().remove(SERVER_KEY + running.port, running.server);
        running = null;
    }

    /** The running stand-in (started on demand). */
    public static synchronized Platform get() {
        return running != null ? running : start();
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Back to the seed: data reloaded, sessions and the call log dropped. */
    public synchronized Platform reset() {
        data = Data.load();
        sessions.clear();
        calls.clear();
        return this;
    }

    // ---------------------------------------------------------------- what tests may look at or play

    /** The stored data (the seed plus every write); change it only inside {@code synchronized (platform)}. */
    public synchronized JsonObject data() {
        return data.root;
    }

    /** Parameters of every call of {@code method} so far (oldest first), "method" included. */
    public synchronized List<Map<String, String>> calls(String method) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : calls) if (method == null || method.equals(c.get("method"))) out.add(c);
        return out;
    }

    /** Parameters of the latest call of {@code method}, or null. */
    public synchronized Map<String, String> lastCall(String method) {
        List<Map<String, String>> l = calls(method);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** A stored record as JSON text (e.g. find("devices", "deviceid", 1001)), or null. */
    public synchronized JsonObject find(String list, String key, long id) {
        JsonObject o = data.find(list, key, id);
        return o == null ? null : o.deepCopy();
    }

    /** The tracker's answer to a sent command: status 5 with its text, as cmdstatus then shows it. */
    public synchronized void replyCommand(long cmdid, String response) {
        JsonObject c = data.find("commands", "cmdid", cmdid);
        if (c == null) throw new IllegalArgumentException("no command " + cmdid);
        c.addProperty("status", 5);
        c.addProperty("response", response);
        c.addProperty("responsetime", System.currentTimeMillis());
    }

    /** The newest stored command id, or 0. */
    public synchronized long lastCommandId() {
        return data.nextId("commands", "cmdid") - 1;
    }

    /** A tracker reports a position (the device stops following its simulated route). */
    public synchronized void report(long deviceid, double lat, double lng, int speed, int course) {
        DeviceMethods.report(data, data.device(deviceid), System.currentTimeMillis(), lat, lng, speed, course);
    }

    /** Publishes a new app version (what latestversion answers from now on). */
    public synchronized void publishVersion(String version, int versionCode, boolean force, String... changes) {
        JsonObject v = data.obj("version");
        v.addProperty("version", version);
        v.addProperty("versioncode", versionCode);
        v.addProperty("forceupdate", force ? 1 : 0);
        com.google.gson.JsonArray lines = new com.google.gson.JsonArray();
        for (String line : changes) lines.add(line);
        v.add("updateshow", lines);
    }

    /** The FCM tokens the platform keeps for an account name (or device IMEI). */
    public synchronized List<String> tokens(String account) {
        JsonObject a = data.customerByAccount(account);
        if (a == null) a = data.deviceByImei(account);
        List<String> out = new ArrayList<>();
        if (a != null) for (com.google.gson.JsonElement t : Data.array(a, "fcmtokens")) out.add(t.getAsString());
        return out;
    }

    /** Whether a session is open (someone signed in and not signed out). */
    public synchronized boolean hasSession() {
        return !sessions.isEmpty();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                file = Multipart.file(body, type, p);
            } else if (body.length > 0) {
                p.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                    ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port);
            String sid = cookie(ex);
            synchronized (this) {
                if (path.startsWith("/App2Service")) {
                    Call c = new Call(this, data, p.get("method"), p, me(sid), base);
                    c.file = file;
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer(c, ex, sid)).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/download/report/file")) {
                    JsonObject me = me(sid);
                    if (me == null) {
                        send(ex, 200, "application/json", "{\"errorcode\":10003}".getBytes(StandardCharsets.UTF_8));
                    } else {
                        InfoMethods.Download file1 = InfoMethods.download(new Call(this, data, "download", p, me, base));
                        ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + file1.name + "\"");
                        send(ex, file1.bytes == null ? 404 : 200, file1.type, file1.bytes == null ? new byte[0] : file1.bytes);
                    }
                } else if (path.startsWith("/portrait/")) {
                    byte[] png = AccountMethods.portrait(data, path.substring("/portrait/".length()));
                    send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
                } else if (path.startsWith("/share/")) {
                    send(ex, 200, "text/plain; charset=utf-8",
                            FenceMethods.sharePage(data, path.substring("/share/".length())).getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/terms.html")) {
                    send(ex, 200, "text/html; charset=utf-8", readAll(Platform.class.getResourceAsStream("terms.html")));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"errorcode\":10000}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(Call c, HttpExchange ex, String sid) {
        Map<String, String> logged = new LinkedHashMap<>(c.p);
        logged.put("method", String.valueOf(c.method));
        calls.add(Collections.unmodifiableMap(logged));
        Method m = c.method == null ? null : methods.get(c.method);
        if (m == null) return err(Call.UNKNOWN_METHOD);
        if (c.me == null && !OPEN.contains(c.method)) return err(Call.NOT_LOGGED_IN);
        try {
            JsonObject reply = m.run(c);
            if (c.signedIn != null) {
                String id = UUID.randomUUID().toString().replace("-", "");
                sessions.put(id, Data.has(c.signedIn, "imei") ? "d" + Data.l(c.signedIn, "deviceid")
                        : "c" + Data.l(c.signedIn, "customerid"));
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/; HttpOnly");
            } else if (c.signedOut) {
                sessions.remove(sid);
            }
            return reply;
        } catch (Call.Fail f) {
            return err(f.code);
        }
    }

    private static JsonObject err(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("errorcode", code);
        return o;
    }

    /** The signed-in account of a session: a customer, or a device (device account). */
    private JsonObject me(String sid) {
        String who = sid == null ? null : sessions.get(sid);
        if (who == null) return null;
        long id = Long.parseLong(who.substring(1));
        return who.startsWith("d") ? data.device(id) : data.customer(id);
    }

    /** Signs out every session of an account (its password was changed by someone else, or it was deleted). */
    void dropSessions(String who) {
        sessions.values().removeAll(Collections.singleton(who));
    }

    private static String cookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers)
            for (String part : h.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && COOKIE.equals(kv[0])) return kv[1];
            }
        return null;
    }

    static Map<String, String> params(String query) {
        Map<String, String> p = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return p;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            try {
                p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The part of a multipart/form-data body that carries a file (the portrait upload); text parts become params. */
    static final class Multipart {
        static byte[] file(byte[] body, String type, Map<String, String> p) {
            int b = type.indexOf("boundary=");
            if (b < 0) return null;
            byte[] sep = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
            byte[] file = null;
            int at = indexOf(body, sep, 0);
            while (at >= 0) {
                int start = at + sep.length + 2;   // skip CRLF after the boundary
                int next = indexOf(body, sep, start);
                if (next < 0 || start >= body.length) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int from = headEnd + 4, to = next - 2;  // CRLF before the next boundary
                java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                String name = n.find() ? n.group(1) : "";
                if (head.contains("filename=")) {
                    file = java.util.Arrays.copyOfRange(body, from, Math.max(from, to));
                } else {
                    p.put(name, new String(body, from, Math.max(0, to - from), StandardCharsets.UTF_8));
                }
                at = next;
            }
            return file;
        }

        private static int indexOf(byte[] a, byte[] x, int from) {
            outer:
            for (int k = Math.max(0, from); k <= a.length - x.length; k++) {
                for (int j = 0; j < x.length; j++) if (a[k + j] != x[j]) continue outer;
                return k;
            }
            return -1;
        }
    }
}
