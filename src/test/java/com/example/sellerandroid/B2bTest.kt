/*
 * Starts the app under Robolectric against a local MockWebServer and checks the device-info report
 * and the update check. For each test, the server's address replaces the b2b.host system property.
 * The dispatcher records each report body and answers it with reportStatus; a path ending in
 * SellerVersion.json gets the version JSON, and every other path gets an empty body. Tests set
 * reportStatus and version before launching. They then read the recorded reports, the server's
 * request count, the saved preferences and the shadow DownloadManager to see what the app did.
 */
package com.example.sellerandroid

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DownloadManager
import android.content.pm.PackageManager
import android.net.Uri
import com.example.sellerandroid.Launcher.Companion.answerPermission
import com.example.sellerandroid.Launcher.Companion.idle
import com.example.sellerandroid.Launcher.Companion.launch
import com.example.sellerandroid.utils.utils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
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
import java.util.concurrent.CopyOnWriteArrayList

/** The device-info report and the update download against a test server standing for the b2b host. */
@RunWith(RobolectricTestRunner::class)
class B2bTest {
    private val server = MockWebServer()
    /**
     * stop puts this value back, and System.setProperty throws on null, so the property must
     * already be set when the tests run.
     */
    private val host = System.getProperty("b2b.host")
    /**
     * The server thread writes these and the test thread reads them, hence a thread-safe list and
     * volatile fields.
     */
    private val reports = CopyOnWriteArrayList<String>()
    @Volatile private var reportStatus = 200
    @Volatile private var version = "{}"

    @Before
    fun serve() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The path is matched by suffix, so any prefix before it still counts as a report.
                if (request.path.endsWith("/wp-json/himart/v1/android/custom")) {
                    reports += request.body.readUtf8()
                    return MockResponse().setResponseCode(reportStatus).setBody("""{"message":"kept"}""")
                }
                return MockResponse().setBody(if (request.path.endsWith("/SellerVersion.json")) version else "")
            }
        }
        // Set before any launch, so the app's requests reach this server.
        System.setProperty("b2b.host", server.url("/").toString())
        // With both permissions already granted, the first permission request left open is the
        // storage one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS, ACCESS_FINE_LOCATION)
    }

    @After
    fun stop() {
        server.shutdown()
        System.setProperty("b2b.host", host)
    }

    /** Runs the main looper until the condition holds, while the server answers. */
    private fun waitFor(condition: () -> Boolean) {
        // Five-second limit. Each pass sleeps 10 ms to give the server thread time, then runs the
        // main looper so posted callbacks execute.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
    }

    /** Waits for the server to have answered count requests and the app to have taken the answers. */
    private fun served(count: Int) {
        waitFor { server.requestCount >= count }
        // The request count rises when the server receives a request, before the app has handled
        // the answer, so a short pause and one more idle let the response reach the app.
        Thread.sleep(300)
        idle()
    }

    @Test
    fun theReportIsPostedOnceWithTheDeviceDetailsAndSaved() {
        val activity = launch().get()
        // The saved device_info flag marks a report the server accepted.
        waitFor { utils.getSharedPreferencBoolean(activity, "device_info") }
        // single also fails unless exactly one report has arrived so far.
        assertTrue(reports.single().contains("MANUFACTURER: robolectric"))
        launch()
        // Three requests are the first launch's report and version check plus the second launch's
        // version check. A repeated report would make the size 2.
        served(3)
        assertEquals(1, reports.size)
    }

    @Test
    fun aFailedReportLeavesDeviceInfoUnsavedSoTheNextStartSendsIt() {
        // A 500 makes the first report fail. served(2) waits for it and the version check before
        // switching back to 200.
        reportStatus = 500
        val activity = launch().get()
        served(2)
        reportStatus = 200
        // The flag stayed unsaved, so this launch reports again, and this time the report
        // succeeds.
        launch()
        waitFor { utils.getSharedPreferencBoolean(activity, "device_info") }
        assertEquals(2, reports.size)
    }

    @Test
    fun aNewerVersionIsDownloadedOnceStorageIsAllowed() {
        // The next test treats 118 as equal to the app's version code, so 119 is newer.
        version = """{"versionCode":119,"AppUrl":"$APK"}"""
        val activity = launch().get()
        // The storage permission request appears as an activity started for result. peek leaves it
        // for answerPermission to answer.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), answerPermission(activity, true))
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // The first queued download, id 0, must use the AppUrl from the version JSON.
        assertEquals(Uri.parse(APK), shadowOf(downloads.getRequest(0)).uri)
    }

    @Test
    fun anEqualOrMissingVersionCodeLeadsToNothing() {
        for (body in listOf("""{"versionCode":118,"AppUrl":"$APK"}""", """{"AppUrl":"$APK"}""")) {
            version = body
            // The count is taken for each body, so served waits only for this launch's version
            // request.
            val count = server.requestCount
            val activity = launch().get()
            served(count + 1)
            // No permission request means no update was detected.
            assertNull(shadowOf(activity).nextStartedActivityForResult)
            // a granted storage answer that reaches this activity, as after a recreation, starts no download
            activity.onRequestPermissionsResult(ActivityWebView.PERMISSION_REQUEST_STORAGE,
                arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
            // Zero queued downloads shows that a storage grant alone starts nothing when no newer
            // version was found.
            assertEquals(0, shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount)
        }
    }

    @Test
    fun aDeniedStoragePermissionIsAskedAgainWithTheSnackbarUntilNeverAskAgain() {
        // With the rationale on, a denial should bring up the snackbar that asks again.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        version = """{"versionCode":119,"AppUrl":"$APK"}"""
        val activity = launch().get()
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        answerPermission(activity, false)
        idle()
        // innerText gathers the text of every view under the decor view, the snackbar included.
        val text = shadowOf(activity.window.decorView).innerText()
        assertTrue(text.contains(activity.getString(R.string.storage_permission_denied)))
        // With the rationale off, one more denial is asked and answered, and after that no request
        // is left open.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false)
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), answerPermission(activity, false))
        assertNull(answerPermission(activity, false))
    }

    @Test
    fun aStorageRequestCancelledByAnOpenOneIsNotAskedAgain() {
        // Notifications are denied, so their prompt is also requested at launch, alongside the
        // storage one.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(POST_NOTIFICATIONS)
        version = """{"versionCode":119,"AppUrl":"$APK"}"""
        val activity = launch().get()
        served(2)
        // Storage was the last permission requested, yet the next open request is for
        // notifications. Answering it must not bring up the storage-denied snackbar.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertEquals(listOf(POST_NOTIFICATIONS), answerPermission(activity, false))
        assertFalse(shadowOf(activity.window.decorView).innerText().contains(activity.getString(R.string.storage_permission_denied)))
    }

    companion object {
        /**
         * The update URL that the version JSON gives and that the download must use.
         */
        const val APK = "https://b2b.marketplace.example/seller.apk"
    }
}
