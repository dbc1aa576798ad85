/*
 * Drives the app's sign-in flows end to end under Robolectric, with the Play services availability
 * check and the Firebase instance id replaced by the two shadows named in @Config. Each test boots
 * a Phone, acts on its screens through helpers such as launch, type, click, waitFor and settle,
 * and then checks three things: the activity showing, the toast text, and what phone.platform
 * recorded or stores. What it records includes the fields of the last login, modifypwd or logout
 * call and each customer's stored password hash. A second Phone.boot() inside a test acts as a
 * restart of the app, so what the first one wrote (remembered account, terms tick, login flag) is
 * read back by the second.
 */
package com.lanvevan.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.host.Phone;
import com.lanvevan.tracker.host.ShadowFirebaseInstanceId;
import com.lanvevan.tracker.host.ShadowGoogleApiAvailability;
import com.lanvevan.tracker.ui.Device.DeviceActivity;
import com.lanvevan.tracker.ui.Login.ChangePwActivity;
import com.lanvevan.tracker.ui.Login.ChangeSimplePasswordActivity;
import com.lanvevan.tracker.ui.Login.LoginActivity;
import com.lanvevan.tracker.ui.Login.ServiceTermsActivity;
import com.lanvevan.tracker.ui.common.WelcomeActivity;
import com.lanvevan.tracker.ui.customer.GeneralActivity;
import com.lanvevan.tracker.ui.customer.MainActivity;
import com.lanvevan.tracker.utils.MD5Util;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The start, signing in and out, the default and changed passwords, the version check and the terms. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseInstanceId.class})
public class SignInJobsTest {
    // Replaced by boot() before every test, so no screen or state held here carries from one test
    // to the next.
    private Phone phone;

    @Before
    public void boot() {
        // OkGo.getInstance() is a singleton whose cookie jar outlives each Phone, so it is emptied
        // before booting and the app starts without cookies from an earlier test.
        OkGo.getInstance().getCookieJar().clear();
        phone = Phone.boot();
    }

    @After
    public void clear() {
        // Emptied again afterwards so whatever runs next in the same process does not inherit this
        // test's cookies.
        OkGo.getInstance().getCookieJar().clear();
    }

    // Resolves a string resource through the app, so assertions compare against the text the app
    // itself shows rather than a copied literal.
    private String text(int id) {
        return phone.app.getString(id);
    }

    // ---------------------------------------------------------------- the start

    @Test
    public void startOpensLoginOnAFreshInstallThenSignsInByItselfWithTheRememberedAccount() {
        // Nothing is remembered yet, so the app lands on login; a non-null lastCall here would
        // mean a sign-in was attempted on its own.
        phone.launch();
        phone.waitFor(LoginActivity.class);
        assertNull(phone.platform.lastCall("login"));

        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);

        // the app is started again: Welcome signs in with the remembered account by itself
        Phone again = Phone.boot();
        again.launch();
        again.waitFor(MainActivity.class);
        // The start-up sign-in sends the MD5 of the remembered password, not the clear text, and
        // marks itself with auto set to "1".
        Map<String, String> login = again.platform.lastCall("login");
        assertEquals("fleet", login.get("username"));
        assertEquals(MD5Util.getMD5("fleet2024"), login.get("passwd"));
        assertEquals("1", login.get("auto"));
    }

    @Test
    public void autoSignInRefusedByThePlatformShowsItsErrorAndOpensLogin() {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);

        Phone again = Phone.boot();   // the app starts again; meanwhile the password was changed elsewhere
        // Edited while holding the platform object's monitor and before launch, so the start-up
        // login meets the changed hash; customer 200 holds the fleet account's password, as the
        // password-change tests show.
        synchronized (again.platform) {
            customer(again, 200).addProperty("passwd", MD5Util.getMD5("changed-elsewhere"));
        }
        again.launch();
        again.waitFor(LoginActivity.class);
        // The refused auto sign-in shows the same code20001 text as a wrong manual password.
        // Passing true as the default to getBoolean makes the next assertion fail if isLogin was
        // never written, so it must have been set to false.
        assertEquals(text(R.string.code20001), Phone.toast());
        assertFalse(new ShareData(again.app).getBoolean("isLogin", true));
    }

    @Test
    public void startWithoutPlayServicesShowsTheErrorDialogAndGoesNoFurther() {
        // step() runs before the dialog text is looked for, and settle() afterwards, before
        // checking that neither the login screen nor a login call followed.
        phone.withoutPlayServices();
        phone.launch();
        phone.step();
        phone.activity(WelcomeActivity.class);
        // The joined screen texts are the failure message, showing what was visible when the
        // dialog text was not found.
        assertTrue(String.join("|", phone.texts()), phone.find("Google Play services") != null);
        phone.settle();
        assertFalse(phone.activity() instanceof LoginActivity);
        assertNull(phone.platform.lastCall("login"));
    }

    // ---------------------------------------------------------------- signing in

    @Test
    public void customerSignsInToTheHomeWithFourTabs() {
        phone.signIn("fleet", "fleet2024");
        MainActivity main = phone.waitFor(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tablayout);
        assertEquals(4, tabs.getTabCount());
        // Each tab title is looked up by its resolved text, and that text is the failure message
        // when it is missing.
        for (int id : new int[]{R.string.monitor, R.string.target, R.string.alarm, R.string.me})
            assertNotNull(text(id), phone.find(text(id)));
        // The defaults "" and false make both checks fail when signing in wrote nothing.
        assertEquals("fleet", new ShareData(phone.app).getString("uid", ""));
        assertTrue(new ShareData(phone.app).getBoolean("isLogin", false));
    }

    @Test
    public void deviceAccountSignsInToTheDeviceHome() {
        // This account lands on DeviceActivity instead of MainActivity, and its username is sent
        // as typed.
        phone.signIn("358899050000001", "truck2024");
        phone.waitFor(DeviceActivity.class);
        assertEquals("358899050000001", phone.platform.lastCall("login").get("username"));
        assertEquals(2, phone.platform.calls("latestversion").size());   // on the login screen, then on the home
    }

    @Test
    public void wrongPasswordShowsThePlatformsErrorAndStaysOnLogin() {
        phone.signIn("fleet", "wrong");
        phone.activity(LoginActivity.class);
        assertEquals(text(R.string.code20001), Phone.toast());
        assertFalse(new ShareData(phone.app).getBoolean("isLogin", false));
    }

    @Test
    public void emptyAccountOrPasswordIsRefusedBeforeAnyCall() {
        phone.launch();
        phone.waitFor(LoginActivity.class);
        // The terms are ticked first, so from here only the account and password decide whether
        // tv_done is enabled.
        phone.settle();
        phone.clickId("iv_checker_agree");
        View done = phone.byId("tv_done");
        assertFalse(done.isEnabled());

        LoginActivity login = phone.activity(LoginActivity.class);
        phone.type("login_et_username", "fleet");
        assertFalse(done.isEnabled());
        // tv_done stays disabled, so the listener is called directly to reach its checks; with
        // only the account filled, it asks for the password.
        login.onLoginListener(done);
        assertEquals(text(R.string.inputPwd), Phone.toast());

        // Without this pause the next toast would fall inside the 2 s limit and Phone.toast()
        // would still return inputPwd.
        pauseForToast();
        phone.type("login_et_username", "   ").type("login_et_pw", "fleet2024");   // blanks only
        assertFalse(done.isEnabled());
        login.onLoginListener(done);
        // Three spaces count as no account, giving accountNull instead of a login call.
        assertEquals(text(R.string.accountNull), Phone.toast());
        phone.settle();
        // settle() first lets any started request run, so the null really means no login was sent.
        assertNull(phone.platform.lastCall("login"));
    }

    @Test
    public void lastAccountsAreOfferedOnLoginAndCanBeRemoved() {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        signOutFromMe();
        phone.signIn("dealer", "dealer2024");
        phone.waitFor(MainActivity.class);
        signOutFromMe();

        // The most recent account comes first: dealer, signed in last, fills row 1 and fleet row
        // 2.
        phone.clickId("show_history");
        assertEquals("dealer", history(1));
        assertEquals("fleet", history(2));

        // picking a remembered account signs in with its stored password
        phone.click(phone.byId("history_rly2"));
        phone.settle();
        phone.waitFor(MainActivity.class);
        assertEquals("fleet", phone.platform.lastCall("login").get("username"));
        assertEquals(MD5Util.getMD5("fleet2024"), phone.platform.lastCall("login").get("passwd"));
        signOutFromMe();

        // removing one leaves the other
        phone.clickId("show_history");
        phone.click(((ViewGroup) phone.byId("history_rly1")).getChildAt(1));   // its delete mark
        assertEquals("dealer", history(1));
        // With one account left, row 2 is hidden (GONE) rather than emptied.
        assertEquals(View.GONE, phone.activity().findViewById(R.id.history_rly2).getVisibility());

        // back closes the list, not the screen
        LoginActivity login = phone.activity(LoginActivity.class);
        phone.back();
        assertEquals(View.GONE, login.findViewById(R.id.history_rly).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void demoAccountSignsInWhenTheConfigurationOffersIt() {
        phone.launch();
        phone.waitFor(LoginActivity.class);
        phone.settle();
        // The demo entry is clicked by its resolved text once settle() has let the login screen
        // finish its start-up work.
        phone.click(text(R.string.demo));
        phone.waitFor(MainActivity.class);
        assertEquals("demo", phone.platform.lastCall("login").get("username"));
    }

    @Test
    public void termsGateLogInUntilTickedAndTheirRowOpensThePlatformsTermsPage() throws Exception {
        phone.launch();
        phone.waitFor(LoginActivity.class);
        // With both fields filled, tv_done stays disabled until the agree box is ticked; the terms
        // row is visible from the start.
        assertEquals(View.VISIBLE, phone.byId("rly_loginterms1").getVisibility());
        phone.type("login_et_username", "fleet").type("login_et_pw", "fleet2024");
        assertFalse(phone.byId("tv_done").isEnabled());
        phone.clickId("iv_checker_agree");
        assertTrue(phone.byId("tv_done").isEnabled());

        Phone again = Phone.boot();   // the app starts again: the tick is kept
        again.launch();
        again.waitFor(LoginActivity.class);
        // The tick survives the restart: the box is selected on the new Phone without being
        // clicked.
        assertTrue(again.byId("iv_checker_agree").isSelected());
        again.clickId("rly_loginterms1");
        ServiceTermsActivity terms = again.waitFor(ServiceTermsActivity.class);
        String url = shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl();
        // The system property tracker.server gives the server's base URL; the page is then fetched
        // to show the URL is served and not only built.
        assertEquals(System.getProperty("tracker.server") + "/terms.html", url);
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Terms of Service</h1>"));
        }
    }

    // ---------------------------------------------------------------- the default password

    @Test
    public void userOnTheDefaultPasswordMustChangeItThenReachesTheHome() {
        // Signing in with 123456 leads to ChangeSimplePasswordActivity instead of the home.
        phone.signIn("newuser", "123456");
        phone.waitFor(ChangeSimplePasswordActivity.class);
        phone.type("et_newpassword", "hansen2024").type("et_confirmpassword", "hansen2024");
        phone.clickId("tabs_right_tv");
        phone.waitFor(MainActivity.class);
        // The old password goes out as Constants.MD5_123456, and the new hash lands in customer
        // 202, the record of newuser.
        assertEquals(Constants.MD5_123456, phone.platform.lastCall("modifypwd").get("oldpwd"));
        assertEquals(MD5Util.getMD5("hansen2024"), phone.platform.find("customers", "customerid", 202).get("passwd").getAsString());
    }

    @Test
    public void theDefaultPasswordAgainOrAMismatchIsRefusedBeforeAnyCall() {
        phone.signIn("newuser", "123456");
        phone.waitFor(ChangeSimplePasswordActivity.class);
        // Picking 123456 again is refused with notDefualtPwd.
        phone.type("et_newpassword", "123456").type("et_confirmpassword", "123456");
        phone.clickId("tabs_right_tv");
        assertEquals(text(R.string.notDefualtPwd), Phone.toast());
        // Paused so the mismatch toast is not swallowed by the 2 s limit.
        pauseForToast();
        phone.type("et_newpassword", "hansen2024").type("et_confirmpassword", "hansen2025");
        phone.clickId("tabs_right_tv");
        assertEquals(text(R.string.matchPwdError), Phone.toast());
        phone.settle();
        // Neither refusal sent modifypwd, and the screen is still the change-password one.
        assertNull(phone.platform.lastCall("modifypwd"));
        phone.activity(ChangeSimplePasswordActivity.class);
    }

    // ---------------------------------------------------------------- changing the password

    @Test
    public void changedPasswordIsStoredAndUsedByTheNextSignIn() {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        openChangePassword();
        // login_et_pw1 takes the old password, login_et_pw2 and login_et_pw3 the new one and its
        // repeat.
        phone.type("login_et_pw1", "fleet2024").type("login_et_pw2", "fleet2025").type("login_et_pw3", "fleet2025");
        phone.clickId("tabs_right_tv");
        phone.waitFor(GeneralActivity.class);
        assertEquals(text(R.string.modifySuccess), Phone.toast());
        // Customer 200, the fleet account's record, now holds the hash of the new password.
        assertEquals(MD5Util.getMD5("fleet2025"), phone.platform.find("customers", "customerid", 200).get("passwd").getAsString());
        phone.back();
        phone.waitFor(MainActivity.class);

        signOutFromMe();
        // After the change the old password is refused and login stays; only the new one reaches
        // the home.
        phone.signIn("fleet", "fleet2024");
        phone.activity(LoginActivity.class);
        phone.signIn("fleet", "fleet2025");
        phone.waitFor(MainActivity.class);
    }

    @Test
    public void wrongOldPasswordIsRefusedByThePlatform() {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        openChangePassword();
        phone.type("login_et_pw1", "nope").type("login_et_pw2", "fleet2025").type("login_et_pw3", "fleet2025");
        phone.clickId("tabs_right_tv");
        // settle() lets the modifypwd request finish; the screen stays on ChangePwActivity and the
        // stored hash is unchanged.
        phone.settle();
        phone.activity(ChangePwActivity.class);
        assertEquals(text(R.string.code20001), Phone.toast());
        assertEquals(MD5Util.getMD5("fleet2024"), phone.platform.find("customers", "customerid", 200).get("passwd").getAsString());
    }

    // ---------------------------------------------------------------- the version check

    @Test
    public void newerVersionOnThePlatformShowsTheVersionDialogAtSignIn() {
        // The boolean is false here and true in the next test, where it makes the update forced;
        // the note text is what waitForText watches for.
        phone.platform.publishVersion("1.1", 2, false, "Street view for every device");
        phone.launch();
        phone.waitFor(LoginActivity.class);
        phone.waitForText("Street view for every device");
        assertNotNull(phone.find(text(R.string.newVersion)));
    }

    @Test
    public void aForcedUpdateThatWasPutAsideStillBlocksSignIn() {
        phone.platform.publishVersion("1.1", 2, true, "Security fix");
        phone.launch();
        phone.waitFor(LoginActivity.class);
        phone.waitForText("Security fix");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));   // tapped beside it
        // step() lets the dismissal run, after which the dialog no longer shows.
        phone.step();
        assertFalse(dialog.isShowing());

        // Dismissing the forced update did not clear it: trying to sign in brings the same note
        // back and no login call is made.
        phone.type("login_et_username", "fleet").type("login_et_pw", "fleet2024").clickId("iv_checker_agree").clickId("tv_done");
        phone.waitForText("Security fix");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(phone.platform.lastCall("login"));
    }

    // ---------------------------------------------------------------- signing out

    @Test
    public void signingOutFromMeReturnsToLoginAndForgetsTheSession() {
        // Sets the FCM token the app will read, so the logout call can be checked to carry it as
        // newfcmtoken.
        ShadowFirebaseInstanceId.issue("fcm-me");
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        assertTrue(phone.platform.hasSession());
        signOutFromMe();
        assertEquals("fcm-me", phone.platform.lastCall("logout").get("newfcmtoken"));
        assertFalse(phone.platform.hasSession());
        // Only one activity is left after signing out, so back cannot return to the home.
        assertEquals(1, phone.activities().size());

        Phone again = Phone.boot();   // the app starts again: nobody is signed in
        again.launch();
        again.waitFor(LoginActivity.class);
        again.settle();
        // The restart reaches login with no login call, so signing out cleared what the start-up
        // sign-in uses.
        assertNull(again.platform.lastCall("login"));
    }

    @Test
    public void signingOutFromTheDeviceSettingsReturnsToLogin() {
        ShadowFirebaseInstanceId.issue("fcm-device");
        phone.signIn("358899050000001", "truck2024");
        DeviceActivity home = phone.waitFor(DeviceActivity.class);
        phone.settle();
        TabLayout tabs = home.findViewById(R.id.tablayout);
        // Tab 3 of the device home holds the exit row clicked next.
        phone.click(tabs.getTabAt(3).view);
        phone.settle();
        phone.clickId("exit");
        phone.waitFor(LoginActivity.class);
        phone.settle();
        assertNotNull(phone.platform.lastCall("logout"));
        assertFalse(phone.platform.hasSession());
        // uid is emptied on this sign-out path; the default "" matches both an empty and a missing
        // value.
        assertEquals("", new ShareData(phone.app).getString("uid", ""));
    }

    // ---------------------------------------------------------------- helpers

    private static com.google.gson.JsonObject customer(Phone p, long id) {
        // Linear search of the customers array by customerid;
        // autoSignInRefusedByThePlatformShowsItsErrorAndOpensLogin edits the object returned here
        // with addProperty.
        for (com.google.gson.JsonElement c : p.platform.data().getAsJsonArray("customers"))
            if (c.getAsJsonObject().get("customerid").getAsLong() == id) return c.getAsJsonObject();
        // An unknown id fails the test with a message naming it instead of returning null.
        throw new AssertionError("no customer " + id);
    }

    /** The account shown in row 1..3 of the remembered accounts. */
    private String history(int row) {
        // Row n is the view with id history_rlyn; child 0 is the account's TextView and child 1
        // the delete mark clicked in lastAccountsAreOfferedOnLoginAndCanBeRemoved.
        return ((TextView) ((ViewGroup) phone.byId("history_rly" + row)).getChildAt(0)).getText().toString();
    }

    private void selectTab(int position) {
        // Reads the tab layout of whatever activity is current, so the same helper serves any
        // screen that has R.id.tablayout.
        TabLayout tabs = phone.activity().findViewById(R.id.tablayout);
        phone.click(tabs.getTabAt(position).view);
        phone.settle();
    }

    /** Me, General, Change password. */
    private void openChangePassword() {
        // Tab 3 is the one holding the rly_general row.
        selectTab(3);
        phone.clickId("rly_general");
        phone.waitFor(GeneralActivity.class);
        phone.clickId("pw_rly");
        phone.waitFor(ChangePwActivity.class);
    }

    /** A screen shows at most one toast per 2 s (real time). */
    private static void pauseForToast() {
        try {
            // 2100 ms is the 2 s limit plus a margin, slept in real time because that is how the
            // limit is measured; on interrupt the flag is restored so the runner still sees it.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void signOutFromMe() {
        // Waits for login and settles, so the logout call is recorded before callers check it.
        selectTab(3);
        phone.clickId("exit");
        phone.waitFor(LoginActivity.class);
        phone.settle();
    }
}
