package com.lanvevan.tracker.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.lanvevan.tracker.host.Call.fail;
import static com.lanvevan.tracker.host.Call.ok;
import static com.lanvevan.tracker.host.Data.copy;
import static com.lanvevan.tracker.host.Data.i;
import static com.lanvevan.tracker.host.Data.l;
import static com.lanvevan.tracker.host.Data.s;

/**
 * Messages to the account, feedback, support contacts, report tasks and the generated report files with their
 * download (an .xlsx or .pdf built from the report's stored rows). A single-run task is run at once: its
 * report (mileage, top speed and positions of each device over the task's time span, from the stored tracks)
 * joins the generated files.
 */
final class InfoMethods {
    static void register(Map<String, Platform.Method> m) {
        m.put("messageList", InfoMethods::messageList);
        m.put("messageDetail", c -> {   // one message; reading it marks it read, as alarmDetail does
            JsonObject o = message(c);
            o.addProperty("readstatus", 1);
            return ok(copy(o, "messageid", "sender", "createtime", "content", "readstatus"));
        });
        m.put("readMessage", c -> {
            message(c).addProperty("readstatus", 1);
            return ok();
        });
        m.put("deleteMessage", c -> {
            c.data.remove("messages", message(c));
            return ok();
        });
        m.put("unreadMessageCount", c -> {
            int n = 0;
            for (JsonObject o : c.data.objects("messages")) if (c.owner().equals(s(o, "to")) && i(o, "readstatus") == 0) n++;
            return ok(n);
        });
        m.put("feedback", InfoMethods::feedback);
        m.put("supportcallList", c -> ok(c.data.list("supportcalls").deepCopy()));
        m.put("listTask", InfoMethods::listTasks);
        m.put("createTask", c -> saveTask(c, null));
        m.put("updateTask", c -> saveTask(c, task(c)));
        m.put("deleteTask", c -> {
            c.data.remove("reporttasks", task(c));
            return ok();
        });
        m.put("listReport", InfoMethods::listReports);
        m.put("deleteReport", c -> {
            c.data.remove("reportfiles", report(c));
            return ok();
        });
    }

    // ---------------------------------------------------------------- messages, feedback

    private static JsonObject message(Call c) {
        JsonObject o = c.data.find("messages", "messageid", c.needLong("messageid"));
        if (o == null) throw fail(Call.NOT_FOUND);
        if (!c.owner().equals(s(o, "to"))) throw fail(Call.NO_RIGHT);
        return o;
    }

    private static JsonObject messageList(Call c) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : c.data.objects("messages")) if (c.owner().equals(s(o, "to"))) mine.add(o);
        JsonArray list = new JsonArray();
        for (JsonObject o : AlarmMethods.page(c, mine, "createtime"))
            list.add(copy(o, "messageid", "sender", "createtime", "content", "readstatus"));
        return ok(list);
    }

    private static JsonObject feedback(Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("feedbackid", c.data.nextId("feedback", "feedbackid"));
        o.addProperty("from", c.owner());
        o.addProperty("content", c.need("content"));
        o.addProperty("email", c.s("email"));
        o.addProperty("phone", c.s("phone"));
        o.addProperty("createtime", System.currentTimeMillis());
        c.data.list("feedback").add(o);
        return ok();
    }

    // ---------------------------------------------------------------- report tasks

    private static JsonObject task(Call c) {
        JsonObject t = c.data.find("reporttasks", "taskid", c.needLong("taskid"));
        if (t == null) throw fail(Call.NOT_FOUND);
        if (!c.seesCustomer(l(t, "customerid"))) throw fail(Call.NO_RIGHT);
        return t;
    }

    private static JsonObject listTasks(Call c) {
        long cid = l(c.customer("customerid"), "customerid");
        JsonArray list = new JsonArray();
        for (JsonObject t : c.data.objects("reporttasks"))
            if (l(t, "customerid") == cid) {
                JsonObject r = t.deepCopy();
                r.remove("customerid");
                r.remove("createtime");
                list.add(r);
            }
        return ok(list);
    }

    private static JsonArray intList(String csv) {
        JsonArray a = new JsonArray();
        for (long v : Data.ids(csv)) a.add(v);
        return a;
    }

    private static boolean flag(Call c, String k) {
        return "1".equals(c.s(k)) || "true".equalsIgnoreCase(c.s(k));
    }

    private static JsonObject saveTask(Call c, JsonObject t) {
        JsonObject owner = c.customer("customerid");
        String name = c.need("taskname");
        int type = c.i("reporttype", 0), run = c.i("runtype", 0), file = c.i("filetype", 0);
        if (type < 1 || type > 17 || (run != 1 && run != 2) || (file != 1 && file != 2)) throw fail(Call.BAD_PARAM);
        long start = c.l("starttime", 0), end = c.l("endtime", 0);
        int byDay = c.i("isrunbyday", 0), byWeek = c.i("isrunbyweek", 0);
        if (run == 2 && (start <= 0 || end <= start)) throw fail(Call.BAD_PARAM);
        if (run == 1 && byDay == 0 && byWeek == 0) throw fail(Call.BAD_PARAM);
        boolean all = c.i("isalldevice", 0) == 1;
        List<Long> devices = Data.ids(c.s("deviceids"));
        for (long id : devices) if (!c.sees(c.data.device(id))) throw fail(Call.NO_RIGHT);
        if (!all && devices.isEmpty()) throw fail(Call.BAD_PARAM);
        List<String> emails = Data.words(c.s("emails"));
        for (String e : emails) if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(Call.BAD_PARAM);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("taskid", c.data.nextId("reporttasks", "taskid"));
            t.addProperty("createtime", System.currentTimeMillis());
            c.data.list("reporttasks").add(t);
        }
        t.addProperty("customerid", l(owner, "customerid"));
        t.addProperty("taskname", name);
        t.addProperty("runtype", run);
        t.addProperty("reporttype", type);
        t.addProperty("isrunbyday", byDay);
        t.addProperty("isrunbyweek", byWeek);
        t.addProperty("starttime", start);
        t.addProperty("endtime", end);
        t.addProperty("isalldevice", all ? 1 : 0);
        t.addProperty("deviceids", joinIds(devices));
        t.addProperty("devicecount", all ? c.data.devicesUnder(l(owner, "customerid")).size() : devices.size());
        t.addProperty("emails", String.join(",", emails));
        t.addProperty("filetype", file);
        for (String k : new String[]{"isdriftfilter", "isaccon", "isaccoff", "isgeofencename"}) t.addProperty(k, flag(c, k));
        t.add("drivebehavior", intList(c.s("drivebehavior")));
        t.add("alarmtype", intList(c.s("alarmtype")));
        if (run == 2) runTask(c.data, t);
        return ok(copy(t, "taskid"));
    }

    private static String joinIds(List<Long> ids) {
        StringBuilder b = new StringBuilder();
        for (long id : ids) b.append(b.length() > 0 ? "," : "").append(id);
        return b.toString();
    }

    /** Runs a task once: a report file whose rows are computed from the stored tracks of its devices. */
    static void runTask(Data data, JsonObject task) {
        long cid = l(task, "customerid"), start = l(task, "starttime"), end = l(task, "endtime");
        List<JsonObject> devices = new ArrayList<>();
        if (l(task, "isalldevice") == 1) devices.addAll(data.devicesUnder(cid));
        else for (long id : Data.ids(s(task, "deviceids"))) if (data.device(id) != null) devices.add(data.device(id));
        JsonArray rows = new JsonArray();
        rows.add(row("Device", "IMEI", "From", "To", "Mileage (km)", "Top speed (km/h)", "Positions"));
        for (JsonObject dev : devices) {
            double km = 0;
            int top = 0, n = 0;
            JsonArray prev = null;
            for (JsonElement e : Data.array(dev, "track")) {
                JsonArray p = e.getAsJsonArray();
                long t = p.get(0).getAsLong();
                if (t < start || t > end) continue;
                if (prev != null)
                    km += Data.km(prev.get(1).getAsDouble(), prev.get(2).getAsDouble(), p.get(1).getAsDouble(), p.get(2).getAsDouble());
                top = Math.max(top, p.get(3).getAsInt());
                n++;
                prev = p;
            }
            rows.add(row(s(dev, "devicename"), s(dev, "imei"), Data.formatDate(start, "yyyy-MM-dd HH:mm"),
                    Data.formatDate(end, "yyyy-MM-dd HH:mm"), String.format(Locale.US, "%.2f", km), "" + top, "" + n));
        }
        JsonObject file = new JsonObject();
        file.addProperty("reportfileid", data.nextId("reportfiles", "reportfileid"));
        file.addProperty("customerid", cid);
        file.addProperty("taskid", l(task, "taskid"));
        file.addProperty("reportname", s(task, "taskname"));
        file.addProperty("reporttype", i(task, "reporttype"));
        file.addProperty("devicecount", "" + devices.size());
        file.addProperty("datastarttime", start);
        file.addProperty("dataendtime", end);
        file.addProperty("createtime", System.currentTimeMillis());
        file.add("rows", rows);
        data.list("reportfiles").add(file);
    }

    private static JsonArray row(String... cells) {
        JsonArray a = new JsonArray();
        for (String cell : cells) a.add(cell);
        return a;
    }

    // ---------------------------------------------------------------- generated reports

    private static JsonObject report(Call c) {
        JsonObject r = c.data.find("reportfiles", "reportfileid", c.needLong("reportfileid"));
        if (r == null) throw fail(Call.NOT_FOUND);
        if (!c.seesCustomer(l(r, "customerid"))) throw fail(Call.NO_RIGHT);
        return r;
    }

    /** Newest first from below "fromid"; of one report type (-1 all); whose data span meets [starttime, endtime]. */
    private static JsonObject listReports(Call c) {
        long cid = l(c.customer("customerid"), "customerid");
        int type = c.i("reporttype", -1);
        long from = c.l("fromid", 0), start = c.l("starttime", 0), end = c.l("endtime", 0);
        int count = c.i("count", 30);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject r : c.data.objects("reportfiles")) {
            if (l(r, "customerid") != cid || (type != -1 && i(r, "reporttype") != type)) continue;
            if (from > 0 && l(r, "reportfileid") >= from) continue;
            if (start > 0 && l(r, "dataendtime") < start) continue;
            if (end > 0 && l(r, "datastarttime") > end) continue;
            mine.add(r);
        }
        mine.sort(Comparator.comparingLong((JsonObject o) -> l(o, "reportfileid")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject r : mine.subList(0, Math.min(count, mine.size())))
            list.add(copy(r, "reportfileid", "reportname", "reporttype", "devicecount", "datastarttime", "dataendtime", "createtime"));
        return ok(list);
    }

    static final class Download {
        final String name, type;
        final byte[] bytes;

        Download(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /**
     * /download/report/file?reportfileid=&filetype=1 (xlsx) | 2 (pdf), built from the report's rows; a report that
     * is gone or not the caller's is answered with its error code as JSON (the app counts a tiny file as failed).
     */
    static Download download(Call c) {
        JsonObject r;
        try {
            r = report(c);
        } catch (Call.Fail f) {   // answered as the platform answers errors: 200 with {"errorcode":...}
            return new Download("error.json", "application/json",
                    ("{\"errorcode\":" + f.code + "}").getBytes(StandardCharsets.UTF_8));
        }
        List<List<String>> rows = new ArrayList<>();
        for (JsonElement e : Data.array(r, "rows")) {
            List<String> cells = new ArrayList<>();
            for (JsonElement cell : e.getAsJsonArray()) cells.add(cell.getAsString());
            rows.add(cells);
        }
        String title = s(r, "reportname") + "  " + Data.formatDate(l(r, "datastarttime"), "yyyy-MM-dd HH:mm")
                + " - " + Data.formatDate(l(r, "dataendtime"), "yyyy-MM-dd HH:mm");
        String base = s(r, "reportname") + "_" + l(r, "reportfileid");
        if (c.i("filetype", 1) == 2) return new Download(base + ".pdf", "application/pdf", pdf(title, rows));
        return new Download(base + ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", xlsx(title, rows));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A one-sheet workbook (inline strings): the title row, then the report's rows. */
    static byte[] xlsx(String title, List<List<String>> rows) {
        StringBuilder sheet = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>");
        List<List<String>> all = new ArrayList<>();
        List<String> head = new ArrayList<>();
        head.add(title);
        all.add(head);
        all.addAll(rows);
        for (int r = 0; r < all.size(); r++) {
            sheet.append("<row r=\"").append(r + 1).append("\">");
            for (int k = 0; k < all.get(r).size(); k++)
                sheet.append("<c r=\"").append((char) ('A' + k)).append(r + 1).append("\" t=\"inlineStr\"><is><t>")
                        .append(xml(all.get(r).get(k))).append("</t></is></c>");
            sheet.append("</row>");
        }
        sheet.append("</sheetData></worksheet>");
        String[][] parts = {
                {"[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                        + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/><Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                        + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
                        + "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/></Types>"},
                {"_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                        + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>"},
                {"xl/workbook.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" "
                        + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"><sheets><sheet name=\"Report\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>"},
                {"xl/_rels/workbook.xml.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                        + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>"},
                {"xl/worksheets/sheet1.xml", sheet.toString()}};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String pdfText(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '(' || ch == ')' || ch == '\\') b.append('\\');
            b.append(ch < 128 ? ch : '?');
        }
        return b.toString();
    }

    /** A one-page PDF (Helvetica): the title, then each row with its cells separated by " | ". */
    static byte[] pdf(String title, List<List<String>> rows) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 40 800 Td (" + pdfText(title) + ") Tj /F1 9 Tf 0 -24 Td\n");
        for (List<String> row : rows) text.append("(").append(pdfText(String.join(" | ", row))).append(") Tj 0 -14 Td\n");
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int k = 0; k < objects.length; k++) {
            offsets.add(pdf.length());
            pdf.append(k + 1).append(" 0 obj\n").append(objects[k]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format(Locale.US, "%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
