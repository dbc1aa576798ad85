/*
 * Robolectric tests that drive the app through a Phone helper from sign-in, then check both the
 * screens and the records held by phone.platform. Before each test a new Phone is booted and the
 * OkGo cookie jar is cleared. The helpers navigate (openDevice, reveal, clickRow) and read lists
 * while leaving out header and footer rows (rows, row, texts, alarmIdAt). They wait for
 * asynchronous work either by advancing the main looper in half-second steps or by sleeping past
 * the app's toast spacing.
 */
package com.lanvevan.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvevan.tracker.host.Phone;
import com.lanvevan.tracker.host.ShadowFirebaseInstanceId;
import com.lanvevan.tracker.host.ShadowGoogleApiAvailability;
import com.lanvevan.tracker.host.ShadowInstantScroller;
import com.lanvevan.tracker.model.ArmListEntry;
import com.lanvevan.tracker.model.CmdListEntry;
import com.lanvevan.tracker.ui.Device.AlarmActivity;
import com.lanvevan.tracker.ui.Device.DeviceActivity;
import com.lanvevan.tracker.ui.Device.DeviceCmdActivity;
import com.lanvevan.tracker.ui.Device.DeviceCommandHistoryActivity;
import com.lanvevan.tracker.ui.Device.DeviceCommandInputActivity;
import com.lanvevan.tracker.ui.Device.DeviceFunctionsActivity;
import com.lanvevan.tracker.ui.Device.DeviceSettingsActivity;
import com.lanvevan.tracker.ui.Device.SosActivity;
import com.lanvevan.tracker.ui.customer.ArmDetailActivity;
import com.lanvevan.tracker.ui.customer.MainActivity;
import com.lanvevan.tracker.views.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Alarms, commands, SOS numbers and alarm switches, each run from the sign-in against the
 * platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseInstanceId.class,
        ShadowInstantScroller.class})
public class AlarmCommandJobsTest {
    // Device id of the stored record that the Truck 01 tests and the device-account tests change
    // and read back.
    private static final long TRUCK = 1001;
    private Phone phone;

    @Before
    public void boot() {
        phone = Phone.boot();
        // The OkGo instance is shared across the process, so cookies from an earlier test's
        // sign-in are cleared here.
        com.lzy.okgo.OkGo.getInstance().getCookieJar().clear();
    }

    // ---------------------------------------------------------------- alarms

    @Test
    public void accountAlarmsPageInAreReadDeletedAndShownOnTheMap() {
        signInFleet();
        phone.click("Alarms").settle();
        ListView list = (ListView) shownById("rotate_header_list_view");
        int all = fleetAlarms().size();
        // rows() leaves out header and footer rows, so 30 counts only alarm rows.
        assertEquals(30, rows(list));   // the first page of the 47 stored
        assertTrue(all > 30);

        phone.click(shownById("tabs_right")).click("Mark all as read").settle();
        // Checks every stored fleet alarm, not only the shown page.
        for (JsonObject a : fleetAlarms()) assertEquals(1, a.get("readstatus").getAsInt());

        // The id is read before the delete so that the stored record can be checked as gone
        // afterwards.
        long first = alarmIdAt(list, 0);
        // Calls the list's item-long-click listener directly, which is expected to bring up the
        // delete confirmation.
        longClickRow(list, 0);
        assertNotNull(phone.find("Delete this alarm?"));
        phone.click("Confirm").settle();
        assertNull(phone.platform.find("alarms", "alarmid", first));
        assertEquals(all - 1, fleetAlarms().size());

        // After the delete, row 0 holds the next alarm, and its stored record gives the expected
        // marker position.
        JsonObject shown = phone.platform.find("alarms", "alarmid", alarmIdAt(list, 0));
        clickRow(list, 0);
        ArmDetailActivity detail = phone.waitFor(ArmDetailActivity.class);
        phone.settle();
        // map() collects the map through its async callback; the first marker is taken as the
        // alarm's marker.
        Marker marker = map(detail).getMarkers().get(0);
        assertEquals(shown.get("lat").getAsDouble(), marker.getPosition().latitude, 1e-6);
        assertEquals(shown.get("lng").getAsDouble(), marker.getPosition().longitude, 1e-6);
        String device = phone.platform.find("devices", "deviceid", shown.get("deviceid").getAsLong()).get("devicename").getAsString();
        // The failure message is the actual title, which must begin with the device name, a
        // newline and the alarm-type label.
        assertTrue(marker.getTitle(), marker.getTitle().startsWith(device + "\nAlarm type:"));

        phone.back().waitFor(MainActivity.class);
        phone.click(shownById("tabs_right")).click("Delete all").click("Confirm").settle();
        assertEquals(0, fleetAlarms().size());
        // Polls for up to 5000 ms until the list has no rows, after which the empty-text view must
        // be visible.
        phone.waitFor("the empty list", () -> rows(list) == 0, 5000);
        assertEquals(View.VISIBLE, shownById("empty_tv").getVisibility());
    }

    @Test
    public void deviceAlarmsShowAndDeleteOnlyThatDevice() {
        openDevice("Van 02");
        phone.click("Alarms");
        phone.waitFor(AlarmActivity.class);
        phone.settle();
        ListView list = (ListView) shownById("rotate_header_list_view");
        // Only this device's two alarms are listed, and the device name appears exactly twice
        // among the row texts.
        assertEquals(2, rows(list));
        assertEquals(texts(list).toString(), 2, count(texts(list), "Van 02"));

        // The device's delete-all must leave every other fleet alarm stored.
        int others = fleetAlarms().size() - 2;
        phone.click(shownById("tabs_right")).click("Delete all").click("Confirm").settle();
        assertEquals(others, fleetAlarms().size());
        assertEquals(0, rows(list));
    }

    // ---------------------------------------------------------------- commands

    @Test
    public void commandsAreSentFollowedToTheReplyOrTimeOutAndListedInTheHistory() {
        openDevice("Truck 01");
        phone.click("Command");
        phone.waitFor(DeviceCmdActivity.class);
        phone.settle();
        ListView commands = (ListView) phone.byId("listview");
        List<String> names = new ArrayList<>();
        for (int k = 0; k < commands.getCount(); k++)
            names.add(((CmdListEntry.RecordBean) commands.getItemAtPosition(k)).getDisplay());
        // The command names in list order, read from the adapter items rather than the screen.
        assertEquals(Arrays.asList("Locate now", "Cut off oil and power", "Restore oil and power", "Arm",
                "Disarm", "Restart the device", "SOS numbers", "Custom command"), names);

        phone.click("Locate now");
        // A recorded cmdstatus call means the app has started polling for the new command.
        phone.waitFor("the command stored", () -> phone.platform.lastCall("cmdstatus") != null, 5000);
        long where = phone.platform.lastCommandId();
        assertEquals("WHERE", command(where).get("cmd").getAsString());
        // The platform reply is what the polling loop should surface in the dialog.
        phone.platform.replyCommand(where, "Lat:N59.9133,Lon:E10.7389");
        awaitDialogText("Lat:N59.9133,Lon:E10.7389");
        phone.clickId("tv_done").settle();

        phone.click("Cut off oil and power");
        phone.type("edit_text", "123456").clickId("tv_done");
        phone.waitFor("the command stored", () -> phone.platform.lastCommandId() > where, 5000);
        long relay = phone.platform.lastCommandId();
        assertEquals("RELAY,1", command(relay).get("cmd").getAsString());
        // The pwd parameter is compared case-insensitively with the expected fixed hex value.
        assertTrue("e10adc3949ba59abbe56e057f20f883e".equalsIgnoreCase(phone.platform.lastCall("sendcmd").get("pwd")));
        awaitDialogText("The device did not reply in time");
        int polls = 0;   // the first status query and 20 more, one a second
        // Counts only the polls for this command id, because the earlier command's cmdstatus calls
        // are recorded too.
        for (Map<String, String> call : phone.platform.calls("cmdstatus"))
            if (String.valueOf(relay).equals(call.get("cmdid"))) polls++;
        assertEquals(21, polls);
        phone.clickId("tv_done").settle();

        phone.click("Arm");   // answered right after its first poll: the time-out's count does not carry over
        // Waits until a newer command exists and the latest status call is for it, that is, until
        // its first poll has happened.
        phone.waitFor("the first poll", () -> phone.platform.lastCommandId() > relay && String.valueOf(
                phone.platform.lastCommandId()).equals(phone.platform.lastCall("cmdstatus").get("cmdid")), 5000);
        long arm = phone.platform.lastCommandId();
        phone.platform.replyCommand(arm, "Defence on");
        awaitDialogText("Defence on");
        phone.clickId("tv_done").settle();

        reveal(commands, "Custom command").click("Custom command");
        phone.waitFor(DeviceCommandInputActivity.class);
        phone.type("et_command", "status#").type("et_password", "123456").click("Send");
        phone.waitFor("the command stored", () -> phone.platform.lastCommandId() > arm, 5000);
        long custom = phone.platform.lastCommandId();
        // The command was typed in lower case, but it is stored in capitals.
        assertEquals("STATUS#", command(custom).get("cmd").getAsString());
        phone.platform.replyCommand(custom, "GPS:OK GSM:4");
        awaitDialogText("GPS:OK GSM:4");
        // Two back presses leave the input screen and the command list.
        phone.clickId("tv_done").back().back().waitFor(DeviceFunctionsActivity.class);

        phone.click("Command history");
        phone.waitFor(DeviceCommandHistoryActivity.class);
        phone.settle();
        List<String> history = texts((ListView) shownById("rotate_header_list_view"));   // from the top
        // Newest first: the custom command comes before relay, which comes before locate.
        int s = history.indexOf("STATUS#"), r = history.indexOf("RELAY,1"), w = history.indexOf("WHERE");
        assertTrue(history.toString(), s >= 0 && s < r && r < w);
        // The row after each command's text holds its reply, or the no-reply text for the
        // timed-out relay command.
        assertEquals("GPS:OK GSM:4", history.get(s + 1));
        assertEquals("No reply yet", history.get(r + 1));
    }

    // ---------------------------------------------------------------- SOS numbers

    @Test
    public void sosNumbersAreReadAndSaved() {
        openDevice("Truck 01");
        phone.click("Command");
        phone.waitFor(DeviceCmdActivity.class);
        phone.settle();
        reveal((ListView) phone.byId("listview"), "SOS numbers").click("SOS numbers");
        phone.waitFor(SosActivity.class);
        phone.settle();
        // The three fields show the stored numbers, and the third is empty.
        assertEquals("+4791234567", text("login_et_pw1"));
        assertEquals("+4799876543", text("login_et_pw2"));
        assertEquals("", text("login_et_pw3"));

        // After the first field is cleared and a third number is typed, only the non-empty fields
        // are saved, joined by a comma.
        phone.clickId("iv_del1").type("login_et_pw3", "+4722225555").click("Save").settle();
        assertEquals("+4799876543,+4722225555", phone.platform.find("devices", "deviceid", TRUCK).get("sos").getAsString());
        assertEquals("SOS numbers saved and sent to the device", Phone.toast());
    }

    // ---------------------------------------------------------------- alarm switches

    @Test
    public void alarmSwitchesAreSavedAndReadBack() {
        openDevice("Truck 01");
        phone.click("Device settings");
        phone.waitFor(DeviceSettingsActivity.class);
        phone.settle();
        // Argument order: overspeed, ACC on, ACC off, door open, door close.
        assertSwitches(true, true, false, true, false);
        assertEquals("80KM/h", text("over_tv"));

        phone.clickId("switch_view").settle();                                  // overspeed off
        phone.clickId("switch_view").type("edit_text", "110").clickId("tv_done").settle();   // on again at 110
        phone.clickId("accon_switch_view").settle();
        phone.clickId("accoff_switch_view").settle();
        phone.clickId("switchview_dooropen").settle();
        phone.clickId("switchview_doorclose").settle();
        // Read after all the clicks: every switch is the reverse of its first state, and the limit
        // is 110.
        JsonObject truck = phone.platform.find("devices", "deviceid", TRUCK);
        assertEquals(110, truck.get("overspeed").getAsInt());
        assertEquals("1", truck.get("overspeedswitch").getAsString());
        assertEquals("0", truck.get("acconswitch").getAsString());
        assertEquals("1", truck.get("accoffswitch").getAsString());
        assertEquals("0", truck.get("dooropenswitch").getAsString());
        assertEquals("1", truck.get("doorcloseswitch").getAsString());

        // Reopening the screen must show the states just saved.
        phone.back().click("Device settings");
        phone.waitFor(DeviceSettingsActivity.class);
        phone.settle();
        assertSwitches(true, false, true, false, true);
        assertEquals("110KM/h", text("over_tv"));
    }

    @Test
    public void deviceAccountSwitchesAreSavedAndReadBack() {
        // Signing in with a device account opens DeviceActivity directly, not the fleet screens.
        phone.signIn("358899050000001", "truck2024");
        phone.waitFor(DeviceActivity.class);
        phone.settle();
        phone.click("Settings").settle();
        assertTrue(((SwitchView) phone.byId("switch_view")).isOpened());
        phone.clickId("switch_view").settle();
        phone.clickId("accoff_switch_view").settle();
        JsonObject truck = phone.platform.find("devices", "deviceid", TRUCK);
        assertEquals("0", truck.get("overspeedswitch").getAsString());
        assertEquals("1", truck.get("accoffswitch").getAsString());
        assertFalse(((SwitchView) phone.byId("switch_view")).isOpened());
        assertTrue(((SwitchView) phone.byId("accoff_switch_view")).isOpened());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void alarmPagesLoadOnFromTheLastShownUntilAllAreIn() {
        signInFleet();
        phone.click("Alarms").settle();
        ListView list = (ListView) shownById("rotate_header_list_view");
        // Receive time of the 30th item; the request for the next page must start from it.
        long last = ((ArmListEntry.RecordBean) list.getItemAtPosition(29)).getReceivetime();
        list.setSelection(rows(list));   // scrolled to the bottom: the next page loads
        phone.settle();
        // The fromtime parameter is compared as the decimal string of that receive time.
        assertEquals(String.valueOf(last), phone.platform.lastCall("alarmList").get("fromtime"));
        assertEquals(fleetAlarms().size(), rows(list));
        assertNotNull(phone.find("All data loaded"));
    }

    @Test
    public void refusedCommandsAreNotSent() {
        openDevice("Truck 01");
        phone.click("Command");
        phone.waitFor(DeviceCmdActivity.class);
        phone.settle();
        // Command id before the refused attempts; it must not change.
        long before = phone.platform.lastCommandId();
        phone.click("Restart the device").type("edit_text", "654321").clickId("tv_done").settle();
        // A wrong password is refused, and the check below shows that no command record was
        // created.
        assertEquals("Wrong account or password", Phone.toast());
        assertEquals(before, phone.platform.lastCommandId());
        // Waits past the toast spacing so that the next toast is not dropped.
        toastGap();

        reveal((ListView) phone.byId("listview"), "Custom command").click("Custom command");
        phone.waitFor(DeviceCommandInputActivity.class);
        phone.click("Send");
        assertEquals("Please enter a command", Phone.toast());
        toastGap();
        phone.type("et_command", "reset").click("Send");
        assertEquals("Please enter the password", Phone.toast());
        // Only the refused restart reached sendcmd; both custom-command checks stopped inside the
        // app.
        assertEquals(1, phone.platform.calls("sendcmd").size());
        assertEquals(before, phone.platform.lastCommandId());
    }

    @Test
    public void overspeedLimitMustBeTenToFourHundred() {
        openDevice("Van 02");
        phone.click("Device settings");
        phone.waitFor(DeviceSettingsActivity.class);
        phone.settle();
        SwitchView overspeed = phone.activity().findViewById(R.id.switch_view);
        phone.click(overspeed);
        for (String limit : new String[]{"9", "401", ""}) {   // typed into the open limit dialog, one after another
            phone.type("edit_text", limit).clickId("tv_done");
            assertEquals("The speed limit must be between 10 and 400 km/h", Phone.toast());
            // The switch stays off after each refused limit.
            assertFalse(overspeed.isOpened());
            toastGap();
        }
        phone.type("edit_text", "400").clickId("tv_done").settle();
        assertTrue(overspeed.isOpened());
        assertEquals(400, phone.platform.find("devices", "deviceid", 1002).get("overspeed").getAsInt());
        // Exactly one save call is made, and only for the accepted 400.
        assertEquals(1, phone.platform.calls("saveOverspeedAlarmInfo").size());
    }

    @Test
    public void deviceAccountLimitRefusedByThePlatformTurnsTheSwitchBack() {
        phone.signIn("358899050000001", "truck2024");
        phone.waitFor(DeviceActivity.class);
        phone.settle();
        phone.click("Settings").settle();
        phone.clickId("switch_view").settle();                              // off
        // The limit 5 is refused with the platform's message, and the stored switch and limit stay
        // as they were.
        phone.clickId("switch_view").type("edit_text", "5").clickId("tv_done").settle();
        assertEquals("Invalid parameters", Phone.toast());
        assertFalse(((SwitchView) phone.byId("switch_view")).isOpened());
        JsonObject truck = phone.platform.find("devices", "deviceid", TRUCK);
        assertEquals("0", truck.get("overspeedswitch").getAsString());
        assertEquals(80, truck.get("overspeed").getAsInt());
    }

    // ---------------------------------------------------------------- helpers

    private void signInFleet() {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        phone.settle();
    }

    /** Signs in as the fleet owner and opens a device's functions from the device list. */
    private DeviceFunctionsActivity openDevice(String name) {
        signInFleet();
        phone.click("Targets").settle();
        ExpandableListView list = (ExpandableListView) shownById("listview");
        for (int p = 0; p < list.getCount() && phone.find(name) == null; p++) {   // scrolls down, opening the groups
            list.setSelection(p);
            phone.step();
            // The group header text is chosen from the device name's prefix.
            View header = row(phone.find(name.startsWith("Truck") ? "Trucks(" : "Vans("));
            if (header == null) continue;
            int flat = list.getPositionForView(header);
            // Expands the group only when it is collapsed, since a click on an expanded header
            // would collapse it.
            if (!list.isGroupExpanded(ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(flat)))) {
                clickRow(header);
                list.setSelection(flat);
                phone.step();
            }
        }
        View row = phone.find(name);
        // On failure, the message lists every text on screen.
        assertNotNull(phone.texts().toString(), row);
        clickRow(row);
        DeviceFunctionsActivity functions = phone.waitFor(DeviceFunctionsActivity.class);
        phone.settle();
        return functions;
    }

    /** The app shows one toast per two seconds of the wall clock (the next one meanwhile is dropped): the user waits. */
    private void toastGap() {
        // Clears the recorded toasts so that Phone.toast reads only the next one.
        ShadowToast.reset();
        try {
            // 2050 ms is just over the two-second spacing.
            Thread.sleep(2050);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        phone.step();
    }

    /** Scrolls the list down until a row shows the text. */
    private Phone reveal(ListView list, String text) {
        for (int p = 0; p < list.getCount() && phone.find(text) == null; p++) {
            list.setSelection(p);
            phone.step();
        }
        return phone;
    }

    /** The list row holding this view, or null. */
    private static View row(View inRow) {
        View row = inRow;
        // Walks up the parents until the view is a direct child of an AdapterView; it gives null
        // if no such ancestor exists.
        while (row != null && !(row.getParent() instanceof AdapterView))
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        return row;
    }

    /** Taps a list row as a finger would: the list's item click for the row holding this view. */
    private void clickRow(View inRow) {
        View row = row(inRow);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        phone.step();
    }

    /** Row {@code k} of the list's items (headers and the "more" footer left out). */
    private static View row(ListView list, int k) {
        // Converts an item index to a child index; for example, with one header and first visible
        // position 0, item 0 is child 1. It gives null when the row is not on screen.
        return list.getChildAt(k + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static int rows(ListView list) {
        // Counts only item rows; for example, 32 entries with one header and one footer give 30.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private void clickRow(ListView list, int k) {
        clickRow(row(list, k));
    }

    private void longClickRow(ListView list, int k) {
        // The adapter position includes the header rows, unlike k.
        int position = k + list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, k), position, list.getItemIdAtPosition(position));
        phone.step();
    }

    private static long alarmIdAt(ListView list, int k) {
        Object item = list.getItemAtPosition(k + list.getHeaderViewsCount());
        return ((ArmListEntry.RecordBean) item).getAlarmid();
    }

    /** The stored alarms of the fleet account's devices (the fleet and fleet-north customers). */
    private List<JsonObject> fleetAlarms() {
        List<JsonObject> out = new ArrayList<>();
        // Holds the platform's monitor while iterating its alarm array, and deep-copies each match
        // so that later changes do not alter the returned objects.
        synchronized (phone.platform) {
            for (JsonElement e : phone.platform.data().getAsJsonArray("alarms")) {
                long device = e.getAsJsonObject().get("deviceid").getAsLong();
                long owner = phone.platform.find("devices", "deviceid", device).get("customerid").getAsLong();
                // 200 and 201 are the owner customer ids of the fleet account's devices.
                if (owner == 200 || owner == 201) out.add(e.getAsJsonObject().deepCopy());
            }
        }
        return out;
    }

    private JsonObject command(long cmdid) {
        return phone.platform.find("commands", "cmdid", cmdid);
    }

    /** Lets the app's one-second status polls run (the main looper's clock moves on) until the dialog shows the text. */
    private void awaitDialogText(String text) {
        // Wall-clock limit of 30 s, after which the failure describes the screen.
        long end = System.currentTimeMillis() + 30000;
        while (phone.find(text) == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no \"" + text + "\": " + phone.describe());
            // Advances the main looper by 500 ms, half of the app's one-second poll interval.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            phone.step();
        }
    }

    private GoogleMap map(Activity activity) {
        // A one-element array captures the lambda's result; the map is null if the callback has
        // not run by the time of phone.step().
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        phone.step();
        return map[0];
    }

    private void assertSwitches(boolean overspeed, boolean accOn, boolean accOff, boolean doorOpen, boolean doorClose) {
        assertEquals(overspeed, ((SwitchView) phone.byId("switch_view")).isOpened());
        assertEquals(accOn, ((SwitchView) phone.byId("accon_switch_view")).isOpened());
        assertEquals(accOff, ((SwitchView) phone.byId("accoff_switch_view")).isOpened());
        assertEquals(doorOpen, ((SwitchView) phone.byId("switchview_dooropen")).isOpened());
        assertEquals(doorClose, ((SwitchView) phone.byId("switchview_doorclose")).isOpened());
    }

    /** The shown view with this id name (the screen's fragments hidden behind the shown one left out). */
    private View shownById(String idName) {
        // Resolves the id name through the app resources, then searches only the views under the
        // shown root.
        int id = phone.app.getResources().getIdentifier(idName, "id", phone.app.getPackageName());
        for (View v : Phone.views(phone.root())) if (v.getId() == id) return v;
        return null;
    }

    private String text(String idName) {
        return ((TextView) phone.byId(idName)).getText().toString();
    }

    /** The texts of the list's rows from its top (scrolled up there first). */
    private List<String> texts(ListView list) {
        // Scrolls to the top first so that the texts start at the first row.
        list.setSelection(0);
        phone.step();
        return Phone.texts(list);
    }

    private static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) if (t.equals(text)) n++;
        return n;
    }
}
