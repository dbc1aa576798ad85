/*
 * Shows a Street View panorama at a latitude and longitude passed in the launching intent, with
 * the device name as the title. The panorama fragment is looked up in the layout and loaded
 * asynchronously. Once it is ready, the panorama is positioned and the user's gestures are
 * enabled. If the location has no panorama or no navigation links, a dialog tells the user and
 * closes the screen when confirmed.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import okhttp3.Call;
import okhttp3.Response;

public class StreetViewActivity extends BaseActivity implements OnStreetViewPanoramaReadyCallback {
    private final String TAG = StreetViewActivity.class.getSimpleName();
    /**
     * Filled from intent extras. Missing numeric extras default to 0, so a missing position
     * becomes latitude 0, longitude 0.
     */
    private long deviceId;
    private String deviceName;
    private double latitude;
    private double longitude;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_streetview);
        deviceId = getIntent().getLongExtra("deviceid", 0);
        deviceName = getIntent().getStringExtra("devicename");
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
    }

    @Override
    protected void iniView() {
        super.iniView();
        TextView title = findViewById(R.id.tabs_title);
        title.setText(deviceName);

        // The fragment comes from the framework fragment manager. onStreetViewPanoramaReady is
        // called back on this activity once the panorama can be used.
        StreetViewPanoramaFragment streetViewPanoramaFragment =
                (StreetViewPanoramaFragment) getFragmentManager()
                        .findFragmentById(R.id.streetviewpanorama);
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onResponse(String response, Call call, Response origin, HttpPackageParams httpPackageParams) {
        super.onResponse(response, call, origin, httpPackageParams);
        hideProssDialog();
        // Only failures are handled here: a non-success result code is shown as a localized toast,
        // and nothing else is done with the reply.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), StreetViewActivity.this));
            return;
        }
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        panorama.setPosition(new LatLng(latitude, longitude));
        panorama.setPanningGesturesEnabled(true);
        panorama.setZoomGesturesEnabled(true);
        panorama.setStreetNamesEnabled(true);
        panorama.setUserNavigationEnabled(true);
        // A null location means no panorama was found near the position, and a location with no
        // links offers nowhere to move. In either case, a dialog is shown whose OK button finishes
        // the activity.
        panorama.setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {

            @Override
            public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
                if (location == null || location.links == null || location.links.length == 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(StreetViewActivity.this);
                    builder.setMessage(getStrByResId(R.string.streetviewaUnvailable));
                    builder.setTitle(getStrByResId(R.string.tips));
                    builder.setPositiveButton(getStrByResId(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog, if one exists, so it is not left showing after the
        // activity is destroyed.
        super.onDestroy();
        if (mProssDialog != null) {
            mProssDialog.dismiss();
        }
    }
}
