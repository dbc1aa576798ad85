/*
 * Registers the alarm and command methods of the platform by name. The alarm handlers take the
 * alarms of the named device, of the device account, or of every device that passes the call's
 * sees check. They sort them newest first by a time key and return pages that start below the
 * "fromtime" cursor, 30 items per page unless "count" says otherwise. Reading an alarm's detail or
 * clearing the alarms marks them read. A command is looked up in the command set of the device's
 * type, with "default" as the fallback. A command that is not in the set, one marked needpasswd,
 * or one sent with a "pwd" needs the device's command password or the platform default. Commands
 * are stored with status 1 when the device's last heartbeat is within 25 minutes and 0 otherwise;
 * setsos saves at most three numbers and queues them as a command.
 */
package com.lanvevan.tracker.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.lanvevan.tracker.host.Call.fail;
import static com.lanvevan.tracker.host.Call.ok;
import static com.lanvevan.tracker.host.Data.copy;
import static com.lanvevan.tracker.host.Data.has;
import static com.lanvevan.tracker.host.Data.i;
import static com.lanvevan.tracker.host.Data.l;
import static com.lanvevan.tracker.host.Data.s;

/** Alarms of the devices, and the commands sent to them (command list, send, status, history, SOS numbers). */
final class AlarmMethods {
    /** A device whose last heartbeat is older than this is offline (as the app's DeviceUtil judges). */
    private static final long OFFLINE_AFTER = 25 * Data.MIN;

    static void register(Map<String, Platform.Method> m) {
        m.put("alarmList", AlarmMethods::alarmList);
        m.put("alarmDetail", AlarmMethods::alarmDetail);
        m.put("clearallalarm", c -> {
            for (JsonObject a : alarms(c)) a.addProperty("readstatus", 1);
            return ok();
        });
        m.put("deletealarm", AlarmMethods::deleteAlarms);
        m.put("unreadAlarmNumber", c -> {
            int n = 0;
            for (JsonObject a : alarms(c)) if (i(a, "readstatus") == 0) n++;
            return ok(n);
        });
        m.put("cmdlist2", c -> ok(commandSet(c.data, c.device("deviceid")).deepCopy()));
        m.put("sendcmd", AlarmMethods::sendCommand);
        m.put("cmdstatus", AlarmMethods::commandStatus);
        m.put("cmdhistory", AlarmMethods::commandHistory);
        m.put("getsos", c -> ok(s(c.device("deviceid"), "sos")));
        m.put("setsos", AlarmMethods::setSos);
    }

    // ---------------------------------------------------------------- alarms

    /** The alarms the call is about: one device's (deviceid), the device account's, or all under the customer. */
    private static List<JsonObject> alarms(Call c) {
        List<JsonObject> out = new ArrayList<>();
        long only = c.has("deviceid") ? l(c.device("deviceid"), "deviceid") : c.isDevice() ? l(c.me, "deviceid") : 0;
        for (JsonObject a : c.data.objects("alarms")) {
            JsonObject dev = c.data.device(l(a, "deviceid"));
            if (only != 0 ? l(a, "deviceid") == only : c.sees(dev)) out.add(a);
        }
        return out;
    }

    static JsonObject alarmRecord(Data data, JsonObject a) {
        JsonObject dev = data.device(l(a, "deviceid"));
        JsonObject r = copy(a, "alarmid", "deviceid", "alarmtype", "extra", "speed", "course", "lat", "lng", "gpstime",
                "receivetime", "readstatus", "handlestatus", "status");
        r.addProperty("customerid", l(dev, "customerid"));
        r.addProperty("devicename", s(dev, "devicename"));
        r.addProperty("imei", s(dev, "imei"));
        r.addProperty("alarmname", alarmName(data, i(a, "alarmtype")));
        return r;
    }

    static String alarmName(Data data, int type) {
        JsonObject meta = data.find("alertmeta", "id", type);
        return meta == null ? "" : s(meta, "value");
    }

    /** Newest first; a page starts below "fromtime" (the last item's time of the page before) and holds "count". */
    static List<JsonObject> page(Call c, List<JsonObject> items, String timeKey) {
        items.sort(Comparator.comparingLong((JsonObject o) -> l(o, timeKey)).reversed());
        long from = c.l("fromtime", 0);
        int count = c.i("count", 30);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items)
            if ((from <= 0 || l(o, timeKey) < from) && out.size() < count) out.add(o);
        return out;
    }

    private static JsonObject alarmList(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject a : page(c, alarms(c), "receivetime")) list.add(alarmRecord(c.data, a));
        return ok(list);
    }

    /** One alarm; reading it marks it read. */
    private static JsonObject alarmDetail(Call c) {
        JsonObject a = c.data.find("alarms", "alarmid", c.needLong("alarmid"));
        if (a == null) throw fail(Call.NOT_FOUND);
        if (!c.sees(c.data.device(l(a, "deviceid")))) throw fail(Call.NO_RIGHT);
        a.addProperty("readstatus", 1);
        return ok(alarmRecord(c.data, a));
    }

    private static JsonObject deleteAlarms(Call c) {
        String ids = c.need("alarmids");
        List<JsonObject> mine = alarms(c);
        if ("-1".equals(ids)) {
            for (JsonObject a : mine) c.data.remove("alarms", a);
            return ok();
        }
        for (long id : Data.ids(ids)) {
            JsonObject a = c.data.find("alarms", "alarmid", id);
            if (a == null) throw fail(Call.NOT_FOUND);
            if (!mine.contains(a)) throw fail(Call.NO_RIGHT);
        }
        for (long id : Data.ids(ids)) c.data.remove("alarms", c.data.find("alarms", "alarmid", id));
        return ok();
    }

    // ---------------------------------------------------------------- commands

    /** The commands the device's type supports: [{cmd, needpasswd, display}]. */
    static JsonArray commandSet(Data data, JsonObject dev) {
        JsonObject sets = data.obj("commandsets");
        JsonArray set = sets.getAsJsonArray(s(dev, "devicetype"));
        return set != null ? set : Data.array(sets, "default");
    }

    static boolean online(JsonObject dev) {
        return l(dev, "hearttime") > 0 && System.currentTimeMillis() - l(dev, "hearttime") <= OFFLINE_AFTER;
    }

    /**
     * Stores the command for the tracker: status 1 (sent) when the device is online, 0 (waiting for the device)
     * when not; it turns 5 when the tracker answers. A command that needs the password, and any free-text
     * command, is refused with a wrong device password.
     */
    private static JsonObject sendCommand(Call c) {
        JsonObject dev = c.device("deviceid");
        String cmd = c.need("cmd");
        JsonObject known = null;
        for (JsonElement e : commandSet(c.data, dev))
            if (s(e.getAsJsonObject(), "cmd").equalsIgnoreCase(cmd)) known = e.getAsJsonObject();
        if (known == null || i(known, "needpasswd") == 1 || c.has("pwd")) {
            String pwd = has(dev, "cmdpasswd") ? s(dev, "cmdpasswd") : Data.MD5_123456;
            if (!pwd.equalsIgnoreCase(c.s("pwd"))) throw fail(Call.WRONG_PASSWORD);
        }
        return ok(store(c.data, dev, cmd, known == null ? cmd : s(known, "display")));
    }

    static long store(Data data, JsonObject dev, String cmd, String display) {
        JsonObject sent = new JsonObject();
        long id = data.nextId("commands", "cmdid");
        sent.addProperty("cmdid", id);
        sent.addProperty("deviceid", l(dev, "deviceid"));
        sent.addProperty("cmd", cmd);
        sent.addProperty("display", display);
        sent.addProperty("sendtime", System.currentTimeMillis());
        sent.addProperty("status", online(dev) ? 1 : 0);
        sent.addProperty("response", "");
        data.list("commands").add(sent);
        return id;
    }

    private static JsonObject commandStatus(Call c) {
        JsonObject sent = c.data.find("commands", "cmdid", c.needLong("cmdid"));
        if (sent == null) throw fail(Call.NOT_FOUND);
        if (!c.sees(c.data.device(l(sent, "deviceid")))) throw fail(Call.NO_RIGHT);
        return ok(copy(sent, "cmdid", "cmd", "display", "sendtime", "status", "response", "responsetime"));
    }

    private static JsonObject commandHistory(Call c) {
        long dev = l(c.device("deviceid"), "deviceid");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : c.data.objects("commands")) if (l(o, "deviceid") == dev) mine.add(o);
        JsonArray list = new JsonArray();
        for (JsonObject o : page(c, mine, "sendtime"))
            list.add(copy(o, "cmdid", "cmd", "display", "sendtime", "status", "response", "responsetime"));
        return ok(list);
    }

    /** Saves up to three SOS numbers and sends them to the tracker as a command; the reply's errormsg says so. */
    private static JsonObject setSos(Call c) {
        JsonObject dev = c.device("deviceid");
        List<String> numbers = new ArrayList<>();
        for (String n : c.s("sos").split(",", -1)) {
            n = n.trim();
            if (!n.matches("\\+?[0-9]{0,20}")) throw fail(Call.BAD_PARAM);
            if (!n.isEmpty()) numbers.add(n);
        }
        if (numbers.size() > 3) throw fail(Call.BAD_PARAM);
        String sos = String.join(",", numbers);
        dev.addProperty("sos", sos);
        store(c.data, dev, "SOS,A," + sos, "SOS");
        JsonObject r = ok();
        r.addProperty("errormsg", online(dev) ? "SOS numbers saved and sent to the device"
                : "SOS numbers saved; the device gets them when it is online");
        return r;
    }
}
