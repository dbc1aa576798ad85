/*
 * Drives the tracker app through its message list and message detail, alarm notification settings,
 * profile editing with a gallery portrait, the feedback form and the support contacts. Each test
 * boots a new Phone, clears OkGo's cookies, signs in as the fleet customer and walks the screens
 * by clicking and typing. After each step it checks two things: what the screen shows, and what
 * the in-process platform stored or was asked. Helpers find a list row from any text it shows,
 * turn NumberPicker wheels through the picker's internal setter so its listener fires, and answer
 * the app's image request as the system picker would. Tests that read several toasts wait between
 * them in real time.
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
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvevan.tracker.host.Phone;
import com.lanvevan.tracker.model.MessageListEntry;
import com.lanvevan.tracker.host.ShadowFirebaseInstanceId;
import com.lanvevan.tracker.host.ShadowGoogleApiAvailability;
import com.lanvevan.tracker.host.ShadowInstantScroller;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.ui.customer.ArmSettingActivity;
import com.lanvevan.tracker.ui.customer.ArmTypesActivity;
import com.lanvevan.tracker.ui.customer.CustomerEditActivity;
import com.lanvevan.tracker.ui.customer.CustomerFeedbackActivity;
import com.lanvevan.tracker.ui.customer.MainActivity;
import com.lanvevan.tracker.ui.customer.MessageDetialActivity;
import com.lanvevan.tracker.ui.customer.MessageListActivity;
import com.lanvevan.tracker.ui.customer.SupportCallActivity;
import com.lanvevan.tracker.views.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** Messages, notification settings, profile with portrait, feedback and support contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseInstanceId.class,
        ShadowInstantScroller.class}, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // real pixels: the picked picture is cropped and shown
public class ProfileMessageJobsTest {
    // Customer id of the signed-in fleet account. fleet() looks up the stored customer record by
    // this id, and messages addressed to this customer carry "c200" in their to field.
    private static final long FLEET = 200;
    private Phone phone;

    @Before
    public void setUp() {
        // A new Phone is booted before each test. The tests assume the platform's starting data,
        // for example four fleet messages and no feedback calls, on every run.
        phone = Phone.boot();
        // OkGo.getInstance() is process-wide, so cookies from an earlier test's sign-in would
        // otherwise still be sent when this test signs in.
        com.lzy.okgo.OkGo.getInstance().getCookieJar().clear();
    }

    private String str(int id) {
        return phone.app.getString(id);
    }

    /** The user reads a toast: a screen shows at most one toast in two seconds (BaseActivity.showShortToast). */
    private static void readToast() throws InterruptedException {
        // Sleeps for real time rather than stepping the looper: 2100 ms is just past the
        // two-second gap, so the next toast the test reads is the new one.
        Thread.sleep(2100);
    }

    /** Signs in as the fleet customer and opens the Me tab of the home screen. */
    private void meTab() {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        // settle after the tab click gives the Me tab time to load its data, such as the unread
        // badge and the customer name, before any test reads it.
        phone.click(str(R.string.me)).settle();
    }

    /** The shown view with this id name (the home screen holds a title bar per tab). */
    private View shownById(String idName) {
        // Resolves the id name at run time and takes the first match among the shown views only,
        // so a hidden tab's title bar with the same id is passed over.
        int id = phone.app.getResources().getIdentifier(idName, "id", phone.app.getPackageName());
        for (View v : Phone.views(phone.root())) if (v.getId() == id) return v;
        // The failure lists every text on screen, so a wrong screen or a missing row is easy to
        // spot from the message alone.
        throw new AssertionError("no shown view " + idName + ": " + phone.texts());
    }

    /** Taps (or long-presses) the list row showing this text. */
    private void clickRow(String text, boolean longPress) {
        // Any view showing the text will do, for example a TextView deep inside the row layout.
        View v = phone.find(text);
        if (v == null) throw new AssertionError("no row \"" + text + "\": " + phone.texts());
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // The loop above climbs to the view directly under the AdapterView, which is the row the
        // adapter made. The text must sit inside a list, or the climb never finds one.
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        // The position comes from the row view itself, so it already counts any header rows the
        // ListView has.
        int pos = list.getPositionForView(v);
        // A long press calls the list's long-click listener directly, so the list must have one
        // set. A tap goes through performItemClick, which calls the item-click listener.
        if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
        else list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        // One step lets the screen react to the click, for example by opening a dialog or a detail
        // screen, before the caller looks at it.
        phone.step();
    }

    /** The row of a list showing this text. */
    private View row(String text) {
        View v = phone.find(text);
        if (v == null) throw new AssertionError("no row \"" + text + "\": " + phone.texts());
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // Same climb as in clickRow. Callers look inside the returned row for its own unread dot
        // or check mark.
        return v;
    }

    private JsonObject message(long id) {
        // null once the platform no longer holds the message, which the delete check relies on.
        return phone.platform.find("messages", "messageid", id);
    }

    private JsonObject fleet() {
        return phone.platform.find("customers", "customerid", FLEET);
    }

    // ---------------------------------------------------------------- messages

    @Test
    public void messagesArePagedInReadAndDeleted() {
        meTab();
        // The badge view is read once on the Me tab and kept, so the later checks after returning
        // home look at the same view.
        View badge = phone.byId("v_message_staus");
        assertEquals(View.VISIBLE, badge.getVisibility());   // messages 3 and 4 are unread

        phone.clickId("rly_message");
        phone.waitFor(MessageListActivity.class);
        phone.settle();
        // The first page is asked from time 0, meaning no lower bound.
        assertEquals("0", phone.platform.lastCall("messageList").get("fromtime"));
        ListView list = (ListView) phone.byId("rotate_header_list_view");
        // The footer views (the load-more line) are subtracted so only message rows are counted:
        // four messages, all belonging to the fleet customer.
        assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());   // fleet's, newest first
        List<String> texts = phone.texts();
        // indexOf compares screen positions: the newer notice must come before the welcome text
        // because the list is sorted newest first.
        assertTrue(texts.toString(), texts.indexOf("New: scheduled reports can now be sent to three e-mail addresses.")
                < texts.indexOf("Welcome to Nordic Track. Your fleet account is ready."));
        // All four messages fit on one page, so the footer says everything is loaded instead of
        // offering more.
        assertNotNull(phone.find(str(R.string.allDataLoad)));
        View unread = row("Van 10 expires").findViewById(R.id.v_unread);
        assertEquals(View.VISIBLE, unread.getVisibility());

        clickRow("Van 10 expires", false);
        assertEquals(str(R.string.info), ((TextView) phone.byId("tv_title")).getText().toString());
        assertEquals("Van 10 expires in less than a month. Contact us to renew its service.",
                ((TextView) phone.byId("tv_content")).getText().toString());
        // Confirming the detail dialog marks message 3 read on the platform. The row's unread dot
        // turns INVISIBLE, which keeps the space it takes in the row.
        phone.clickId("tv_done").settle();
        assertEquals(1, message(3).get("readstatus").getAsInt());
        assertEquals(View.INVISIBLE, row("Van 10 expires").findViewById(R.id.v_unread).getVisibility());

        // A long press asks whether to delete the message. tv_done confirms, which removes message
        // 2 from the platform and from the list, so four rows become three.
        clickRow("Planned platform maintenance", true);
        assertNotNull(phone.find(str(R.string.deleteMessageTip)));
        phone.clickId("tv_done").settle();
        assertNull(message(2));
        assertNull(phone.find("Planned platform maintenance"));
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());

        // back home one message is still unread; opening it from its notification reads it and clears the badge
        phone.back().waitFor(MainActivity.class);
        phone.settle();
        // The badge stays visible because message 4 has not been read yet.
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Opens the detail screen as a notification would, carrying only the message id as a long
        // extra "messageId".
        phone.start(new Intent(phone.app, MessageDetialActivity.class).putExtra("messageId", 4L));
        phone.settle();
        assertEquals("Platform", ((TextView) phone.byId("tv_comefrom")).getText().toString());
        assertEquals("New: scheduled reports can now be sent to three e-mail addresses.",
                ((TextView) phone.byId("tv_content")).getText().toString());
        // Tapping the content copies it to the clipboard and reports this with a toast.
        phone.clickId("tv_content");
        assertEquals(str(R.string.clipboard), Phone.toast());
        ClipboardManager clipboard = (ClipboardManager) phone.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("New: scheduled reports can now be sent to three e-mail addresses.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Opening the detail screen alone marks message 4 read; no confirmation is needed here.
        assertEquals(1, message(4).get("readstatus").getAsInt());
        phone.back().waitFor(MainActivity.class);
        phone.settle();
        // GONE once no unread message remains, as seen after the Me tab shows again.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void aFullPageOfMessagesLoadsTheNextFromTheLastShown() {
        // Thirty extra read messages a minute apart: the k-th is at now - (k+1) minutes, so Notice
        // 30 is the oldest, at now - 30 minutes.
        long now = System.currentTimeMillis();
        // The platform's data is changed while holding its monitor, the same lock the tests take
        // wherever they edit it.
        synchronized (phone.platform) {
            JsonArray messages = phone.platform.data().getAsJsonArray("messages");
            for (int k = 0; k < 30; k++) {
                JsonObject m = new JsonObject();
                m.addProperty("messageid", 100 + k);
                m.addProperty("to", "c200");
                m.addProperty("sender", "Platform");
                m.addProperty("createtime", now - (k + 1) * 60_000L);
                m.addProperty("readstatus", 1);
                m.addProperty("content", "Notice " + (k + 1));
                messages.add(m);
            }
        }
        meTab();
        phone.clickId("rly_message");
        phone.waitFor(MessageListActivity.class);
        phone.settle();
        ListView list = (ListView) phone.byId("rotate_header_list_view");
        // the first page is full: at the end of the list the user taps "Load more" (unless the list, showing its
        // end, has already asked), which asks for the messages older than the last one shown
        TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The footer is the adapter's last item. It is tapped only while it still offers more,
        // since the list may already have asked on reaching its end.
        if (str(R.string.loadMore).equals(more.getText().toString())) phone.click(more).settle();
        List<Map<String, String>> pages = phone.platform.calls("messageList");
        assertEquals("0", pages.get(0).get("fromtime"));
        // Worked example: the last request asked from now - 30 minutes, the time of Notice 30. So
        // the full first page held the 30 new notices, and the 4 stored messages came after them.
        assertEquals("" + (now - 30 * 60_000L), pages.get(pages.size() - 1).get("fromtime"));
        assertEquals(34, list.getAdapter().getCount() - list.getFooterViewsCount());
        java.util.Set<Long> ids = new java.util.HashSet<>();
        // The ids are collected into a set; 34 distinct ids show the second page neither repeated
        // nor dropped the message at the page edge.
        for (int k = 0; k < 34; k++) ids.add(((MessageListEntry.RecordBean) list.getAdapter().getItem(k)).getMessageid());
        assertEquals(34, ids.size());
        // The same footer view now says that all data is loaded, so no third page is offered.
        assertEquals(str(R.string.allDataLoad), more.getText().toString());
    }

    @Test
    public void aNotificationOfADeletedMessageShowsThePlatformsAnswer() {
        meTab();
        synchronized (phone.platform) {
            phone.platform.data().getAsJsonArray("messages").remove(0);   // message 1, gone meanwhile
        }
        phone.start(new Intent(phone.app, MessageDetialActivity.class).putExtra("messageId", 1L));
        phone.settle();
        // A missing message is shown as the toast text of the platform's answer code, and the
        // content field stays empty.
        assertEquals(str(R.string.code20005), Phone.toast());
        assertEquals("", ((TextView) phone.byId("tv_content")).getText().toString());
    }

    // ---------------------------------------------------------------- notification settings

    /** Turns a wheel of the hour:minute picker to this value (the wheel's own change, which tells its listener). */
    private void turn(String pickerId, int value) throws Exception {
        NumberPicker picker = (NumberPicker) phone.byId(pickerId);
        // setValueInternal is private. Called with notifyChange true, it runs the picker's
        // OnValueChangeListener as a real scroll would, which the public setValue does not do.
        Method change = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        change.setAccessible(true);
        change.invoke(picker, value, true);
        phone.step();
    }

    private boolean isOn(String switchId) {
        // Reads SwitchView's own open state.
        return ((SwitchView) phone.byId(switchId)).isOpened();
    }

    @Test
    public void notificationSettingsAreSavedAndReadBack() throws Exception {
        phone.signIn("fleet", "fleet2024");
        phone.waitFor(MainActivity.class);
        // The alarm tab is opened first. Its title bar shares the id tabs_back with the other
        // tabs' bars, so shownById picks the visible one.
        phone.click(str(R.string.alarm)).settle();
        phone.click(shownById("tabs_back"));
        phone.waitFor(ArmSettingActivity.class);
        phone.settle();
        assertTrue(isOn("switch_view"));
        assertTrue(isOn("switch_view1"));
        assertFalse(isOn("switch_view2"));
        // Minutes are shown without padding, so seven o'clock reads "7:0".
        assertEquals("7:0", ((TextView) phone.byId("tv_start")).getText().toString());
        assertEquals("22:30", ((TextView) phone.byId("tv_end")).getText().toString());

        phone.clickId("switch_view1");   // no vibration
        assertFalse(isOn("switch_view1"));
        phone.click(str(R.string.beginTime));
        phone.waitFor(DateDialogActivity.class);
        assertEquals(str(R.string.beginTime), ((TextView) phone.byId("tv_time")).getText().toString());
        // The date dialog hides its day wheel when it only asks for a time of day.
        assertEquals(View.GONE, phone.byId("day_picker").getVisibility());
        turn("hour_picker", 6);
        turn("minute_picker", 45);
        phone.clickId("tv_done");
        phone.waitFor(ArmSettingActivity.class);
        assertEquals("6:45", ((TextView) phone.byId("tv_start")).getText().toString());

        phone.click(str(R.string.alarmType));
        phone.waitFor(ArmTypesActivity.class);
        phone.settle();
        // A selected iv_check means the alarm type is on. SOS starts on and Engine on starts off,
        // and the two taps below swap them.
        assertTrue(row("SOS").findViewById(R.id.iv_check).isSelected());
        assertFalse(row("Engine on").findViewById(R.id.iv_check).isSelected());
        clickRow("SOS", false);
        clickRow("Engine on", false);
        phone.clickId("tabs_back");
        phone.waitFor(ArmSettingActivity.class);

        // A single save sends every setting, including the alarm type choices made on the other
        // screen.
        phone.clickId("tabs_right_tv").settle();
        assertEquals(str(R.string.saveSuccess), Phone.toast());
        JsonObject stored = fleet().getAsJsonObject("alarmsettings");
        assertEquals(1, stored.get("notifyswitch").getAsInt());
        assertEquals(0, stored.get("vibrate").getAsInt());
        assertEquals(0, stored.get("warnallday").getAsInt());
        assertEquals("6:45", stored.get("begintime").getAsString());
        assertEquals("22:30", stored.get("endtime").getAsString());
        assertEquals("011111111000000000000000011", stored.get("alarmsettings").getAsString());

        // read back on a new visit; then all day, which hides the time window
        phone.back().waitFor(MainActivity.class);
        // A new visit to the settings screen reads the stored values back, including the vibration
        // switch turned off before.
        phone.click(shownById("tabs_back"));
        phone.waitFor(ArmSettingActivity.class);
        phone.settle();
        assertFalse(isOn("switch_view1"));
        assertEquals("6:45", ((TextView) phone.byId("tv_start")).getText().toString());
        phone.clickId("switch_view2");
        // time_lly holds the begin and end time rows; turning on all day hides them.
        assertEquals(View.GONE, phone.byId("time_lly").getVisibility());
        phone.clickId("tabs_right_tv").settle();
        // Only all day changed on this visit; warnallday is now 1 in the stored settings.
        assertEquals(1, fleet().getAsJsonObject("alarmsettings").get("warnallday").getAsInt());
        phone.click(str(R.string.alarmType));
        phone.waitFor(ArmTypesActivity.class);
        phone.settle();
        // The alarm type choices from the first visit were stored and come back swapped.
        assertFalse(row("SOS").findViewById(R.id.iv_check).isSelected());
        assertTrue(row("Engine on").findViewById(R.id.iv_check).isSelected());
    }

    // ---------------------------------------------------------------- profile

    /** A picture in the phone's gallery: red left half, blue right half. */
    private Uri galleryImage(int width, int height) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // Fills the picture blue, then paints red over the left half. With a width of 600 the
        // colour changes at x = 300.
        canvas.drawColor(Color.BLUE);
        android.graphics.Paint red = new android.graphics.Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, width / 2f, height, red);
        // Saved to the app's cache as PNG, which is lossless, so the colours survive the round
        // trip. Every call overwrites the same file name.
        File file = new File(phone.app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri is what the picker result hands back to the app.
        return Uri.fromFile(file);
    }

    /** The system picker answers the app's latest request with this image. */
    private void pick(Uri image) {
        // phone.external holds intents the app sent outside itself; the newest one must be a
        // GET_CONTENT request for images.
        Intent request = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        // Delivers the picked image to the current activity's result callback, as if the system
        // picker had returned it.
        shadowOf(phone.activity()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));
        phone.settle();
    }

    private static Bitmap drawn(Drawable d) {
        // Draws into a fixed 100x100 bitmap, so pixel checks do not depend on the view's size: x
        // 20 falls in the left half and x 80 in the right.
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 100, 100);
        d.draw(new Canvas(b));
        return b;
    }

    @Test
    public void profileIsEditedAndANewPortraitIsCroppedUploadedAndShown() throws Exception {
        meTab();
        assertEquals("Oslo Delivery AS", ((TextView) phone.byId("tv_name")).getText().toString());
        // The title reads the account label, a colon and the login name.
        assertEquals(str(R.string.account) + ":fleet", ((TextView) phone.byId("tv_title")).getText().toString());

        phone.clickId("info_rly");
        phone.waitFor(CustomerEditActivity.class);
        assertEquals("fleet", ((TextView) phone.byId("customer_account")).getText().toString());
        assertEquals("Per Hansen", ((TextView) phone.byId("customer_contact")).getText().toString());
        phone.type("customer_name", "");   // the platform refuses a profile without a name: the refusal is shown
        phone.clickId("tabs_right_tv").settle();
        assertEquals(str(R.string.code10004), Phone.toast());
        // The refused save left the stored name unchanged.
        assertEquals("Oslo Delivery AS", fleet().get("customername").getAsString());
        // Waits before the next save so that save's toast is shown and can be read.
        readToast();
        phone.type("customer_name", "Oslo Delivery Group");
        phone.type("customer_phone", "+47 400 00 299");
        phone.clickId("tabs_right_tv").settle();
        assertEquals(str(R.string.saveSuccess), Phone.toast());
        assertEquals("Oslo Delivery Group", fleet().get("customername").getAsString());
        assertEquals("+47 400 00 299", fleet().get("phone").getAsString());
        // A field the test did not retype is sent with its stored value.
        assertEquals("fleet@oslodelivery.example", fleet().get("email").getAsString());

        readToast();
        // Both storage permissions are granted first, so tapping portrait reaches the gallery
        // request that pick expects.
        phone.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        phone.click(str(R.string.portrait));
        pick(galleryImage(600, 400));
        assertEquals(str(R.string.uploadSuccess), Phone.toast());
        byte[] uploaded = Base64.getDecoder().decode(fleet().get("portraitdata").getAsString());
        Bitmap portrait = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(300, portrait.getWidth());   // the centre 400x400 of the picture, scaled to 300x300
        assertEquals(300, portrait.getHeight());
        // The crop keeps the centre: 400x400 taken from 600x400 starts at x 100, scaled by
        // 400/300. So x 20 maps to source x 127 (red) and x 280 maps to source x 473 (blue).
        assertTrue(Color.red(portrait.getPixel(20, 150)) > 200 && Color.blue(portrait.getPixel(20, 150)) < 50);
        assertTrue(Color.blue(portrait.getPixel(280, 150)) > 200 && Color.red(portrait.getPixel(280, 150)) < 50);

        ImageView header = (ImageView) phone.byId("iv_header");
        // The header picture is waited for, up to 10 seconds, before its pixels are read.
        phone.waitFor("the new portrait", () -> header.getDrawable() != null, 10000);
        Bitmap shown = drawn(header.getDrawable());
        assertTrue(Color.red(shown.getPixel(20, 50)) > 200 && Color.blue(shown.getPixel(20, 50)) < 50);
        assertTrue(Color.blue(shown.getPixel(80, 50)) > 200 && Color.red(shown.getPixel(80, 50)) < 50);

        phone.back().waitFor(MainActivity.class);
        phone.settle();
        // Returning home, the Me tab shows the new name.
        assertEquals("Oslo Delivery Group", ((TextView) phone.byId("tv_name")).getText().toString());
        ImageView meHeader = (ImageView) phone.byId("iv_header");
        phone.waitFor("the portrait on the Me tab", () -> meHeader.getDrawable() != null, 10000);
        Bitmap onMe = drawn(meHeader.getDrawable());
        assertTrue(Color.red(onMe.getPixel(20, 50)) > 200 && Color.blue(onMe.getPixel(20, 50)) < 50);
    }

    // ---------------------------------------------------------------- feedback and support

    @Test
    public void feedbackReachesThePlatformAndSupportContactsOpenPhoneAndSms() throws Exception {
        meTab();
        phone.clickId("rly_feedback");
        phone.waitFor(CustomerFeedbackActivity.class);
        phone.type("et_mobile", "+47 400 00 200");
        phone.type("et_email", "per@oslodelivery.example");
        phone.clickId("tabs_right_tv");
        assertEquals(str(R.string.feedbackNull), Phone.toast());   // no text: refused here
        // The platform received no feedback request, which shows the empty text was refused on the
        // phone.
        assertEquals(0, phone.platform.calls("feedback").size());
        // Waits so the success toast is not held back by the refusal toast.
        readToast();
        phone.type("et_problemcontent", "The map does not show Van 10 since Monday.");
        phone.clickId("tabs_right_tv").settle();
        assertEquals(str(R.string.saveSuccess), Phone.toast());
        assertEquals(1, phone.platform.calls("feedback").size());
        JsonObject sent = phone.platform.data().getAsJsonArray("feedback").get(0).getAsJsonObject();
        // from names the sending customer as "c" followed by its id 200.
        assertEquals("c200", sent.get("from").getAsString());
        assertEquals("The map does not show Van 10 since Monday.", sent.get("content").getAsString());
        assertEquals("+47 400 00 200", sent.get("phone").getAsString());
        assertEquals("per@oslodelivery.example", sent.get("email").getAsString());
        // After a successful send the form closes and the home screen shows again.
        phone.waitFor(MainActivity.class);

        // CALL_PHONE is granted here so that tapping the hotline starts the call directly; the
        // next test covers the refused case.
        phone.grant(Manifest.permission.CALL_PHONE);
        phone.clickId("rly_supportcall");
        phone.waitFor(SupportCallActivity.class);
        assertNotNull(phone.find("Support hotline"));
        assertNotNull(phone.find("SMS support"));
        assertNull(phone.find("support@nordictrack.example"));   // e-mail contacts are not listed by the app
        // Rows are found by the number they show. A phone row sends ACTION_CALL with a tel: Uri;
        // an SMS row sends ACTION_SENDTO with an smsto: Uri.
        clickRow("+47 21 00 00 00", false);
        Intent call = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+47 21 00 00 00", call.getData().toString());
        clickRow("+47 900 00 000", false);
        Intent sms = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+47 900 00 000", sms.getData().toString());
        // The opening-hours row is copied to the clipboard and reported with the clipboard toast.
        clickRow("Mon-Fri 08:00-16:00", false);
        assertEquals(str(R.string.clipboard), Phone.toast());
    }

    @Test
    public void feedbackWithoutAPhoneNumberIsRefusedAndACallWithoutPermissionOffersTheSettings() {
        meTab();
        phone.clickId("rly_feedback");
        phone.waitFor(CustomerFeedbackActivity.class);
        phone.type("et_problemcontent", "No phone given.");
        // Message text is given but no phone number: the form refuses before any request is made.
        phone.clickId("tabs_right_tv").settle();
        assertEquals(str(R.string.phoneNumberError), Phone.toast());
        assertEquals(0, phone.platform.calls("feedback").size());
        phone.back().waitFor(MainActivity.class);

        phone.clickId("rly_supportcall");
        SupportCallActivity support = phone.waitFor(SupportCallActivity.class);
        // The number of outgoing intents is noted so the settings intent can be picked by its
        // index afterwards.
        int before = phone.external.size();
        clickRow("+47 21 00 00 00", false);
        // Without the grant, tapping a number asks for CALL_PHONE instead of calling.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(support).getLastRequestedPermission().requestedPermissions[0]);
        // The user's refusal is fed straight into the activity's permission callback.
        support.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});   // the user refuses
        phone.step();
        assertNotNull(phone.find(str(R.string.permissionhint)));
        // The hint's settings button sends exactly one new intent, which opens this app's details
        // page.
        phone.click(str(R.string.setting));
        assertEquals(before + 1, phone.external.size());
        Intent settings = phone.external.get(before);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + phone.app.getPackageName(), settings.getData().toString());
    }
}
