/*
 * Checks what the user sees of the activity: how the WebView is set up and revealed, and the block
 * on emulators. It also covers the error panel and its retry, links leaving the app, back
 * navigation, and the privacy dialog, status bar and font. The activity is created lazily, so a
 * test can change Robolectric's state before its first use launches it, as the emulator test does
 * with the fingerprint. Page events are played by calling the shadow WebView's client directly.
 */
package com.example.sellerandroid

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.example.sellerandroid.Launcher.Companion.answerPermission
import com.example.sellerandroid.Launcher.Companion.idle
import com.example.sellerandroid.Launcher.Companion.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    private val activity by lazy { launch().get() }
    private val webView by lazy { activity.findViewById<WebView>(R.id.webView) }

    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun startShowsTheSiteWithTheBridgeOnceLoadedAndAsksForNotifications() {
        assertEquals(SITE, shadowOf(webView).lastLoadedUrl)
        // The page needs both JavaScript and DOM storage turned on.
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertSame(activity, shadowOf(webView).getJavascriptInterface("sellerAndroid"))
        // Notifications are not granted in this class, so the launch asks for them. Denying lets
        // the test go on.
        assertEquals(listOf(POST_NOTIFICATIONS), answerPermission(activity, false))
        shadowOf(webView).webViewClient.onPageStarted(webView, SITE, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, SITE)
        // Right after onPageFinished the loader still shows and the WebView is hidden. One second
        // later they swap, so the reveal is delayed.
        assertTrue(visible(R.id.loading) && !visible(R.id.webView))
        idle(1000)
        assertTrue(!visible(R.id.loading) && visible(R.id.webView))
    }

    @Test
    fun onAnEmulatorOnlyTheMessageShows() {
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64")
        // The activity launches only here, after the fingerprint change. It must show the emulator
        // toast and load no URL.
        assertEquals(activity.getString(R.string.isEmulator), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun anErrorOfTheShownPageShowsThePanelWhoseRetryReloadsOnlyWithNetwork() {
        val client = shadowOf(webView).webViewClient
        webView.loadUrl("$SITE/orders")
        // An error for a subresource such as an image must not show the panel; only an error for
        // the URL on screen does.
        client.onReceivedError(webView, -2, "", "$SITE/logo.png")
        assertFalse(visible(R.id.rllError))
        client.onReceivedError(webView, -2, "", "$SITE/orders")
        assertTrue(visible(R.id.rllError))
        activity.findViewById<View>(R.id.imbRetry).performClick()
        // Retry waits before acting, and 2.5 seconds covers the wait. It then loads the site's
        // root, not the failed page, and hides the panel.
        idle(2500)
        assertEquals(SITE, shadowOf(webView).lastLoadedUrl)
        assertFalse(visible(R.id.rllError))

        // Shows the panel again for the root page, which is the one on screen now.
        client.onReceivedError(webView, -2, "", SITE)
        // With no active network, the retry must leave both the URL and the panel as they are.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        webView.loadUrl("$SITE/orders")
        activity.findViewById<View>(R.id.imbRetry).performClick()
        idle(2500)
        assertEquals("$SITE/orders", shadowOf(webView).lastLoadedUrl)
        assertTrue(visible(R.id.rllError))
    }

    @Test
    fun linksInThePageOpenOutsideAndOnesNoAppOpensAreIgnored() {
        val link = Uri.parse("https://example.org/help")
        fun request(uri: Uri) = object : WebResourceRequest {
            override fun getUrl() = uri
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true means the WebView does not load the link itself.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(link)))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(link, intent.data)
        // checkActivities(true) makes startActivity throw when no app handles the intent, as with
        // the tg scheme. The override must still return true and not crash.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(Uri.parse("tg://resolve"))))
    }

    @Test
    fun backGoesBackInThePageElseLeavesOnASecondBackWithinTwoSeconds() {
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressed()
        // Back with page history goes back in the page rather than leaving.
        assertEquals(1, shadowOf(webView).goBackInvocations)
        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressed()
        // Without history, the first back press only shows a toast. After two seconds that press
        // no longer counts, so two more presses close together are needed to finish.
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
        idle(2000)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun privacyDialogLightStatusBarAndFont() {
        activity.showPrivacyUsersDialog()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        activity.lightStatusBar()
        assertEquals(Color.WHITE, activity.window.statusBarColor)
        // The error panel's second child must be a TextView in the bundled heavy font.
        val word = activity.findViewById<ViewGroup>(R.id.rllError).getChildAt(1) as TextView
        assertSame(ResourcesCompat.getFont(activity, R.font.yekan_bakh_fa_heavy), word.typeface)
    }

    @Test
    fun openLinkButtonOpensTheSite() {
        // goToUrl is private, so it is called by reflection. Afterward, btnOpenLink must open the
        // site outside the app.
        ActivityWebView::class.java.getDeclaredMethod("goToUrl").apply { isAccessible = true }.invoke(activity)
        activity.findViewById<View>(R.id.btnOpenLink).performClick()
        assertEquals(Uri.parse(SITE), shadowOf(activity).nextStartedActivity.data)
    }

    companion object {
        /**
         * The address the activity must load at start.
         */
        const val SITE = "https://seller.marketplace.example"
    }
}
