/*
 * Drives the tracker app end to end under Robolectric: before each test a new Phone is booted, and
 * the test signs in either as the fleet customer or with a device IMEI, taps through screens by
 * view id and string resource, and checks what is shown against the records that phone.platform
 * holds. phone.platform also answers the app's requests, and calls(name) and lastCall(name) expose
 * the parameters each request sent. Helpers get the map or panorama out of their fragments, find
 * markers by the device id kept in the snippet, and drive dialogs, tabs, the date screen and the
 * device list. Idling the main looper moves the phone's clock. The playback tests also sleep in
 * real time because the player compares real time between its steps.
 */
package com.lanvevan.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.lanvevan.tracker.host.Phone;
import com.lanvevan.tracker.host.ShadowFirebaseInstanceId;
import com.lanvevan.tracker.host.ShadowGoogleApiAvailability;
import com.lanvevan.tracker.host.ShadowInstantScroller;
import com.lanvevan.tracker.ui.Device.AlarmActivity;
import com.lanvevan.tracker.ui.Device.DeviceActivity;
import com.lanvevan.tracker.ui.Device.DeviceCmdActivity;
import com.lanvevan.tracker.ui.Device.DeviceCommandHistoryActivity;
import com.lanvevan.tracker.ui.Device.DeviceDetailActivity;
import com.lanvevan.tracker.ui.Device.DeviceFunctionsActivity;
import com.lanvevan.tracker.ui.Device.DeviceEditActivity;
import com.lanvevan.tracker.ui.Device.DevicePlaybackActivity;
import com.lanvevan.tracker.ui.Device.DeviceServerInfoActivity;
import com.lanvevan.tracker.ui.Device.DeviceSettingsActivity;
import com.lanvevan.tracker.ui.Device.DeviceTrackActivity;
import com.lanvevan.tracker.ui.Device.ShareLocationListActivity;
import com.lanvevan.tracker.ui.Device.StreetViewActivity;
import com.lanvevan.tracker.ui.Device.TirePressureActivity;
import com.lanvevan.tracker.ui.customer.DeviceEfenceBindActivity;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.ui.common.ImageShowActivity;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.ui.customer.CustomerTreeActivity;
import com.lanvevan.tracker.ui.customer.MainActivity;
import com.lanvevan.tracker.ui.customer.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The customer's devices on the map and in the list, the device menu, live tracking,
 * playback, device details and edits, the device-account home, the service provider and street view, each run
 * from the sign-in against the platform stand-in; then the playback period rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseInstanceId.class,
        ShadowInstantScroller.class})
public class DeviceJobsTest {
    // Replaced by boot() before every test, so each test begins with a freshly booted app and
    // platform.
    private Phone phone;

    @Before
    public void boot() {
        phone = Phone.boot();
        // OkGo's instance is process-wide and outlives each Phone, so clearing its cookie jar
        // keeps cookies from an earlier test's sign-in out of this test's requests.
        com.lzy.okgo.OkGo.getInstance().getCookieJar().clear();
    }

    /** The map a MapFragment hands out (the stand-in keeps what the app put on it). */
    private GoogleMap mapOf(MapFragment fragment) {
        // Hands the fragment's getMapAsync to the shared helper as a method reference.
        return mapOf(fragment::getMapAsync);
    }

    private GoogleMap mapOf(SupportMapFragment fragment) {
        // Does the same for the support-library fragment that the tracking and playback screens
        // use.
        return mapOf(fragment::getMapAsync);
    }

    // Gets the map by asking for it and running the main looper until the ready callback has
    // fired. The assertion fails the test if the callback never came, for example because the
    // fragment is not attached.
    private GoogleMap mapOf(java.util.function.Consumer<com.google.android.gms.maps.OnMapReadyCallback> getMapAsync) {
        // A one-element array lets the lambda store the map, because a captured local variable
        // must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        getMapAsync.accept(m -> map[0] = m);
        // The ready callback is posted to the main thread, so it only runs once the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(map[0]);
        return map[0];
    }

    /** A view of one of the home's tab fragments (each has its own title bar ids). */
    private View inFragment(int fragment, int view) {
        // Expects the current activity to host the given fragment with its view already created.
        // If it does not, the chain throws a NullPointerException instead of returning null.
        return phone.activity().getFragmentManager().findFragmentById(fragment).getView().findViewById(view);
    }

    private Marker markerOf(GoogleMap map, long deviceid) {
        // The app stores the device id as the marker's snippet text, so the id is compared as a
        // string. This returns null when no marker matches, and callers then fail on the
        // dereference.
        for (Marker m : map.getMarkers()) if (String.valueOf(deviceid).equals(m.getSnippet())) return m;
        return null;
    }

    private JsonObject device(long id) {
        // Reads the platform's stored record for the device, such as lat, lng, devicename or
        // track, as the expected values.
        return phone.platform.find("devices", "deviceid", id);
    }

    private String str(int id) {
        // Resolves a string resource, so the assertions hold in whatever locale the app's
        // resources give.
        return phone.app.getString(id);
    }

    @Test
    public void monitorShowsEveryActiveDeviceAndRefreshes() {
        phone.signIn("fleet", "fleet2024");
        // Signing in as a customer lands on MainActivity, and settle lets the first device request
        // be answered before the map is read.
        MainActivity main = phone.waitFor(MainActivity.class);
        phone.settle();
        Fragment monitor = main.getFragmentManager().findFragmentById(R.id.fragmentmonitor);
        GoogleMap map = mapOf((MapFragment) monitor.getChildFragmentManager().findFragmentById(R.id.map));

        // 1003 never online (speed -9) and 1004 expired stay off the map, as the code skips them
        List<String> shown = new ArrayList<>();
        for (Marker m : map.getMarkers()) shown.add(m.getSnippet());
        // Five devices exist but only three get markers: 1001, 1002 and 1010.
        assertEquals(3, shown.size());
        for (long id : new long[]{1001, 1002, 1010}) {
            Marker m = markerOf(map, id);
            JsonObject d = device(id);
            assertEquals(d.get("lat").getAsDouble(), m.getPosition().latitude, 1e-6);
            assertEquals(d.get("lng").getAsDouble(), m.getPosition().longitude, 1e-6);
            // A title is the device name followed by its model in parentheses, and the devices
            // here are either VT05S or OBD-II units.
            assertTrue(m.getTitle(), m.getTitle().startsWith(d.get("devicename").getAsString() + "(VT05S)")
                    || m.getTitle().startsWith(d.get("devicename").getAsString() + "(OBD-II)"));
        }
        assertTrue(markerOf(map, 1002).getTitle(), markerOf(map, 1002).getTitle().contains(str(R.string.offline)));
        assertTrue(markerOf(map, 1010).getTitle(), markerOf(map, 1010).getTitle().contains(str(R.string.stringstatic)));
        assertTrue(markerOf(map, 1010).getIcon().getBitmap().getHeight() >= 16);   // its state's image, not a blank pixel

        // a tracker reports a new position: the next refresh on the monitor interval moves its marker
        int before = phone.platform.calls("monitor").size();
        phone.platform.report(1010, 59.9, 10.8, 0, 0);
        // Idling 12 seconds of looper time lets the monitor's refresh timer fire. The reply
        // arrives off the main thread, so waitFor then polls until a new request has been made and
        // the marker has reached latitude 59.9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        phone.waitFor(() -> phone.platform.calls("monitor").size() > before
                && markerOf(map, 1010).getPosition().latitude == 59.9);
        // The refresh asks for the signed-in customer's devices, which is customer 200.
        assertEquals("200", phone.platform.lastCall("monitor").get("customerid"));
        assertEquals(10.8, markerOf(map, 1010).getPosition().longitude, 1e-9);

        // tapping a device and its info window opens its menu
        map.clickMarker(markerOf(map, 1002));
        // The first tap only shows the info window, and the tap on that window is what opens the
        // menu.
        assertTrue(markerOf(map, 1002).isInfoWindowShown());
        map.clickInfoWindow();
        DeviceFunctionsActivity menu = phone.waitFor(DeviceFunctionsActivity.class);
        phone.settle();
        // The menu screen's title and IMEI row show the record of the tapped device, 1002.
        assertEquals("Van 02", ((TextView) phone.byId("tabs_title")).getText().toString());
        assertEquals("358899050000002", ((TextView) phone.byId("tv_imei")).getText().toString());
    }

    @Test
    public void devicesTabGroupsCountsTreeAndSearch() {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        phone.settle();
        // Switches the home to the devices tab by its label.
        phone.click(str(R.string.target)).settle();
        // This group string is built with the groups helper below, and a group with no devices
        // still appears as "name()".
        ExpandableListView list = (ExpandableListView) phone.byId("listview");
        // groups: the default group first, then the customer's groups, each with its devices
        assertEquals("[Default group(1003,1004), Trucks(1001), Vans(1002,1010)]".replace("Default group", str(R.string.defaultGroup)),
                groups(list).toString());
        // 1001 moving and 1010 still are online; 1002 offline, 1003 never online and 1004 expired are offline
        assertNotNull(phone.find(str(R.string.all) + "[5]"));
        // The bracketed number is the count printed on each filter button, so tapping "online[2]"
        // both checks that count and filters the list.
        phone.click(str(R.string.online) + "[2]");
        assertEquals("[" + str(R.string.defaultGroup) + "(), Trucks(1001), Vans(1010)]", groups((ExpandableListView) phone.byId("listview")).toString());
        phone.click(str(R.string.offline) + "[3]");
        assertEquals("[" + str(R.string.defaultGroup) + "(1003,1004), Trucks(), Vans(1002)]", groups((ExpandableListView) phone.byId("listview")).toString());

        // search (the customer has sub-customers): a device by IMEI, opened into its menu
        phone.click(inFragment(R.id.fragmentdevice, R.id.tabs_right));
        phone.waitFor(SearchActivity.class);
        // The search text goes into the title field, and the right-hand text button runs the
        // search.
        phone.type("tabs_title", "358899050000010").clickId("tabs_right_tv").settle();
        ListView found = (ListView) phone.byId("listview_device");
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        phone.waitFor(DeviceFunctionsActivity.class);
        phone.settle();
        // Opening a search result loads that one device through deviceAndGpsone, with deviceid
        // 1010.
        assertEquals("1010", phone.platform.lastCall("deviceAndGpsone").get("deviceid"));
        assertEquals("Van 10", ((TextView) phone.byId("tabs_title")).getText().toString());
        // The first back leaves the menu, the second leaves search.
        phone.back().back();
        phone.waitFor(MainActivity.class);
        phone.settle();

        // the customer tree: choosing the sub-customer shows its devices
        phone.click(inFragment(R.id.fragmentdevice, R.id.tabs_back));
        phone.waitFor(CustomerTreeActivity.class);
        phone.settle();
        ListView tree = (ListView) phone.byId("listview");
        assertEquals(1, tree.getAdapter().getCount());
        assertNotNull(phone.find("Oslo Delivery North"));
        tree.performItemClick(null, 0, 0);
        phone.waitFor(MainActivity.class);
        phone.settle();
        // Choosing sub-customer 201 reloads the devices tab with that customer's devices, and its
        // name then shows on the home.
        assertEquals("201", phone.platform.lastCall("customerDeviceAndGpsone").get("customerid"));
        assertNotNull(phone.find("Oslo Delivery North"));
        // The sub-customer has one device, 1005, which is online.
        phone.click(str(R.string.all) + "[1]");
        assertNotNull(phone.find(str(R.string.online) + "[1]"));
        assertEquals("[" + str(R.string.defaultGroup) + "(1005)]", groups((ExpandableListView) phone.byId("listview")).toString());
    }

    @Test
    public void deviceMenuOpensItsScreensAndHoldsBackExpiredOrInactive() {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        phone.settle();
        phone.click(str(R.string.target)).settle();

        // Device 1001 is moving and not expired, so every row of the menu should open its screen.
        openFromList(1001);
        assertEquals("358899050000001", ((TextView) phone.byId("tv_imei")).getText().toString());
        assertEquals(View.VISIBLE, phone.byId("rly_tirepressure").getVisibility());   // it reports tyres
        assertEquals(View.GONE, phone.byId("rly_obd").getVisibility());
        // Each row pairs a menu view id with the activity its tap should start.
        Object[][] rows = {{"rly_devicedetail", DeviceDetailActivity.class}, {"rly_devicetrack", DeviceTrackActivity.class},
                {"rly_deviceplayback", DevicePlaybackActivity.class}, {"rly_devicecommand", DeviceCmdActivity.class},
                {"rly_devicecommandhis", DeviceCommandHistoryActivity.class}, {"rly_devicealarms", AlarmActivity.class},
                {"rly_devicesettings", DeviceSettingsActivity.class}, {"rly_tirepressure", TirePressureActivity.class},
                {"rly_geofence", DeviceEfenceBindActivity.class}, {"rly_sharelocation", ShareLocationListActivity.class}};
        for (Object[] row : rows) {
            phone.clickId((String) row[0]);
            // This is an unchecked cast of the table's Class entry. waitFor fails if a different
            // activity comes up.
            Activity opened = phone.waitFor((Class<? extends Activity>) row[1]);
            // Every menu screen receives the device id as an int extra, and 0 means it was
            // missing.
            assertEquals(1001, opened.getIntent().getIntExtra("deviceid", 0));
            phone.settle();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null) dialog.dismiss();   // playback opens with its time dialog
            // The opened screen is finished and the test waits for the menu again, so the next
            // row's click reaches the menu.
            opened.finish();
            phone.waitFor(DeviceFunctionsActivity.class);
        }
        phone.clickId("rly_imei");
        // Tapping the IMEI row copies it and confirms with the clipboard toast, without opening a
        // screen.
        assertEquals(str(R.string.clipboard), Phone.toast());
        phone.back().waitFor(MainActivity.class);
        phone.settle();

        // expired (1004): the tracking functions are refused, its details still open
        openFromList(1004);
        // For expired device 1004, tracking is refused with a toast and no screen starts.
        phone.clickId("rly_devicetrack");
        assertEquals(str(R.string.targetExpired), Phone.toast());
        phone.clickId("rly_deviceplayback");
        // Playback is refused as well, so the menu is still the current activity.
        assertTrue(phone.activity() instanceof DeviceFunctionsActivity);
        phone.clickId("rly_devicedetail");
        // Details open even for an expired device.
        phone.waitFor(DeviceDetailActivity.class).finish();
        phone.waitFor(DeviceFunctionsActivity.class);
        phone.back().waitFor(MainActivity.class);
        phone.settle();

        // never online (1003, speed -9): refused as not activated
        openFromList(1003);
        // Device 1003 has never reported, and its alarms are refused as not activated.
        phone.clickId("rly_devicealarms");
        assertEquals(str(R.string.targetUnactivated), Phone.toast());
        assertTrue(phone.activity() instanceof DeviceFunctionsActivity);
    }

    @Test
    public void liveTrackingFollowsReportsMakesQuickFenceAndNavigates() {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        phone.settle();
        phone.click(str(R.string.target)).settle();
        openFromList(1001);
        phone.clickId("rly_devicetrack");
        DeviceTrackActivity track = phone.waitFor(DeviceTrackActivity.class);
        phone.settle();
        // The tracking screen uses a support map fragment, and its map holds only the device's
        // marker.
        GoogleMap map = mapOf((SupportMapFragment) track.getSupportFragmentManager().findFragmentById(R.id.map_track));
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        JsonObject stored = device(1001);
        assertEquals(stored.get("lat").getAsDouble(), marker.getPosition().latitude, 1e-6);
        assertEquals(stored.get("lng").getAsDouble(), marker.getPosition().longitude, 1e-6);
        // The marker's title starts with the status line, such as "status:moving(", and the time
        // line shows the stored hearttime.
        assertTrue(marker.getTitle(), marker.getTitle().startsWith(str(R.string.status) + ":" + str(R.string.moving) + "("));
        assertTrue(marker.getTitle(), marker.getTitle().contains(str(R.string.time) + ":"
                + DateUtil.getStringTimeByLong(stored.get("hearttime").getAsLong())));
        // The info window opens by itself without a tap.
        assertTrue(marker.isInfoWindowShown());

        // the tracker reports twice: the marker follows, the trail grows by a segment each time
        phone.platform.report(1001, 59.92, 10.75, 55, 90);
        // Waits for the screen's own next position request instead of a fixed delay.
        nextTrackingRound();
        assertEquals(59.92, marker.getPosition().latitude, 1e-9);
        assertTrue(marker.getTitle(), marker.getTitle().contains("55"));
        // The first report adds one polyline from the old position to the new one.
        assertEquals(1, map.getPolylines().size());
        phone.platform.report(1001, 59.93, 10.76, 0, 0);
        nextTrackingRound();
        assertEquals(2, map.getPolylines().size());
        // Each report adds its own two-point polyline. The second one runs from 59.92,10.75 to
        // 59.93,10.76.
        assertEquals(new LatLng(59.92, 10.75), map.getPolylines().get(1).getPoints().get(0));
        assertEquals(new LatLng(59.93, 10.76), map.getPolylines().get(1).getPoints().get(1));
        // The second report has speed 0, so the status switches to static.
        assertTrue(marker.getTitle(), marker.getTitle().startsWith(str(R.string.status) + ":" + str(R.string.stringstatic)));

        // the quick 300 m geofence around its position
        phone.clickId("map_quick_geofence_iv");
        // The confirmation text names the device.
        assertNotNull(phone.find(String.format(str(R.string.quickNewFenceTipsAndroid), "Truck 01")));
        answerDialog(true);
        assertEquals(str(R.string.success), Phone.toast());
        JsonObject fence;
        // The platform's data is read while holding the platform's lock, and the fence is
        // deep-copied so the assertions below work on a snapshot.
        synchronized (phone.platform) {
            com.google.gson.JsonArray fences = phone.platform.data().getAsJsonArray("geofences");
            fence = fences.get(fences.size() - 1).getAsJsonObject().deepCopy();
        }
        assertTrue(fence.toString(), fence.get("geofencename").getAsString().startsWith("Truck 01 300m"));
        // The fence parameter lists longitude, latitude and radius, so the last reported point
        // 59.93,10.76 becomes "10.76,59.93,300".
        assertTrue(fence.toString(), fence.get("geofenceparam").getAsString().contains("10.76,59.93,300"));
        // The new fence is bound to the tracked device, 1001.
        assertEquals(1001, fence.getAsJsonArray("bindings").get(0).getAsJsonObject().get("deviceid").getAsLong());

        // navigation: without Google Maps a hint; with it, the maps app is asked to navigate there
        phone.clickId("iv_navigation");
        // No maps package is installed yet, so a dialog with the hint appears and no intent goes
        // out.
        assertNotNull(phone.find(str(R.string.uninstallgooglemaptip)));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        android.content.pm.PackageInfo maps = new android.content.pm.PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Installing a package named like the maps app makes the package manager report it, and
        // the next tap takes the other branch.
        shadowOf(phone.app.getPackageManager()).installPackage(maps);
        phone.clickId("iv_navigation");
        // phone.external holds the intents sent out of the app, and the newest one is the
        // navigation request.
        Intent nav = phone.external.get(phone.external.size() - 1);
        assertEquals("com.google.android.apps.maps", nav.getPackage());
        // The navigation URI puts latitude before longitude: 59.93,10.76.
        assertEquals("google.navigation:q=59.93,10.76", nav.getData().toString());
    }

    @Test
    public void playbackLoadsTheStoredTrackAndPlaysIt() throws Exception {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        phone.settle();
        phone.click(str(R.string.target)).settle();
        openFromList(1002);
        phone.clickId("rly_deviceplayback");
        DevicePlaybackActivity playback = phone.waitFor(DevicePlaybackActivity.class);
        phone.settle();
        GoogleMap map = mapOf((SupportMapFragment) playback.getSupportFragmentManager().findFragmentById(R.id.map_playback));

        // the time dialog: the begin time two days back, chosen on the date screen; the end stays "now"
        long begin = chooseBeginDaysBack(2);
        phone.byId("tv_done").performClick();   // no step: the clock stays put however fast the reply comes
        // from here the phone's clock runs at real speed: the player checks the real time between its steps
        for (int k = 0; k < 500 && map.getPolylines().isEmpty(); k++) play(0);
        long replied = SystemClock.uptimeMillis();   // the reply starts the player's timer
        Map<String, String> asked = phone.platform.lastCall("playback");
        assertEquals("1002", asked.get("deviceid"));
        // The begin time chosen on the date screen reaches the request unchanged.
        assertEquals(begin, Long.parseLong(asked.get("begintime")));

        // the stored track of both trips: one polyline through every point, a stop where the van stood 15 h
        List<LatLng> points = new ArrayList<>();
        // The expected points are the stored track samples whose time is after begin and at or
        // before the requested end. Each sample is [time, lat, lng].
        long end = Long.parseLong(asked.get("endtime"));
        for (com.google.gson.JsonElement e : device(1002).getAsJsonArray("track")) {
            com.google.gson.JsonArray p = e.getAsJsonArray();
            if (p.get(0).getAsLong() > begin && p.get(0).getAsLong() <= end) points.add(new LatLng(p.get(1).getAsDouble(), p.get(2).getAsDouble()));
        }
        assertEquals(1, map.getPolylines().size());
        // One polyline holds every point in order, so a missing or reordered sample fails this
        // assertion.
        assertEquals(points, map.getPolylines().get(0).getPoints());
        List<Marker> stops = new ArrayList<>();
        // Stop markers are recognised by the "#STOP#" snippet, and the moving car is the marker
        // without a snippet.
        for (Marker m : map.getMarkers()) if ("#STOP#".equals(m.getSnippet())) stops.add(m);
        assertEquals(1, stops.size());
        assertEquals(new LatLng(59.95, 10.77), stops.get(0).getPosition());
        // The stop's title starts with the stay-time label.
        assertTrue(stops.get(0).getTitle(), stops.get(0).getTitle().startsWith(str(R.string.stayTime) + ":"));

        // the fastest speed (80 ms a point) chosen before the first step (due after the normal 240 ms)
        phone.byId("tabs_right1").performClick();
        assertEquals(View.VISIBLE, phone.byId("speed_rly").getVisibility());
        ((ListView) phone.byId("speed_listview")).performItemClick(null, 4, 4);
        assertEquals(View.GONE, phone.byId("speed_rly").getVisibility());
        // the test's steps begin 60 ms after the reply, so that each of its 80 ms holds one step of the player
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, replied + 60 - SystemClock.uptimeMillis())));
        // Together with the 60 ms above, the first step falls 300 ms after the reply. That puts
        // the car on the first point.
        play(240);
        Marker car = null;
        for (Marker m : map.getMarkers()) if (m.getSnippet() == null) car = m;
        assertEquals(points.get(0), car.getPosition());
        for (int k = 1; k <= 3; k++) {
            // At the fastest speed each 80 ms moves the car exactly one point, and this is checked
            // for points 1 to 3.
            play(80);
            assertEquals(points.get(k), car.getPosition());
        }

        // played to the end: the summary shows the mileage along the track
        double km = 0;
        // The expected mileage sums the distances between consecutive points, computed with
        // CommonUtils.getDistance.
        for (int k = 1; k < points.size(); k++)
            km += CommonUtils.getDistance(points.get(k - 1).latitude, points.get(k - 1).longitude, points.get(k).latitude, points.get(k).longitude);
        // Plays in 80 ms steps until the summary shows. The bound of five extra steps keeps a
        // stuck player from looping forever.
        for (int k = 0; k < points.size() + 5 && phone.find(str(R.string.mileage) + ":") == null; k++) play(80);
        assertEquals(points.get(points.size() - 1), car.getPosition());
        // The summary shows the mileage formatted by CalculateUtil.getMileageDisplay, and the
        // screen's texts are printed if it does not match.
        assertNotNull(phone.texts().toString(), phone.find(str(R.string.mileage) + ":" + CalculateUtil.getMileageDisplay(phone.app, km)));
    }

    @Test
    public void playbackRefusesAnEmptyPeriodAReversedOneAndOneOverAMonth() throws Exception {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        phone.settle();
        phone.click(str(R.string.target)).settle();
        openFromList(1010);
        phone.clickId("rly_deviceplayback");
        phone.waitFor(DevicePlaybackActivity.class);
        phone.settle();
        // today: the van last drove yesterday, nothing stored since midnight
        phone.clickId("rly_today").settle();
        assertEquals("1010", phone.platform.lastCall("playback").get("deviceid"));
        assertEquals(str(R.string.noGpsRecord), Phone.toast());
        // The request count from here on must not grow, because both periods below are refused
        // before any request is made.
        int asked = phone.platform.calls("playback").size();

        // The right title button reopens the time dialog.
        phone.clickId("tabs_right");
        chooseDaysBack("rly_endtime", R.string.endTime, "tv_endtime", 3);   // before the default begin (today 0:00)
        phone.clickId("tv_done");
        // The end lies before the begin, so the period is refused with the end-time error.
        assertEquals(str(R.string.endTimeError), Phone.toast());
        realPause(2100);   // the screen shows one toast per 2 s
        // A begin 40 days back and an end 3 days back make a 37-day period, which is over the
        // one-month limit.
        chooseBeginDaysBack(40);   // 37 days up to the end
        phone.clickId("tv_done").settle();
        assertEquals(str(R.string.maxTimeOneMonth), Phone.toast());
        // Neither refused period sent a playback request.
        assertEquals(asked, phone.platform.calls("playback").size());
    }


    /** Lets {@code ms} pass on the phone, in real time as well (the player compares System.currentTimeMillis()). */
    private void play(long ms) {
        // Sleeps at least 5 ms even for play(0), so the real clock always advances a little. Then
        // it idles the looper by the requested time.
        realPause(Math.max(ms, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        phone.follow();
    }

    private long chooseBeginDaysBack(int days) throws Exception {
        // Uses the begin row, its title resource and the text view that shows the chosen begin
        // time.
        return chooseDaysBack("rly_begintime", R.string.beginTime, "tv_begintime", days);
    }

    /** On the playback time dialog: a time row opens the date screen, where a day back is chosen and confirmed. */
    private long chooseDaysBack(String row, int title, String shownIn, int days) throws Exception {
        phone.clickId(row);
        DateDialogActivity date = phone.waitFor(DateDialogActivity.class);
        // (the time dialog stays open below the date screen, so its views are looked up in the screen itself)
        assertEquals(str(title), ((TextView) date.findViewById(R.id.tv_time)).getText().toString());
        NumberPicker day = date.findViewById(R.id.day_picker);
        // Reflection is used because setValue does not notify the picker's listener.
        // setValueInternal with true does notify it, so the date screen sees the change.
        java.lang.reflect.Method scroll = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        scroll.setAccessible(true);
        // Moves the day wheel back by days from its current value.
        scroll.invoke(day, day.getValue() - days, true);   // as a swipe on the day wheel does
        int hour = ((NumberPicker) date.findViewById(R.id.hour_picker)).getValue();
        int minute = ((NumberPicker) date.findViewById(R.id.minute_picker)).getValue();
        // The expected time is today minus days, at the hour and minute shown on the pickers, with
        // seconds and milliseconds at zero. For example, two days back with 9 and 30 on the
        // pickers gives 09:30:00.000 two days ago.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, -days);
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, minute);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        // Confirming closes the date screen and returns to the playback screen.
        phone.click(date.findViewById(R.id.tv_done));
        phone.waitFor(DevicePlaybackActivity.class);
        phone.settle();
        assertTrue(date.isFinishing());
        // The chosen time is written into the row's text view, formatted by DateUtil.
        assertEquals(DateUtil.getStringTimeByLong(c.getTimeInMillis()), ((TextView) phone.byId(shownIn)).getText().toString());
        // Returns the expected milliseconds so a caller can compare them with the request.
        return c.getTimeInMillis();
    }

    @Test
    public void deviceDetailShowsStoredFieldsAndEditSavesThem() {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        phone.settle();
        phone.click(str(R.string.target)).settle();
        openFromList(1002);
        phone.clickId("rly_devicedetail");
        phone.waitFor(DeviceDetailActivity.class);
        phone.settle();
        // Each detail row shows one field of the stored record of device 1002.
        assertEquals("Van 02", text("message_device_name_tv"));
        assertEquals("358899050000002", text("message_device_imei_tv"));
        assertEquals("+4791000002", text("message_device_sim_tv"));
        assertEquals("EL 22334", text("message_device_car_code_tv"));
        assertEquals("VT05S", text("message_device_type_tv"));
        assertEquals(str(R.string.offline), text("message_device_status_tv"));

        // The right title text opens the edit screen, prefilled from the same record.
        phone.clickId("tabs_right_tv");
        DeviceEditActivity edit = phone.waitFor(DeviceEditActivity.class);
        phone.settle();
        assertEquals("Van 02", text("etTargetName"));
        assertEquals("EL 22334", text("etCarNumber"));
        // an empty name is refused before anything reaches the platform
        phone.type("etTargetName", "  ").clickId("tabs_right_tv");
        assertEquals(str(R.string.customerNameNull), Phone.toast());
        // No editdevice request was recorded, so lastCall returns null.
        assertEquals(null, phone.platform.lastCall("editdevice"));

        realPause(2100);   // the screen shows one toast per 2 s: the user takes a moment to type
        phone.type("etTargetName", "Van 2B").type("etCarNumber", "EL 99999").type("etSimcard", "+4791000099");
        // The icon row's fifth child stores icontype 23.
        phone.click(((android.view.ViewGroup) phone.byId("icon_lly1")).getChildAt(4));   // the motorbike icon (type 23)
        phone.clickId("tabs_right_tv").settle();
        assertEquals(str(R.string.saveSuccess), Phone.toast());
        // A successful save finishes the edit screen.
        assertTrue(edit.isFinishing());
        JsonObject stored = device(1002);
        assertEquals("Van 2B", stored.get("devicename").getAsString());
        assertEquals("EL 99999", stored.get("carnumber").getAsString());
        assertEquals("+4791000099", stored.get("simcard").getAsString());
        assertEquals(23, stored.get("icontype").getAsInt());
        // The save request carries optimistic=1.
        assertEquals("1", phone.platform.lastCall("editdevice").get("optimistic"));

        // back on the detail screen (reloaded), then on the menu, the new values show
        phone.waitFor(DeviceDetailActivity.class);
        assertEquals("Van 2B", text("message_device_name_tv"));
        assertEquals("EL 99999", text("message_device_car_code_tv"));
        assertEquals("+4791000099", text("message_device_sim_tv"));
        phone.back().waitFor(DeviceFunctionsActivity.class);
        // The menu title shows the new name too.
        assertEquals("Van 2B", text("tabs_title"));
    }

    @Test
    public void deviceAccountHomeOpensItsFourTabsAndShowsUnreadAlarms() {
        // Signing in with a device IMEI opens the device home instead of the customer home.
        phone.signIn("358899050000001", "truck2024");
        DeviceActivity home = phone.waitFor(DeviceActivity.class);
        phone.settle();
        // the badge: the two unread alarms of this device
        assertEquals("2", text("arm_unread"));
        // The unread count is requested for the signed-in device, 1001.
        assertEquals("1001", phone.platform.lastCall("unreadAlarmNumber").get("deviceid"));

        // tracking (first tab): the device on the map at its position, titled with its name
        Fragment tracking = home.getFragmentManager().findFragmentById(R.id.fragmenttrack);
        // The tracking tab is the one shown first.
        assertFalse(tracking.isHidden());
        GoogleMap map = mapOf((MapFragment) tracking.getChildFragmentManager().findFragmentById(R.id.map1));
        assertEquals(1, map.getMarkers().size());
        LatLng opened = map.getMarkers().get(0).getPosition();
        phone.platform.report(1001, 59.9201, 10.7433, 40, 90);
        nextTrackingRound();
        // The first report draws a polyline from the opening position to the reported one.
        assertEquals(Arrays.asList(opened, new LatLng(59.9201, 10.7433)), map.getPolylines().get(0).getPoints());
        Map<String, String> read = phone.platform.lastCall("deviceAndGpsone");
        assertEquals("1001", read.get("deviceid"));
        assertEquals("Truck 01", ((TextView) inFragment(R.id.fragmenttrack, R.id.tabs_title)).getText().toString());

        // Each pair is a tab index and the fragment that should then be the only visible one. The
        // last pair goes back to tracking.
        int[][] tabs = {{1, R.id.fragmentplayback}, {2, R.id.fragmentinformation}, {3, R.id.fragmentsettings}, {0, R.id.fragmenttrack}};
        for (int[] tab : tabs) {
            // Playback's time dialog stays open after its tab is shown, so any showing dialog is
            // closed before the next tab is tapped.
            dismissDialog();
            tab(tab[0]);
            for (int id : new int[]{R.id.fragmenttrack, R.id.fragmentplayback, R.id.fragmentinformation, R.id.fragmentsettings})
                assertEquals("tab " + tab[0], id != tab[1], home.getFragmentManager().findFragmentById(id).isHidden());
            if (tab[1] == R.id.fragmentplayback)   // playback opens on its time dialog
                assertNotNull(phone.find(str(R.string.beginTime)));
            if (tab[1] == R.id.fragmentinformation) {
                assertEquals("358899050000001", ((TextView) inFragment(R.id.fragmentinformation, R.id.message_device_imei_tv)).getText().toString());
                assertEquals(View.VISIBLE, inFragment(R.id.fragmentinformation, R.id.arm_staus).getVisibility());
            }
        }
    }

    @Test
    public void serviceProviderShowsTheDealerAndItsPortrait() {
        phone.signIn("358899050000001", "truck2024");
        phone.waitFor(DeviceActivity.class);
        phone.settle();
        tab(3);
        // The settings tab's service-provider row opens the dealer screen.
        phone.click(inFragment(R.id.fragmentsettings, R.id.my_sever));
        phone.waitFor(DeviceServerInfoActivity.class);
        phone.settle();
        // the dealer above the device's owner
        assertEquals("Nordic Track AS", text("name_tv"));
        assertEquals("Kari Nordmann", text("persion_name_tv"));
        assertEquals("+47 22 33 44 55", text("phone_tv"));
        assertEquals("sales@nordictrack.example", text("email_tv"));
        assertEquals("Karl Johans gate 1, 0154 Oslo", text("address_tv"));
        assertEquals("http://nordictrack.example", text("tv_webpage"));

        phone.clickId("iv_header");
        ImageShowActivity shown = phone.waitFor(ImageShowActivity.class);
        // The portrait path is built from the platform's base URL plus the portrait path with a
        // version query.
        assertEquals(phone.platform.url() + "/portrait/c100?v=1", shown.getIntent().getStringExtra("path"));
        ImageView image = shown.findViewById(R.id.iv_show1);
        // Waits up to 10 s for the image to load and become a bitmap drawable.
        phone.waitFor("the portrait", () -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 10000);
        // The loaded portrait is 48 pixels wide, so it is the platform's image and not a
        // placeholder.
        assertEquals(48, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void streetViewOpensOnTheDevicePosition() {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        phone.settle();
        JsonObject van = device(1010);
        // The street view screen is started directly, with the extras it reads for the device's
        // name and position.
        Intent intent = new Intent(phone.app, StreetViewActivity.class);
        intent.putExtra("deviceid", 1010L);
        intent.putExtra("devicename", van.get("devicename").getAsString());
        intent.putExtra("latitude", van.get("lat").getAsDouble());
        intent.putExtra("longitude", van.get("lng").getAsDouble());
        StreetViewActivity street = (StreetViewActivity) phone.start(intent);
        final StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((StreetViewPanoramaFragment) street.getFragmentManager().findFragmentById(R.id.streetviewpanorama))
                .getStreetViewPanoramaAsync(p -> panorama[0] = p);
        phone.settle();
        assertEquals("Van 10", ((TextView) street.findViewById(R.id.tabs_title)).getText().toString());
        // The panorama opens at the latitude and longitude from the extras.
        assertEquals(new LatLng(59.905, 10.78), panorama[0].getPosition());
        assertTrue(panorama[0].isStreetNamesEnabled() && panorama[0].isUserNavigationEnabled());
        // no imagery there (the stand-in has none): the hint, and OK closes the screen
        assertNotNull(phone.find(str(R.string.streetviewaUnvailable)));
        // Confirming the hint finishes the screen and leaves MainActivity on top.
        answerDialog(true);
        assertTrue(street.isFinishing());
        assertTrue(phone.activity() instanceof MainActivity);
    }


    private String text(String id) {
        View v = phone.byId(id);
        // Fails with the view id when the current screen has no view with that id, instead of
        // throwing a NullPointerException.
        assertNotNull("no view " + id, v);
        return ((TextView) v).getText().toString();
    }

    private static void realPause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so an interrupted test thread still sees it.
            Thread.currentThread().interrupt();
        }
    }

    /** Taps a tab of the home's bottom bar. */
    private void tab(int index) {
        com.google.android.material.tabs.TabLayout bar = (com.google.android.material.tabs.TabLayout) phone.byId("tablayout");
        // Clicks the tab's own view and then settles, so the fragment switch is done before
        // assertions.
        phone.click(bar.getTabAt(index).view).settle();
    }

    private void dismissDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that has already been dismissed, so it is only
        // dismissed while it is still showing.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        phone.step();
    }


    /** Taps the showing alert dialog's positive (or negative) button and lets the app react. */
    private void answerDialog(boolean positive) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        int which = positive ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE;
        // The app shows both AppCompat and framework alert dialogs, which have no common
        // getButton, so the button is looked up according to the dialog's type.
        View button = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        phone.click(button).settle();
    }

    /** Runs the tracking countdown until the next position query has been answered. */
    private void nextTrackingRound() {
        // Counts track requests so the loop can stop as soon as a new one has been made.
        int before = phone.platform.calls("track").size();
        // Advances the countdown one second at a time for at most 15 seconds. The assertion below
        // fails if no request came in that time.
        for (int k = 0; k < 15 && phone.platform.calls("track").size() == before; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            phone.step();
        }
        phone.settle();
        assertTrue(phone.platform.calls("track").size() > before);
    }

    /** Taps a device in the Devices tab's list (all tab) and waits for its menu. */
    private void openFromList(long deviceid) {
        // Searches the Devices tab's list in whatever filter it currently shows, so the device
        // must be visible there.
        ExpandableListView list = (ExpandableListView) inFragment(R.id.fragmentdevice, R.id.listview);
        android.widget.ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (((CustomerDeviceAdnGpsEntry.RecordBean.DataBean) a.getChild(g, c)).getDeviceid() == deviceid) {
                    // performItemClick takes a flat position, which counts group headers. The
                    // group and child indices are therefore packed and converted.
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    phone.waitFor(DeviceFunctionsActivity.class);
                    phone.settle();
                    return;
                }
        // Reached only when no group contains the device.
        throw new AssertionError("device " + deviceid + " not in the list");
    }

    /** The list's groups as "name(deviceid,...)" (the name without the adapter's count suffix). */
    private static List<String> groups(ExpandableListView list) {
        // Each group becomes its name followed by its children's device ids, comma-separated, in
        // adapter order.
        List<String> out = new ArrayList<>();
        android.widget.ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // The name comes from the group bean, so any count the adapter adds to the shown label
            // is left out.
            StringBuilder b = new StringBuilder(((CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean) a.getGroup(g)).getName()).append('(');
            for (int c = 0; c < a.getChildrenCount(g); c++)
                b.append(c > 0 ? "," : "").append(((CustomerDeviceAdnGpsEntry.RecordBean.DataBean) a.getChild(g, c)).getDeviceid());
            out.add(b.append(')').toString());
        }
        return out;
    }
}
