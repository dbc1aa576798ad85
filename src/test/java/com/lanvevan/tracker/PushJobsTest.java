/*
 * Drives the app's Firebase messaging entry points under Robolectric and checks them against the
 * platform held by Phone. Token issue and refresh are checked in the platform's per-account token
 * list and in the parameters of the refreshFCMToken and login calls. Pushes built by deliver are
 * read back from the notification manager and tapped to see which screen opens. A second group
 * starts the launcher intent directly with notification data as extras, which checks the same
 * routing without a posted notification. Every test signs in as the fleet account first, and OkGo
 * cookies and the shadow's issued token are cleared around each test.
 */
package com.lanvevan.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.fcm.ItFirebaseInstanceIDService;
import com.lanvevan.tracker.fcm.ItFirebaseMessagingService;
import com.lanvevan.tracker.host.Phone;
import com.lanvevan.tracker.host.ShadowFirebaseInstanceId;
import com.lanvevan.tracker.host.ShadowGoogleApiAvailability;
import com.lanvevan.tracker.ui.Login.LoginActivity;
import com.lanvevan.tracker.ui.common.WelcomeActivity;
import com.lanvevan.tracker.ui.customer.ArmDetailActivity;
import com.lanvevan.tracker.ui.customer.MainActivity;
import com.lanvevan.tracker.ui.customer.MessageDetialActivity;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

/** FCM tokens reach the platform; pushes become notifications that open the alarm or message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseInstanceId.class})
public class PushJobsTest {
    // Booted fresh for each test; every helper below acts through it.
    private Phone phone;

    @Before
    public void boot() {
        // OkGo's cookie jar belongs to a shared singleton, so it is cleared before booting to keep
        // an earlier test's session from carrying into this one.
        OkGo.getInstance().getCookieJar().clear();
        phone = Phone.boot();
    }

    @After
    public void clear() {
        OkGo.getInstance().getCookieJar().clear();
        // The token issued through the shadow lives in static state; resetting it stops the next
        // test from starting with this test's token.
        ShadowFirebaseInstanceId.reset();
    }

    // ---------------------------------------------------------------- the token

    @Test
    public void refreshedTokenIsSentToThePlatformAndTheNextSignInCarriesIt() {
        // The token issued before sign-in is the one the login sends, so the platform lists
        // exactly it for the account.
        ShadowFirebaseInstanceId.issue("fcm-old");
        signInAsFleet();
        assertEquals(Collections.singletonList("fcm-old"), phone.platform.tokens("fleet"));

        ShadowFirebaseInstanceId.issue("fcm-new");
        // The service is built and created by Robolectric, then onTokenRefresh is called directly,
        // as the system would call it after the token changed; settle lets its request to the
        // platform finish.
        Robolectric.buildService(ItFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        phone.settle();
        // The refresh request carries both tokens so the platform can swap them: afterwards the
        // stored setting holds the new token and the account lists only it, not both.
        Map<String, String> refresh = phone.platform.lastCall("refreshFCMToken");
        assertEquals("fcm-old", refresh.get("oldfcmtoken"));
        assertEquals("fcm-new", refresh.get("newfcmtoken"));
        assertEquals("fcm-new", SettingsUtil.getFcmToken(new ShareData(phone.app)));
        assertEquals(Collections.singletonList("fcm-new"), phone.platform.tokens("fleet"));

        // signed out and in again: the login carries the stored token and the platform keeps it for the account
        TabLayout tabs = phone.activity().findViewById(R.id.tablayout);
        // The fourth tab holds the exit entry that signs out back to the login screen.
        phone.click(tabs.getTabAt(3).view);
        phone.clickId("exit");
        phone.waitFor(LoginActivity.class);
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        Map<String, String> login = phone.platform.lastCall("login");
        // Both token parameters equal the stored token because no refresh happened since the last
        // one; the platform keeps a single entry, not a duplicate.
        assertEquals("fcm-new", login.get("oldfcmtoken"));
        assertEquals("fcm-new", login.get("newfcmtoken"));
        assertEquals(Collections.singletonList("fcm-new"), phone.platform.tokens("fleet"));
    }

    // ---------------------------------------------------------------- the notification

    @Test
    public void alarmPushOpensTheAlarmDetail() throws Exception {
        signInAsFleet();
        // Type 1 with an alarmid makes an alarm push; the title and body come from the
        // notification part of the message and must reach the posted notification unchanged.
        Notification n = deliver("Truck 01", "Out of geofence", "type", "1", "alarmid", "46");
        assertEquals("Truck 01", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Out of geofence", n.extras.getString(Notification.EXTRA_TEXT));
        tap(n);
        phone.waitFor(ArmDetailActivity.class);
        // A marker title starting with the device name shows that the detail screen loaded alarm
        // 46, and the alarmDetail call carried that id.
        assertTrue(alarmMarker().startsWith("Truck 01"));
        assertEquals("46", phone.platform.lastCall("alarmDetail").get("alarmid"));
    }

    @Test
    public void dataOnlyAlarmPushStillBecomesANotification() throws Exception {
        signInAsFleet();
        // A null title makes deliver send the data alone; the service still posts a notification,
        // with no title, and its intent still routes to alarm 46.
        Notification n = deliver(null, null, "type", "1", "alarmid", "46");
        assertNull(n.extras.getString(Notification.EXTRA_TITLE));
        tap(n);
        phone.waitFor(ArmDetailActivity.class);
        assertEquals("46", phone.platform.lastCall("alarmDetail").get("alarmid"));
    }

    @Test
    public void messagePushOpensTheMessage() throws Exception {
        signInAsFleet();
        // Type 2 routes by its id key to the message screen; the awaited text belongs to message
        // 3, fetched with the id sent as messageid.
        tap(deliver("Nordic Track AS", "New message", "type", "2", "id", "3"));
        phone.waitFor(MessageDetialActivity.class);
        phone.waitForText("Van 10 expires in less than a month");
        assertEquals("3", phone.platform.lastCall("messageDetail").get("messageid"));
    }

    @Test
    public void otherPushOpensTheLauncher() throws Exception {
        signInAsFleet();
        Notification n = deliver("Nordic Track AS", "Hello", "type", "5");
        // An unrecognised type gets a content intent with the launcher's ACTION_MAIN action, so
        // tapping it lands on WelcomeActivity.
        assertEquals(Intent.ACTION_MAIN, shadowOf(n.contentIntent).getSavedIntent().getAction());
        tap(n);
        phone.activity(WelcomeActivity.class);
    }

    // ---------------------------------------------------------------- the launcher with a notification's extras

    @Test
    public void welcomeStartedFromAnAlarmNotificationOpensTheAlarm() {
        signInAsFleet();
        // Starts the launch intent carrying notification data as extras; WelcomeActivity must read
        // them and go on to the alarm instead of the home screen.
        phone.start(notificationLaunch("type", "1", "alarmid", "46"));
        phone.waitFor(ArmDetailActivity.class);
        assertTrue(alarmMarker().startsWith("Truck 01"));
        assertEquals("46", phone.platform.lastCall("alarmDetail").get("alarmid"));
    }

    @Test
    public void notificationExtrasWithoutAUsableIdStartTheAppAsUsual() {
        signInAsFleet();
        // An alarmid that is not a number gives no usable target: the app signs in automatically
        // (auto=1 on login), lands on the main screen and makes no alarmDetail call.
        phone.start(notificationLaunch("type", "1", "alarmid", "not-a-number"));
        phone.waitFor(MainActivity.class);
        assertEquals("1", phone.platform.lastCall("login").get("auto"));
        assertNull(phone.platform.lastCall("alarmDetail"));
    }

    @Test
    public void welcomeStartedFromAMessageNotificationOpensTheMessage() {
        signInAsFleet();
        phone.start(notificationLaunch("type", "2", "id", "3"));
        phone.waitFor(MessageDetialActivity.class);
        phone.waitForText("Van 10 expires in less than a month");
    }

    // ---------------------------------------------------------------- helpers

    /** The title of the marker ArmDetailActivity puts on its map (the map stand-in keeps it). */
    private String alarmMarker() {
        // The marker can only be read from the GoogleMap handed to the async callback; the
        // one-element array lets the lambda pass the map out, and waitFor polls until the callback
        // ran and a marker was added.
        MapFragment fragment = (MapFragment) phone.activity().getFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        phone.waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        return map[0].getMarkers().get(0).getTitle();
    }

    // The settle after reaching MainActivity lets the home screen's pending work finish before a
    // test inspects the platform.
    private void signInAsFleet() {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        phone.settle();
    }

    /** The launcher intent as the system tray builds it for a tapped notification: the data as String extras. */
    private Intent notificationLaunch(String... data) {
        // Starts from the package's own launch intent, so the component and action match what the
        // launcher would start.
        Intent intent = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
        Bundle extras = new Bundle();
        // Arguments are read as key, value pairs, and the k + 1 bound drops an odd trailing key;
        // for example (type, 1, alarmid, 46) gives the extras type=1 and alarmid=46.
        for (int k = 0; k + 1 < data.length; k += 2) extras.putString(data[k], data[k + 1]);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * An FCM message as it arrives: the app's messaging service created by the system and handed the message
     * (notification title and body, and the data; a null title sends the data alone); answers the notification it posted.
     */
    private Notification deliver(String title, String body, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "402837165093");
        // nanoTime makes the message id differ on every call.
        bundle.putString("google.message_id", "0:" + System.nanoTime());
        if (title != null) {
            // These keys form the notification payload that RemoteMessage reads; leaving them out
            // makes a data-only message.
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        // Data pairs are added the same way as in notificationLaunch, with an odd trailing key
        // dropped.
        for (int k = 0; k + 1 < data.length; k += 2) bundle.putString(data[k], data[k + 1]);
        ItFirebaseMessagingService service = Robolectric.buildService(ItFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted; each test delivers once, so a second one would
        // be a duplicate.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** The user taps the notification. */
    private void tap(Notification n) throws Exception {
        assertNotNull(n.contentIntent);
        // Sending the PendingIntent starts what it holds, and step runs the looper so the started
        // activity is created.
        n.contentIntent.send();
        phone.step();
    }
}
