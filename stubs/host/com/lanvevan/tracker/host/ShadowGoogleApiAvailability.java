package com.lanvevan.tracker.host;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone's Google Play services app, which Robolectric's device does not have: Play services
 * are available (SUCCESS) when the package com.google.android.gms is installed on the device and missing
 * (SERVICE_MISSING) when not. {@link #install} puts the package on the device, as a phone with Play services
 * has it; a test that leaves it out sees the app's error dialog.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    public static final String PACKAGE = "com.google.android.gms";

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return isGooglePlayServicesAvailable(context);
    }

    /** Installs the Play services package on the (Robolectric) device. */
    public static void install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionName = "21.0.0";
        info.setLongVersionCode(210000000);
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Removes it again. */
    public static void uninstall(Context context) {
        shadowOf(context.getPackageManager()).removePackage(PACKAGE);
    }
}
