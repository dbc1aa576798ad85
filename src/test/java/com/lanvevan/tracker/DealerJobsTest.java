/*
 * Robolectric tests that drive the dealer screens through the Phone helper, tapping views by id or
 * shown text, then check what the screens show and what the in-memory platform data holds
 * afterwards: customer and device JSON records, card points and the calls recorded by name. Every
 * test begins at the dealer home reached in signIn, so each opens its own screens from there.
 * Navigation is strictly sequential: each tap is followed by waitFor on the expected activity and
 * usually settle before a view of that screen is read. Private helpers wrap the repeated search,
 * customer-tree picking, list-row tapping, toast spacing and barcode-scanner steps.
 */
package com.lanvevan.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvevan.tracker.host.Phone;
import com.lanvevan.tracker.utils.MD5Util;
import com.lanvevan.tracker.host.ShadowFirebaseInstanceId;
import com.lanvevan.tracker.host.ShadowGoogleApiAvailability;
import com.lanvevan.tracker.host.ShadowInstantScroller;
import com.lanvevan.tracker.ui.customer.MainActivity;
import com.lanvevan.tracker.ui.dealer.*;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The dealer's business screens as a dealer uses them: signed in as the seed dealer, the dealer home is opened
 * from the Me tab; customers, devices, batches by IMEI list and cards against the platform stand-in, which keeps
 * the card balances, owners, platform dates and the card history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseInstanceId.class, ShadowInstantScroller.class})
public class DealerJobsTest {
    // Assigned anew before every test by signIn; tests and helpers all go through this one
    // instance.
    private Phone phone;

    @Before
    public void signIn() {
        phone = Phone.boot();
        // OkGo keeps its cookie jar in a process-wide singleton, so clearing it makes the sign-in
        // below start without a session cookie kept from an earlier test.
        com.lzy.okgo.OkGo.getInstance().getCookieJar().clear();
        phone.launch();
        phone.settle();
        // The seed dealer's credentials; the last test checks that a restart logs in again with
        // the MD5 of this same password.
        phone.signIn("dealer", "dealer2024");
        phone.waitFor(MainActivity.class);
        // The dealer home is reached only through the Me tab and its rly_dealer row, so both taps
        // are needed before any dealer screen is available.
        phone.click(phone.app.getString(R.string.me));
        phone.settle();
        phone.clickId("rly_dealer");
        phone.waitFor(DealerFunctionsActivity.class);
        phone.settle();
    }

    @Test
    public void dealerHomeShowsTheCardsAndDevicesOfThePlatform() {
        // The summary is asked for customer id 100, the dealer itself; 100 comes back below as the
        // parentid of every customer and login the dealer creates.
        assertEquals("100", phone.platform.lastCall("summaryinfo").get("customerid"));
        // 11 devices under the dealer, 2 in its own stock, 1 past its platform date; cards from its balances
        assertNotNull(phone.find("Total:11,Stock:2,Expired:1"));
        // New (import) card balances: 20 one-year and 5 lifelong; the import and transfer tests
        // count down from these, e.g. lifelong 5 becomes 3.
        assertEquals("1 year:20,Lifelong:5", text("tv_newcards"));
        // Recharge card balances held as yearrechargepoint: 10 one-year, which the recharge and
        // transfer tests reduce one card per device or per card moved.
        assertEquals("1 year:10,Lifelong:2", text("tv_rechargecards"));
    }

    @Test
    public void searchOpensACustomerByTextAndADeviceByScannedCode() {
        phone.clickId("rly_search");
        phone.waitFor(DealerSearchActivity.class);
        // Text typed into the title field is submitted with tabs_right_tv and reaches the platform
        // unchanged as key.
        phone.type("tabs_title", "oslo").clickId("tabs_right_tv").settle();
        assertEquals("oslo", phone.platform.lastCall("search").get("key"));
        tapRow("Oslo Delivery North");
        phone.waitFor(CustomerFunctionsActivity.class);
        assertEquals("Oslo Delivery North", text("tabs_title"));
        // Two steps back, customer functions to search to dealer home, where the scan button
        // lives.
        phone.back().settle();
        phone.back().settle();

        // The scanner must be registered before tapping iv_scan, or the scan intent would find no
        // activity to open.
        scanner();
        phone.clickId("iv_scan");
        phone.waitFor(DealerSearchActivity.class);
        // The scanned IMEI is delivered to the search screen that asked for it and starts a device
        // search without typing.
        scanned("358899050000010");
        phone.settle();
        // A search started from a scanned code reaches the platform with type "2".
        assertEquals("2", phone.platform.lastCall("search").get("type"));
        tapRow("Van 10");
        phone.waitFor(DealerDeviceFunctionsActivity.class);
        phone.settle();
        assertEquals("358899050000010", text("tv_imei"));
    }

    @Test
    public void newSubCustomerWithTypeTimezoneAndPassword() {
        phone.clickId("rly_customeradd");
        phone.waitFor(CustomerNewActivity.class);
        phone.settle();
        phone.type("et_account", "kari").type("et_customername", "Kari Transport")
                .type("et_password", "kari2024").type("et_password2", "kari2024").type("et_contact", "Kari");
        // The customer type is picked from a menu by its text; the screen shows "End user" and the
        // platform stores 2.
        phone.clickId("rly_customertype").click(phone.app.getString(R.string.gradeUser));
        assertEquals("End user", text("tvCustomertype"));
        phone.clickId("rly_timezone");
        phone.waitFor(TimezoneSelectActivity.class);
        // tapRow scrolls the long timezone list until the row is visible.
        tapRow("UTC+02:00");
        phone.waitFor(CustomerNewActivity.class);
        assertEquals("UTC+02:00", text("tvTimezone"));
        phone.clickId("tabs_right_tv");
        phone.waitFor(CustomerNewSucessActivity.class);
        assertEquals("kari", text("tv_account"));
        assertEquals("kari2024", text("tv_password"));
        JsonObject kari = customer("kari");
        assertEquals(100, kari.get("parentid").getAsLong());
        assertEquals(2, kari.get("customertype").getAsInt());
        // The timezone is stored as an offset in minutes: UTC+02:00 gives 2 × 60 = 120.
        assertEquals(120, kari.get("timezone").getAsInt());
        // The platform holds only the MD5 of the password, while the success screen shows it in
        // plain text.
        assertEquals(MD5Util.getMD5("kari2024"), kari.get("passwd").getAsString());
    }

    @Test
    public void customerDetailsEditedPasswordSetAndBalanceShown() {
        // The key "hansen" finds the customer named Hansen Transport, whose account is newuser,
        // hence the lookups by "newuser" below.
        openCustomer("hansen", "Hansen Transport");
        phone.clickId("rly_customerdetail");
        phone.waitFor(CustomerDetailActivity.class);
        phone.settle();
        assertEquals("newuser", text("tv_account"));
        phone.type("et_contact", "Jon H. Hansen").clickId("tabs_right_tv").settle();
        phone.waitFor(CustomerFunctionsActivity.class);
        // Saving returns to customer functions, and the edited contact is already in the platform
        // record.
        assertEquals("Jon H. Hansen", customer("newuser").get("contact").getAsString());

        phone.clickId("rly_changepasswd");
        phone.waitFor(SetPasswordActivity.class);
        phone.type("et_newpasswod", "hansen99").type("et_confirmpassword", "hansen99").clickId("tabs_right_tv").settle();
        phone.waitFor(CustomerFunctionsActivity.class);
        assertEquals(MD5Util.getMD5("hansen99"), customer("newuser").get("passwd").getAsString());

        // Reset asks for confirmation first; after OK the stored password is the MD5 of "123456",
        // whatever was set before.
        phone.clickId("rly_resetpwd").click(phone.app.getString(R.string.ok)).settle();
        assertEquals("Password reset", Phone.toast());
        assertEquals(MD5Util.getMD5("123456"), customer("newuser").get("passwd").getAsString());

        phone.back().settle();
        phone.back().settle();
        openCustomer("bergen", "Bergen Tracking");
        // The balance for Bergen Tracking is read from every text on screen, joined by new lines,
        // so the assertion message shows the whole screen on failure.
        phone.clickId("rly_balance").settle();
        String shown = String.join("\n", phone.texts());
        assertTrue(shown, shown.contains("3") && shown.contains(phone.app.getString(R.string.annualCard) + " : 1"));
    }

    @Test
    public void customerMovedUnderAnotherParentThenDeleted() {
        // Moving a customer takes two picks from the customer tree: first the customer to move,
        // then its new parent.
        phone.clickId("rly_customermove");
        phone.waitFor(CustomerMoveActivity.class);
        phone.clickId("rly_customerinfo");
        phone.waitFor(CustomerTreeChooseActivity.class);
        phone.settle();
        tapRow("Warehouse (virtual)");
        phone.waitFor(CustomerMoveActivity.class);
        phone.settle();
        assertEquals("Warehouse (virtual)", text("tv_customername"));
        phone.clickId("rly_movetocustomer");
        phone.waitFor(CustomerTreeChooseActivity.class);
        phone.settle();
        tapRow("Bergen Tracking");
        phone.waitFor(CustomerMoveActivity.class);
        phone.settle();
        phone.clickId("rly_customerinfo");   // the customer picker left without a choice keeps the customer
        phone.waitFor(CustomerTreeChooseActivity.class);
        // Leaving the tree with back returns to the move screen with no new choice made.
        phone.back();
        phone.waitFor(CustomerMoveActivity.class);
        phone.settle();
        assertEquals("Warehouse (virtual)", text("tv_customername"));
        phone.clickId("tabs_right_tv").settle();
        phone.waitFor(DealerFunctionsActivity.class);
        // Bergen Tracking has customer id 101, so the moved warehouse's parentid is now 101.
        assertEquals(101, customer("warehouse").get("parentid").getAsLong());

        openCustomer("warehouse", "Warehouse (virtual)");
        phone.clickId("rly_deleteuser").click(phone.app.getString(R.string.ok)).settle();
        assertEquals("Customer deleted", Phone.toast());
        // customer returns null once the record is gone from the platform's customers array.
        assertEquals(null, customer("warehouse"));
    }

    @Test
    public void deviceEditedWithIconAndOwnerChainOpensItsCustomer() {
        openDevice("Van 10");
        phone.clickId("rly_devicedetail");
        phone.waitFor(DealerDeviceDetailActivity.class);
        phone.settle();
        assertEquals("358899050000010", text("tv_deviceimei"));
        phone.type("et_devicename", "Van 10 blue");
        phone.clickId("rly_deviceicon");
        phone.waitFor(DeviceIconsActivity.class);
        View car = ((ViewGroup) phone.byId("icon_lly1")).getChildAt(3);   // the 4th icon: type 22, worded so
        assertEquals(phone.app.getString(R.string.iconCar), car.getContentDescription());
        phone.click(car);
        phone.waitFor(DealerDeviceDetailActivity.class);
        phone.clickId("tabs_right_tv").settle();
        phone.waitFor(DealerDeviceFunctionsActivity.class);
        // Van 10 is device 1010 in the platform data.
        JsonObject van = phone.platform.find("devices", "deviceid", 1010);
        assertEquals("Van 10 blue", van.get("devicename").getAsString());
        // Icon type 22 comes from the fourth icon picked above and is saved together with the new
        // name.
        assertEquals(22, van.get("icontype").getAsInt());

        phone.clickId("rly_devicemembership");
        phone.waitFor(DeviceCustomerTreeActivity.class);
        phone.settle();
        // Each owner in the chain is shown as name(type); tapping the second one opens that
        // customer's functions.
        assertEquals("Nordic Track AS(dealer)", text("tv_parent1"));
        assertEquals("Oslo Delivery AS(fleet)", text("tv_parent2"));
        phone.clickId("rly_parent2");
        phone.waitFor(CustomerFunctionsActivity.class);
        assertEquals("Oslo Delivery AS", text("tabs_title"));
    }

    @Test
    public void oneDeviceRechargedMovedAndSold() {
        // plattime is kept as epoch milliseconds; it is read before recharging to compute the
        // expected date.
        long before = phone.platform.find("devices", "deviceid", 1010).get("plattime").getAsLong();
        openDevice("Van 10");
        phone.clickId("rly_devicerecharge");
        phone.waitFor(DeviceRechargeActivity.class);
        phone.settle();
        // The recharge screen starts with the annual card type, so no card type is picked here.
        assertEquals(phone.app.getString(R.string.annualCard), text("tv_cardtype"));
        phone.clickId("tabs_right_tv").settle();
        assertNotNull(phone.find(phone.app.getString(R.string.success)));
        JsonObject van = phone.platform.find("devices", "deviceid", 1010);
        Calendar year = Calendar.getInstance();
        year.setTimeInMillis(before);
        year.add(Calendar.YEAR, 1);
        // The expected date adds one calendar year with Calendar, which follows leap days; adding
        // a fixed 365 days would be one day short across a 29 February.
        assertEquals(year.getTimeInMillis(), van.get("plattime").getAsLong());
        // One annual recharge card is used: 10 − 1 = 9.
        assertEquals(9, points("dealer").get("yearrechargepoint").getAsInt());
        phone.clickId("tv_done").back().settle();

        phone.clickId("rly_devicemove");
        phone.waitFor(DeviceMoveActivity.class);
        phone.settle();
        phone.clickId("rly_targetcustomer");
        phone.waitFor(CustomerTreeChooseActivity.class);
        phone.settle();
        tapRow("Demo account");
        phone.waitFor(DeviceMoveActivity.class);
        phone.clickId("tabs_right_tv").settle();
        phone.waitFor(DealerDeviceFunctionsActivity.class);
        // Demo account has customer id 203.
        assertEquals(203, phone.platform.find("devices", "deviceid", 1010).get("customerid").getAsLong());

        phone.clickId("rly_devicesell");
        phone.waitFor(DeviceSellActivity.class);
        phone.settle();
        // The SIM number is typed before picking the buyer; both go to the platform together on
        // submit.
        phone.type("et_simcard", "+4790000010");
        phone.clickId("rly_targetcustomer");
        phone.waitFor(CustomerTreeChooseActivity.class);
        phone.settle();
        tapRow("Hansen Transport");
        phone.waitFor(DeviceSellActivity.class);
        phone.clickId("tabs_right_tv").settle();
        phone.waitFor(DealerDeviceFunctionsActivity.class);
        van = phone.platform.find("devices", "deviceid", 1010);
        // Hansen Transport has customer id 202; the sale changes the owner and stores the SIM
        // number.
        assertEquals(202, van.get("customerid").getAsLong());
        assertEquals("+4790000010", van.get("simcard").getAsString());
    }

    @Test
    public void endUserLoginCreatedForADevice() {
        openDevice("VT05S-0007");
        phone.clickId("rly_createdeviceaccount");
        phone.waitFor(CreateDeviceAccountActivity.class);
        phone.settle();
        // The account field is filled with the device IMEI before anything is typed.
        assertEquals("358899050000007", text("et_account"));
        phone.clickId("rly_timezone");
        phone.waitFor(TimezoneSelectActivity.class);
        tapRow("UTC+09:00");
        phone.waitFor(CreateDeviceAccountActivity.class);
        // Tapping sv_readonly makes the login read-only, stored below as isread 1.
        phone.clickId("rly_customertype").click(phone.app.getString(R.string.gradeUser)).clickId("sv_readonly");
        phone.type("et_password", "track007").type("et_password2", "track007").clickId("tabs_right_tv").settle();
        phone.waitFor(DealerDeviceFunctionsActivity.class);
        // The toast carries both the account and the plain password so they can be handed to the
        // end user.
        assertTrue(Phone.toast(), Phone.toast().contains("358899050000007") && Phone.toast().contains("track007"));
        JsonObject login = customer("358899050000007");
        assertEquals(100, login.get("parentid").getAsLong());
        assertEquals(2, login.get("customertype").getAsInt());
        // UTC+09:00 gives 9 × 60 = 540 minutes.
        assertEquals(540, login.get("timezone").getAsInt());
        assertEquals(1, login.get("isread").getAsInt());
        // The new login becomes the owner of device 1007.
        assertEquals(login.get("customerid").getAsLong(), phone.platform.find("devices", "deviceid", 1007).get("customerid").getAsLong());
    }

    @Test
    public void devicesImportedWithTypeAndLifelongCards() {
        phone.clickId("rly_adddevice");
        phone.waitFor(DeviceImportActivity.class);
        phone.settle();
        // The import screen shows both new card balances in brackets: 20 one-year and 5 lifelong.
        assertTrue(text("tv_balance"), text("tv_balance").contains("(20)") && text("tv_balance").contains("(5)"));
        pickCustomer("rly_targetcustomer", "Bergen Tracking");
        phone.clickId("rly_devicetype");
        phone.waitFor(DeviceTypesActivity.class);
        phone.settle();
        tapRow("GT06N");
        phone.waitFor(DeviceImportActivity.class);
        assertEquals("GT06N", text("tv_devicetype"));
        // The card type menu is opened and its lifelong entry chosen.
        phone.clickId("rly_cardtype").clickId("rly_importlifelong");
        assertEquals(phone.app.getString(R.string.newCardLifelong), text("tv_cardtype"));
        // Three IMEIs, one per line; the last is already known to the platform, so only two
        // records are created.
        phone.type("et_imeilist", "861234560000001\n861234560000002\n358899050000001").clickId("tabs_right_tv").settle();
        assertNotNull(phone.describe(), phone.find("3 devices: 2 added, 1 already known: 358899050000001"));
        // Only the two added devices use lifelong import cards: 5 − 2 = 3; the known IMEI costs
        // nothing.
        assertEquals(3, points("dealer").get("zsimportpoint").getAsInt());
        // The first device created is expected as 1012, carrying the first IMEI of the list.
        JsonObject added = phone.platform.find("devices", "deviceid", 1012);
        assertEquals("861234560000001", added.get("imei").getAsString());
        assertEquals("GT06N", added.get("devicetype").getAsString());
        // Imported devices go to the picked customer, Bergen Tracking, id 101.
        assertEquals(101, added.get("customerid").getAsLong());
        assertEquals(1, added.get("lifelong").getAsInt());
    }

    @Test
    public void devicesMovedSoldAndRechargedByImeiList() {
        phone.clickId("rly_devicemove");
        phone.waitFor(DeviceBatchMoveActivity.class);
        pickCustomer("rly_targetcustomer", "Demo account");
        // The batch screens take IMEIs one per line and return to the dealer home when done.
        phone.type("et_imeis", "358899050000007\n358899050000009").clickId("tabs_right_tv").settle();
        phone.waitFor(DealerFunctionsActivity.class);
        assertEquals(203, phone.platform.find("devices", "deviceid", 1007).get("customerid").getAsLong());
        assertEquals(203, phone.platform.find("devices", "deviceid", 1009).get("customerid").getAsLong());

        phone.clickId("rly_devicesell");
        phone.waitFor(DeviceBatchSellActivity.class);
        pickCustomer("rly_targetcustomer", "Hansen Transport");
        phone.type("et_imeis", "358899050000007").clickId("tabs_right_tv").settle();
        phone.waitFor(DealerFunctionsActivity.class);
        JsonObject sold = phone.platform.find("devices", "deviceid", 1007);
        assertEquals(202, sold.get("customerid").getAsLong());
        // The sale's date must lie more than 360 days ahead; 360 × 86,400,000 ms is
        // 31,104,000,000, beyond the int maximum of 2,147,483,647, hence the long literal.
        assertTrue(sold.get("distributortime").getAsLong() > System.currentTimeMillis() + 360 * 86400000L);

        phone.clickId("rly_devicerecharge");
        phone.waitFor(DeviceBatchRechargeActivity.class);
        phone.settle();
        // The batch recharge list is comma separated and sent to the platform as typed.
        phone.type("et_imeis", "358899050000004,358899050000005").clickId("tabs_right_tv").settle();
        phone.waitFor(DealerFunctionsActivity.class);
        assertEquals("358899050000004,358899050000005", phone.platform.lastCall("batchrechargedevice").get("imeis"));
        // 1004 had expired: a year from now
        assertTrue(phone.platform.find("devices", "deviceid", 1004).get("plattime").getAsLong() > System.currentTimeMillis() + 360 * 86400000L);
        // Two devices recharged use two cards: 10 − 2 = 8, and the dealer home shows the new
        // count.
        assertEquals(8, points("dealer").get("yearrechargepoint").getAsInt());
        assertEquals("1 year:8,Lifelong:2", text("tv_rechargecards"));
    }

    @Test
    public void lifelongLicenceMovesToANewImeiAndAMalformedImeiIsRefused() {
        phone.clickId("rly_devicechangeimei");
        phone.waitFor(DeviceChangeImeiActivity.class);
        // A five-digit new IMEI is refused by the screen itself, so no platform call is made.
        phone.type("et_oldimei", "358899050000008").type("et_newimei", "12345").clickId("tabs_right_tv");
        assertEquals(phone.app.getString(R.string.inputCompleteImeiError) + ":12345", Phone.toast());
        assertEquals(null, phone.platform.lastCall("changelifelongimei"));

        // Waits out the toast gap so the next toast can be shown and read.
        toastGap();
        phone.type("et_newimei", "358899050000099").clickId("tabs_right_tv").settle();
        assertTrue(Phone.toast(), Phone.toast().contains("358899050000008 -> 358899050000099"));
        // The old device loses its lifelong licence, and a new device record 1012 carries it under
        // the new IMEI.
        assertEquals(0, phone.platform.find("devices", "deviceid", 1008).get("lifelong").getAsInt());
        JsonObject moved = phone.platform.find("devices", "deviceid", 1012);
        assertEquals("358899050000099", moved.get("imei").getAsString());
        assertEquals(1, moved.get("lifelong").getAsInt());
    }

    @Test
    public void cardsTransferredToASubDealerAndListedInTheHistory() {
        phone.clickId("rly_rechargecardmove");
        phone.waitFor(RechargeCardMoveActivity.class);
        phone.settle();
        phone.clickId("rly_targetcustomer");
        phone.waitFor(SubCustomerListActivity.class);
        phone.settle();
        tapRow("Bergen Tracking");
        phone.waitFor(RechargeCardMoveActivity.class);
        phone.settle();
        // Three annual recharge cards move: the dealer goes 10 → 7 and Bergen Tracking (account
        // subdealer) 1 → 4.
        phone.type("et_cardnumber", "3").clickId("tabs_right_tv").settle();
        phone.clickId("tv_done").settle();
        phone.waitFor(DealerFunctionsActivity.class);
        assertEquals(7, points("dealer").get("yearrechargepoint").getAsInt());
        assertEquals(4, points("subdealer").get("yearrechargepoint").getAsInt());

        phone.clickId("rly_newcardmove");
        phone.waitFor(ImportCardMoveActivity.class);
        phone.settle();
        phone.clickId("rly_targetcustomer");
        phone.waitFor(SubCustomerListActivity.class);
        phone.settle();
        tapRow("Bergen Tracking");
        phone.waitFor(ImportCardMoveActivity.class);
        phone.settle();
        phone.clickId("rly_cardtype").clickId("rly_importlifelong");
        // Two lifelong import cards move: the dealer goes 5 → 3 and the sub-dealer 0 → 2.
        phone.type("et_cardnumber", "2").clickId("tabs_right_tv").settle();
        phone.clickId("tv_done").settle();
        phone.waitFor(DealerFunctionsActivity.class);
        assertEquals(3, points("dealer").get("zsimportpoint").getAsInt());
        assertEquals(2, points("subdealer").get("zsimportpoint").getAsInt());

        phone.clickId("rly_cardhistory");
        phone.waitFor(CardHistoryActivity.class);
        phone.settle();
        // The history row is found by its card-type text, which only the lifelong transfer above
        // shows.
        tapRow(phone.app.getString(R.string.newCardLifelong));
        phone.waitFor(CardHistoryDetailActivity.class);
        phone.settle();
        assertEquals("Bergen Tracking", text("tv_targetcustomer"));
        assertEquals("2", text("tv_quantity"));
        // The balance after the transfer is the dealer's remaining 3 lifelong cards.
        assertEquals("3", text("tv_balance"));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void platformRefusesCardsBeyondTheBalanceAndLifelongDevicesAreNotRecharged() {
        phone.clickId("rly_rechargecardmove");
        phone.waitFor(RechargeCardMoveActivity.class);
        phone.settle();
        phone.clickId("rly_targetcustomer");
        phone.waitFor(SubCustomerListActivity.class);
        phone.settle();
        tapRow("Bergen Tracking");
        phone.waitFor(RechargeCardMoveActivity.class);
        phone.settle();
        // The history count taken beforehand proves the refused transfer adds no entry.
        int history = phone.platform.data().getAsJsonArray("pointhistory").size();
        phone.type("et_cardnumber", "11").clickId("tabs_right_tv").settle();   // 10 annual cards held
        assertEquals(phone.app.getString(R.string.code20045), Phone.toast());
        // Both balances stay as they were, 10 and 1, when the platform refuses the transfer.
        assertEquals(10, points("dealer").get("yearrechargepoint").getAsInt());
        assertEquals(1, points("subdealer").get("yearrechargepoint").getAsInt());
        assertEquals(history, phone.platform.data().getAsJsonArray("pointhistory").size());
        phone.back().settle();

        openDevice("GT06N-0008");
        // Device 1008 holds a lifelong licence; the screen refuses the recharge with code20042 and
        // never calls recharge.
        phone.clickId("rly_devicerecharge").settle();
        assertEquals(phone.app.getString(R.string.code20042), Phone.toast());
        assertEquals(null, phone.platform.lastCall("recharge"));
    }

    @Test
    public void cardsGoOnlyToDealersAndVirtualCustomersCannotBuy() {
        openCustomer("oslo delivery as", "Oslo Delivery AS");
        // Oslo Delivery AS is a fleet customer, not a dealer, so moving cards to it is refused
        // with code20044.
        phone.clickId("rly_moverechargecard");
        assertEquals(phone.app.getString(R.string.code20044), Phone.toast());
        // Waits out the toast gap and clears the recorded toasts, so the next check reads the new
        // toast and not the earlier one.
        toastGap();
        ShadowToast.reset();
        phone.clickId("rly_balance");
        assertEquals(phone.app.getString(R.string.code20044), Phone.toast());
        // The refusal keeps the user on the customer screen, and no cardbalance call is made.
        assertTrue(phone.activity() instanceof CustomerFunctionsActivity);
        assertEquals(null, phone.platform.lastCall("cardbalance"));
        phone.back().settle();
        phone.back().settle();

        openCustomer("warehouse", "Warehouse (virtual)");
        // The title shows the customer type in brackets after the name.
        assertEquals("Warehouse (virtual)(" + phone.app.getString(R.string.gradeVirtual) + ")", text("tabs_title"));
        phone.clickId("rly_saleimei");
        assertEquals(phone.app.getString(R.string.code20044), Phone.toast());
        assertTrue(phone.activity() instanceof CustomerFunctionsActivity);
    }

    @Test
    public void aCustomerWithDevicesIsNotDeleted() {
        openCustomer("hansen", "Hansen Transport");
        phone.clickId("rly_deleteuser").click(phone.app.getString(R.string.ok)).settle();
        // A customer that still owns devices is refused with code20040 and its record kept.
        assertEquals(phone.app.getString(R.string.code20040), Phone.toast());
        assertNotNull(customer("newuser"));
        assertTrue(phone.activity() instanceof CustomerFunctionsActivity);
    }

    @Test
    public void settingACustomersPasswordKeepsTheDealersOwnSignIn() {
        openCustomer("hansen", "Hansen Transport");
        phone.clickId("rly_changepasswd");
        phone.waitFor(SetPasswordActivity.class);
        // The confirmation differs in its last character, so the screen refuses before calling
        // setPassword.
        phone.type("et_newpasswod", "hansen99").type("et_confirmpassword", "hansen98").clickId("tabs_right_tv");
        assertEquals(phone.app.getString(R.string.matchPwdError), Phone.toast());
        assertEquals(null, phone.platform.lastCall("setPassword"));
        // Only the confirmation is retyped; the new password field still holds its value.
        phone.type("et_confirmpassword", "hansen99").clickId("tabs_right_tv").settle();
        phone.waitFor(CustomerFunctionsActivity.class);

        phone.launch();   // the app started again signs the dealer in with its own remembered password
        phone.waitFor(MainActivity.class);
        // The restart's login sends the MD5 of the dealer's own password, not the one just set for
        // the customer.
        assertEquals(MD5Util.getMD5("dealer2024"), phone.platform.lastCall("login").get("passwd"));
    }

    // ---------------------------------------------------------------- helpers

    private String text(String idName) {
        View v = phone.byId(idName);
        // Fails with the screen's description when the id is absent; a view that is not a TextView
        // throws ClassCastException on the cast.
        assertNotNull("no " + idName + " on " + phone.describe(), v);
        return ((TextView) v).getText().toString();
    }

    /** From the dealer home: searches a customer and opens its functions. */
    private void openCustomer(String key, String name) {
        // Callers must be at, or heading back to, the dealer home, since the search starts from
        // there.
        phone.waitFor(DealerFunctionsActivity.class);
        phone.clickId("rly_search");
        phone.waitFor(DealerSearchActivity.class);
        // A customer search is submitted with tabs_right_tv.
        phone.type("tabs_title", key).clickId("tabs_right_tv").settle();
        tapRow(name);
        phone.waitFor(CustomerFunctionsActivity.class);
        phone.settle();
    }

    /** From the dealer home: searches a device by name and opens its functions. */
    private void openDevice(String name) {
        phone.waitFor(DealerFunctionsActivity.class);
        phone.clickId("rly_search");
        phone.waitFor(DealerSearchActivity.class);
        // A device search is submitted with tv_typedevice instead of tabs_right_tv.
        phone.type("tabs_title", name).clickId("tv_typedevice").settle();
        tapRow(name);
        phone.waitFor(DealerDeviceFunctionsActivity.class);
        phone.settle();
    }

    /** Taps the row that opens the customer tree and picks a customer at its top level. */
    private void pickCustomer(String row, String name) {
        // Remembers the screen that opens the tree, so the wait afterwards is for that same
        // screen's class.
        Activity from = phone.activity();
        phone.settle().clickId(row);
        phone.waitFor(CustomerTreeChooseActivity.class);
        phone.settle();
        tapRow(name);
        phone.waitFor(from.getClass());
        phone.settle();
    }

    private JsonObject points(String account) {
        // Throws NullPointerException for an unknown account, since customer then returns null.
        return customer(account).getAsJsonObject("points");
    }

    private JsonObject customer(String account) {
        // Scans the customers array in order and returns the first record whose account matches
        // exactly, case included.
        for (JsonElement c : phone.platform.data().getAsJsonArray("customers"))
            if (account.equals(c.getAsJsonObject().get("account").getAsString())) return c.getAsJsonObject();
        return null;
    }

    /** A screen shows one toast in two seconds at most (BaseActivity): the user reads one before the next. */
    private static void toastGap() {
        try {
            // 2100 ms is just over the two-second gap between toasts.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared, so the interrupt is not lost.
            Thread.currentThread().interrupt();
        }
    }

    /** Taps the list row showing this text (scrolling a long list down to it). */
    private void tapRow(String text) {
        // Walks every view under the root; only ListViews are searched, and the first matching row
        // found wins.
        for (View v : Phone.views(phone.root())) {
            if (!(v instanceof ListView)) continue;
            ListView list = (ListView) v;
            // Moves through the list four rows at a time and checks the rows shown after each
            // move; rows are found as long as each selection shows at least four rows. A list of
            // 10 rows is selected at 0, 4 and 8.
            for (int k = 0; k < list.getCount(); k += 4) {
                list.setSelection(k);
                // Lets the list lay out its new children before they are read.
                phone.step();
                for (int c = 0; c < list.getChildCount(); c++)
                    if (Phone.texts(list.getChildAt(c)).contains(text)) {
                        // Child indexes count only the rows shown; getPositionForView turns one
                        // into the adapter position, e.g. child 1 after selecting row 8 is row 9.
                        int position = list.getPositionForView(list.getChildAt(c));
                        // Calls the list's item click listener with the row, position and id, as a
                        // real tap would.
                        list.performItemClick(list.getChildAt(c), position, list.getItemIdAtPosition(position));
                        phone.step();
                        return;
                    }
            }
        }
        // No list row shows the text: fails with a description of the current screen.
        throw new AssertionError("no row " + text + " on " + phone.describe());
    }

    /** A barcode scanner app (zxing) on the phone, and the camera permission granted. */
    private void scanner() {
        // The scan flow needs the camera permission, so it is granted on the phone first.
        phone.grant(Manifest.permission.CAMERA);
        ComponentName capture = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        // An implicit startActivity only matches filters that include CATEGORY_DEFAULT, so the
        // filter needs it to be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers the zxing capture activity and its SCAN filter with the Robolectric package
        // manager so the app's scan intent resolves.
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(capture);
        shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(capture, filter);
    }

    /** The scanner app reads a code and hands it back to the activity that asked for it. */
    private void scanned(String code) {
        // phone.external holds intents the app sent out; the latest must be the scan request.
        assertTrue("no scan asked for: " + phone.describe(), !phone.external.isEmpty());
        Intent asked = phone.external.get(phone.external.size() - 1);
        assertEquals("com.google.zxing.client.android.SCAN", asked.getAction());
        // Delivers RESULT_OK with the code under SCAN_RESULT, the key zxing uses, to the activity
        // that asked.
        shadowOf(phone.activity()).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        // Lets the activity process the result before the caller goes on.
        phone.step();
    }
}
