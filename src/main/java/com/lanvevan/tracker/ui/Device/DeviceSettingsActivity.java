/*
 * Shows and edits a tracker device's alarm settings: overspeed with its speed limit, ACC on, ACC
 * off, door open and door close. The device id and name come from intent extras. iniView wires
 * five switches and then requests the device detail, whose reply fills mDeviceEntry and sets every
 * switch through updateUI. Each switch flips itself as soon as it is touched, then sends one save
 * request. onResponse, keyed on the request URL, copies the sent values into the cached record on
 * success, or redraws all switches from that record on failure, so an unsaved change is undone.
 * Until the detail reply arrives mDeviceEntry is null, and every toggle-on springs back off.
 */
package com.lanvevan.tracker.ui.Device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.SwitchView;
import com.lanvevan.tracker.views.dialog.CustomArmDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener {

    private boolean neverOnline;

    private static final String TAG = "DeviceSettingsActivity";

    /**
     * Filled from the int extra "deviceid". It stays 0 when the extra is missing, and
     * queryDetailById then sends nothing.
     */
    private long deviceId = 0;
    private String imei = null;
    private String deviceName = null;
    private boolean available = false;

    public View mTabsBackView;

    /**
     * Cached device detail from the server, null until the detail request succeeds. The switch
     * listeners and all query methods refuse to act while it is null, and onResponse edits its
     * record in place after each successful save.
     */
    public DeviceEntry mDeviceEntry = null;

    /**
     * Inclusive bounds for the overspeed limit typed in the dialog: 10 and 400 pass, while 9 and
     * 401 are rejected.
     */
    private static final int OVERSPEED_MIN_VALUE = 10;
    private static final int OVERSPEED_MAX_VALUE = 400;
    /**
     * Sent as acctype to tell the shared ACC save URL which alarm is meant. onResponse reads the
     * same value back to choose which switch to update.
     */
    private static final String ACCTYPE_ACCON = "1";
    private static final String ACCTYPE_ACCOFF = "0";

    /**
     * Sent as doortype to pick the door alarm on the shared door URL, and read back in onResponse
     * the same way.
     */
    private static final String DOORSTATUS_OPEN = "1";
    private static final String DOORSTATUS_CLOSE = "0";

    private SwitchView mSwitchOverspeed;
    private SwitchView mSwitchAccon;
    private SwitchView mSwitchAccoff;
    private SwitchView mSwitchDooropen;
    private SwitchView mSwitchDoorclose;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the fields already hold their values for any
        // setup that super.onCreate starts.
        Bundle bundle = this.getIntent().getExtras();
        deviceId = bundle.getInt( "deviceid" );
        imei = bundle.getString( "imei" );
        deviceName = bundle.getString( "devicename" );
        available = bundle.getBoolean( "available" );
        neverOnline = bundle.getBoolean( "neveronline" );
        super.onCreate( savedInstanceState );
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView( R.layout.activity_device_setting );
        ((TextView) findViewById( R.id.tabs_title )).setText( deviceName );
        mTabsBackView = findViewById( R.id.tabs_back );
        setOnClickByView( mTabsBackView );

        mSwitchOverspeed = findViewById( R.id.switch_view );
        mSwitchAccon = findViewById( R.id.accon_switch_view );
        mSwitchAccoff = findViewById( R.id.accoff_switch_view );
        mSwitchDooropen = findViewById( R.id.switchview_dooropen );
        mSwitchDoorclose = findViewById( R.id.switchview_doorclose );

        // Overspeed needs a limit, so turning it on opens a dialog prefilled with the stored
        // limit. Only a valid limit is sent; every other outcome puts the switch back off.
        mSwitchOverspeed.setOnStateChangedListener( new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The switch is set on right away to follow the touch. A missing entry, an invalid
                // value or a failed save flips it back.
                mSwitchOverspeed.toggleSwitch( true );
                if(mDeviceEntry == null)  //当设备模块为空的时候，根本看不到限速的输入值，所以保持开关为关的状态。
                {
                    mSwitchOverspeed.toggleSwitch( false );
                    return;
                }
                final CustomArmDialog d = new CustomArmDialog( DeviceSettingsActivity.this );
                d.setTitle( getStrByResId( R.string.overspeedSet ) )
                        .setEditTxt( ItStringUtil.safeToString( mDeviceEntry.getRecord().getOverspeed() ) )
                        .showDialog();
                d.setmDialogLisTener( new CustomArmDialog.CustomDialogLisTener() {
                    @Override
                    public void onClick(int f, String msg) {
                        // Only f equal to 1 goes on to check the text; any other value turns the
                        // switch back off.
                        if (f == 1) {
                            if( ItStringUtil.isEmpty( msg ) ) {
                                showShortToast( getStrByResId( R.string.overspeedBetweenError ) );
                                mSwitchOverspeed.toggleSwitch( false );
                            } else {
                                // isDigitsOnly rejects signs, spaces and decimals such as "-5" or
                                // "80.5" before the text is parsed.
                                if (!TextUtils.isDigitsOnly( msg )) {
                                    showShortToast( getStrByResId( R.string.overspeedBetweenError ) );
                                    mSwitchOverspeed.toggleSwitch( false );
                                } else {
                                    long vsl = Long.parseLong( msg );
                                    // Example: "120" passes and is sent exactly as typed, while
                                    // "5" or "500" shows the range error. dismiss is called only
                                    // after a valid value has been sent.
                                    if (vsl < OVERSPEED_MIN_VALUE || vsl > OVERSPEED_MAX_VALUE) {
                                        showShortToast( getStrByResId( R.string.overspeedBetweenError ) );
                                        mSwitchOverspeed.toggleSwitch( false );
                                    } else {
                                        queryUpdateOverspeedSettings( "1", msg );
                                        d.dismiss();
                                    }
                                }
                            }
                        } else {
                            mSwitchOverspeed.toggleSwitch( false );
                        }
                    }
                } );
            }

            @Override
            public void toggleToOff(SwitchView view) {
                // Turning off sends an empty limit. onResponse stores the limit only when the
                // switch value is "1", so the old limit stays in the record.
                mSwitchOverspeed.toggleSwitch( false );
                queryUpdateOverspeedSettings( "0", "" );
            }
        } );

        // The ACC and door switches carry no extra value. Each one sends its new state at once,
        // "1" for on and "0" for off.
        mSwitchAccon.setOnStateChangedListener( new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchAccon.toggleSwitch( true );
                if(mDeviceEntry == null)  //当设备模块为空的时候，保持开关为关的状态。
                {
                    mSwitchAccon.toggleSwitch( false );
                    return;
                }
                queryUpdateAccOnAlarm( "1" );
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchAccon.toggleSwitch( false );
                queryUpdateAccOnAlarm( "0" );
            }
        } );

        mSwitchAccoff.setOnStateChangedListener( new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchAccoff.toggleSwitch( true );
                if(mDeviceEntry == null)  //当设备模块为空的时候，保持开关为关的状态。
                {
                    mSwitchAccoff.toggleSwitch( false );
                    return;
                }
                queryUpdateAccOffAlarm( "1" );
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchAccoff.toggleSwitch( false );
                queryUpdateAccOffAlarm( "0" );
            }
        } );

        mSwitchDooropen.setOnStateChangedListener( new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchDooropen.toggleSwitch( true );
                if(mDeviceEntry == null)  //当设备模块为空的时候，保持开关为关的状态。
                {
                    mSwitchDooropen.toggleSwitch( false );
                    return;
                }
                queryUpdateDoorOpenAlarm( "1" );
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchDooropen.toggleSwitch( false );
                queryUpdateDoorOpenAlarm( "0" );
            }
        } );

        mSwitchDoorclose.setOnStateChangedListener( new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchDoorclose.toggleSwitch( true );
                if(mDeviceEntry == null)  //当设备模块为空的时候，保持开关为关的状态。
                {
                    mSwitchDoorclose.toggleSwitch( false );
                    return;
                }
                queryUpdateDoorCloseAlarm( "1" );
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchDoorclose.toggleSwitch( false );
                queryUpdateDoorCloseAlarm( "0" );
            }
        } );

        // The detail request comes last so that all switches and listeners exist before its reply
        // runs updateUI.
        queryDetailById();
    }

    public void setOnClickByView(View v) {
        v.setOnClickListener( this );
    }

    /**
     * Redraws every switch from the cached record. Only the string "1" opens a switch, so "0",
     * null or any other value shows it closed. It runs after the detail reply and after any failed
     * request, which undoes toggles that were never saved.
     */
    public void updateUI() {
        if (mDeviceEntry == null) {
            return;
        }
        if (mDeviceEntry.getRecord() == null) {
            return;
        }

        if ("1".equals( mDeviceEntry.getRecord().getOverspeedswitch() )) {
            mSwitchOverspeed.setOpened( true );
        } else {
            mSwitchOverspeed.setOpened( false );
        }
        // Shows the stored limit with a KM/h suffix; for example, 120 becomes "120KM/h".
        setTxtById( R.id.over_tv, ItStringUtil.safeToString( mDeviceEntry.getRecord().getOverspeed() ) + "KM/h" );

        if ("1".equals( mDeviceEntry.getRecord().getAcconswitch() )) {
            mSwitchAccon.setOpened( true );
        } else {
            mSwitchAccon.setOpened( false );
        }

        if ("1".equals( mDeviceEntry.getRecord().getAccoffswitch() )) {
            mSwitchAccoff.setOpened( true );
        } else {
            mSwitchAccoff.setOpened( false );
        }

        if ("1".equals( mDeviceEntry.getRecord().getDooropenswitch() )) {
            mSwitchDooropen.setOpened( true );
        } else {
            mSwitchDooropen.setOpened( false );
        }

        if ("1".equals( mDeviceEntry.getRecord().getDoorcloseswitch() )) {
            mSwitchDoorclose.setOpened( true );
        } else {
            mSwitchDoorclose.setOpened( false );
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams params) {
        super.onResponse( response, call, response1, params );
        hideProssDialog();
        // Any result code other than the success code shows its error text and redraws from the
        // unchanged record. The switch the user just flipped therefore returns to its saved state.
        if ( HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE)
        {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson( response ),this));
            updateUI();
        }
        else
        {
            // Requests are told apart by URL. The saved values are read back from the sent
            // parameters, not from the reply, so the key names here must match the ones the query
            // methods put.
            if(params.getUrl().equals( Constants.Urls.urlSaveOverspeedAlarmInfo ))
            {
                mDeviceEntry.getRecord().setOverspeedswitch( params.getParams().get( "overspeedswitch" ));
                if(params.getParams().get( "overspeedswitch" ).equals( "1" ))
                {
                    // The limit is parsed from the sent text only when the switch was turned on,
                    // because the off request carries an empty limit.
                    mDeviceEntry.getRecord().setOverspeed( ItStringUtil.safeToInt( params.getParams().get( "overspeed" ) ) );
                    setTxtById( R.id.over_tv, ItStringUtil.safeToString( mDeviceEntry.getRecord().getOverspeed() ) + "KM/h" );
                    mSwitchOverspeed.setOpened( true );
                }
                else
                {
                    mSwitchOverspeed.setOpened( false );
                }
            }
            else if(params.getUrl().equals( Constants.Urls.urlSaveAccAlarmInfo ))
            {
                String V = params.getParams().get( "accswitch" );
                // acctype "1" (ACCTYPE_ACCON) means the ACC on alarm; any other value is treated
                // as ACC off.
                if(params.getParams().get( "acctype" ).equals( "1" ))  //ACCON
                {
                    if( "1".equals( V ) ) {
                        mSwitchAccon.setOpened( true );
                    } else {
                        mSwitchAccon.setOpened( false );
                    }
                    mDeviceEntry.getRecord().setAcconswitch( V );

                }
                else  //ACCOFF
                {
                    if( "1".equals( V ) ) {
                        mSwitchAccoff.setOpened( true );
                    } else {
                        mSwitchAccoff.setOpened( false );
                    }
                    mDeviceEntry.getRecord().setAccoffswitch( V );

                }
            }
            else if(params.getUrl().equals( Constants.Urls.urlDeviceDetailById ))
            {
                // The whole entry is replaced by the parsed reply. This also lets the switches
                // turn on, since they refuse while the entry is null.
                mDeviceEntry = mGson.fromJson( response,DeviceEntry.class );
                updateUI();
            }
            else if(params.getUrl().equals( Constants.Urls.urlSaveDoorAlertSettings ))
            {
                String V = params.getParams().get( "doorswitch" );
                // doortype "1" (DOORSTATUS_OPEN) selects the door open switch; any other value
                // selects the door close switch.
                if(params.getParams().get( "doortype" ).equals( "1" ))
                {
                    if( "1".equals( V ) ) {
                        mSwitchDooropen.setOpened( true );
                    } else {
                        mSwitchDooropen.setOpened( false );
                    }
                    mDeviceEntry.getRecord().setDooropenswitch( V );
                }
                else {
                    if( "1".equals( V ) ) {
                        mSwitchDoorclose.setOpened( true );
                    } else {
                        mSwitchDoorclose.setOpened( false );
                    }
                    mDeviceEntry.getRecord().setDoorcloseswitch( V );
                }
            }
        }
    }

    private void queryDetailById()
    {
        // A deviceId of 0 means no device was passed, so no request is made and mDeviceEntry stays
        // null.
        if(deviceId == 0) return;
        // The progress dialog shown here is hidden again in onResponse.
        mProssDialog.show();
        HashMap<String,String> params = new HashMap<>(  );
        params.put("deviceid",deviceId+"");
        mOkgoUtil.loadData( this,new HttpPackageParams( Constants.Urls.urlDeviceDetailById,params ) );
    }

    /**
     * Sets the text only when the id resolves to a TextView in this layout; a missing view is
     * skipped silently.
     */
    void setTxtById(int id, String t) {
        TextView v = findViewById( id );
        if (v != null) {
            v.setText( ItStringUtil.safeToString( t ) );
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabs_back: {
                finish();
            }
            break;
        }
    }


    /**
     * Sends the overspeed switch state and limit. overspeed is the user's text when turning on and
     * empty when turning off. Nothing is sent while mDeviceEntry is null, because onResponse would
     * have no record to update.
     */
    private void queryUpdateOverspeedSettings( String overspeedswitch, String overspeed ) {
        if (mDeviceEntry == null) {
            return;
        }
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put( "deviceid", deviceId + "" );
        params.put( "overspeedswitch", overspeedswitch );
        params.put( "overspeed", overspeed );
        mOkgoUtil.loadData( DeviceSettingsActivity.this,new HttpPackageParams( Constants.Urls.urlSaveOverspeedAlarmInfo, params ) );
    }


    /**
     * ACC on and ACC off share one URL and the switch key accswitch. Only acctype differs, so both
     * land in the same response branch.
     */
    private void queryUpdateAccOnAlarm( String accswitch ) {
        if (mDeviceEntry == null) {
            return;
        }
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put( "deviceid", deviceId + "" );
        params.put( "acctype", ACCTYPE_ACCON );
        params.put( "accswitch", accswitch );
        mOkgoUtil.loadData( DeviceSettingsActivity.this,new HttpPackageParams( Constants.Urls.urlSaveAccAlarmInfo, params ) );
    }

    private void queryUpdateAccOffAlarm(String accswitch) {
        if (mDeviceEntry == null) {
            return;
        }
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put( "deviceid", deviceId + "" );
        params.put( "acctype", ACCTYPE_ACCOFF );
        params.put( "accswitch", accswitch );
        mOkgoUtil.loadData( DeviceSettingsActivity.this,new HttpPackageParams( Constants.Urls.urlSaveAccAlarmInfo, params ) );
    }

    /**
     * Door open and door close share one URL and the key doorswitch, and are told apart by
     * doortype.
     */
    private void queryUpdateDoorOpenAlarm( String notifiedswitch) {
        if (mDeviceEntry == null) {
            return;
        }
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put( "deviceid", deviceId + "" );
        params.put( "doortype", DOORSTATUS_OPEN );
        params.put( "doorswitch", notifiedswitch );
        mOkgoUtil.loadData( DeviceSettingsActivity.this,new HttpPackageParams( Constants.Urls.urlSaveDoorAlertSettings, params ) );
    }

    private void queryUpdateDoorCloseAlarm( String notifiedswitch) {
        if (mDeviceEntry == null) {
            return;
        }
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put( "deviceid", deviceId + "" );
        params.put( "doortype", DOORSTATUS_CLOSE );
        params.put( "doorswitch", notifiedswitch );
        mOkgoUtil.loadData( DeviceSettingsActivity.this,new HttpPackageParams( Constants.Urls.urlSaveDoorAlertSettings, params ) );
    }
}
