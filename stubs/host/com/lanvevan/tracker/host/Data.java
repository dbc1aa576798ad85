package com.lanvevan.tracker.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The platform stand-in's data: seed.json (beside this class) read into a JSON tree that every call reads
 * and writes. Times in the seed are written relative to the moment it is loaded ("now-3h", "now+365d") or as
 * "date:2099-12-31 12:00:00"; device "trips" (waypoints) are expanded into a stored track, one point every
 * 30 s. Also the JSON helpers the method classes share.
 */
final class Data {
    static final long SEC = 1000L, MIN = 60 * SEC, HOUR = 60 * MIN, DAY = 24 * HOUR;
    static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";
    /** Constants.LIFELONG_TIME of the app: 2099-12-31 12:00:00 local time. */
    static final long LIFELONG = parseDate("2099-12-31 12:00:00");

    final JsonObject root;

    private Data(JsonObject root) {
        this.root = root;
    }

    static Data load() {
        InputStream in = Data.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("seed.json is not on the classpath beside " + Data.class.getName());
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            long now = System.currentTimeMillis();
            root = resolveTimes(root, now).getAsJsonObject();
            Data d = new Data(root);
            for (JsonObject dev : d.objects("devices")) d.expandTrips(dev);
            return d;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- time expressions of the seed ----

    private static final Pattern NOW = Pattern.compile("now((?:[+-]\\d+[smhd](?:\\d+[smhd])*)*)");
    private static final Pattern TERM = Pattern.compile("([+-]?)(\\d+)([smhd])");

    private static JsonElement resolveTimes(JsonElement e, long now) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
                o.add(en.getKey(), resolveTimes(en.getValue(), now));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(resolveTimes(x, now));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            Matcher m = NOW.matcher(s);
            if (m.matches()) {
                long t = now, sign = 1;
                Matcher term = TERM.matcher(m.group(1));
                while (term.find()) {   // "now-1d2h" = now - 1 day - 2 hours
                    if (!term.group(1).isEmpty()) sign = "-".equals(term.group(1)) ? -1 : 1;
                    long unit = "s".equals(term.group(3)) ? SEC : "m".equals(term.group(3)) ? MIN
                            : "h".equals(term.group(3)) ? HOUR : DAY;
                    t += sign * Long.parseLong(term.group(2)) * unit;
                }
                return new JsonPrimitive(t);
            }
            if (s.startsWith("date:")) return new JsonPrimitive(parseDate(s.substring(5)));
        }
        return e;
    }

    static long parseDate(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(s);
        }
    }

    static String formatDate(long t, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new java.util.Date(t));
    }

    /** A device's "trips" (lists of waypoints {time, lat, lng, speed}) become its track: [time, lat, lng, speed, course]. */
    private void expandTrips(JsonObject dev) {
        JsonArray track = array(dev, "track");
        JsonArray trips = dev.getAsJsonArray("trips");
        if (trips == null) return;
        for (JsonElement trip : trips) {
            JsonArray w = trip.getAsJsonArray();
            for (int k = 0; k + 1 < w.size(); k++) {
                JsonObject a = w.get(k).getAsJsonObject(), b = w.get(k + 1).getAsJsonObject();
                long ta = l(a, "time"), tb = l(b, "time");
                int course = bearing(d(a, "lat"), d(a, "lng"), d(b, "lat"), d(b, "lng"));
                boolean still = d(a, "lat") == d(b, "lat") && d(a, "lng") == d(b, "lng");
                for (long t = ta; t < tb; t += 30 * SEC) {
                    double f = (double) (t - ta) / (tb - ta);
                    track.add(point(t, d(a, "lat") + f * (d(b, "lat") - d(a, "lat")),
                            d(a, "lng") + f * (d(b, "lng") - d(a, "lng")), still ? 0 : i(b, "speed"), course));
                }
            }
            JsonObject last = w.get(w.size() - 1).getAsJsonObject();
            track.add(point(l(last, "time"), d(last, "lat"), d(last, "lng"), i(last, "speed"), 0));
        }
        dev.remove("trips");
    }

    static JsonArray point(long time, double lat, double lng, int speed, int course) {
        JsonArray p = new JsonArray();
        p.add(time);
        p.add(Math.round(lat * 1e6) / 1e6);
        p.add(Math.round(lng * 1e6) / 1e6);
        p.add(speed);
        p.add(course);
        return p;
    }

    static int bearing(double lat1, double lng1, double lat2, double lng2) {
        double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
        return (int) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- collections ----

    JsonArray list(String name) {
        return array(root, name);
    }

    List<JsonObject> objects(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject find(String name, String key, long id) {
        for (JsonElement e : list(name))
            if (e.getAsJsonObject().has(key) && l(e.getAsJsonObject(), key) == id) return e.getAsJsonObject();
        return null;
    }

    boolean remove(String name, JsonObject o) {
        return list(name).remove(o);
    }

    long nextId(String name, String key) {
        long max = 0;
        for (JsonObject o : objects(name)) max = Math.max(max, l(o, key));
        return max + 1;
    }

    JsonObject obj(String name) {
        JsonObject o = root.getAsJsonObject(name);
        if (o == null) root.add(name, o = new JsonObject());
        return o;
    }

    // ---- customers, devices and who sees what ----

    JsonObject customer(long id) {
        return find("customers", "customerid", id);
    }

    JsonObject customerByAccount(String account) {
        for (JsonObject c : objects("customers")) if (s(c, "account").equalsIgnoreCase(account)) return c;
        return null;
    }

    JsonObject device(long id) {
        return find("devices", "deviceid", id);
    }

    JsonObject deviceByImei(String imei) {
        for (JsonObject d : objects("devices")) if (s(d, "imei").equals(imei)) return d;
        return null;
    }

    /** True when customer {@code cid} is {@code ancestor} or lies under it. */
    boolean under(long cid, long ancestor) {
        for (int guard = 0; guard < 100; guard++) {
            if (cid == ancestor) return true;
            JsonObject c = customer(cid);
            if (c == null || l(c, "parentid") == 0) return false;
            cid = l(c, "parentid");
        }
        return false;
    }

    List<JsonObject> children(long cid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : objects("customers")) if (l(c, "parentid") == cid) out.add(c);
        return out;
    }

    boolean hasChild(long cid) {
        return !children(cid).isEmpty();
    }

    /** The customer and everyone under it, parents before children. */
    List<JsonObject> subtree(long cid) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject c = customer(cid);
        if (c == null) return out;
        out.add(c);
        for (int k = 0; k < out.size(); k++) out.addAll(children(l(out.get(k), "customerid")));
        return out;
    }

    List<JsonObject> devicesOf(long cid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : objects("devices")) if (l(d, "customerid") == cid) out.add(d);
        return out;
    }

    List<JsonObject> devicesUnder(long cid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : objects("devices")) if (under(l(d, "customerid"), cid)) out.add(d);
        return out;
    }

    /** The nearest dealer (customertype 1) above customer {@code cid}, or the customer itself when none is. */
    JsonObject providerOf(long cid) {
        JsonObject c = customer(cid), start = c;
        if (c != null) c = customer(l(c, "parentid"));
        while (c != null && i(c, "customertype") != 1) c = customer(l(c, "parentid"));
        return c != null ? c : start;
    }

    boolean accountTaken(String account) {
        return customerByAccount(account) != null || deviceByImei(account) != null;
    }

    // ---- JSON helpers ----

    static JsonArray array(JsonObject o, String k) {
        JsonArray a = o.getAsJsonArray(k);
        if (a == null) o.add(k, a = new JsonArray());
        return a;
    }

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    static String s(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsString() : "";
    }

    static long l(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsLong() : 0;
    }

    static int i(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsInt() : 0;
    }

    static double d(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsDouble() : 0;
    }

    static boolean b(JsonObject o, String k) {
        if (!has(o, k)) return false;
        JsonPrimitive p = o.getAsJsonPrimitive(k);
        return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsInt() != 0 : "1".equals(p.getAsString()) || "true".equals(p.getAsString());
    }

    /** Copies the named fields that {@code from} has. */
    static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (has(from, k)) to.add(k, from.get(k).deepCopy());
        return to;
    }

    static JsonObject copy(JsonObject from, String... keys) {
        return copy(from, new JsonObject(), keys);
    }

    static List<Long> ids(String csv) {
        List<Long> out = new ArrayList<>();
        if (csv == null) return out;
        for (String x : csv.split("[,;\\s]+")) {
            x = x.trim();
            if (!x.isEmpty()) {
                try {
                    out.add(Long.parseLong(x));
                } catch (NumberFormatException e) {
                    throw new Call.Fail(Call.BAD_PARAM);
                }
            }
        }
        return out;
    }

    static List<String> words(String csv) {
        List<String> out = new ArrayList<>();
        if (csv == null) return out;
        for (String x : csv.split("[,;\\s]+")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }
}
