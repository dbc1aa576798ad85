package com.lanvevan.tracker.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.lanvevan.tracker.host.Call.fail;
import static com.lanvevan.tracker.host.Call.ok;
import static com.lanvevan.tracker.host.Data.copy;
import static com.lanvevan.tracker.host.Data.d;
import static com.lanvevan.tracker.host.Data.has;
import static com.lanvevan.tracker.host.Data.i;
import static com.lanvevan.tracker.host.Data.l;
import static com.lanvevan.tracker.host.Data.s;

/**
 * The dealer's business: customers under the dealer, devices (import, move, sell, recharge, change IMEI),
 * passwords, and the recharge cards ("points"). A dealer holds four balances: new 1-year cards (type 1,
 * importpoint), new lifelong (4, zsimportpoint), annual renewal (2, yearrechargepoint) and lifelong renewal
 * (3, zsrechargepoint); -1 means the dealer has no such cards. Importing uses new cards, recharging renewal
 * cards, one per device; transfers move cards to a sub-dealer. Without enough cards the operation is refused
 * (errorcode 20045). Each card operation is written to the history: operationtype 1 create, 2 transfer out,
 * 3 use, 4 transfer in.
 */
final class DealerMethods {
    private static final String[] POINTS = {null, "importpoint", "yearrechargepoint", "zsrechargepoint", "zsimportpoint"};

    static void register(Map<String, Platform.Method> m) {
        m.put("summaryinfo", DealerMethods::summary);
        m.put("cardbalance", c -> ok(balance(c.customer("customerid"))));
        m.put("pointhistory", DealerMethods::history);
        m.put("pointhistorydetail", DealerMethods::historyDetail);
        m.put("moverechargepoint", c -> transfer(c, 2, 3));
        m.put("moveimportpoint", c -> {
            if (!Data.b(dealer(c), "moveimportpoint")) throw fail(Call.NO_RIGHT);
            return transfer(c, 1, 4);
        });
        m.put("newcustomer", DealerMethods::newCustomer);
        m.put("createDeviceAccount", DealerMethods::createDeviceAccount);
        m.put("movecustomer", DealerMethods::moveCustomer);
        m.put("deletecustomer", DealerMethods::deleteCustomer);
        m.put("resetcustomerpasswd", c -> {
            JsonObject who = c.subCustomer("customerid");
            who.addProperty("passwd", Data.MD5_123456);
            c.platform.dropSessions("c" + l(who, "customerid"));
            return ok();
        });
        m.put("resetdevicepasswd", c -> {
            JsonObject dev = c.device("deviceid");
            dev.addProperty("passwd", Data.MD5_123456);
            c.platform.dropSessions("d" + l(dev, "deviceid"));
            return ok();
        });
        m.put("setPassword", DealerMethods::setPassword);
        m.put("devicetypes", c -> ok(c.data.list("devicetypes").deepCopy()));
        m.put("importdevice", DealerMethods::importDevices);
        m.put("editdevicebydealer", DealerMethods::editDevice);
        m.put("movedevice", c -> moveOrSell(c, devicesById(c), false));
        m.put("selldevice", c -> moveOrSell(c, devicesById(c), true));
        m.put("batchmovedevices", c -> moveOrSell(c, devicesByImei(c, "imeis"), false));
        m.put("batchselldevices", c -> moveOrSell(c, devicesByImei(c, "imeis"), true));
        m.put("recharge", c -> {
            List<JsonObject> one = new ArrayList<>();
            one.add(c.device("deviceid"));
            return recharge(c, one, c.i("type", 0));
        });
        m.put("batchrechargedevice", c -> recharge(c, devicesByImei(c, "imeis"), c.i("cardtype", 0)));
        m.put("changelifelongimei", DealerMethods::changeImei);
    }

    /** The caller, who must be a dealer. */
    private static JsonObject dealer(Call c) {
        if (c.isDevice() || i(c.me, "customertype") != 1) throw fail(Call.NO_RIGHT);
        return c.me;
    }

    // ---------------------------------------------------------------- cards

    static JsonObject balance(JsonObject who) {
        JsonObject r = new JsonObject();
        JsonObject pts = i(who, "customertype") == 1 && has(who, "points") ? who.getAsJsonObject("points") : new JsonObject();
        for (int type = 1; type <= 4; type++) r.addProperty(POINTS[type], has(pts, POINTS[type]) ? d(pts, POINTS[type]) : -1);
        return r;
    }

    private static JsonObject points(JsonObject who) {
        JsonObject p = who.getAsJsonObject("points");
        if (p == null) {
            who.add("points", p = new JsonObject());
            for (int type = 1; type <= 4; type++) p.addProperty(POINTS[type], -1);
        }
        return p;
    }

    private static JsonObject summary(Call c) {
        JsonObject who = c.customer("customerid");
        long cid = l(who, "customerid"), now = System.currentTimeMillis();
        int total = 0, stock = 0, expired = 0;
        for (JsonObject dev : c.data.devicesUnder(cid)) {
            total++;
            if (l(dev, "customerid") == cid) stock++;
            if (l(dev, "plattime") < now) expired++;
        }
        JsonObject r = balance(who);
        r.addProperty("totaldevicecount", total);
        r.addProperty("stockcount", stock);
        r.addProperty("expiredcount", expired);
        return ok(r);
    }

    private static JsonObject record(Call c, JsonObject who, int pointtype, int operation, double number, String remark) {
        JsonObject h = new JsonObject();
        h.addProperty("id", c.data.nextId("pointhistory", "id"));
        h.addProperty("customerid", l(who, "customerid"));
        h.addProperty("pointtype", pointtype);
        h.addProperty("operationtype", operation);
        h.addProperty("pointnumber", number);
        h.addProperty("afternumber", d(points(who), POINTS[pointtype]));
        h.addProperty("createtime", System.currentTimeMillis());
        h.addProperty("remark", remark);
        c.data.list("pointhistory").add(h);
        return h;
    }

    /** Takes {@code n} cards of a type from the caller, or refuses when there are not enough. */
    private static void take(JsonObject who, int type, int n) {
        if (type < 1 || type > 4) throw fail(Call.BAD_PARAM);
        double have = d(points(who), POINTS[type]);
        if (have < n) throw fail(Call.NO_CARDS);
        points(who).addProperty(POINTS[type], have - n);
    }

    private static JsonObject transfer(Call c, int yearType, int lifelongType) {
        JsonObject me = dealer(c);
        int type = c.i("type", 0);
        if (type != yearType && type != lifelongType) throw fail(Call.BAD_PARAM);
        int n = c.i("number", 0);
        if (n <= 0) throw fail(Call.BAD_PARAM);
        JsonObject to = c.subCustomer("customerid");
        if (i(to, "customertype") != 1) throw fail(Call.NOT_DEALER);
        take(me, type, n);
        JsonObject pts = points(to);
        pts.addProperty(POINTS[type], Math.max(0, d(pts, POINTS[type])) + n);
        record(c, me, type, 2, n, c.s("remark")).addProperty("customername", s(to, "customername"));
        record(c, to, type, 4, n, c.s("remark")).addProperty("customername", s(me, "customername"));
        return ok(balance(me));
    }

    private static JsonObject history(Call c) {
        JsonObject me = dealer(c);
        int type = c.i("pointtype", 0);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject h : c.data.objects("pointhistory"))
            if (l(h, "customerid") == l(me, "customerid") && (type == 0 || i(h, "pointtype") == type)) mine.add(h);
        JsonArray list = new JsonArray();
        for (JsonObject h : AlarmMethods.page(c, mine, "createtime")) list.add(historyItem(h));
        return ok(list);
    }

    private static JsonObject historyItem(JsonObject h) {
        JsonObject r = h.deepCopy();
        r.remove("customerid");
        return r;
    }

    private static JsonObject historyDetail(Call c) {
        JsonObject h = c.data.find("pointhistory", "id", c.needLong("historyid"));
        if (h == null) throw fail(Call.NOT_FOUND);
        if (l(h, "customerid") != l(dealer(c), "customerid")) throw fail(Call.NO_RIGHT);
        return ok(historyItem(h));
    }

    // ---------------------------------------------------------------- customers

    /** A new customer account; {@code ownImei} (the device an end-user login is made for) may be its name, as the app proposes. */
    private static JsonObject newAccount(Call c, long parent, int type, String ownImei) {
        String account = c.need("account"), name = c.need("name"), pwd = c.need("passwd").toLowerCase();
        if (account.length() < 3 || !pwd.matches("[0-9a-f]{32}")) throw fail(Call.BAD_PARAM);
        if (c.data.customerByAccount(account) != null || (!account.equals(ownImei) && c.data.accountTaken(account)))
            throw fail(Call.ACCOUNT_EXISTS);
        if (type < 1 || type > 3) throw fail(Call.BAD_PARAM);
        JsonObject who = new JsonObject();
        who.addProperty("customerid", c.data.nextId("customers", "customerid"));
        who.addProperty("parentid", parent);
        who.addProperty("account", account);
        who.addProperty("passwd", pwd);
        who.addProperty("customername", name);
        who.addProperty("customertype", type);
        for (String k : new String[]{"contact", "phone", "telephone", "email", "address"}) who.addProperty(k, c.s(k));
        who.addProperty("timezone", c.i("timezone", i(c.me, "timezone")));
        who.addProperty("isread", c.i("isread", 0) == 1 ? 1 : 0);
        who.addProperty("feedback", true);
        who.addProperty("createtime", System.currentTimeMillis());
        if (type == 1) {
            JsonObject pts = points(who);
            for (int t = 1; t <= 4; t++) pts.addProperty(POINTS[t], 0);
        }
        c.data.list("customers").add(who);
        return who;
    }

    private static JsonObject newCustomer(Call c) {
        dealer(c);
        JsonObject parent = c.customer("pid");
        JsonObject who = newAccount(c, l(parent, "customerid"), c.i("type", 1), null);
        return ok(copy(who, "customerid", "account"));
    }

    /** An end-user login for one device: a new customer under the device's owner, now owning the device. */
    private static JsonObject createDeviceAccount(Call c) {
        dealer(c);
        JsonObject dev = c.device("deviceid");
        JsonObject who = newAccount(c, l(dev, "customerid"), c.i("type", 2), s(dev, "imei"));
        dev.addProperty("customerid", l(who, "customerid"));
        dev.addProperty("groupid", 0);
        return ok(copy(who, "customerid", "account"));
    }

    private static JsonObject moveCustomer(Call c) {
        dealer(c);
        JsonObject who = c.subCustomer("customerid"), to = c.customer("moveto_id");
        if (c.data.under(l(to, "customerid"), l(who, "customerid"))) throw fail(Call.BAD_PARAM);
        who.addProperty("parentid", l(to, "customerid"));
        return ok();
    }

    private static JsonObject deleteCustomer(Call c) {
        dealer(c);
        JsonObject who = c.subCustomer("customerid");
        long cid = l(who, "customerid");
        if (c.data.hasChild(cid) || !c.data.devicesOf(cid).isEmpty()) throw fail(Call.NOT_EMPTY);
        c.data.remove("customers", who);
        c.platform.dropSessions("c" + cid);
        return ok();
    }

    private static JsonObject setPassword(Call c) {
        String pwd = c.need("newpwd").toLowerCase();
        if (!pwd.matches("[0-9a-f]{32}")) throw fail(Call.BAD_PARAM);
        String type = c.need("type");
        if ("customer".equals(type)) {
            JsonObject who = c.subCustomer("targetid");
            who.addProperty("passwd", pwd);
            c.platform.dropSessions("c" + l(who, "customerid"));
        } else if ("device".equals(type)) {
            JsonObject dev = c.device("targetid");
            dev.addProperty("passwd", pwd);
            c.platform.dropSessions("d" + l(dev, "deviceid"));
        } else {
            throw fail(Call.BAD_PARAM);
        }
        return ok();
    }

    // ---------------------------------------------------------------- devices

    private static long yearFrom(long t) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Math.max(t, System.currentTimeMillis()));
        cal.add(Calendar.YEAR, 1);
        return cal.getTimeInMillis();
    }

    /** New devices under a customer, one new card each (type 1 one year, 4 lifelong); IMEIs already known are counted, not imported. */
    private static JsonObject importDevices(Call c) {
        JsonObject me = dealer(c);
        if (!Data.b(me, "importdevice")) throw fail(Call.NO_RIGHT);
        JsonObject to = c.customer("customerid");
        int type = c.i("type", 0);
        if (type != 1 && type != 4) throw fail(Call.BAD_PARAM);
        String devicetype = c.need("devicetype");
        List<String> imeis = Data.words(c.need("imeis")), fresh = new ArrayList<>(), known = new ArrayList<>();
        for (String imei : imeis) {
            if (imei.length() < 6 || imei.length() > 20 || !imei.matches("\\d+")) throw fail(Call.BAD_PARAM);
            if (c.data.deviceByImei(imei) != null || fresh.contains(imei)) known.add(imei);
            else fresh.add(imei);
        }
        if (!fresh.isEmpty()) take(me, type, fresh.size());
        long now = System.currentTimeMillis();
        for (String imei : fresh) {
            JsonObject dev = new JsonObject();
            dev.addProperty("deviceid", c.data.nextId("devices", "deviceid"));
            dev.addProperty("imei", imei);
            dev.addProperty("devicename", devicetype + "-" + imei.substring(imei.length() - 4));
            dev.addProperty("devicetype", devicetype);
            dev.addProperty("customerid", l(to, "customerid"));
            dev.addProperty("groupid", 0);
            dev.addProperty("icontype", 12);
            dev.addProperty("speed", -9);
            dev.addProperty("lat", 0);
            dev.addProperty("lng", 0);
            dev.addProperty("overspeed", 100);
            dev.addProperty("factorytime", now);
            dev.addProperty("plattime", type == 4 ? Data.LIFELONG : yearFrom(now));
            dev.addProperty("distributortime", type == 4 ? Data.LIFELONG : yearFrom(now));
            dev.addProperty("lifelong", type == 4 ? 1 : 0);
            dev.addProperty("passwd", Data.MD5_123456);
            dev.addProperty("distributorremark", c.s("remark"));
            for (String k : new String[]{"overspeedswitch", "acconswitch", "accoffswitch", "dooropenswitch", "doorcloseswitch"})
                dev.addProperty(k, "0");
            dev.addProperty("optimistic", 1);
            c.data.list("devices").add(dev);
        }
        if (!fresh.isEmpty()) record(c, me, type, 3, fresh.size(), c.s("remark")).addProperty("imeis", String.join(",", fresh));
        JsonObject r = ok();
        r.addProperty("total", imeis.size());
        r.addProperty("successnum", fresh.size());
        r.addProperty("existnum", known.size());
        r.addProperty("msg", String.join(",", known));
        return r;
    }

    private static List<JsonObject> devicesById(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (long id : Data.ids(c.need("deviceids"))) {
            JsonObject dev = c.data.device(id);
            if (dev == null) throw fail(Call.NOT_FOUND);
            if (!c.sees(dev)) throw fail(Call.NO_RIGHT);
            out.add(dev);
        }
        return out;
    }

    private static List<JsonObject> devicesByImei(Call c, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (String imei : Data.words(c.need(key))) out.add(c.deviceByImei(imei));
        if (out.isEmpty()) throw fail(Call.BAD_PARAM);
        return out;
    }

    /** New owner for the devices; a sale also sets the user due date (in the future), the sale time, SIM and remark. */
    private static JsonObject moveOrSell(Call c, List<JsonObject> devices, boolean sell) {
        dealer(c);
        JsonObject to = c.customer("customerid");
        long due = c.l("distributortime", 0);
        if (sell && due <= System.currentTimeMillis()) throw fail(Call.BAD_PARAM);
        for (JsonObject dev : devices) {
            dev.addProperty("customerid", l(to, "customerid"));
            dev.addProperty("groupid", 0);
            if (sell) {
                dev.addProperty("distributortime", due);
                dev.addProperty("selltime", System.currentTimeMillis());
                if (c.has("simcard")) dev.addProperty("simcard", c.s("simcard"));
                if (c.p.containsKey("remark")) dev.addProperty("distributorremark", c.s("remark"));
            }
        }
        return ok();
    }

    /**
     * One renewal card per device: annual (2) moves the platform expiry a year on from itself or from now when it
     * has passed; lifelong (3) makes it lifelong. Lifelong devices are not recharged.
     */
    private static JsonObject recharge(Call c, List<JsonObject> devices, int type) {
        JsonObject me = dealer(c);
        if (type != 2 && type != 3) throw fail(Call.BAD_PARAM);
        for (JsonObject dev : devices) if (i(dev, "lifelong") == 1) throw fail(Call.LIFELONG_NO_RECHARGE);
        long due = c.l("distributortime", 0);
        if (due > 0 && due <= System.currentTimeMillis()) throw fail(Call.BAD_PARAM);
        take(me, type, devices.size());
        List<String> imeis = new ArrayList<>();
        long before = 0, after = 0;
        for (JsonObject dev : devices) {
            before = l(dev, "plattime");
            after = type == 3 ? Data.LIFELONG : yearFrom(before);
            dev.addProperty("plattime", after);
            dev.addProperty("lifelong", type == 3 ? 1 : 0);
            dev.addProperty("distributortime", due > 0 ? due : after);
            imeis.add(s(dev, "imei"));
        }
        JsonObject h = record(c, me, type, 3, devices.size(), c.s("remark"));
        if (devices.size() == 1) {
            h.addProperty("imei", imeis.get(0));
            h.addProperty("timebeforerecharge", before);
            h.addProperty("timeafterecharge", after);
        } else {
            h.addProperty("imeis", String.join(",", imeis));
        }
        return ok(balance(me));
    }

    private static JsonObject editDevice(Call c) {
        JsonObject me = dealer(c);
        JsonObject dev = c.device("deviceid");
        String name = c.need("devicename");
        DeviceMethods.checkOptimistic(c, dev);
        long due = c.l("distributortime", l(dev, "distributortime"));
        if (c.has("platformtime")) {
            if (!Data.b(me, "modifyplatformtime") || i(dev, "lifelong") != 1) throw fail(Call.NO_RIGHT);
            dev.addProperty("plattime", c.l("platformtime", 0));
        }
        dev.addProperty("devicename", name);
        dev.addProperty("distributortime", due);
        for (String[] k : new String[][]{{"carnumber", "carnumber"}, {"simcard", "simcard"}, {"distributorremark", "distributorremark"}})
            if (c.p.containsKey(k[0])) dev.addProperty(k[1], c.s(k[0]));
        if (c.has("icontype")) dev.addProperty("icontype", c.i("icontype", 12));
        dev.addProperty("optimistic", l(dev, "optimistic") + 1);
        return ok();
    }

    /** Moves a lifelong licence from the old IMEI to the new one (a known device the dealer sees, or a new one in its place). */
    private static JsonObject changeImei(Call c) {
        dealer(c);
        JsonObject old = c.deviceByImei(c.need("oldimei"));
        String imei = c.need("newimei");
        if (imei.length() < 6 || imei.length() > 20 || !imei.matches("\\d+") || imei.equals(s(old, "imei"))) throw fail(Call.BAD_PARAM);
        if (i(old, "lifelong") != 1) throw fail(Call.NOT_LIFELONG);
        JsonObject dev = c.data.deviceByImei(imei);
        if (dev != null && !c.sees(dev)) throw fail(Call.ACCOUNT_EXISTS);
        if (dev != null && i(dev, "lifelong") == 1) throw fail(Call.LIFELONG_NO_RECHARGE);
        if (dev == null) {
            dev = copy(old, "customerid", "groupid", "devicename", "icontype", "carnumber", "simcard", "overspeed",
                    "overspeedswitch", "acconswitch", "accoffswitch", "dooropenswitch", "doorcloseswitch", "distributortime");
            dev.addProperty("deviceid", c.data.nextId("devices", "deviceid"));
            dev.addProperty("imei", imei);
            dev.addProperty("devicetype", c.has("devicetype") ? c.s("devicetype") : s(old, "devicetype"));
            dev.addProperty("speed", -9);
            dev.addProperty("lat", 0);
            dev.addProperty("lng", 0);
            dev.addProperty("factorytime", System.currentTimeMillis());
            dev.addProperty("passwd", Data.MD5_123456);
            dev.addProperty("optimistic", 1);
            c.data.list("devices").add(dev);
        }
        dev.addProperty("plattime", Data.LIFELONG);
        dev.addProperty("lifelong", 1);
        dev.addProperty("distributorremark", c.s("remark"));
        old.addProperty("lifelong", 0);
        old.addProperty("plattime", System.currentTimeMillis());
        return ok(copy(dev, "deviceid", "imei"));
    }
}
