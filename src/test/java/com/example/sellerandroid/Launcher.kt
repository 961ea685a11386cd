package com.example.sellerandroid

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The app's start here: Robolectric, its host, starts the manifest's launcher activity on a device
 * where notifications and location were allowed before, plays the page load and a user who allows
 * each permission asked, runs the main looper past the app's delays and prints what the screen
 * shows. The README's start command runs it; `mvn test` does not.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS, ACCESS_FINE_LOCATION)
        val activity = launch().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, webView.url, null)
        client.onPageFinished(webView, webView.url)
        val asked = ArrayList<String>()
        repeat(30) {
            answerPermission(activity, true)?.let { asked += it }
            Thread.sleep(100)
            idle(100)
        }
        for (id in listOf(R.id.loading, R.id.webView, R.id.rllError, R.id.btnOpenLink)) {
            val view = activity.findViewById<View>(id)
            println(activity.resources.getResourceEntryName(id) + " visible: " + (view.visibility == View.VISIBLE))
        }
        println("url: " + shadowOf(webView).lastLoadedUrl)
        println("javaScript: " + webView.settings.javaScriptEnabled)
        println("bridge sellerAndroid: " + shadowOf(webView).getJavascriptInterface("sellerAndroid"))
        println("toast: " + ShadowToast.getTextOfLatestToast())
        println("dialog: " + ShadowDialog.getLatestDialog())
        println("permissions asked: $asked")
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        println("downloads: " + (0 until downloads.requestCount).map { shadowOf(downloads.getRequest(it.toLong())).uri })
        println("b2b answer logged: " + ShadowLog.getLogsForTag("sellerlog").drop(1).lastOrNull()?.msg)
    }

    companion object {
        /** Starts the activity that the manifest's launcher intent names. */
        @Suppress("UNCHECKED_CAST")
        fun launch(): ActivityController<ActivityWebView> {
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val activity = Class.forName(intent.component!!.className) as Class<ActivityWebView>
            return Robolectric.buildActivity(activity, intent).setup()
        }

        /** Answers the activity's next permission request as the system's dialog would; null when none is open. */
        fun answerPermission(activity: Activity, grant: Boolean): List<String>? {
            val request = shadowOf(activity).nextStartedActivityForResult ?: return null
            val names = request.intent.getStringArrayExtra(NAMES) ?: return answerPermission(activity, grant)
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
            val results = IntArray(names.size) {
                if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            }
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra(NAMES, names).putExtra(RESULTS, results))
            return names.toList()
        }

        fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

        private const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        private const val RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }
}
