/*
 * Registers the account methods of the platform by name in the shared method map. Each handler
 * reads its parameters from the Call, reads or changes in place the JSON records that Data holds,
 * and either returns an ok result or throws a failure code. Login looks up the name first as a
 * customer account and then as a device IMEI, and compares the stored password without regard to
 * case. It then takes the FCM token away from every other customer and device and adds it to this
 * account before the call is marked signed in; logout drops the tokens and marks the call signed
 * out. Unit settings and alarm settings fall back to platform defaults where the account has
 * stored none. The alarm flags keep one character per alertmeta entry: a shorter string is padded
 * with '1' and a longer one is cut to that list's length.
 */
package com.lanvevan.tracker.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.Map;

import static com.lanvevan.tracker.host.Call.fail;
import static com.lanvevan.tracker.host.Call.ok;
import static com.lanvevan.tracker.host.Data.b;
import static com.lanvevan.tracker.host.Data.copy;
import static com.lanvevan.tracker.host.Data.has;
import static com.lanvevan.tracker.host.Data.i;
import static com.lanvevan.tracker.host.Data.l;
import static com.lanvevan.tracker.host.Data.s;

/** Sign-in and the account itself: configuration, version, login/logout, password, profile, settings, FCM tokens. */
final class AccountMethods {
    private static final String[] UNIT_KEYS = {"capacity", "distance", "temperature", "pressure", "accidle"};

    static void register(Map<String, Platform.Method> m) {
        m.put("config", AccountMethods::config);
        m.put("latestversion", c -> ok(c.data.obj("version").deepCopy()));
        m.put("login", AccountMethods::login);
        m.put("logout", AccountMethods::logout);
        m.put("refreshFCMToken", AccountMethods::refreshToken);
        m.put("modifypwd", AccountMethods::modifyPassword);
        m.put("myprofile", c -> ok(profile(c, c.isDevice() ? c.me : c.customer("customerid"))));
        m.put("editprofile", AccountMethods::editProfile);
        m.put("editPortrait", AccountMethods::editPortrait);
        m.put("edittimezone", c -> {
            int minutes = (int) c.needLong("timezone");
            (c.isDevice() ? c.me : c.customer("customerid")).addProperty("timezone", minutes);
            return ok();
        });
        m.put("getCustomerSettings", c -> ok(settings(c.me)));
        m.put("setCustomerSettings", AccountMethods::setSettings);
        m.put("alertmeta", c -> ok(c.data.list("alertmeta").deepCopy()));
        m.put("alarmsettings", AccountMethods::alarmSettings);
        m.put("saveAlarmSettings", AccountMethods::saveAlarmSettings);
        m.put("myProviderInfo", AccountMethods::provider);
    }

    /** The demo offer and the geocoding settings; the demo password is the demo account's stored one. */
    private static JsonObject config(Call c) {
        JsonObject conf = c.data.obj("config").deepCopy();
        JsonObject demo = c.data.customerByAccount(s(conf, "demoaccount"));
        conf.addProperty("showdemo", b(conf, "showdemo") && demo != null);
        conf.addProperty("demopwdmd5", demo == null ? "" : s(demo, "passwd"));
        return ok(conf);
    }

    private static JsonObject login(Call c) {
        String name = c.need("username");
        JsonObject acct = c.data.customerByAccount(name);
        if (acct == null) acct = c.data.deviceByImei(name);
        if (acct == null || !s(acct, "passwd").equalsIgnoreCase(c.s("passwd"))) throw fail(Call.WRONG_PASSWORD);
        keepToken(c, acct, c.s("oldfcmtoken"), c.s("newfcmtoken"));
        acct.addProperty("lastlogin", System.currentTimeMillis());
        c.signedIn = acct;
        JsonObject r = new JsonObject();
        if (has(acct, "imei")) {
            r.addProperty("customertype", 9);
            copy(acct, r, "deviceid", "imei", "devicename", "customerid");
        } else {
            long id = l(acct, "customerid");
            copy(acct, r, "customerid", "customertype", "account", "phone", "telephone", "email", "contact", "address", "timezone");
            r.addProperty("name", s(acct, "customername"));
            r.addProperty("haschild", c.data.hasChild(id));
            for (String k : new String[]{"importdevice", "moveimportpoint", "modifyplatformtime", "feedback"})
                r.addProperty(k, b(acct, k));
        }
        r.add("settings", settings(acct));
        return ok(r);
    }

    /** The phone's FCM token now belongs to this account: the old one is dropped, the new one kept, and no other account keeps it. */
    private static void keepToken(Call c, JsonObject acct, String oldToken, String newToken) {
        if (newToken.isEmpty()) return;
        for (JsonObject o : c.data.objects("customers")) dropToken(o, oldToken, newToken);
        for (JsonObject o : c.data.objects("devices")) dropToken(o, oldToken, newToken);
        Data.array(acct, "fcmtokens").add(newToken);
    }

    private static void dropToken(JsonObject acct, String... tokens) {
        JsonArray a = acct.getAsJsonArray("fcmtokens");
        if (a == null) return;
        for (String t : tokens) if (!t.isEmpty()) a.remove(new JsonPrimitive(t));
    }

    private static JsonObject logout(Call c) {
        dropToken(c.me, c.s("oldfcmtoken"), c.s("newfcmtoken"));
        c.signedOut = true;
        return ok();
    }

    /** A refreshed token replaces the old one wherever the platform kept it (and joins the signed-in account). */
    private static JsonObject refreshToken(Call c) {
        String oldToken = c.s("oldfcmtoken"), newToken = c.need("newfcmtoken");
        for (String list : new String[]{"customers", "devices"})
            for (JsonObject o : c.data.objects(list)) {
                JsonArray a = o.getAsJsonArray("fcmtokens");
                if (a != null && !oldToken.isEmpty() && a.remove(new JsonPrimitive(oldToken))) a.add(newToken);
            }
        if (c.me != null && !Data.array(c.me, "fcmtokens").contains(new JsonPrimitive(newToken)))
            Data.array(c.me, "fcmtokens").add(newToken);
        return ok();
    }

    private static JsonObject modifyPassword(Call c) {
        if (!s(c.me, "passwd").equalsIgnoreCase(c.s("oldpwd"))) throw fail(Call.WRONG_PASSWORD);
        String pwd = c.need("newpwd").toLowerCase();
        if (!pwd.matches("[0-9a-f]{32}")) throw fail(Call.BAD_PARAM);
        c.me.addProperty("passwd", pwd);
        return ok();
    }

    static JsonObject profile(Call c, JsonObject who) {
        JsonObject r = copy(who, "customerid", "account", "customername", "customertype", "contact", "phone",
                "telephone", "email", "address", "timezone", "isread");
        if (has(who, "imei")) {
            r.addProperty("customertype", 9);
            r.addProperty("account", s(who, "imei"));
            r.addProperty("customername", s(who, "devicename"));
        }
        r.addProperty("portrait", portraitUrl(c, who));
        return r;
    }

    static String portraitUrl(Call c, JsonObject who) {
        if (!has(who, "portraitdata")) return "";
        return c.base + "/portrait/c" + l(who, "customerid") + "?v=" + l(who, "portraitversion");
    }

    /** The stored portrait image of "c<customerid>". */
    static byte[] portrait(Data data, String id) {
        if (!id.startsWith("c")) return null;
        try {
            JsonObject who = data.customer(Long.parseLong(id.substring(1)));
            return who == null || !has(who, "portraitdata") ? null : Base64.getDecoder().decode(s(who, "portraitdata"));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject editProfile(Call c) {
        JsonObject who = c.customer("customerid");
        if (c.p.containsKey("customername") && !c.has("customername")) throw fail(Call.BAD_PARAM);
        for (String k : new String[]{"customername", "contact", "phone", "telephone", "email", "address"})
            if (c.p.containsKey(k)) who.addProperty(k, c.s(k));
        if (c.has("isread")) who.addProperty("isread", c.i("isread", 0));
        if (c.has("timezone")) who.addProperty("timezone", c.i("timezone", 0));
        if (c.has("customertype") && who != c.me) {
            int type = c.i("customertype", 0);
            if (type < 1 || type > 3) throw fail(Call.BAD_PARAM);
            if (i(who, "customertype") == 3 && type != 3) throw fail(Call.NO_RIGHT);
            who.addProperty("customertype", type);
        }
        return ok();
    }

    private static JsonObject editPortrait(Call c) {
        if (c.file == null || c.file.length == 0 || c.isDevice()) throw fail(Call.BAD_PARAM);
        c.me.addProperty("portraitdata", Base64.getEncoder().encodeToString(c.file));
        c.me.addProperty("portraitversion", l(c.me, "portraitversion") + 1);
        return ok(profile(c, c.me));
    }

    /** The account's unit settings, the platform's defaults where none were stored. */
    static JsonObject settings(JsonObject acct) {
        JsonObject stored = has(acct, "settings") ? acct.getAsJsonObject("settings") : new JsonObject();
        JsonObject r = new JsonObject();
        for (String k : UNIT_KEYS) r.addProperty(k, has(stored, k) ? i(stored, k) : "accidle".equals(k) ? 0 : 1);
        if (has(stored, "showDeviceExpire")) r.addProperty("showDeviceExpire", b(stored, "showDeviceExpire"));
        else r.addProperty("showDeviceExpire", true);
        return r;
    }

    private static JsonObject setSettings(Call c) {
        JsonObject stored = c.me.getAsJsonObject("settings");
        if (stored == null) c.me.add("settings", stored = new JsonObject());
        boolean any = false;
        for (String k : UNIT_KEYS)
            if (c.has(k)) {
                stored.addProperty(k, c.i(k, 0));
                any = true;
            }
        if (!any) throw fail(Call.BAD_PARAM);
        return ok();
    }

    /** Notification settings: switches, the time window and one '0'/'1' per alert type (in alertmeta order). */
    private static JsonObject alarmSettings(Call c) {
        JsonArray meta = c.data.list("alertmeta");
        JsonObject st = stored(c, meta);
        JsonObject r = copy(st, "notifyswitch", "vibrate", "warnallday", "begintime", "endtime", "alarmsettings");
        String flags = s(st, "alarmsettings");
        JsonObject alarms = new JsonObject();
        String[][] names = {{"1", "sos"}, {"2", "lowbattery"}, {"3", "powerdisconnect"}, {"4", "vibration"},
                {"5", "geofencein"}, {"6", "geofenceout"}, {"7", "overspeed"}, {"8", "moving"}};
        for (String[] n : names) {
            int on = 0;
            for (int k = 0; k < meta.size() && k < flags.length(); k++)
                if (n[0].equals(s(meta.get(k).getAsJsonObject(), "id")) && flags.charAt(k) == '1') on = 1;
            alarms.addProperty(n[1], on);
        }
        r.add("alarms", alarms);
        return ok(r);
    }

    private static JsonObject stored(Call c, JsonArray meta) {
        JsonObject st = c.me.getAsJsonObject("alarmsettings");
        if (st == null) {
            st = new JsonObject();
            st.addProperty("notifyswitch", 1);
            st.addProperty("vibrate", 1);
            st.addProperty("warnallday", 1);
            st.addProperty("begintime", "8:0");
            st.addProperty("endtime", "20:0");
            c.me.add("alarmsettings", st);
        }
        if (s(st, "alarmsettings").length() != meta.size()) {
            StringBuilder b = new StringBuilder(s(st, "alarmsettings"));
            while (b.length() < meta.size()) b.append('1');
            b.setLength(meta.size());
            st.addProperty("alarmsettings", b.toString());
        }
        return st;
    }

    private static JsonObject saveAlarmSettings(Call c) {
        JsonArray meta = c.data.list("alertmeta");
        JsonObject st = stored(c, meta);
        for (String k : new String[]{"notifyswitch", "vibrate", "warnallday"})
            if (c.has(k)) st.addProperty(k, c.i(k, 0) != 0 ? 1 : 0);
        for (String k : new String[]{"begintime", "endtime"})
            if (c.has(k)) {
                if (!c.s(k).matches("\\d{1,2}:\\d{1,2}")) throw fail(Call.BAD_PARAM);
                st.addProperty(k, c.s(k));
            }
        if (c.has("alarms")) {
            String flags = c.s("alarms");
            if (!flags.matches("[01]*") || flags.length() != meta.size()) throw fail(Call.BAD_PARAM);
            st.addProperty("alarmsettings", flags);
        }
        return ok();
    }

    /** The service provider: the nearest dealer above the caller's customer. */
    private static JsonObject provider(Call c) {
        JsonObject dealer = c.data.providerOf(c.myCustomerId());
        if (dealer == null) throw fail(Call.NOT_FOUND);
        JsonObject r = copy(dealer, "customername", "contact", "phone", "email", "address", "webdomain");
        r.addProperty("portrait", portraitUrl(c, dealer));
        return ok(r);
    }
}
