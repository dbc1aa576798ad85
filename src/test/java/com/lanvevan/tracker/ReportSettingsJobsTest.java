/*
 * Drives the tracker app through report tasks, generated report files, app settings, language and
 * time zone, signed in as the fleet customer against the in-process platform. setUp boots a new
 * Phone, clears OkGo's cookies and empties FileProvider's static path cache before each test. The
 * tests create, edit and delete tasks through the detail and option screens. They filter and
 * download a report, then open, share and delete its file. They also change settings and check
 * both the parameters of the platform calls and the stored records. Helpers scroll a list to a row
 * by its text, turn picker wheels through NumberPicker's internal setter, read the first sheet of
 * an .xlsx, and trap System.exit so a language restart can be followed into a second Phone.
 */
package com.lanvevan.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.lanvevan.tracker.host.Phone;
import com.lanvevan.tracker.host.Platform;
import com.lanvevan.tracker.host.ShadowFirebaseInstanceId;
import com.lanvevan.tracker.host.ShadowGoogleApiAvailability;
import com.lanvevan.tracker.host.ShadowInstantScroller;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.ui.common.ReportTypeDialogActivity;
import com.lanvevan.tracker.ui.customer.DownloadFileListActivity;
import com.lanvevan.tracker.ui.customer.GeneralActivity;
import com.lanvevan.tracker.ui.customer.MainActivity;
import com.lanvevan.tracker.ui.customer.OptionCheckActivity;
import com.lanvevan.tracker.ui.customer.ReportTaskDetailActivity;
import com.lanvevan.tracker.ui.customer.ReportFileDetailActivity;
import com.lanvevan.tracker.ui.customer.ReportGeneratedActivity;
import com.lanvevan.tracker.ui.customer.ReportTaskListActivity;
import com.lanvevan.tracker.ui.customer.SettingsActivity;
import com.lanvevan.tracker.ui.customer.LanguageSettingActivity;
import com.lanvevan.tracker.ui.customer.TimezoneSettingActivity;
import com.lanvevan.tracker.ui.common.WelcomeActivity;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.views.SwitchView;
import com.lzy.okgo.OkGo;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Report tasks, generated reports, app settings, language and time zone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseInstanceId.class,
        ShadowInstantScroller.class}, qualifiers = "w360dp-h640dp-xhdpi")
public class ReportSettingsJobsTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = Phone.boot();
        // OkGo.getInstance() is process-wide, so cookies left by an earlier test's sign-in are
        // cleared here.
        OkGo.getInstance().getCookieJar().clear();
        // each test's app has its own files folder: FileProvider must not keep the previous test's paths
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map on FileProvider. Once it is cleared, the next content Uri
        // is built from the new app's paths.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** The user reads the toast: the app shows at most one toast per two seconds (of real time). */
    private void readToast() {
        // Steps the looper until 2.1 real seconds have passed instead of sleeping, so work posted
        // to the main thread keeps running while the two-second toast gap passes.
        long end = System.currentTimeMillis() + 2100;
        while (System.currentTimeMillis() < end) phone.step();
    }

    private String str(int id) {
        return phone.app.getString(id);
    }

    /** Signs in as the fleet customer and opens the Me tab of the home screen. */
    private void meTab() {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        phone.click(str(R.string.me)).settle();
    }

    /** The list row showing this text, the list scrolled to it as a finger would. */
    private View rowOf(String text) {
        // Looks among the shown views first; a row scrolled out of view is not among them yet.
        View v = phone.find(text);
        ListView list = null;
        // Takes the first ListView found on screen. If the screen has no list, list stays null and
        // the scrolling below is skipped.
        for (View shown : Phone.views(phone.root())) if (list == null && shown instanceof ListView) list = (ListView) shown;
        // Jumps by one screenful less one row, so the last row seen stays in view. With 8 children
        // the step is 7; Math.max keeps it at least 1 when one child or none is shown.
        for (int p = 0; v == null && list != null && p < list.getCount(); p += Math.max(1, list.getChildCount() - 1)) {
            list.setSelection(p);
            phone.step();
            v = phone.find(text);
        }
        if (v == null) throw new AssertionError("no row \"" + text + "\": " + phone.texts());
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // The loop above climbs to the row view directly under the AdapterView.
        return v;
    }

    /** Taps (or long-presses) the list row showing this text, as a finger on the row. */
    private void clickRow(String text, boolean longPress) {
        View row = rowOf(text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // The position is taken from the row after any scrolling, so it is the adapter position,
        // headers included.
        int pos = list.getPositionForView(row);
        if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
        else list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        phone.step();
    }

    @Test
    public void reportTaskIsCreatedEditedAndDeleted() {
        // create: name, type, its option, devices, schedule, file type, e-mails
        openNewTask();
        // Steps to create a task: name, type and its option, devices, schedule, file type,
        // e-mails.
        phone.type("et_reportname", "Trips of the vans");
        chooseReportType(R.string.tripReport);
        // Turns on the trip report's geofence-name option, which is stored as isgeofencename true.
        phone.clickId("iv_showgeofencename");
        chooseDevices("Truck 01", "Van 02");
        // Two devices chosen; the screen shows their count.
        assertEquals("2", text("tv_devicenumber"));
        phone.clickId("rly_runtype");
        // clickId returns the phone, so the dialog's schedule option and its confirm button are
        // chained in one line.
        phone.clickId("rly_dialog_schedule").clickId("tv_done");
        assertEquals(str(R.string.schedule), text("tv_tasktype"));
        // After this tap the stored task runs daily only (isrunbyday 1, isrunbyweek 0); the same
        // tap during the edit turns weekly on.
        phone.clickId("iv_weekly");
        phone.clickId("rly_fileformat");
        phone.clickId("rly_dialog_pdf").clickId("tv_done");
        assertEquals("PDF", text("tv_fileformat"));
        phone.type("et_email1", "per@oslodelivery.example");
        // The second e-mail field is left empty. The stored list skips it, and the edit screen
        // shows the second address in et_email2.
        phone.type("et_email3", "ops@oslodelivery.example");
        phone.clickId("tabs_right_tv");
        phone.waitFor(ReportTaskListActivity.class);
        phone.waitForText("Trips of the vans").settle();
        // The save toast is read once the list shows the new task.
        assertEquals(str(R.string.saveSuccess), Phone.toast());
        // The list row shows the run type and the run days joined by two spaces.
        assertTrue(phone.texts().contains(str(R.string.schedule) + "  " + str(R.string.daily)));
        // The new task gets id 3, after the two tasks the platform starts with.
        JsonObject task = phone.platform.find("reporttasks", "taskid", 3);
        assertEquals("Trips of the vans", task.get("taskname").getAsString());
        // The trip report is stored as type 7 and PDF as file type 2. Devices are stored as their
        // ids joined by commas.
        assertEquals(7, task.get("reporttype").getAsInt());
        assertEquals("1001,1002", task.get("deviceids").getAsString());
        assertEquals(1, task.get("runtype").getAsInt());
        assertEquals(1, task.get("isrunbyday").getAsInt());
        assertEquals(0, task.get("isrunbyweek").getAsInt());
        assertEquals(2, task.get("filetype").getAsInt());
        assertTrue(task.get("isgeofencename").getAsBoolean());
        assertEquals("per@oslodelivery.example,ops@oslodelivery.example", task.get("emails").getAsString());

        // edit: it opens with what was stored; rename it, run it weekly too and take its e-mails off
        clickRow("Trips of the vans", false);
        // Editing: the screen opens with what was stored. The test renames the task, turns on
        // weekly runs and clears its e-mails.
        phone.waitFor(ReportTaskDetailActivity.class);
        phone.settle();
        assertEquals("Trips of the vans", text("tabs_title"));
        assertEquals("PDF", text("tv_fileformat"));
        assertEquals("ops@oslodelivery.example", text("et_email2"));
        assertTrue(phone.byId("iv_showgeofencename").isSelected());
        phone.type("et_reportname", "Van trips");
        phone.clickId("iv_weekly");
        // type returns the phone, so both e-mail fields are cleared in one chain.
        phone.type("et_email1", "").type("et_email2", "");
        phone.clickId("tabs_right_tv");
        phone.waitFor(ReportTaskListActivity.class);
        phone.waitForText("Van trips").settle();
        Map<String, String> update = phone.platform.lastCall("updateTask");
        // The update names task 3, so the existing record changes and no new one is made.
        assertEquals("3", update.get("taskid"));
        task = phone.platform.find("reporttasks", "taskid", 3);
        assertEquals("Van trips", task.get("taskname").getAsString());
        assertEquals(1, task.get("isrunbyweek").getAsInt());
        assertEquals(7, task.get("reporttype").getAsInt());
        // With every e-mail field empty, the stored list is an empty string.
        assertEquals("", task.get("emails").getAsString());

        // delete: long press, confirm
        clickRow("Van trips", true);
        // Deleting: after the long press, tv_done confirms.
        phone.clickId("tv_done");
        phone.settle();
        assertNull(phone.find("Van trips"));
        assertNull(phone.platform.find("reporttasks", "taskid", 3));
        // The other task is still listed.
        assertNotNull(phone.find("Weekly alarms"));
    }

    @Test
    public void newReportTaskIsRefusedUntilCompleteAndShowsThePlatformsRefusal() {
        openNewTask();
        // Each save is refused with a toast about the first thing still missing, in this order:
        // name, type, devices, run type, run day, e-mail format. readToast lets the next toast
        // show.
        save();
        assertEquals(str(R.string.inputReportName), Phone.toast());
        readToast();
        phone.type("et_reportname", "Mileage");
        save();
        assertEquals(str(R.string.selectReportNull), Phone.toast());
        readToast();
        chooseReportType(R.string.mileageReport);
        save();
        assertEquals(str(R.string.inputTargetName), Phone.toast());
        readToast();
        chooseDevices("Truck 01");
        save();
        assertEquals(str(R.string.scheduleTypeNull), Phone.toast());
        readToast();
        phone.clickId("rly_runtype").clickId("rly_dialog_schedule").clickId("tv_done");
        // These two taps leave no run day chosen, which the next save refuses.
        phone.clickId("iv_daily").clickId("iv_weekly");
        save();
        assertEquals(str(R.string.selectRunWay), Phone.toast());
        readToast();
        // Turning daily back on passes the run-day check. The e-mail has no @ and is refused on
        // the phone.
        phone.clickId("iv_daily");
        phone.type("et_email1", "per.oslodelivery.example");
        save();
        assertEquals(str(R.string.emailFormatError), Phone.toast());
        readToast();
        // None of these refusals reached the platform.
        assertNull(phone.platform.lastCall("createTask"));

        // the app lets "per@localhost" through; the platform refuses it and the screen stays
        phone.type("et_email1", "per@localhost");
        // This address passes the app's format check but is refused by the platform.
        save();
        phone.settle();
        assertEquals(str(R.string.code10004), Phone.toast());
        assertTrue(phone.activity() instanceof ReportTaskDetailActivity);
        // Still two tasks: the refused create stored nothing, and the detail screen stays open.
        assertEquals(2, phone.platform.data().getAsJsonArray("reporttasks").size());
    }

    @Test
    public void singleRunTaskIsRunAtOnceAndIsReadOnly() {
        openNewTask();
        phone.type("et_reportname", "Truck yesterday");
        chooseReportType(R.string.mileageReport);
        chooseDevices("Truck 01");
        phone.clickId("rly_runtype").clickId("rly_dialog_single").clickId("tv_done");
        phone.clickId("rly_begintime");
        phone.click(phone.waitFor(DateDialogActivity.class).findViewById(R.id.tv_done));   // yesterday 00:00
        phone.waitFor(ReportTaskDetailActivity.class);
        phone.clickId("rly_endtime");
        phone.click(phone.waitFor(DateDialogActivity.class).findViewById(R.id.tv_done));   // today 00:00
        phone.waitFor(ReportTaskDetailActivity.class);
        // The expected times are rebuilt from local midnight. add on DAY_OF_MONTH gives the
        // previous midnight even across a daylight-saving change, unlike subtracting 24 hours.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long end = today.getTimeInMillis();
        today.add(Calendar.DAY_OF_MONTH, -1);
        long begin = today.getTimeInMillis();
        save();
        phone.waitFor(ReportTaskListActivity.class);
        // The list row reads the run type, two spaces, then begin ~ end. The dates are formatted
        // with the app's own DateUtil, so the test follows the app's format.
        String runs = str(R.string.singTask) + "  " + DateUtil.getStringTimeByLong(begin) + " ~ " + DateUtil.getStringTimeByLong(end);
        phone.waitForText(runs).settle();
        JsonObject task = phone.platform.find("reporttasks", "taskid", 3);
        assertEquals(2, task.get("runtype").getAsInt());
        assertEquals(begin, task.get("starttime").getAsLong());
        assertEquals(end, task.get("endtime").getAsLong());
        // A single run makes its report at once: report file 4 carries the task's name.
        JsonObject report = phone.platform.find("reportfiles", "reportfileid", 4);
        assertEquals("Truck yesterday", report.get("reportname").getAsString());

        // a single run cannot be changed: no save, taps do nothing
        clickRow("Truck yesterday", false);
        // A single-run task cannot be changed: there is no save button, and taps on its rows do
        // nothing.
        phone.waitFor(ReportTaskDetailActivity.class);
        phone.settle();
        assertEquals(View.GONE, phone.byId("tabs_right_tv").getVisibility());
        assertFalse(phone.byId("et_reportname").isEnabled());
        // Device-list requests are counted before the tap; an unchanged count shows the device
        // chooser did not open.
        int deviceLists = phone.platform.calls("deviceList").size();
        phone.clickId("rly_devices").settle();
        assertEquals(deviceLists, phone.platform.calls("deviceList").size());
        assertTrue(phone.activity() instanceof ReportTaskDetailActivity);
    }

    private void openNewTask() {
        meTab();
        phone.clickId("rly_report_task");
        phone.waitFor(ReportTaskListActivity.class);
        // Waits for an existing task, so the list has loaded before tabs_right opens an empty
        // detail screen.
        phone.waitForText("Weekly alarms").settle();
        phone.clickId("tabs_right");
        phone.waitFor(ReportTaskDetailActivity.class);
    }

    private void save() {
        phone.clickId("tabs_right_tv");
    }

    // name is a string resource id; the option row is found by its text.
    private void chooseReportType(int name) {
        phone.clickId("rly_reporttype");
        phone.waitFor(OptionCheckActivity.class);
        clickRow(str(name), false);
        phone.waitFor(ReportTaskDetailActivity.class);
    }

    private void chooseDevices(String... names) {
        phone.clickId("rly_devices");
        phone.waitFor(OptionCheckActivity.class);
        // Waits for a known device row, so the list has loaded before rows are tapped.
        phone.waitForText("Van 10");
        for (String name : names) clickRow(name, false);
        // The option screen's save button hands the chosen devices back to the detail screen.
        phone.clickId("tabs_right_tv");
        phone.waitFor(ReportTaskDetailActivity.class);
    }

    @Test
    public void generatedReportIsFilteredDownloadedOpenedAndDeleted() throws Exception {
        // Storage permissions are granted so the download can write its file.
        phone.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        meTab();
        phone.clickId("rly_generatedfiles");
        phone.waitFor(ReportGeneratedActivity.class);
        phone.waitForText("Weekly alarms").settle();
        // Three report files are listed; header and footer views are not counted.
        assertEquals(3, listRows(R.id.rotate_header_list_view));

        // filter: mileage reports with data from today 00:00 on
        phone.clickId("tabs_right");
        // Filter: mileage reports with data from today 00:00 on.
        phone.clickId("rly_reporttype");
        ReportTypeDialogActivity typeDialog = phone.waitFor(ReportTypeDialogActivity.class);
        // Index 1 of the type wheel is the mileage report, as the label check shows; the query
        // sends it as reporttype 2.
        pick(typeDialog, R.id.type_picker, 1);
        phone.click(typeDialog.findViewById(R.id.tv_done));
        phone.waitFor(ReportGeneratedActivity.class);
        assertEquals(str(R.string.mileageReport), text("tv_reporttype"));
        phone.clickId("rly_begintime");
        DateDialogActivity dateDialog = phone.waitFor(DateDialogActivity.class);
        // Only the hour and minute wheels are turned, so the day stays today and the begin time
        // becomes today 00:00.
        pick(dateDialog, R.id.hour_picker, 0);
        pick(dateDialog, R.id.minute_picker, 0);
        phone.click(dateDialog.findViewById(R.id.tv_done));
        phone.waitFor(ReportGeneratedActivity.class);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        assertEquals(DateUtil.getStringTimeByLong(today.getTimeInMillis()), text("tv_begintime"));
        phone.clickId("tv_done").settle();
        Map<String, String> query = phone.platform.lastCall("listReport");
        // The filter reaches the platform as reporttype and starttime, the latter in milliseconds
        // since the epoch.
        assertEquals("2", query.get("reporttype"));
        assertEquals(String.valueOf(today.getTimeInMillis()), query.get("starttime"));
        // One report is left, and the alarm report is filtered out.
        assertEquals(1, listRows(R.id.rotate_header_list_view));
        assertNull(phone.find("Weekly alarms"));

        // download the Excel file with its progress, then open and share it
        phone.click(str(R.string.excel));
        // Tapping the Excel link opens the file detail, which downloads the file, shows its
        // progress, and lets the test open and share it.
        phone.waitFor(ReportFileDetailActivity.class);
        // The progress text reaches "100%" when the download is done; the test waits up to 10
        // seconds.
        phone.waitFor("the download", () -> "100%".equals(text("tv_downloadprogress")), 10000);
        // The file is saved in the app's download folder as the report name, an underscore, the
        // file id and .xlsx.
        File file = new File(GpsApplication.downloadFilePath, "Daily mileage_3.xlsx");
        // More than 200 bytes shows a real workbook was written, not an empty body.
        assertTrue(file.length() > 200);
        assertEquals("3", text("tv_fileid"));
        phone.clickId("rly_view");
        Intent chooser = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_VIEW intent in its EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file goes out as a content Uri from the app's FileProvider, with read permission
        // granted to the receiving app.
        assertEquals("com.lanvevan.tracker.fileprovider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(file.getName(), view.getData().getLastPathSegment());
        assertEquals("application/vnd.ms-excel", view.getType());
        assertTrue(sheetOf(file).contains("<t>12.85</t>"));   // Van 02's mileage in the stored report 3
        // tabs_right_tv shares the file by mail: an ACTION_SEND chooser whose stream is the same
        // content Uri.
        phone.clickId("tabs_right_tv");
        chooser = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(view.getData(), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // the downloaded files list (Me > General > Settings) shows it and deletes it
        phone.back();
        // The list of downloaded files (Me, General, Settings) shows the file and deletes it.
        phone.waitFor(ReportGeneratedActivity.class);
        phone.back();
        phone.waitFor(MainActivity.class);
        phone.clickId("rly_general");
        phone.waitFor(GeneralActivity.class);
        phone.clickId("settings_rly");
        phone.waitFor(SettingsActivity.class);
        phone.settle();
        phone.clickId("rly_clearfiles");
        phone.waitFor(DownloadFileListActivity.class);
        clickRow("Daily mileage_3.xlsx", false);
        // Tapping a row selects it; the delete label counts the selected files.
        assertEquals(str(R.string.delete) + "(1)", text("tv_delete"));
        phone.clickId("rly_delete");
        // Deleting removes the file from disk as well as from the list.
        assertFalse(file.exists());
        assertNull(phone.find("Daily mileage_3.xlsx"));
        // With no files left, the empty-list text shows.
        assertEquals(View.VISIBLE, phone.byId("tv_nodata").getVisibility());
    }

    @Test
    public void reportFilterRefusesEndBeforeBeginAndAGoneReportFailsToDownload() throws Exception {
        phone.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        synchronized (phone.platform) {   // report 3 is of the last type (17)
            phone.platform.data().getAsJsonArray("reportfiles").get(2).getAsJsonObject().addProperty("reporttype", 17);
        }
        meTab();
        phone.clickId("rly_generatedfiles");
        phone.waitFor(ReportGeneratedActivity.class);
        phone.waitForText("Weekly alarms").settle();
        // Query count so far, to show that the refused filter sends no query.
        int queries = phone.platform.calls("listReport").size();

        // end before begin: refused, the dialog stays
        phone.clickId("tabs_right").clickId("rly_begintime");
        // End before begin is refused, and the dialog stays open.
        phone.click(phone.waitFor(DateDialogActivity.class).findViewById(R.id.tv_done));   // now
        phone.waitFor(ReportGeneratedActivity.class);
        phone.clickId("rly_endtime");
        DateDialogActivity endDialog = phone.waitFor(DateDialogActivity.class);
        pick(endDialog, R.id.day_picker, 448);   // yesterday
        phone.click(endDialog.findViewById(R.id.tv_done));
        phone.waitFor(ReportGeneratedActivity.class);
        phone.clickId("tv_done").settle();
        // The end time is before the begin time, so the app refuses it on the phone without a
        // query; tv_undone then closes the dialog.
        assertEquals(str(R.string.endTimeError), Phone.toast());
        assertEquals(queries, phone.platform.calls("listReport").size());
        phone.clickId("tv_undone");

        // someone else deletes report 3 meanwhile: its download fails, nothing is kept, the viewer is not opened
        synchronized (phone.platform) {
            // Report 3 is deleted on the platform while the list still shows it. Its download
            // fails, nothing is kept, and the viewer is not opened.
            phone.platform.data().getAsJsonArray("reportfiles").remove(phone.platform.data().getAsJsonArray("reportfiles").get(2));
        }
        // rowOf scrolls the list to the mileage row; its Excel link starts the download.
        phone.click(rowOf("Daily mileage").findViewById(R.id.tv_excel));
        phone.waitFor(ReportFileDetailActivity.class);
        // The progress text turns into the fail label.
        phone.waitFor("the failed download", () -> str(R.string.fail).equals(text("tv_downloadprogress")), 10000);
        // Type 17, set at the start of the test, is shown with the alarm detail label.
        assertEquals(str(R.string.alarmDetail), text("tv_reporttype"));
        assertEquals(str(R.string.filefailtips), Phone.toast());
        readToast();
        // The operation button now offers a refresh instead of opening the file.
        assertEquals(str(R.string.refresh), text("tv_operation"));
        // The download folder is left with no file.
        assertEquals(0, new File(GpsApplication.downloadFilePath).list().length);
        int external = phone.external.size();
        phone.clickId("tabs_right_tv");   // e-mail it
        assertEquals(str(R.string.filefailtips), Phone.toast());
        // No new intent: sharing a file that failed to download is refused with the same toast.
        assertEquals(external, phone.external.size());
    }

    @Test
    public void appSettingsAreStoredSentAndShownBack() {
        openSettings();
        // Opening the settings screen reads them from the platform.
        assertNotNull(phone.platform.lastCall("getCustomerSettings"));
        assertEquals(str(R.string.kilometre), text("tv_mileageunit"));

        // Refresh intervals and the drift threshold are chosen through dialogs; no platform call
        // is checked for them.
        phone.clickId("rly_refresh_monitor").clickId("rly_refresh_30s").clickId("tv_done");
        phone.clickId("rly_refresh_tracking").clickId("rly_refresh_1min").clickId("tv_done");
        phone.clickId("rly_driftfilter").clickId("rly_drift_10").clickId("tv_done");
        // Each unit change sends its own setCustomerSettings call, checked right after that change
        // settles.
        phone.clickId("rly_mileage_unit").clickId("rly_dialog_mile").clickId("tv_done").settle();
        assertEquals("2", phone.platform.lastCall("setCustomerSettings").get("distance"));
        phone.clickId("rly_temperature_unit").clickId("rly_dialog_fahrenheit").clickId("tv_done").settle();
        assertEquals("2", phone.platform.lastCall("setCustomerSettings").get("temperature"));
        phone.clickId("rly_pressure_unit").clickId("rly_dialog_bar").clickId("tv_done").settle();
        assertEquals("2", phone.platform.lastCall("setCustomerSettings").get("pressure"));
        phone.clickId("rly_volume_unit").clickId("rly_dialog_gallonus").clickId("tv_done").settle();
        assertEquals("2", phone.platform.lastCall("setCustomerSettings").get("capacity"));
        // The engine-idle switch sends accidle 1.
        phone.clickId("engineidle_switch_view").settle();
        assertEquals("1", phone.platform.lastCall("setCustomerSettings").get("accidle"));
        // Four unit changes and the switch make five calls.
        assertEquals(5, phone.platform.calls("setCustomerSettings").size());   // the intervals and the threshold stay on the phone

        JsonObject stored = phone.platform.find("customers", "customerid", 200).getAsJsonObject("settings");
        assertEquals(2, stored.get("distance").getAsInt());
        assertEquals(2, stored.get("temperature").getAsInt());
        assertEquals(2, stored.get("pressure").getAsInt());
        assertEquals(2, stored.get("capacity").getAsInt());
        assertEquals(1, stored.get("accidle").getAsInt());

        // shown back when the screen is opened again (and the platform's settings are read again)
        phone.back();
        phone.waitFor(GeneralActivity.class);
        phone.clickId("settings_rly");
        phone.waitFor(SettingsActivity.class);
        phone.settle();
        // The intervals come back with their unit labels: 30 seconds, 1 minute and 10 KM/H.
        assertEquals("30" + str(R.string.s), text("tv_refreshmonitorinterval"));
        assertEquals("1" + str(R.string.m), text("tv_refreshtrackinterval"));
        assertEquals("10KM/H", text("tv_gpsdriftthreshold"));
        assertEquals(str(R.string.mile), text("tv_mileageunit"));
        assertEquals(str(R.string.fahrenheit), text("tv_temperatureunit"));
        assertEquals(str(R.string.bar), text("tv_pressureunit"));
        assertEquals(str(R.string.usGallons), text("tv_volumeunit"));
        assertTrue(((SwitchView) phone.byId("engineidle_switch_view")).isOpened());
    }

    @Test
    public void languageRestartsTheAppAndTimezoneIsSavedToThePlatform() {
        openSettings();
        phone.clickId("rly_timezone_setting");
        phone.waitFor(TimezoneSettingActivity.class);
        // Time zone rows are labelled by their offset; UTC+02:00 is sent as 120 minutes.
        clickRow("UTC+02:00", false);
        phone.clickId("tabs_right_tv");
        phone.waitFor(SettingsActivity.class);
        phone.settle();
        // The request carries the zone in minutes and the customer id 200.
        assertEquals("120", phone.platform.lastCall("edittimezone").get("timezone"));
        assertEquals("200", phone.platform.lastCall("edittimezone").get("customerid"));
        assertEquals(120, phone.platform.find("customers", "customerid", 200).get("timezone").getAsInt());
        assertEquals("UTC+02:00", text("tv_timezone"));

        phone.clickId("language_setting_rly");
        phone.waitFor(LanguageSettingActivity.class);
        clickRow("Norsk", false);
        phone.clickId("tabs_right_tv");
        assertNotNull(phone.find("Norsk"));   // the confirmation names the language
        Intent restart = null;
        // The current security manager is kept so finally restores it even when the trap fires.
        SecurityManager before = System.getSecurityManager();
        // The trap throws from System.exit, which unwinds out of the confirm click instead of
        // ending the test JVM.
        System.setSecurityManager(new ExitTrap());
        try {
            phone.clickId("tv_done");
        } catch (ExitTrap.Exit e) {
            restart = shadowOf(phone.app).getNextStartedActivity();   // the app's last act before its process ends
        } finally {
            System.setSecurityManager(before);
        }
        assertNotNull("the app did not end its process", restart);
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must be exactly a new task that clears the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        // a new process: it starts from the welcome screen, signs in by itself and runs in Norwegian
        OkGo.getInstance().getCookieJar().clear();
        // The restart runs in a new process: it starts from the welcome screen, signs in by itself
        // and runs in Norwegian, after the cookies above are cleared as a new process would have
        // none.
        Phone again = Phone.boot();
        again.start(restart);
        again.waitFor(MainActivity.class);
        again.settle();
        // "no" is the language code the app applied for Norsk.
        assertEquals("no", again.activity().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void savingTheCurrentLanguageOrTimezoneChangesNothing() {
        openSettings();
        phone.clickId("rly_timezone_setting");
        phone.waitFor(TimezoneSettingActivity.class);
        // Saving with the current zone still selected returns to settings.
        phone.clickId("tabs_right_tv");
        phone.waitFor(SettingsActivity.class);
        phone.clickId("language_setting_rly");
        phone.waitFor(LanguageSettingActivity.class);
        // System Default is chosen as the language.
        clickRow("System Default", false);
        phone.clickId("tabs_right_tv");   // no restart asked: it closes
        phone.waitFor(SettingsActivity.class);
        phone.settle();
        assertNull(phone.platform.lastCall("edittimezone"));
        // No activity was started, so the app did not restart.
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }

    @Test
    public void aTimezoneThePlatformDidNotTakeIsNotKeptAndIsSentAgain() {
        openSettings();
        // The zone shown before the change, to compare with after the failed save.
        String before = text("tv_timezone");
        phone.clickId("rly_timezone_setting");
        TimezoneSettingActivity zones = phone.waitFor(TimezoneSettingActivity.class);
        clickRow("UTC+02:00", false);
        Platform.stop();   // the platform cannot be reached: the save fails
        phone.clickId("tabs_right_tv").settle();
        phone.clickId("tabs_right_tv").settle();   // saved again: tried again, not taken as saved
        // The zone screen stays open after the failed saves.
        assertFalse(zones.isFinishing());
        phone.back().waitFor(SettingsActivity.class);
        phone.settle();
        // Back on settings the old zone is still shown: a failed save is not kept.
        assertEquals(before, text("tv_timezone"));
    }

    /** Stops System.exit (the app ends its own process to restart): the test goes on as the next process. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Its own exception type, so the test catches only the exit and lets other
         * SecurityExceptions through.
         */
        static final class Exit extends SecurityException {
        }

        @Override
        public void checkExit(int status) {
            // Thrown from inside System.exit's check, so the process never ends.
            throw new Exit();
        }

        /**
         * Allows every other permission check, so installing this manager blocks nothing else the
         * test or the app does.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }
    }

    private void openSettings() {
        meTab();
        phone.clickId("rly_general");
        phone.waitFor(GeneralActivity.class);
        phone.clickId("settings_rly");
        phone.waitFor(SettingsActivity.class);
        phone.settle();
    }

    /** Turns a number picker to a value as a finger would (its listener hears of it). */
    private void pick(Activity a, int pickerId, int value) throws Exception {
        NumberPicker picker = a.findViewById(pickerId);
        // notifyChange true calls the picker's value-change listener, which the public setValue
        // does not.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, value, true);
        phone.step();
    }

    /** The first sheet of an .xlsx file as XML text. */
    private static String sheetOf(File xlsx) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(xlsx))) {
            // Scans the zip entries in order; after getNextEntry the stream reads only that
            // entry's data, so readAll returns just the sheet.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                if (e.getName().equals("xl/worksheets/sheet1.xml"))
                    return new String(readAll(zip), StandardCharsets.UTF_8);
        }
        // An empty string when the workbook has no first sheet, so a contains check on it fails.
        return "";
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the entry; the loop stops at any count that is not
        // positive.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private int listRows(int listId) {
        ListView list = phone.activity().findViewById(listId);
        // The adapter count less headers and footers is the number of data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private String text(String idName) {
        View v = phone.byId(idName);
        if (v == null) {
            // When byId finds nothing, the id is looked up in the current activity instead.
            v = phone.activity().findViewById(phone.app.getResources().getIdentifier(idName, "id", phone.app.getPackageName()));
        }
        return ((android.widget.TextView) v).getText().toString();
    }
}
