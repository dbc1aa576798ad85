package com.lanvevan.tracker.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.lanvevan.tracker.host.Call.fail;
import static com.lanvevan.tracker.host.Call.ok;
import static com.lanvevan.tracker.host.Data.copy;
import static com.lanvevan.tracker.host.Data.d;
import static com.lanvevan.tracker.host.Data.i;
import static com.lanvevan.tracker.host.Data.l;
import static com.lanvevan.tracker.host.Data.s;

/**
 * Geofences, points of interest and shared-location links.
 *
 * A geofence belongs to a customer and is bound to devices, each binding with its own "in"/"out" alarm flags
 * and an on/off switch. The customer screens (listGeofence, geofenceBindDevice, deviceBindGeofence) and the
 * device screens (efencelist: the fences bound to one device, with alarmtype 0 out / 1 in / 2 in and out) show
 * the same fences.
 */
final class FenceMethods {
    static void register(Map<String, Platform.Method> m) {
        m.put("listGeofence", FenceMethods::listGeofences);
        m.put("efencelist", FenceMethods::deviceFences);
        m.put("newefence", FenceMethods::newFence);
        m.put("editefence", FenceMethods::editFence);
        m.put("deleteefence", c -> {
            c.data.remove("geofences", fence(c, c.has("efenceid") ? "efenceid" : "geofenceid"));
            return ok();
        });
        m.put("switchefence", FenceMethods::switchFence);
        m.put("geofenceDeviceAll", FenceMethods::fenceDevices);
        m.put("geofenceBindDevice", FenceMethods::bindDevices);
        m.put("deviceGeofenceAll", FenceMethods::deviceBindings);
        m.put("deviceBindGeofence", FenceMethods::bindFences);
        m.put("quicklyNewGeofence", FenceMethods::quickFence);
        m.put("poiList", FenceMethods::poiList);
        m.put("addPoi", c -> savePoi(c, null));
        m.put("editPoi", c -> savePoi(c, poi(c)));
        m.put("deletePoi", c -> {
            c.data.remove("pois", poi(c));
            return ok();
        });
        m.put("sharelinkhistory", FenceMethods::shareLinks);
        m.put("buildsharelink", FenceMethods::buildShareLink);
        m.put("updatesharelinkstatus", FenceMethods::switchShareLink);
    }

    // ---------------------------------------------------------------- geofences

    /** The geofence named by parameter {@code key}; it must belong to a customer the caller sees. */
    private static JsonObject fence(Call c, String key) {
        JsonObject f = c.data.find("geofences", "geofenceid", c.needLong(key));
        if (f == null) throw fail(Call.NOT_FOUND);
        long owner = l(f, "customerid");
        if (c.isDevice() ? owner != c.myCustomerId() || binding(f, l(c.me, "deviceid")) == null : !c.seesCustomer(owner))
            throw fail(Call.NO_RIGHT);
        return f;
    }

    private static JsonObject binding(JsonObject fence, long deviceid) {
        for (JsonElement e : Data.array(fence, "bindings"))
            if (l(e.getAsJsonObject(), "deviceid") == deviceid) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject bind(JsonObject fence, long deviceid, boolean in, boolean out) {
        JsonObject b = binding(fence, deviceid);
        if (!in && !out) {
            if (b != null) Data.array(fence, "bindings").remove(b);
            return null;
        }
        if (b == null) {
            b = new JsonObject();
            b.addProperty("deviceid", deviceid);
            b.addProperty("isopen", 1);
            Data.array(fence, "bindings").add(b);
        }
        b.addProperty("in", in ? 1 : 0);
        b.addProperty("out", out ? 1 : 0);
        return b;
    }

    /** "lng,lat,radius" for a circle (type 2), "lng,lat;lng,lat;..." with at least 3 points for a polygon (type 3). */
    private static String shape(int type, String param) {
        try {
            if (type == 2) {
                String[] v = param.split(",");
                if (v.length == 3 && Double.parseDouble(v[2]) > 0) {
                    Double.parseDouble(v[0]);
                    Double.parseDouble(v[1]);
                    return param;
                }
            } else if (type == 3) {
                String[] pts = param.split(";");
                if (pts.length >= 3) {
                    for (String pt : pts) {
                        String[] v = pt.split(",");
                        if (v.length != 2) throw fail(Call.BAD_PARAM);
                        Double.parseDouble(v[0]);
                        Double.parseDouble(v[1]);
                    }
                    return param;
                }
            }
        } catch (NumberFormatException e) {
            throw fail(Call.BAD_PARAM);
        }
        throw fail(Call.BAD_PARAM);
    }

    private static JsonObject fenceItem(JsonObject f) {
        return copy(f, "geofenceid", "geofencename", "geofencetype", "geofenceparam", "color");
    }

    private static JsonObject listGeofences(Call c) {
        long owner = c.isDevice() ? c.myCustomerId() : l(c.customer("customerid"), "customerid");
        JsonArray list = new JsonArray();
        for (JsonObject f : c.data.objects("geofences")) if (l(f, "customerid") == owner) list.add(fenceItem(f));
        return ok(list);
    }

    private static JsonObject deviceFence(JsonObject f, JsonObject b) {
        JsonObject r = new JsonObject();
        r.addProperty("efenceid", l(f, "geofenceid"));
        r.addProperty("efencename", s(f, "geofencename"));
        r.addProperty("shapetype", i(f, "geofencetype"));
        r.addProperty("shapeparam", s(f, "geofenceparam"));
        r.addProperty("isopen", i(b, "isopen"));
        r.addProperty("alarmtype", i(b, "in") == 1 && i(b, "out") == 1 ? 2 : i(b, "in") == 1 ? 1 : 0);
        r.addProperty("phonenumber", s(b, "phonenumber"));
        return r;
    }

    private static JsonObject deviceFences(Call c) {
        long dev = l(c.device("deviceid"), "deviceid");
        JsonArray list = new JsonArray();
        for (JsonObject f : c.data.objects("geofences")) {
            JsonObject b = binding(f, dev);
            if (b != null) list.add(deviceFence(f, b));
        }
        return ok(list);
    }

    private static JsonObject create(Call c, long owner, String name, int type, String param) {
        if (name.isEmpty()) throw fail(Call.BAD_PARAM);
        JsonObject f = new JsonObject();
        f.addProperty("geofenceid", c.data.nextId("geofences", "geofenceid"));
        f.addProperty("customerid", owner);
        f.addProperty("geofencename", name);
        f.addProperty("geofencetype", type);
        f.addProperty("geofenceparam", shape(type, param));
        f.addProperty("color", "#3388ff");
        f.addProperty("createtime", System.currentTimeMillis());
        c.data.list("geofences").add(f);
        return f;
    }

    /** Device form (deviceid, efencename, shapetype, shapeparam, alarmtype, isopen, phonenumber) or customer form. */
    private static JsonObject newFence(Call c) {
        JsonObject f;
        if (c.has("deviceid")) {
            JsonObject dev = c.device("deviceid");
            f = create(c, l(dev, "customerid"), c.need("efencename"), c.i("shapetype", 0), c.need("shapeparam"));
            setDeviceBinding(c, f, dev);
        } else {
            long owner = c.isDevice() ? c.myCustomerId() : l(c.customer("customerid"), "customerid");
            f = create(c, owner, c.need("geofencename"), c.i("geofencetype", 0), c.need("geofenceparam"));
        }
        JsonObject r = ok(fenceItem(f));
        r.addProperty("geofenceid", l(f, "geofenceid"));
        return r;
    }

    private static void setDeviceBinding(Call c, JsonObject f, JsonObject dev) {
        int alarm = c.i("alarmtype", 2);
        if (alarm < 0 || alarm > 2) throw fail(Call.BAD_PARAM);
        JsonObject b = bind(f, l(dev, "deviceid"), alarm >= 1, alarm != 1);
        b.addProperty("isopen", c.i("isopen", 1) == 0 ? 0 : 1);
        b.addProperty("phonenumber", c.s("phonenumber"));
    }

    private static JsonObject editFence(Call c) {
        if (c.has("efenceid")) {
            JsonObject f = fence(c, "efenceid");
            f.addProperty("geofencename", c.need("efencename"));
            int type = c.i("shapetype", i(f, "geofencetype"));
            f.addProperty("geofenceparam", shape(type, c.need("shapeparam")));
            f.addProperty("geofencetype", type);
            setDeviceBinding(c, f, c.device("deviceid"));
        } else {
            JsonObject f = fence(c, "geofenceid");
            int type = c.i("geofencetype", i(f, "geofencetype"));
            String name = c.need("geofencename");
            f.addProperty("geofenceparam", shape(type, c.need("geofenceparam")));
            f.addProperty("geofencetype", type);
            f.addProperty("geofencename", name);
            if (c.has("color")) f.addProperty("color", c.s("color"));
        }
        return ok();
    }

    /** Switches the fence's alarms off when any of its bindings is on, else on (a device account: its own binding). */
    private static JsonObject switchFence(Call c) {
        JsonObject f = fence(c, "efenceid");
        List<JsonObject> bindings = new ArrayList<>();
        for (JsonElement e : Data.array(f, "bindings"))
            if (!c.isDevice() || l(e.getAsJsonObject(), "deviceid") == l(c.me, "deviceid")) bindings.add(e.getAsJsonObject());
        boolean anyOpen = false;
        for (JsonObject b : bindings) anyOpen |= i(b, "isopen") == 1;
        for (JsonObject b : bindings) b.addProperty("isopen", anyOpen ? 0 : 1);
        return ok();
    }

    private static JsonObject fenceDevices(Call c) {
        JsonObject f = fence(c, "geofenceid");
        JsonArray list = new JsonArray();
        for (JsonObject dev : c.data.devicesUnder(l(f, "customerid"))) {
            if (!c.sees(dev)) continue;
            JsonObject b = binding(f, l(dev, "deviceid"));
            JsonObject r = copy(dev, "deviceid", "devicename");
            r.addProperty("geofencein", b == null ? 0 : i(b, "in"));
            r.addProperty("geofenceout", b == null ? 0 : i(b, "out"));
            list.add(r);
        }
        return ok(list);
    }

    private static JsonObject bindDevices(Call c) {
        JsonObject f = fence(c, "geofenceid");
        List<Long> in = Data.ids(c.s("geofencein")), out = Data.ids(c.s("geofenceout"));
        for (long id : concat(in, out)) if (!c.sees(c.data.device(id))) throw fail(Call.NO_RIGHT);
        for (JsonObject dev : c.data.devicesUnder(l(f, "customerid"))) {
            long id = l(dev, "deviceid");
            if (c.sees(dev)) bind(f, id, in.contains(id), out.contains(id));
        }
        return ok();
    }

    private static List<Long> concat(List<Long> a, List<Long> b) {
        List<Long> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    private static JsonObject deviceBindings(Call c) {
        JsonObject dev = c.device("deviceid");
        JsonArray list = new JsonArray();
        for (JsonObject f : c.data.objects("geofences")) {
            if (l(f, "customerid") != l(dev, "customerid")) continue;
            JsonObject b = binding(f, l(dev, "deviceid"));
            JsonObject r = copy(f, "geofenceid", "geofencename");
            r.addProperty("geofencein", b == null ? 0 : i(b, "in"));
            r.addProperty("geofenceout", b == null ? 0 : i(b, "out"));
            list.add(r);
        }
        return ok(list);
    }

    private static JsonObject bindFences(Call c) {
        JsonObject dev = c.device("deviceid");
        List<Long> in = Data.ids(c.s("geofencein")), out = Data.ids(c.s("geofenceout"));
        for (long id : concat(in, out)) {
            JsonObject f = c.data.find("geofences", "geofenceid", id);
            if (f == null || l(f, "customerid") != l(dev, "customerid")) throw fail(Call.NOT_FOUND);
        }
        for (JsonObject f : c.data.objects("geofences"))
            if (l(f, "customerid") == l(dev, "customerid"))
                bind(f, l(dev, "deviceid"), in.contains(l(f, "geofenceid")), out.contains(l(f, "geofenceid")));
        return ok();
    }

    /** A circle of "radius" m around the device's position, alarming in and out, named after the device and the local time. */
    private static JsonObject quickFence(Call c) {
        JsonObject dev = c.device("deviceid");
        DeviceMethods.refresh(dev, System.currentTimeMillis());
        if (i(dev, "speed") == -9 || (d(dev, "lat") == 0 && d(dev, "lng") == 0)) throw fail(Call.NOT_FOUND);
        int radius = c.i("radius", 300);
        if (radius <= 0) throw fail(Call.BAD_PARAM);
        long local = System.currentTimeMillis() + c.l("tzOffset", 0) * Data.MIN;
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MM-dd HH:mm", Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        JsonObject fence = create(c, l(dev, "customerid"), s(dev, "devicename") + " " + radius + "m " + f.format(new java.util.Date(local)),
                2, d(dev, "lng") + "," + d(dev, "lat") + "," + radius);
        bind(fence, l(dev, "deviceid"), true, true);
        return ok(fenceItem(fence));
    }

    // ---------------------------------------------------------------- points of interest

    private static JsonObject poi(Call c) {
        JsonObject p = c.data.find("pois", "poiid", c.needLong("poiid"));
        if (p == null) throw fail(Call.NOT_FOUND);
        if (!c.owner().equals(s(p, "owner"))) throw fail(Call.NO_RIGHT);
        return p;
    }

    private static JsonObject poiList(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject p : c.data.objects("pois"))
            if (c.owner().equals(s(p, "owner"))) list.add(copy(p, "poiid", "poiname", "icon", "lat", "lng", "remark"));
        return ok(list);
    }

    private static JsonObject savePoi(Call c, JsonObject p) {
        String name = c.need("poiname");
        int icon = c.i("icon", 1);
        double lat = c.d("lat"), lng = c.d("lng");
        if (icon < 1 || icon > 3 || Math.abs(lat) > 90 || Math.abs(lng) > 180) throw fail(Call.BAD_PARAM);
        if (p == null) {
            p = new JsonObject();
            p.addProperty("poiid", c.data.nextId("pois", "poiid"));
            p.addProperty("owner", c.owner());
            c.data.list("pois").add(p);
        }
        p.addProperty("poiname", name);
        p.addProperty("icon", icon);
        p.addProperty("lat", lat);
        p.addProperty("lng", lng);
        p.addProperty("remark", c.s("remark"));
        return ok(copy(p, "poiid", "poiname", "icon", "lat", "lng", "remark"));
    }

    // ---------------------------------------------------------------- shared locations

    /** 1 shared, 0 switched off, 2 expired. */
    private static int available(JsonObject link) {
        return l(link, "endtime") < System.currentTimeMillis() ? 2 : i(link, "status");
    }

    private static JsonObject shareLinks(Call c) {
        long dev = l(c.device("deviceid"), "deviceid");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : c.data.objects("sharelinks")) if (l(o, "deviceid") == dev) mine.add(o);
        JsonArray list = new JsonArray();
        for (JsonObject o : AlarmMethods.page(c, mine, "createtime")) {
            JsonObject r = copy(o, "sharelinkid", "deviceid", "sharename", "begintime", "endtime", "remark", "createtime");
            r.addProperty("available", available(o));
            r.addProperty("sharelink", c.base + "/share/" + s(o, "code"));
            list.add(r);
        }
        return ok(list);
    }

    private static JsonObject buildShareLink(Call c) {
        JsonObject dev = c.device("deviceid");
        String name = c.need("sharename");
        long begin = c.needLong("begintime"), end = c.needLong("endtime");
        if (end <= begin || end <= System.currentTimeMillis()) throw fail(Call.BAD_PARAM);
        JsonObject link = new JsonObject();
        link.addProperty("sharelinkid", c.data.nextId("sharelinks", "sharelinkid"));
        link.addProperty("deviceid", l(dev, "deviceid"));
        link.addProperty("sharename", name);
        link.addProperty("begintime", begin);
        link.addProperty("endtime", end);
        link.addProperty("remark", c.s("remark"));
        link.addProperty("createtime", System.currentTimeMillis());
        link.addProperty("status", 1);
        link.addProperty("code", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        c.data.list("sharelinks").add(link);
        return ok(copy(link, "sharelinkid"));
    }

    private static JsonObject switchShareLink(Call c) {
        JsonObject link = c.data.find("sharelinks", "sharelinkid", c.needLong("sharelocationid"));
        if (link == null) throw fail(Call.NOT_FOUND);
        if (!c.sees(c.data.device(l(link, "deviceid")))) throw fail(Call.NO_RIGHT);
        int status = c.i("status", -1);
        if (status != 0 && status != 1) throw fail(Call.BAD_PARAM);
        link.addProperty("status", status);
        return ok();
    }

    /** What someone opening a shared link sees: the device's position while the link is on and in its time span. */
    static String sharePage(Data data, String code) {
        for (JsonObject link : data.objects("sharelinks")) {
            if (!s(link, "code").equals(code)) continue;
            long now = System.currentTimeMillis();
            if (available(link) != 1) return "This shared location is no longer available.";
            if (now < l(link, "begintime")) return "This shared location starts at " + Data.formatDate(l(link, "begintime"), "yyyy-MM-dd HH:mm") + ".";
            JsonObject dev = data.device(l(link, "deviceid"));
            DeviceMethods.refresh(dev, now);
            return String.format(Locale.US, "%s\n%s\nPosition: %.6f,%.6f\nSpeed: %d km/h\nTime: %s", s(link, "sharename"),
                    s(dev, "devicename"), d(dev, "lat"), d(dev, "lng"), Math.max(0, i(dev, "speed")),
                    Data.formatDate(l(dev, "gpstime"), "yyyy-MM-dd HH:mm:ss"));
        }
        return "Link not found.";
    }
}
