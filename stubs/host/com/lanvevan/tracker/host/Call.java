package com.lanvevan.tracker.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One App2Service call: its parameters, the signed-in account ("me": a customer, or a device for a device
 * account, customertype 9) and the shared data; plus the reply builders and the error codes the stand-in uses.
 */
final class Call {
    /** Error codes (the app turns them into texts with ErrorUtil.getStrByCode). */
    static final int UNKNOWN_METHOD = 10001, NOT_LOGGED_IN = 10003, BAD_PARAM = 10004, NO_RIGHT = 10007,
            WRONG_PASSWORD = 20001, NOT_FOUND = 20005, ACCOUNT_EXISTS = 20006, EDITED_BY_OTHERS = 20010,
            NOT_EMPTY = 20040, NOT_LIFELONG = 20041, LIFELONG_NO_RECHARGE = 20042, NOT_DEALER = 20044,
            NO_CARDS = 20045;

    /** A refused call: answered {"errorcode": code}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("errorcode " + code, null, false, false);
            this.code = code;
        }
    }

    final Data data;
    final String method;
    final Map<String, String> p;
    final JsonObject me;
    /** The server's own address as the app reaches it, e.g. http://127.0.0.1:18090 */
    final String base;
    final Platform platform;
    /** An uploaded file (multipart POST). */
    byte[] file;
    /** Set by login: the account a new session is opened for. */
    JsonObject signedIn;
    /** Set by logout: the caller's session ends. */
    boolean signedOut;

    Call(Platform platform, Data data, String method, Map<String, String> p, JsonObject me, String base) {
        this.platform = platform;
        this.data = data;
        this.method = method;
        this.p = p;
        this.me = me;
        this.base = base;
    }

    // ---- replies ----

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errorcode", 0);
        return o;
    }

    static JsonObject ok(JsonElement record) {
        JsonObject o = ok();
        o.add("record", record);
        return o;
    }

    static JsonObject ok(Number record) {
        JsonObject o = ok();
        o.addProperty("record", record);
        return o;
    }

    static JsonObject ok(String record) {
        JsonObject o = ok();
        o.addProperty("record", record);
        return o;
    }

    static Fail fail(int code) {
        return new Fail(code);
    }

    // ---- parameters ----

    boolean has(String k) {
        return p.get(k) != null && !p.get(k).trim().isEmpty();
    }

    String s(String k) {
        return p.get(k) == null ? "" : p.get(k).trim();
    }

    String need(String k) {
        if (!has(k)) throw fail(BAD_PARAM);
        return s(k);
    }

    long l(String k, long def) {
        if (!has(k)) return def;
        try {
            return (long) Double.parseDouble(s(k));
        } catch (NumberFormatException e) {
            throw fail(BAD_PARAM);
        }
    }

    long needLong(String k) {
        need(k);
        return l(k, 0);
    }

    int i(String k, int def) {
        return (int) l(k, def);
    }

    double d(String k) {
        try {
            return Double.parseDouble(need(k));
        } catch (NumberFormatException e) {
            throw fail(BAD_PARAM);
        }
    }

    // ---- who is calling ----

    boolean isDevice() {
        return Data.has(me, "imei");
    }

    /** The customer the caller is: its own id, or for a device account the device's owner. */
    long myCustomerId() {
        return Data.l(me, "customerid");
    }

    /** Key of per-account data (POIs, settings): customers "c<id>", device accounts "d<id>". */
    String owner() {
        return isDevice() ? "d" + Data.l(me, "deviceid") : "c" + Data.l(me, "customerid");
    }

    boolean sees(JsonObject device) {
        if (device == null) return false;
        if (isDevice()) return Data.l(device, "deviceid") == Data.l(me, "deviceid");
        return data.under(Data.l(device, "customerid"), myCustomerId());
    }

    boolean seesCustomer(long cid) {
        return !isDevice() && data.customer(cid) != null && data.under(cid, myCustomerId());
    }

    /** The device named by parameter {@code key}, which the caller must see. */
    JsonObject device(String key) {
        JsonObject d = data.device(needLong(key));
        if (d == null) throw fail(NOT_FOUND);
        if (!sees(d)) throw fail(NO_RIGHT);
        return d;
    }

    JsonObject deviceByImei(String imei) {
        JsonObject d = data.deviceByImei(imei);
        if (d == null) throw fail(NOT_FOUND);
        if (!sees(d)) throw fail(NO_RIGHT);
        return d;
    }

    /** The customer named by parameter {@code key} (the caller itself when absent), which the caller must see. */
    JsonObject customer(String key) {
        if (!has(key)) {
            if (isDevice()) throw fail(NO_RIGHT);
            return me;
        }
        long cid = l(key, 0);
        JsonObject c = data.customer(cid);
        if (c == null) throw fail(NOT_FOUND);
        if (!seesCustomer(cid)) throw fail(NO_RIGHT);
        return c;
    }

    /** A customer strictly under the caller (one the caller may manage). */
    JsonObject subCustomer(String key) {
        JsonObject c = customer(key);
        if (Data.l(c, "customerid") == myCustomerId()) throw fail(NO_RIGHT);
        return c;
    }
}
