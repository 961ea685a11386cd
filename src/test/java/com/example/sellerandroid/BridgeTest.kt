/*
 * Calls the activity's bridge methods directly, as the page does through sellerAndroid, after
 * launching the activity under Robolectric with notifications granted. Location is driven through
 * the shadow LocationManager, and SMS consent through broadcasts that SmsReceiver picks up.
 * Permission prompts are answered with Launcher's answerPermission. Each test first clears the
 * static currentLoc, so a fix from an earlier test cannot leak into its answer.
 */
package com.example.sellerandroid

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.example.sellerandroid.Launcher.Companion.answerPermission
import com.example.sellerandroid.Launcher.Companion.idle
import com.example.sellerandroid.Launcher.Companion.launch
import com.example.sellerandroid.utils.utils
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the page asks of the sellerAndroid bridge. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locationManager by lazy { shadowOf(app.getSystemService(LocationManager::class.java)) }

    @Before
    fun allowNotifications() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // currentLoc is static on ActivityWebView and outlives each activity, so it has to be
        // reset here.
        ActivityWebView.currentLoc = null
    }

    private fun location(provider: String, lat: Double, lon: Double) =
        Location(provider).apply { latitude = lat; longitude = lon }

    private fun smsRetrieved(status: Int) =
        Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status(status))

    @Test
    fun locationWithoutPermissionAsksForIt() {
        val activity = launch().get()
        // Answers any prompt the launch opened, so the next open request is the one onGetLocation
        // makes.
        answerPermission(activity, false)
        activity.onGetLocation()
        assertEquals(listOf(ACCESS_FINE_LOCATION), answerPermission(activity, false))
        // The location request must carry request code 666.
        assertEquals(666, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    @Test
    fun locationWithGpsOffShowsTheDialogWhoseButtonOpensTheSettings() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // With the GPS provider off, onGetLocation must show the GPS dialog instead of answering
        // with a fix.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val activity = launch().get()
        // No dialog appears at launch; only the location call brings it up.
        assertNull(ShadowDialog.getLatestDialog())
        activity.onGetLocation()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The button runs the dialog's callback, which must open location settings, and the dialog
        // must then be closed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun locationWithGpsOnGivesTheLatestFixElseTheLastKnownElseZeroWhileStarted() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val controller = launch()
        val activity = controller.get()
        // The sources are tried in order: a fix from updates, then the last known GPS location,
        // then zeros. Each step below adds one source.
        assertEquals("0.0,0.0", activity.onGetLocation())
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 1.5, 2.5))
        assertEquals("1.5,2.5", activity.onGetLocation())
        // Once the looper delivers the simulated fix, it wins over the last known location.
        locationManager.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 35.7, 51.4))
        idle()
        assertEquals("35.7,51.4", activity.onGetLocation())
        // Stopping must remove the update listener. Restarting must add back gpsLocationListener
        // alone, with no duplicate.
        controller.pause().stop()
        assertTrue(locationManager.locationUpdateListeners.isEmpty())
        controller.restart()
        assertEquals(listOf(activity.gpsLocationListener), locationManager.locationUpdateListeners)
    }

    @Test
    fun deviceIdAndVersion() {
        // The ANDROID_ID written into the shadow secure settings is what the bridge must return as
        // the device id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e11e7")
        val activity = launch().get()
        assertEquals("5e11e7", activity.onGetUniqueDeviceID())
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionName, activity.onGetVersion())
    }

    @Test
    fun pushTokenIsAskedForOnceThenTheSavedOneIsGiven() {
        val activity = launch().get()
        // Runs pending main-looper work, so a token requested at launch is in place before it is
        // read.
        idle()
        val token = activity.onGetFirebaseToken()
        assertTrue(token.isNotEmpty())
        // The token must also be saved under firebase_token.
        assertEquals(token, utils.getSharedPreferencString(app, "firebase_token"))
        utils.saveSharedPreferencString(app, "firebase_token", "saved-token")
        // A new activity finds the saved token and must return it as it is.
        assertEquals("saved-token", launch().get().onGetFirebaseToken())
    }

    @Test
    fun smsConsentGivesTheCodeUntilStop() {
        val controller = launch()
        val activity = controller.get()
        val consent = Intent("consent")
        // A SUCCESS status carrying a consent intent must make the activity start that intent for
        // result.
        app.sendBroadcast(smsRetrieved(CommonStatusCodes.SUCCESS).putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent))
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(consent, started.intent)
        assertEquals(200, started.requestCode)
        // The six digits in the returned message are what OnGetOTP must give.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK,
            Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your seller code: 482913"))
        assertEquals("482913", activity.OnGetOTP())
        // Stopping must also unregister the SMS receiver.
        controller.pause().stop()
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is SmsReceiver })
    }

    @Test
    fun aTimeoutStartsNothingAndAMessageWithoutACodeGivesNone() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val activity = launch().get()
        // A TIMEOUT reaches onFailure, and the activity must start nothing.
        app.sendBroadcast(smsRetrieved(CommonStatusCodes.TIMEOUT))
        idle()
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        // callOnActivityResult delivers a result for request code 200 without any consent having
        // been started.
        shadowOf(activity).callOnActivityResult(200, Activity.RESULT_OK,
            Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your order 12345 was sent"))
        // A message without a code gives the four-letter string null, not an empty string.
        assertEquals("null", activity.OnGetOTP())
    }
}
