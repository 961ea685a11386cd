/*
 * Holds static helpers that other code shares: a guess at whether the app runs on an emulator, a
 * check for an active connection, and boolean and string reads and writes. Every preference helper
 * opens the same private file by name, so a value written by one helper is read back by the
 * matching getter.
 */
package com.example.sellerandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class utils {
    /**
     * Name of the private SharedPreferences file behind every preference helper below.
     */
    private static final String PREFERENCES = "seller";

    /**
     * Reads Build's values the way emulator images fill them.
     */
    public static boolean isProbablyRunningOnEmulator() {
        // A single match is enough. ScreenTest sets only the fingerprint to one beginning with
        // generic, and that alone gives true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, and that gives false rather than an
        // exception.
        return info != null && info.isConnected();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getSharedPreferencBoolean(Context context, String key) {
        // A key that was never saved reads as false.
        return preferences(context).getBoolean(key, false);
    }

    public static void saveSharedPreferencBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after this sees the new value.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Gives "" for a key never saved.
     */
    public static String getSharedPreferencString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void saveSharedPreferencString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
