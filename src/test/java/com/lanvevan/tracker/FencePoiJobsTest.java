/*
 * End-to-end Robolectric tests that drive the tracker app through a `Phone` object, the way a user
 * would, for geofences, points of interest, shared location links, tyre pressure and OBD readings.
 * Each test starts from a freshly booted phone and signs in with seeded credentials. It then
 * navigates by view ids, tabs and list rows, calling `settle` or `step` after actions so that
 * pending work and requests finish. Every test checks three things: the parameters of the request
 * recorded by `phone.platform` (`lastCall`/`calls` by endpoint name), the stored record (`find` by
 * collection, key and id), and what the screen then shows.
 */
package com.lanvevan.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.host.Phone;
import com.lanvevan.tracker.host.ShadowFirebaseInstanceId;
import com.lanvevan.tracker.host.ShadowGoogleApiAvailability;
import com.lanvevan.tracker.host.ShadowInstantScroller;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.ui.Device.DeviceActivity;
import com.lanvevan.tracker.ui.Device.DeviceFunctionsActivity;
import com.lanvevan.tracker.ui.Device.DeviceObdActivity;
import com.lanvevan.tracker.ui.Device.EfenceDetialActivity;
import com.lanvevan.tracker.ui.Device.EfenceListActivity;
import com.lanvevan.tracker.ui.Device.ShareLocationDetailActivity;
import com.lanvevan.tracker.ui.Device.ShareLocationListActivity;
import com.lanvevan.tracker.ui.Device.ShareLocationNewActivity;
import com.lanvevan.tracker.ui.Device.TirePressureActivity;
import com.lanvevan.tracker.ui.common.DateDialogAfterActivity;
import com.lanvevan.tracker.ui.customer.CustomerEfenceListActivity;
import com.lanvevan.tracker.ui.customer.CutomerEfenceDetailActivity;
import com.lanvevan.tracker.ui.customer.DeviceEfenceBindActivity;
import com.lanvevan.tracker.ui.customer.EfenceDeviceBindActivity;
import com.lanvevan.tracker.ui.customer.GeneralActivity;
import com.lanvevan.tracker.ui.customer.MainActivity;
import com.lanvevan.tracker.ui.customer.PoiDetialActivity;
import com.lanvevan.tracker.ui.customer.PoiListActivity;
import com.lanvevan.tracker.ui.customer.SettingsActivity;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.views.SwitchView;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Geofences, points of interest, shared locations, tyres and OBD, each run from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseInstanceId.class, ShadowInstantScroller.class})
public class FencePoiJobsTest {
    // Device credentials used only by `openDeviceFences`, where this sign-in lands on
    // `DeviceActivity` instead of the customer home screen.
    private static final String TRUCK_IMEI = "358899050000001", TRUCK_PASSWORD = "truck2024";

    // Replaced in `boot` before every test, so each test begins at a fresh start-up rather than
    // where the previous one stopped.
    private Phone phone;

    @Before
    public void boot() {
        // The `OkGo` cookie jar is reached through a process-wide singleton and outlives the
        // phone, so it is emptied before booting to keep an earlier test's session cookies out of
        // this one.
        OkGo.getInstance().getCookieJar().clear();
        // Issued before `Phone.boot` so the token is already in place while the app starts up.
        ShadowFirebaseInstanceId.issue("fcm-fences");
        phone = Phone.boot();
    }

    @After
    public void clear() {
        // Cleared again afterwards, and the shadow's static token reset, so neither leaks into the
        // next test class run in the same process.
        OkGo.getInstance().getCookieJar().clear();
        ShadowFirebaseInstanceId.reset();
    }

    // ---------------------------------------------------------------- device geofences

    @Test
    public void deviceGeofencesListSwitchDeleteAndDraw() {
        // Signs in as the truck and opens its own fence list, where row 0 is "Depot" and row 1 is
        // "City centre".
        openDeviceFences();
        assertNotNull(phone.find("Depot"));
        // The double space is part of the row label, which joins the shape name and the alarm
        // type.
        assertNotNull(phone.find("Polygon  Entry alarm"));   // City centre: a polygon alarming on entry

        // "Depot" is on: the user switches it off
        switchOf(0).performClick();
        // Lets the switch request reach the platform before the call and the stored binding are
        // checked.
        phone.settle();
        // Depot's fence id is 1, which is also the id used for the binding lookup below.
        assertEquals("1", phone.platform.lastCall("switchefence").get("efenceid"));
        assertFalse(switchOf(0).isOpened());
        // The stored binding of fence 1 for device 1001 (the signed-in truck) now has `isopen` 0.
        assertEquals(0, binding(1, 1001).get("isopen").getAsInt());

        // "City centre" is deleted after the confirmation
        longClickRow("listview", 1);
        // The delete prompt appears only after the long press, and nothing is removed until
        // `tv_done` confirms it.
        assertNotNull(phone.find(text(R.string.deleteFenceTip)));
        phone.clickId("tv_done");
        phone.settle();
        assertNull(phone.platform.find("geofences", "geofenceid", 2));
        assertNull(phone.find("City centre"));

        // a new polygon of three points, alarming on exit
        phone.clickId("tabs_right_tv");
        // The map is taken from the new detail screen before drawing, so `clickMap` below feeds
        // its click listener.
        GoogleMap map = map(phone.waitFor(EfenceDetialActivity.class));
        // Switches the detail screen to polygon drawing, where each map click adds one vertex.
        phone.clickId("tabs_right");
        map.clickMap(new LatLng(59.91, 10.74));
        map.clickMap(new LatLng(59.92, 10.74));
        map.clickMap(new LatLng(59.92, 10.76));
        // Three vertices are enough for exactly one polygon on the map.
        assertEquals(1, map.getPolygons().size());
        phone.clickId("tv_setting");
        phone.type("edit_name", "Harbour");
        phone.click(text(R.string.efenceAlarmOut));
        phone.clickId("tv_done");
        phone.waitFor(EfenceListActivity.class);
        phone.settle();
        Map<String, String> sent = phone.platform.lastCall("newefence");
        // The shape type is sent as "3" for a polygon, while the circle in the next test sends
        // "2".
        assertEquals("3", sent.get("shapetype"));
        // Vertices are sent in click order as "longitude,latitude" pairs joined by ';'. The first
        // click (59.91, 10.74) becomes "10.74,59.91".
        assertEquals("10.74,59.91;10.74,59.92;10.76,59.92", sent.get("shapeparam"));
        // Choosing the exit alarm sends `alarmtype` "0", and the list then labels the fence "Exit
        // alarm".
        assertEquals("0", sent.get("alarmtype"));
        assertNotNull(phone.find("Harbour"));
        assertNotNull(phone.find("Polygon  Exit alarm"));
    }

    @Test
    public void polygonOfTwoPointsIsRefusedAndCircleTakesTheShownRadius() {
        openDeviceFences();
        phone.clickId("tabs_right_tv");
        EfenceDetialActivity detail = phone.waitFor(EfenceDetialActivity.class);
        GoogleMap map = map(detail);
        // Lets the detail screen finish loading before the drawing mode is changed.
        phone.settle();

        phone.clickId("tabs_right");
        map.clickMap(new LatLng(59.91, 10.74));
        map.clickMap(new LatLng(59.92, 10.74));
        phone.clickId("tv_setting");
        // Two vertices cannot make a polygon, so the settings step is refused with a toast.
        assertEquals(text(R.string.polygonFenceError), Phone.toast());
        assertNull(phone.byId("edit_name"));   // no dialog: nothing to name

        // back to a circle around the truck; two steps out give a radius above the 200 m floor
        phone.clickId("tabs_right1");
        // `clickId` returns the phone, which lets the two zoom-out clicks be chained.
        phone.clickId("map_zoom_down_iv").clickId("map_zoom_down_iv");
        phone.settle();
        String shown = ((TextView) phone.byId("tv_content")).getText().toString();
        // The radius label is the number followed by the `R.string.mi` text, so that text is
        // stripped before parsing. For example, "850" followed by the unit parses to 850.
        int radius = Integer.parseInt(shown.replace(text(R.string.mi), ""));
        // The shown text is passed as the message, so a failure reports what the screen displayed.
        assertTrue(shown, radius > 200 && radius < 5000);
        phone.clickId("tv_setting");
        phone.type("edit_name", "Around the truck");
        phone.clickId("tv_done");
        phone.waitFor(EfenceListActivity.class);
        phone.settle();
        // Exactly one call is recorded, which proves the refused two-point polygon never sent a
        // request.
        assertEquals(1, phone.platform.calls("newefence").size());
        // A circle is sent as comma-separated values. Index 0 is checked against the camera's
        // longitude and index 2 against the shown radius (within 0.5 for rounding); index 1 is not
        // checked here.
        String[] circle = phone.platform.lastCall("newefence").get("shapeparam").split(",");
        assertEquals("2", phone.platform.lastCall("newefence").get("shapetype"));
        assertEquals(map.getCameraPosition().target.longitude, Double.parseDouble(circle[0]), 1e-6);
        assertEquals(radius, Double.parseDouble(circle[2]), 0.5);
        assertNotNull(phone.find("Around the truck"));
        assertNotNull(phone.find("Circle  Entry alarm"));
    }

    // ---------------------------------------------------------------- customer geofences and their devices

    @Test
    public void customerGeofencesAreDrawnAndBoundToDevicesBothWays() {
        // A customer sign-in, which lands on `MainActivity` as `openMe` expects.
        phone.signIn("fleet", "fleet2024");
        openMe("rly_geofence");
        phone.waitFor(CustomerEfenceListActivity.class);
        phone.settle();
        assertNotNull(phone.find("Depot"));
        assertNotNull(phone.find("City centre"));

        phone.clickId("tabs_right_tv");
        GoogleMap map = map(phone.waitFor(CutomerEfenceDetailActivity.class));
        phone.settle();
        phone.clickId("tabs_right");
        map.clickMap(new LatLng(59.90, 10.70));
        map.clickMap(new LatLng(59.91, 10.70));
        map.clickMap(new LatLng(59.91, 10.72));
        phone.clickId("tv_setting");
        phone.type("edit_name", "Airport road");
        phone.clickId("tv_done");
        // After a new customer fence is saved, the app goes straight to its device-binding screen
        // instead of back to the list.
        phone.waitFor(EfenceDeviceBindActivity.class);
        phone.settle();
        // The new fence is stored with id 4; its id is read back as a long for `binding` below.
        long fence = phone.platform.find("geofences", "geofenceid", 4).get("geofenceid").getAsLong();
        assertEquals("Airport road", ((TextView) phone.byId("tv_geofencename")).getText().toString());
        // Each row has its own entry (`lly_in`) and exit (`lly_out`) toggles. Row 0 is device 1001
        // and row 1 is device 1002.
        rowView("listview", 0).findViewById(R.id.lly_in).performClick();    // Truck 01: in
        rowView("listview", 1).findViewById(R.id.lly_in).performClick();    // Van 02: in and out
        rowView("listview", 1).findViewById(R.id.lly_out).performClick();
        // The title-bar action saves the bindings and returns to the list with a success toast.
        phone.clickId("tabs_right_tv");
        phone.waitFor(CustomerEfenceListActivity.class);
        assertEquals(text(R.string.saveSuccess), Phone.toast());
        phone.settle();
        assertNotNull(phone.find("Airport road"));
        // Device ids are joined by commas in row order. Van 02, marked both in and out, appears in
        // both lists.
        assertEquals("1001,1002", phone.platform.lastCall("geofenceBindDevice").get("geofencein"));
        assertEquals("1002", phone.platform.lastCall("geofenceBindDevice").get("geofenceout"));
        // Each stored binding carries `in` and `out` flags of 1 or 0. Truck 01 was marked for
        // entry only.
        assertEquals(1, binding(fence, 1001).get("in").getAsInt());
        assertEquals(0, binding(fence, 1001).get("out").getAsInt());

        // the other way: Van 02's geofences
        phone.back();
        // Reached through the device list and the device's functions, the same fences are now
        // shown from the device's side.
        openDevice("Van 02");
        phone.clickId("rly_geofence");
        phone.waitFor(DeviceEfenceBindActivity.class);
        phone.settle();
        assertEquals("Van 02", ((TextView) phone.byId("tv_geofencename")).getText().toString());
        // The toggles open already selected from the stored bindings: Depot was seeded as
        // exit-only for Van 02.
        assertTrue(rowView("listview", 0).findViewById(R.id.lly_out).isSelected());   // Depot: out, from the seed
        assertFalse(rowView("listview", 0).findViewById(R.id.lly_in).isSelected());
        assertTrue(rowView("listview", 2).findViewById(R.id.lly_in).isSelected());    // Airport road: as just saved
        // Clicking a selected toggle clears it, so Airport road keeps only the exit flag saved
        // earlier.
        rowView("listview", 2).findViewById(R.id.lly_in).performClick();              // Airport road: out only
        rowView("listview", 1).findViewById(R.id.lly_in).performClick();              // City centre: in
        phone.clickId("tabs_right_tv");
        phone.waitFor(DeviceFunctionsActivity.class);
        // After the changes, City centre (id 2) is the only entry binding, and the exit list holds
        // Depot (1) and the new fence, in row order.
        assertEquals("2", phone.platform.lastCall("deviceBindGeofence").get("geofencein"));
        assertEquals("1," + fence, phone.platform.lastCall("deviceBindGeofence").get("geofenceout"));
        assertEquals(0, binding(fence, 1002).get("in").getAsInt());
        assertEquals(1, binding(fence, 1002).get("out").getAsInt());
        // Binding records are updated per device, so Van 02 now has entry set on fence 2.
        assertEquals(1, binding(2, 1002).get("in").getAsInt());
    }
    @Test
    public void customerGeofenceIsDeletedOnlyAfterConfirmation() {
        phone.signIn("fleet", "fleet2024");
        openMe("rly_geofence");
        phone.waitFor(CustomerEfenceListActivity.class);
        phone.settle();
        longClickRow("listview", 1);
        TextView ask = (TextView) phone.find(text(R.string.deleteFenceTip));
        // The prompt ends with a colon followed by the name of the pressed row's fence.
        assertTrue(ask.getText().toString().endsWith(":City centre"));
        // Cancelling the prompt must leave the fence in place and send no delete call.
        phone.clickId("tv_undone");
        phone.settle();
        assertNull(phone.platform.lastCall("deleteefence"));
        assertNotNull(phone.find("City centre"));

        longClickRow("listview", 1);
        phone.clickId("tv_done");
        phone.settle();
        // The confirmed delete sends City centre's id, 2, and the record is gone from the
        // platform.
        assertEquals("2", phone.platform.lastCall("deleteefence").get("geofenceid"));
        assertNull(phone.platform.find("geofences", "geofenceid", 2));
        assertNull(phone.find("City centre"));
        assertNotNull(phone.find("Depot"));
    }

    // ---------------------------------------------------------------- points of interest

    @Test
    public void poisAreAddedAtTheMapCentreEditedDeletedAndShownOnTheMonitor() {
        phone.signIn("fleet", "fleet2024");
        openMe("rly_poi");
        phone.waitFor(PoiListActivity.class);
        phone.settle();
        assertNotNull(phone.find("Head office"));
        assertNotNull(phone.find("Diesel and AdBlue"));

        // a new POI where the user moved the map
        phone.clickId("tabs_right_tv");
        GoogleMap map = map(phone.waitFor(PoiDetialActivity.class));
        phone.settle();
        // A new POI takes the map's centre, so moving the camera, not tapping, sets its position.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(59.9225, 10.7612)));
        phone.clickId("tv_setting");
        phone.type("edit_name", "Workshop");
        // The company type is sent as `icon` "3".
        phone.clickId("rly_poitype_company");
        phone.type("edit_remark", "Tyres and service");
        phone.clickId("tv_done");
        phone.waitFor(PoiListActivity.class);
        phone.settle();
        Map<String, String> added = phone.platform.lastCall("addPoi");
        // The coordinates are sent as the camera target written out as decimal text.
        assertEquals("59.9225", added.get("lat"));
        assertEquals("10.7612", added.get("lng"));
        assertEquals("3", added.get("icon"));
        // The list row shows the remark text.
        assertNotNull(phone.find("Tyres and service"));

        // "Per's home" is renamed
        clickRow("listview", 2);
        // Called only to wait until the detail screen's map is ready; the map itself is not needed
        // here.
        map(phone.waitFor(PoiDetialActivity.class));
        phone.settle();
        phone.clickId("tv_setting");
        // The edit dialog opens filled with the stored name.
        assertEquals("Per's home", ((TextView) phone.byId("edit_name")).getText().toString());
        phone.type("edit_name", "Per's house");
        phone.clickId("tv_done");
        phone.waitFor(PoiListActivity.class);
        phone.settle();
        assertEquals("Per's house", phone.platform.find("pois", "poiid", 3).get("poiname").getAsString());
        // The camera was not moved, so the edited POI keeps its stored latitude of 59.93.
        assertEquals(59.93, phone.platform.find("pois", "poiid", 3).get("lat").getAsDouble(), 1e-6);   // left where it was
        assertNotNull(phone.find("Per's house"));

        // "Head office" is deleted after the confirmation
        longClickRow("listview", 0);
        // As with fences, the long press only asks first, and `tv_done` performs the delete.
        assertNotNull(phone.find(text(R.string.deletePoiTip)));
        phone.clickId("tv_done");
        phone.settle();
        assertNull(phone.platform.find("pois", "poiid", 1));
        assertNull(phone.find("Head office"));

        // the monitor map shows them once "display POI" is on
        phone.back();
        // Going back returns to the home screen, whose tab 0 holds the monitor map.
        MainActivity home = phone.waitFor(MainActivity.class);
        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(0).select();
        phone.settle();
        GoogleMap monitor = map(home);
        // With the POI display off, no visible marker carries the POI snippet.
        assertTrue(poiMarkers(monitor).isEmpty());
        phone.clickId("iv_poi");
        phone.settle();
        // The sorted titles reflect every edit above: Head office was deleted, Per's home renamed
        // and Workshop added, while the fuel station is seeded.
        assertEquals(java.util.Arrays.asList("Fuel station Økern", "Per's house", "Workshop"), poiMarkers(monitor));
    }

    @Test
    public void poiNeedsANameAndDisplayWithoutPoisTurnsItselfOff() {
        phone.signIn("fleet-north", "north2024");   // an account without POIs
        MainActivity home = phone.waitFor(MainActivity.class);
        phone.settle();
        GoogleMap monitor = map(home);
        phone.clickId("iv_poi");
        phone.settle();
        // Turning the display on with no POIs shows a toast, and the stored setting is switched
        // back off.
        assertEquals(text(R.string.noPoiHint), Phone.toast());
        // Reads the persisted setting through a `ShareData` over the app context, not through the
        // screen.
        assertFalse(SettingsUtil.isShowPoi(new ShareData(phone.app)));
        assertTrue(poiMarkers(monitor).isEmpty());

        openMe("rly_poi");
        phone.waitFor(PoiListActivity.class);
        phone.settle();
        // An empty list shows the no-data text.
        assertNotNull(phone.find(text(R.string.noData)));
        phone.clickId("tabs_right_tv");
        map(phone.waitFor(PoiDetialActivity.class));
        phone.settle();
        phone.clickId("tv_setting");
        // Only a remark is typed, leaving the name empty.
        phone.type("edit_remark", "No name");
        phone.clickId("tv_done");
        // A POI without a name is refused before any request, and the user stays on the detail
        // screen.
        assertEquals(text(R.string.poiNameNull), Phone.toast());
        assertNull(phone.platform.lastCall("addPoi"));
        assertTrue(phone.activity() instanceof PoiDetialActivity);
    }

    // ---------------------------------------------------------------- shared locations

    @Test
    public void sharedLocationIsCreatedForATimeSpanListedOpenedAndSwitchedOff() {
        phone.signIn("fleet", "fleet2024");
        openDevice("Truck 01");
        phone.clickId("rly_sharelocation");
        phone.waitFor(ShareLocationListActivity.class);
        phone.settle();
        assertNotNull(phone.find("Delivery today"));
        assertNotNull(phone.find(text(R.string.expired)));   // "Last week"

        // a link from now until tomorrow at this time
        phone.clickId("tabs_right_tv");
        phone.waitFor(ShareLocationNewActivity.class);
        phone.settle();
        // The share name starts out as the device's name.
        assertEquals("Truck 01", ((TextView) phone.byId("et_sharename")).getText().toString());
        phone.type("et_sharename", "Grandma visit");
        phone.type("et_remark", "Follow the truck");
        phone.clickId("rly_endtime");
        phone.waitFor(DateDialogAfterActivity.class);
        phone.settle();
        // Turns the end date one day on from its starting value, so the link runs until tomorrow
        // at this time.
        turnDown("day_picker");   // one day on
        phone.clickId("tv_done");
        phone.waitFor(ShareLocationNewActivity.class);
        // The shown end time lacks seconds; `":00"` is appended below before it is parsed to
        // milliseconds.
        String end = ((TextView) phone.byId("tv_endtime")).getText().toString();
        phone.clickId("tabs_right_tv");
        phone.waitFor(ShareLocationListActivity.class);
        assertEquals(text(R.string.saveSuccess), Phone.toast());
        phone.settle();
        Map<String, String> sent = phone.platform.lastCall("buildsharelink");
        assertEquals("Grandma visit", sent.get("sharename"));
        assertEquals("Follow the truck", sent.get("remark"));
        // The sent end time must equal the shown one, i.e. the end is kept to the whole minute.
        assertEquals(DateUtil.getLongByStringTime(end + ":00"), Long.parseLong(sent.get("endtime")));
        long span = Long.parseLong(sent.get("endtime")) - Long.parseLong(sent.get("begintime"));
        // One day is 86,400,000 ms. The lower bound of 23 h 58 min (86,280,000 ms) leaves two
        // minutes of slack for the end being cut to the whole minute.
        assertTrue(span + " ms", span > 23 * 3600_000L + 58 * 60_000L && span <= 24 * 3600_000L);
        assertNotNull(phone.find("Grandma visit"));

        // opened, and switched off
        clickRow("rotate_header_list_view", 0);
        phone.waitFor(ShareLocationDetailActivity.class);
        phone.settle();
        assertEquals("Grandma visit", ((TextView) phone.byId("tv_sharename")).getText().toString());
        // The link is built on the platform's own URL under "/share/".
        assertTrue(((TextView) phone.byId("tv_sharelink")).getText().toString().startsWith(phone.platform.url() + "/share/"));
        SwitchView available = (SwitchView) phone.byId("switch_available");
        assertTrue(available.isOpened());
        // `click` returns the phone, so the switch request is settled in the same statement.
        phone.click(available).settle();
        assertFalse(available.isOpened());
        assertEquals("0", phone.platform.lastCall("updatesharelinkstatus").get("status"));
        // The link's id is taken from the status call and used to check the stored record.
        long link = Long.parseLong(phone.platform.lastCall("updatesharelinkstatus").get("sharelocationid"));
        assertEquals(0, phone.platform.find("sharelinks", "sharelinkid", link).get("status").getAsInt());
        phone.back();
        phone.waitFor(ShareLocationListActivity.class);
        phone.settle();
        // Back in the list, the first row now reads as unavailable.
        assertEquals(text(R.string.unavailable), ((TextView) rowView("rotate_header_list_view", 0).findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void shareLinkMustEndAfterItBeginsAndAnExpiredOneCannotBeSwitched() {
        phone.signIn("fleet", "fleet2024");
        openDevice("Truck 01");
        phone.clickId("rly_sharelocation");
        phone.waitFor(ShareLocationListActivity.class);
        phone.settle();

        // begins tomorrow, ends in 6 hours (the default)
        phone.clickId("tabs_right_tv");
        phone.waitFor(ShareLocationNewActivity.class);
        phone.settle();
        // Moves the begin time instead of the end time this time.
        phone.clickId("rly_begintime");
        phone.waitFor(DateDialogAfterActivity.class);
        phone.settle();
        // The begin moves a day on while the end keeps its default, so the end now comes before
        // the begin.
        turnDown("day_picker");
        phone.clickId("tv_done");
        phone.waitFor(ShareLocationNewActivity.class);
        phone.clickId("tabs_right_tv");
        // Saving is refused with a toast, and no link is built.
        assertEquals(text(R.string.endTimeError), Phone.toast());
        assertNull(phone.platform.lastCall("buildsharelink"));
        // Leaves the new-link screen without saving.
        phone.back();

        // "Last week" has expired: shown, not switchable
        phone.waitFor(ShareLocationListActivity.class);
        phone.settle();
        // Row 2 is the seeded "Last week" link.
        clickRow("rotate_header_list_view", 2);
        phone.waitFor(ShareLocationDetailActivity.class);
        phone.settle();
        assertEquals("Last week", shown("tv_sharename"));
        assertNotNull(phone.find(text(R.string.expired)));
        // An expired link is shown without its on/off switch, so its status cannot be changed.
        assertEquals(View.GONE, phone.byId("switch_available").getVisibility());
    }

    // ---------------------------------------------------------------- tyres and OBD

    @Test
    public void tyreAndObdReadingsAreShownInTheChosenUnits() {
        phone.signIn("fleet", "fleet2024");
        openMe("rly_general");
        phone.waitFor(GeneralActivity.class);
        phone.clickId("settings_rly");
        phone.waitFor(SettingsActivity.class);
        phone.settle();
        // Each chain opens a unit dialog, picks an option and confirms it: pressure in bar here,
        // temperature in Fahrenheit next.
        phone.clickId("rly_pressure_unit").clickId("rly_dialog_bar").clickId("tv_done");
        phone.clickId("rly_temperature_unit").clickId("rly_dialog_fahrenheit").clickId("tv_done");
        phone.settle();
        // Two steps back, through general settings, to the home screen.
        phone.back().back();

        openDevice("Truck 01");
        phone.clickId("rly_tirepressure");
        phone.waitFor(TirePressureActivity.class);
        phone.settle();
        // Kilopascals are divided by 100: 230 / 100 = 2.3 bar.
        assertEquals("2.3bar", shown("tv_tirepressure1"));          // 230 kPa
        // Celsius times 1.8 plus 32: 31 × 1.8 = 55.8, and 55.8 + 32 = 87.8 °F.
        assertEquals("87.8°F", shown("tv_tiretemperature1"));       // 31 °C
        // Tyre 3 reads low, so its status says so and its pressure is drawn in red.
        assertEquals("1.8bar", shown("tv_tirepressure3"));
        assertEquals(text(R.string.pressure) + ":" + text(R.string.low), shown("tv_tirepressure_status3"));
        assertEquals(phone.app.getColor(R.color.red), ((TextView) phone.byId("tv_tirepressure3")).getCurrentTextColor());
        // Tyre 4 is flagged for a low battery rather than low pressure.
        assertEquals(text(R.string.battery) + ":" + text(R.string.low), shown("tv_tirebattery4"));
        phone.back().back();

        openDevice("Van 10");
        phone.clickId("rly_obd");
        phone.waitFor(DeviceObdActivity.class);
        phone.settle();
        // 12 × 1.8 + 32 = 53.6 °F.
        assertEquals("53.6°F", shown("tv_obd_temperature"));            // 12 °C
        // 84 × 1.8 + 32 = 183.2 °F.
        assertEquals("183.2°F", shown("tv_obd_coolanttemperature"));    // 84 °C
        // Only pressure and temperature units were changed, so the odometer still reads in
        // kilometres.
        assertEquals("48211.6km", shown("tv_obd_odometer"));
        // The summary reports that trouble codes are present.
        assertNotNull(phone.find(text(R.string.hasDtc)));
        TabLayout tabs = (TabLayout) phone.byId("tablayout");
        // Tab 1 lists the live readings and tab 2 lists the trouble codes with their descriptions.
        tabs.getTabAt(1).select();
        phone.settle();
        assertNotNull(phone.find("Engine RPM"));
        assertNotNull(phone.find("62 %"));
        tabs.getTabAt(2).select();
        phone.settle();
        assertNotNull(phone.find("P0301"));
        assertNotNull(phone.find("System too lean (bank 1)"));
    }

    // ---------------------------------------------------------------- helpers

    /** The "Me" tab of the home screen, then one of its entries. */
    private void openMe(String entryId) {
        // Waits for the customer home screen, then selects tab 3, where the Me entries live.
        MainActivity home = phone.waitFor(MainActivity.class);
        phone.settle();
        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(3).select();
        phone.settle();
        // The entry's id is clicked directly, so the caller waits for whichever screen that entry
        // opens.
        phone.clickId(entryId);
    }

    private void openDeviceFences() {
        // Signs in with the device constants, which opens the device's own home screen.
        phone.signIn(TRUCK_IMEI, TRUCK_PASSWORD);
        // On this screen, tab 3 holds the fence entry, whose view id is `dzwl`.
        DeviceActivity home = phone.waitFor(DeviceActivity.class);
        phone.settle();
        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(3).select();
        phone.settle();
        phone.clickId("dzwl");
        phone.waitFor(EfenceListActivity.class);
        phone.settle();
    }

    /** Turns a picker wheel on by one value (the down key; the next frame applies the turn). */
    private void turnDown(String pickerId) {
        // The value is recorded first so the final check can prove exactly one step was taken.
        NumberPicker wheel = (NumberPicker) phone.byId(pickerId);
        int before = wheel.getValue();
        // A key press and release, just as a hardware key would send them; the picker moves on the
        // down key.
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        // Scrolling is advanced and a frame stepped so the turn is applied before the value is
        // read. At the wheel's last value the check fails rather than letting a wrong date
        // through.
        wheel.computeScroll();
        phone.step();
        assertEquals(before + 1, wheel.getValue());
    }

    private String shown(String idName) {
        // Throws `ClassCastException` if the id names a view that is not a `TextView`.
        return ((TextView) phone.byId(idName)).getText().toString();
    }

    private String text(int id) {
        // Expected texts come from the app's own resources, so the checks follow whatever strings
        // the app ships.
        return phone.app.getString(id);
    }

    /** A long press on a list row, as on a phone. */
    private void longClickRow(String listId, int row) {
        // Calls the list's long-click listener directly rather than sending a touch.
        ListView list = (ListView) phone.byId(listId);
        // Child views exist only for rows on screen, so the row index is shifted by the first
        // visible position. A row off screen yields a null view.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row - list.getFirstVisiblePosition()), row,
                list.getItemIdAtPosition(row));
        // One step runs the work the listener posts, such as showing the prompt.
        phone.step();
    }

    private void clickRow(String listId, int row) {
        ListView list = (ListView) phone.byId(listId);
        // Goes through `performItemClick`, so the list's item-click listener runs with the row's
        // view, position and id.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        phone.step();
    }

    /** The view of a list row (on screen). */
    private View rowView(String listId, int row) {
        ListView list = (ListView) phone.byId(listId);
        // Returns null for a row that is not on screen.
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    /** From the home screen's device list ("target" tab): the device's functions. */
    private void openDevice(String name) {
        MainActivity home = phone.waitFor(MainActivity.class);
        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(1).select();
        phone.settle();
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.listview);
        // Devices are matched by name on the adapter's data, not on row text.
        ExpandableListAdapter devices = list.getExpandableListAdapter();
        groups:
        for (int g = 0; g < devices.getGroupCount(); g++) {
            // Each group is expanded before its children are searched, so a matching child has a
            // flat position in the list.
            list.expandGroup(g);   // the user opens the group
            for (int c = 0; c < devices.getChildrenCount(g); c++) {
                // Only the first device with the given name is clicked; the labelled break leaves
                // both loops. If no device matches, no click is made.
                if (!name.equals(((CustomerDeviceAdnGpsEntry.RecordBean.DataBean) devices.getChild(g, c)).getDevicename())) continue;
                // Converts the group and child pair into the list's flat row index, which counts
                // the group headers and expanded children above it.
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                list.setSelection(flat);   // scrolled to it
                // One step lays out the scrolled list, so `getChildAt` below finds the row on
                // screen.
                phone.step();
                list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
                break groups;
            }
        }
        phone.waitFor(DeviceFunctionsActivity.class);
        phone.settle();
    }

    private SwitchView switchOf(int row) {
        // The fence switch inside a fence-list row, so `row` must be on screen.
        return (SwitchView) rowView("listview", row).findViewById(R.id.switch_efence);
    }

    private JsonObject binding(long fence, long device) {
        // Looks up the fence record, which must exist because its bindings array is read at once.
        for (JsonElement b : phone.platform.find("geofences", "geofenceid", fence).getAsJsonArray("bindings"))
            if (b.getAsJsonObject().get("deviceid").getAsLong() == device) return b.getAsJsonObject();
        // Null when the device has no binding on that fence.
        return null;
    }

    /** Titles of the visible POI markers on a map. */
    private static List<String> poiMarkers(GoogleMap map) {
        List<String> out = new ArrayList<>();
        // The "#POI#" snippet tells POI markers from the monitor's other markers, and hidden ones
        // are left out.
        for (Marker m : map.getMarkers()) if ("#POI#".equals(m.getSnippet()) && m.isVisible()) out.add(m.getTitle());
        // Sorted so the result can be compared without depending on the order markers were added.
        Collections.sort(out);
        return out;
    }

    /** The map fragment (R.id.map) of a screen, in the activity or in one of its shown fragments. */
    private static MapFragment mapFragment(FragmentManager manager) {
        // The map is looked for first among the given manager's own fragments by id.
        Fragment f = manager.findFragmentById(R.id.map);
        if (f instanceof MapFragment) return (MapFragment) f;
        // If it is not found there, the search recurses into the child fragments of each shown
        // fragment, skipping hidden ones and those without a view. This way a screen with tabbed
        // fragments yields the visible tab's map.
        for (Fragment child : manager.getFragments()) {
            if (child.isHidden() || child.getView() == null) continue;
            MapFragment inner = mapFragment(child.getChildFragmentManager());
            if (inner != null) return inner;
        }
        // Null when no shown fragment, at any depth, holds the map.
        return null;
    }

    /** The map stand-in of the screen's MapFragment (R.id.map). */
    private GoogleMap map(Activity screen) {
        // A one-element array because the callback lambda cannot assign a local variable.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment(screen.getFragmentManager()).getMapAsync(m -> map[0] = m);
        // The map is delivered through a callback, so the test waits until it has arrived before
        // returning it.
        phone.waitFor(() -> map[0] != null);
        return map[0];
    }
}
