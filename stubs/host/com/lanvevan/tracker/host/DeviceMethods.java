package com.lanvevan.tracker.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.lanvevan.tracker.host.Call.fail;
import static com.lanvevan.tracker.host.Call.ok;
import static com.lanvevan.tracker.host.Data.SEC;
import static com.lanvevan.tracker.host.Data.b;
import static com.lanvevan.tracker.host.Data.copy;
import static com.lanvevan.tracker.host.Data.d;
import static com.lanvevan.tracker.host.Data.has;
import static com.lanvevan.tracker.host.Data.i;
import static com.lanvevan.tracker.host.Data.l;
import static com.lanvevan.tracker.host.Data.s;

/**
 * Devices and their positions: the customer's device lists, one device's live record, the stored track
 * (playback), device details and edits, alarm switches, tyre and OBD readings, and the customer tree and search.
 *
 * A device with a "drive" (a closed route and a speed) plays a tracker on the road: whenever it is read, the
 * positions it would have reported every 10 s since its last one are added to its track. A device marked
 * "heartbeat" keeps reporting that it is online without moving.
 */
final class DeviceMethods {
    private static final long REPORT_EVERY = 10 * SEC;
    private static final String[] LIVE = {"deviceid", "devicename", "devicetype", "imei", "simcard", "carnumber",
            "icontype", "groupid", "lat", "lng", "speed", "course", "overspeed", "systime", "hearttime", "gpstime",
            "onlinetime", "plattime", "distributortime", "lifelong", "accstatus", "acctime", "battery", "fuel",
            "fuelpercentage", "temperature", "externalpower", "airconditionstatus", "airconditiontime", "defencestatus",
            "doorstatus", "oilpowerstatus", "chargestatus", "engineidlestatus", "engineidlestarttime", "overspeedswitch",
            "acconswitch", "accoffswitch", "dooropenswitch", "doorcloseswitch", "optimistic", "block"};

    static void register(Map<String, Platform.Method> m) {
        m.put("customerDeviceAndGpsone", DeviceMethods::customerDevices);
        m.put("monitor", DeviceMethods::customerDevices);
        m.put("deviceAndGpsone", c -> ok(live(c.data, c.device("deviceid"))));
        m.put("track", c -> ok(live(c.data, c.device("deviceid"))));
        m.put("playback", DeviceMethods::playback);
        m.put("devicedetailbyid", c -> ok(detail(c.device("deviceid"))));
        m.put("devicedetailbyimei", c -> ok(detail(c.deviceByImei(c.need("imei")))));
        m.put("editdevice", DeviceMethods::editDevice);
        m.put("saveOverspeedAlarmInfo", DeviceMethods::saveOverspeed);
        m.put("editAccSwitch", c -> saveSwitch(c, "acctype", "acconswitch", "accoffswitch", "accswitch"));
        m.put("editDoorAlertSwitch", c -> saveSwitch(c, "doortype", "dooropenswitch", "doorcloseswitch", "doorswitch"));
        m.put("tirepressuredetail", c -> ok(Data.array(c.device("deviceid"), "tyres").deepCopy()));
        m.put("getObdDataOne", DeviceMethods::obd);
        m.put("subCustomerList", DeviceMethods::subCustomers);
        m.put("subCustomerList2", DeviceMethods::allSubCustomers);
        m.put("searchcustomertree", DeviceMethods::searchTree);
        m.put("search", DeviceMethods::search);
        m.put("deviceList", DeviceMethods::deviceList);
        m.put("relationshipByDeviceId", DeviceMethods::ownerChain);
    }

    // ---------------------------------------------------------------- the simulated trackers

    /** Brings a device up to now: a driving one adds the positions it reported since the last, a live one its heartbeat. */
    static void refresh(JsonObject dev, long now) {
        if (has(dev, "drive")) {
            JsonObject drive = dev.getAsJsonObject("drive");
            JsonArray track = Data.array(dev, "track");
            long last = track.size() == 0 ? 0 : track.get(track.size() - 1).getAsJsonArray().get(0).getAsLong();
            long from = Math.max(Math.max(last, l(drive, "since")), now - Data.HOUR);
            long t = from + REPORT_EVERY;
            if (last < l(drive, "since")) t = from;
            for (; t <= now; t += REPORT_EVERY) {
                double[] at = along(drive, t);
                int speed = i(drive, "speed");
                track.add(Data.point(t, at[0], at[1], speed, (int) at[2]));
                dev.addProperty("lat", Math.round(at[0] * 1e6) / 1e6);
                dev.addProperty("lng", Math.round(at[1] * 1e6) / 1e6);
                dev.addProperty("course", (int) at[2]);
                dev.addProperty("speed", speed);
                dev.addProperty("gpstime", t);
                dev.addProperty("systime", t);
                dev.addProperty("hearttime", t);
                if (l(dev, "onlinetime") == 0) dev.addProperty("onlinetime", t);
            }
        } else if (b(dev, "heartbeat")) {
            dev.addProperty("hearttime", now - now % REPORT_EVERY);
        }
    }

    /** Position (lat, lng, course) on the closed route after driving from "since" until t at "speed" km/h. */
    private static double[] along(JsonObject drive, long t) {
        JsonArray route = drive.getAsJsonArray("route");
        int n = route.size();
        double[] seg = new double[n];
        double total = 0;
        for (int k = 0; k < n; k++) {
            JsonArray a = route.get(k).getAsJsonArray(), b = route.get((k + 1) % n).getAsJsonArray();
            seg[k] = Data.km(a.get(0).getAsDouble(), a.get(1).getAsDouble(), b.get(0).getAsDouble(), b.get(1).getAsDouble());
            total += seg[k];
        }
        double x = total == 0 ? 0 : (i(drive, "speed") * (t - l(drive, "since")) / (double) Data.HOUR) % total;
        for (int k = 0; k < n; k++) {
            if (x <= seg[k] || k == n - 1) {
                JsonArray a = route.get(k).getAsJsonArray(), b = route.get((k + 1) % n).getAsJsonArray();
                double f = seg[k] == 0 ? 0 : Math.min(1, x / seg[k]);
                double la = a.get(0).getAsDouble(), lo = a.get(1).getAsDouble();
                double lb = b.get(0).getAsDouble(), ob = b.get(1).getAsDouble();
                return new double[]{la + f * (lb - la), lo + f * (ob - lo), Data.bearing(la, lo, lb, ob)};
            }
            x -= seg[k];
        }
        return new double[]{0, 0, 0};
    }

    /** A position reported by a tracker (tests play it): stored in the track, shown as the device's live position. */
    static void report(Data data, JsonObject dev, long t, double lat, double lng, int speed, int course) {
        if (dev == null) throw new IllegalArgumentException("no such device");
        dev.remove("drive");
        Data.array(dev, "track").add(Data.point(t, lat, lng, speed, course));
        dev.addProperty("lat", lat);
        dev.addProperty("lng", lng);
        dev.addProperty("speed", speed);
        dev.addProperty("course", course);
        dev.addProperty("gpstime", t);
        dev.addProperty("systime", t);
        dev.addProperty("hearttime", t);
        if (l(dev, "onlinetime") == 0) dev.addProperty("onlinetime", t);
    }

    // ---------------------------------------------------------------- records

    /** Until when the device may be used: the earlier of the platform expiry and the user due date (when set). */
    static long expiry(JsonObject dev) {
        long plat = l(dev, "plattime"), due = l(dev, "distributortime");
        return due > 0 && due < plat ? due : plat;
    }

    static boolean valid(JsonObject dev) {
        return expiry(dev) > System.currentTimeMillis();
    }

    /** The live record (deviceAndGpsone, track, and the items of customerDeviceAndGpsone/monitor). */
    static JsonObject live(Data data, JsonObject dev) {
        long now = System.currentTimeMillis();
        refresh(dev, now);
        JsonObject r = copy(dev, LIVE);
        r.addProperty("servertime", now);
        r.addProperty("expiretime", expiry(dev));
        r.addProperty("validate", valid(dev));
        JsonArray tyres = Data.array(dev, "tyres");
        r.addProperty("hastirepressure", tyres.size() > 0);
        boolean tyreAlarm = false;
        for (JsonElement t : tyres)
            for (String k : new String[]{"highairpressure", "lowairpressure", "temperature", "leakair"})
                tyreAlarm |= i(t.getAsJsonObject(), k) == 1;
        r.addProperty("hastirealarm", tyreAlarm);
        r.addProperty("hasobddata", has(dev, "obd") ? 1 : 0);
        r.addProperty("hasrecord", Data.array(dev, "track").size() > 0 ? 1 : 0);
        r.addProperty("status", status(dev));
        return r;
    }

    /** The tracker status word: located, battery %, GSM, charge/relay/defence/ACC bit pairs, external power. */
    private static String status(JsonObject dev) {
        int bits = pair(i(dev, "chargestatus"), true) << 6 | pair(i(dev, "oilpowerstatus"), false) << 4
                | pair(i(dev, "defencestatus"), true) << 2 | pair(i(dev, "accstatus"), true);
        double power = d(dev, "externalpower");
        int powerWord = power < 0 ? 0 : 0x8000 | ((int) Math.round(power * 100) & 0x7fff);
        int battery = 0;
        try {
            battery = (int) Math.max(0, Math.min(99, Double.parseDouble(s(dev, "battery"))));
        } catch (NumberFormatException e) {
            // no battery reading
        }
        return String.format(Locale.US, "%s%02d%02d%02X%04X", l(dev, "gpstime") > 0 ? "01" : "00", battery,
                l(dev, "onlinetime") > 0 ? 20 : 0, bits, powerWord);
    }

    private static int pair(int value, boolean highIsOn) {
        if (value < 0) return 0;
        return value == 1 == highIsOn ? 3 : 2;
    }

    /** The detail record of devicedetailbyid / devicedetailbyimei. */
    static JsonObject detail(JsonObject dev) {
        JsonObject r = copy(dev, "imei", "simcard", "devicetype", "onlinetime", "distributortime", "plattime",
                "factorytime", "selltime", "icontype", "lifelong", "distributorremark", "userremark", "optimistic",
                "overspeed", "overspeedswitch", "acconswitch", "accoffswitch", "dooropenswitch", "doorcloseswitch");
        r.addProperty("id", l(dev, "deviceid"));
        r.addProperty("name", s(dev, "devicename"));
        r.addProperty("carnum", s(dev, "carnumber"));
        r.addProperty("available", valid(dev));
        return r;
    }

    // ---------------------------------------------------------------- methods

    private static JsonObject customerDevices(Call c) {
        JsonObject who = c.customer("customerid");
        long cid = l(who, "customerid");
        JsonObject r = new JsonObject();
        r.addProperty("servertime", System.currentTimeMillis());
        r.addProperty("haschild", c.data.hasChild(cid));
        JsonArray groups = new JsonArray();
        for (JsonElement g : Data.array(who, "groups")) groups.add(copy(g.getAsJsonObject(), "groupid", "groupname"));
        r.add("groups", groups);
        JsonArray list = new JsonArray();
        for (JsonObject dev : c.data.devicesOf(cid)) list.add(live(c.data, dev));
        r.add("data", list);
        return ok(r);
    }

    /** Stored track points after begintime up to endtime, at most 1000 a page: "lng,lat,time,speed,course;...". */
    private static JsonObject playback(Call c) {
        JsonObject dev = c.device("deviceid");
        long begin = c.needLong("begintime"), end = c.needLong("endtime");
        if (end < begin || end - begin > 31 * Data.DAY + Data.MIN) throw fail(Call.BAD_PARAM);
        refresh(dev, System.currentTimeMillis());
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (JsonElement e : Data.array(dev, "track")) {
            JsonArray p = e.getAsJsonArray();
            long t = p.get(0).getAsLong();
            if (t <= begin || t > end) continue;
            if (n++ > 0) b.append(';');
            b.append(String.format(Locale.US, "%.6f,%.6f,%d,%d,%d", p.get(2).getAsDouble(), p.get(1).getAsDouble(), t,
                    p.get(3).getAsInt(), p.get(4).getAsInt()));
            if (n == 1000) break;
        }
        return ok(b.toString());
    }

    private static JsonObject editDevice(Call c) {
        JsonObject dev = c.device("deviceid");
        String name = c.need("devicename");
        checkOptimistic(c, dev);
        dev.addProperty("devicename", name);
        if (c.p.containsKey("carnumber")) dev.addProperty("carnumber", c.s("carnumber"));
        if (c.p.containsKey("simcard")) dev.addProperty("simcard", c.s("simcard"));
        if (c.has("icontype")) dev.addProperty("icontype", c.i("icontype", 0));
        dev.addProperty("optimistic", l(dev, "optimistic") + 1);
        return ok();
    }

    /** The edit must be based on the version last read (the "optimistic" value), else someone else changed it since. */
    static void checkOptimistic(Call c, JsonObject dev) {
        if (c.has("optimistic") && c.l("optimistic", 0) != l(dev, "optimistic")) throw fail(Call.EDITED_BY_OTHERS);
    }

    private static JsonObject saveOverspeed(Call c) {
        JsonObject dev = c.device("deviceid");
        String on = c.need("overspeedswitch");
        if (!on.equals("0") && !on.equals("1")) throw fail(Call.BAD_PARAM);
        if (c.has("overspeed")) {
            int limit = c.i("overspeed", 0);
            if (limit < 10 || limit > 400) throw fail(Call.BAD_PARAM);
            dev.addProperty("overspeed", limit);
        }
        dev.addProperty("overspeedswitch", on);
        return ok();
    }

    private static JsonObject saveSwitch(Call c, String typeKey, String onField, String offField, String valueKey) {
        JsonObject dev = c.device("deviceid");
        String type = c.need(typeKey), value = c.need(valueKey);
        if (!value.equals("0") && !value.equals("1")) throw fail(Call.BAD_PARAM);
        if (type.equals("1")) dev.addProperty(onField, value);
        else if (type.equals("0")) dev.addProperty(offField, value);
        else throw fail(Call.BAD_PARAM);
        return ok();
    }

    /** OBD readings: workingdata, dtcdata and piddata at the top level of the reply. */
    private static JsonObject obd(Call c) {
        JsonObject dev = c.device("deviceid");
        if (!has(dev, "obd")) throw fail(Call.NOT_FOUND);
        JsonObject r = ok();
        for (Map.Entry<String, JsonElement> e : dev.getAsJsonObject("obd").entrySet()) r.add(e.getKey(), e.getValue().deepCopy());
        return r;
    }

    private static JsonObject treeItem(Data data, JsonObject cust) {
        JsonObject r = copy(cust, "customerid", "account", "customertype");
        r.addProperty("name", s(cust, "customername"));
        r.addProperty("haschild", data.hasChild(l(cust, "customerid")));
        return r;
    }

    private static JsonObject subCustomers(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject cust : c.data.children(l(c.customer("customerid"), "customerid"))) list.add(treeItem(c.data, cust));
        return ok(list);
    }

    private static JsonObject allSubCustomers(Call c) {
        JsonArray list = new JsonArray();
        List<JsonObject> all = c.data.subtree(l(c.customer("customerid"), "customerid"));
        for (JsonObject cust : all.subList(1, all.size())) list.add(treeItem(c.data, cust));
        return ok(list);
    }

    private static boolean matches(String key, String... texts) {
        for (String t : texts) if (t.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    private static JsonObject searchTree(Call c) {
        String key = c.need("key");
        JsonArray list = new JsonArray();
        List<JsonObject> all = c.data.subtree(c.myCustomerId());
        for (JsonObject cust : all.subList(Math.min(1, all.size()), all.size()))
            if (matches(key, s(cust, "customername"), s(cust, "account"))) list.add(treeItem(c.data, cust));
        return ok(list);
    }

    /** Customers (type 1) by name or account, devices (type 2) by name, IMEI, SIM or plate, under the caller. */
    private static JsonObject search(Call c) {
        String key = c.need("key");
        int type = c.i("type", 0);
        JsonArray list = new JsonArray();
        if (type == 1) {
            List<JsonObject> all = c.data.subtree(c.myCustomerId());
            for (JsonObject cust : all.subList(Math.min(1, all.size()), all.size()))
                if (matches(key, s(cust, "customername"), s(cust, "account"))) {
                    JsonObject r = treeItem(c.data, cust);
                    r.addProperty("id", l(cust, "customerid"));
                    list.add(r);
                }
        } else if (type == 2) {
            for (JsonObject dev : c.data.devicesUnder(c.myCustomerId()))
                if (matches(key, s(dev, "devicename"), s(dev, "imei"), s(dev, "simcard"), s(dev, "carnumber"))) {
                    JsonObject r = copy(dev, "imei", "simcard", "carnumber", "devicetype", "customerid", "icontype");
                    r.addProperty("id", l(dev, "deviceid"));
                    r.addProperty("name", s(dev, "devicename"));
                    r.addProperty("customername", s(c.data.customer(l(dev, "customerid")), "customername"));
                    r.addProperty("validate", valid(dev));
                    list.add(r);
                }
        } else {
            throw fail(Call.BAD_PARAM);
        }
        return ok(list);
    }

    private static JsonObject deviceList(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject dev : c.data.devicesUnder(l(c.customer("customerid"), "customerid")))
            list.add(copy(dev, "deviceid", "devicename", "imei"));
        return ok(list);
    }

    /** The customers from the caller down to the device's owner: [{customerid, name, account}]. */
    private static JsonObject ownerChain(Call c) {
        JsonObject dev = c.device("deviceid");
        List<JsonObject> chain = new ArrayList<>();
        for (JsonObject cust = c.data.customer(l(dev, "customerid")); cust != null;
             cust = c.data.customer(l(cust, "parentid"))) {
            chain.add(cust);
            if (l(cust, "customerid") == c.myCustomerId()) break;
        }
        Collections.reverse(chain);
        JsonArray list = new JsonArray();
        for (JsonObject cust : chain) {
            JsonObject r = copy(cust, "customerid", "account");
            r.addProperty("name", s(cust, "customername"));
            list.add(r);
        }
        return ok(list);
    }
}
