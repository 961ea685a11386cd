/*
 * Static helpers for the fine-location flow: check the permission, ask for it, open the system
 * location settings, and test whether the GPS provider is enabled. The permission answer arrives
 * through the Activity's onRequestPermissionsResult with request code 666, so the Activity must
 * handle that code.
 */
package com.example.sellerandroid.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.PermissionRequest;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.security.InvalidParameterException;
import java.util.List;

public class LocationManagerClass {
    private static List<PermissionRequest> requests;
    private static final int REQUEST_CODE = 666;

    /**
     * Before API 23, permissions are granted at install, so this returns true without checking.
     */
    public static boolean hasPermission(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null activity throws InvalidParameterException; if permission is already held, no dialog
     * appears and no result callback follows.
     */
    public static void requestPermission(Activity activity) {
        if (activity == null)
            throw new InvalidParameterException("Activity must be a child of BaseActivity");

        if (!hasPermission(activity)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE);
        }
    }


    /**
     * Opens the system location settings screen; the user's choice is not reported back, so
     * isLocationOn must be called again afterwards.
     */
    public static void goToSettingPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);
    }

    /**
     * Checks only the GPS provider, so location served only by network returns false; the result
     * is never null despite the boxed type.
     */
    public static Boolean isLocationOn(Activity activity) {
        LocationManager locationManager = (LocationManager)
                activity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
