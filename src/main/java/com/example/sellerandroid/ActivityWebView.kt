/*
 * Hosts the seller web app in a WebView and connects it to device features such as location, the
 * device ID, push tokens and SMS codes. onCreate either sets up and loads the WebView on API 21
 * and above, or shows a button that opens the site in a browser; it then wires the retry button,
 * the location manager, the notification permission and a version check that can start an APK
 * download through DownloadController. Page JavaScript calls the @JavascriptInterface methods
 * exposed as "sellerAndroid" to read the location, ANDROID_ID, a fixed version string, the
 * Firebase token and the last SMS code. Separate flows fill those values: the location listener
 * writes the companion's lat, lon and currentLoc; onStart loads or fetches the token; and an SMS
 * consent receiver, registered in onStart and removed in onStop, feeds onActivityResult, which
 * extracts the code. On an emulator only a toast is shown, and none of the WebView, location
 * manager, notification or version setup in onCreate runs.
 */
package com.example.sellerandroid

import android.Manifest
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import com.example.sellerandroid.databinding.ActivityMainBinding
import com.example.sellerandroid.network.Api
import com.example.sellerandroid.network.RetrofitInstance
import com.example.sellerandroid.network.request.deviceInfo.DeviceInfoRequest
import com.example.sellerandroid.network.response.DeviceInfoResponse
import com.example.sellerandroid.network.response.VersionResponse
import com.example.sellerandroid.utils.LocationManagerClass
import com.example.sellerandroid.utils.utils
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import java.util.regex.Matcher
import java.util.regex.Pattern
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * DialogCallBack supplies onGoToSettingClick and WebAppInterface supplies onGetLocation, so this
 * activity is both the GPS dialog's listener and the object handed to addJavascriptInterface.
 */
class ActivityWebView : AppCompatActivity(), DialogCallBack, WebAppInterface {
    private lateinit var binding: ActivityMainBinding
    /**
     * Assigned only when checkSellerVersion finds a newer build, so onRequestPermissionsResult
     * checks isInitialized before using it.
     */
    lateinit var downloadController: DownloadController
    var url = ""
    /**
     * Set by the first back press at the root of the WebView history and cleared again 2000 ms
     * later by a posted runnable.
     */
    var doubleBackToExitPressedOnce = false
    var locationManager: LocationManager? = null
    /**
     * Holds the name that getBestProvider returns for a default Criteria; the false argument lets
     * it name a disabled provider.
     */
    var provideBest: String? = null

    var smsReceiver: SmsReceiver? = null
    /**
     * Stays null until an SMS consent result contains six consecutive digits; until then OnGetOTP
     * returns the text "null".
     */
    var otpCode: String? = null
    /**
     * An empty value means no token is known yet, which makes onStart call getFirebaseToken.
     */
    var firebaseToken: String = ""
    /**
     * Only the first page load hides the WebView behind the spinner; hideLoading turns this off,
     * so later navigations show no spinner.
     */
    var firstTimeLoading = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // These two calls run before the emulator check, so they also run on emulators.
        startSmsRetriever()
        sendDeviceSuperInfo()

        if (utils.isProbablyRunningOnEmulator()) {
            Toast.makeText(this, getString(R.string.isEmulator), Toast.LENGTH_LONG).show()
        } else {
            // Below API 21 the page is never loaded in the app; the user gets a button that opens
            // the site in an external browser instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                setupWebView()
                loadWebView()

            } else {
                goToUrl()
                // After one second the spinner and WebView are hidden and the open-link button is
                // shown in their place.
                Handler(Looper.getMainLooper()).postDelayed({
                    binding.btnOpenLink.visibility = View.VISIBLE
                    binding.loading.visibility = View.GONE
                    binding.webView.visibility = View.GONE
                }, 1000
                )
            }
            bind()
            setupLocationManager()
            askNotificationPermission()
            checkSellerVersion()
        }
    }

    private fun askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    private fun sendNotification(messageBody: String) {
        val CHANNEL_ID = "1"
        createNotificationChannel()
        val intent = Intent(this@ActivityWebView, ActivityWebView::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val activity = PendingIntent.getActivity(
            this@ActivityWebView, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT
        )
        val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        var mBuilder = NotificationCompat.Builder(this@ActivityWebView, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("marketplace seller")
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSound)
            .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
            .setPriority(Notification.PRIORITY_MAX)
            .setContentIntent(activity)
        var notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(1 /* ID of notification */, mBuilder.build())
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var CHANNEL_ID = "1"
            val channel_name = "channel_seller"
            val descriptionText = "channel_description"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, channel_name, importance).apply {
                description = descriptionText
                setShowBadge(true)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            var notificationManager: NotificationManager =
                getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) {
        }

    private fun sendDeviceSuperInfo() {
        // The flag is saved only after a response with a non-null body, so a failed or empty
        // response leads to another upload on the next onCreate.
        if (utils.getSharedPreferencBoolean(this, "device_info")) {
        } else {
            try {
                var deviceInfo = "Device-infos: \n"
                deviceInfo += " API Level: ${Build.VERSION.SDK_INT} \n"
                deviceInfo += " Android Version: ${Build.VERSION.RELEASE} \n"
                deviceInfo += " Device: ${Build.DEVICE} \n"
                deviceInfo += " Model (and Product): ${Build.MODEL} (${Build.PRODUCT}) \n"
                deviceInfo += " BRAND: ${Build.BRAND} \n"
                deviceInfo += " HARDWARE: ${Build.HARDWARE} \n"
                deviceInfo += " Build ID: ${Build.ID} \n"
                deviceInfo += " Type: ${Build.TYPE} \n"
                deviceInfo += " MANUFACTURER: ${Build.MANUFACTURER} "
                Log.i("sellerlog", deviceInfo)
                // Retrofit requires its base URL to end with a slash, which is why b2bHost keeps
                // one.
                val apiService = RetrofitInstance.getInstance(b2bHost()).create(Api::class.java)
                val data = DeviceInfoRequest(deviceInfo)
                val requestCall = apiService.sendDeviceInfo(data)
                requestCall.enqueue(object : Callback<DeviceInfoResponse> {
                    override fun onResponse(
                        call: Call<DeviceInfoResponse>,
                        response: Response<DeviceInfoResponse>
                    ) {
                        try {
                            if (response.body() != null) {
                                utils.saveSharedPreferencBoolean(
                                    this@ActivityWebView,
                                    "device_info",
                                    true
                                )
                                // Logs the server's message field, or the text "null" when it is
                                // absent.
                                Log.i("sellerlog", response.body()?.message.toString())
                            }
                        } catch (e: IOException) {
                        }
                    }

                    override fun onFailure(call: Call<DeviceInfoResponse>, t: Throwable) {
                    }
                })
            } catch (e: Exception) {
                Log.i("sellerlog", "Error getting Device INFO")
            }
        }
    }


    /**
     * Compares the server's versionCode with the installed long version code; for example, a
     * server value of 12 against an installed 11 starts the update download, while 11 or less does
     * nothing.
     */
    private fun checkSellerVersion() {
        val apiService = RetrofitInstance.getInstance(b2bHost()).create(Api::class.java)
        apiService.getSellerVersion().enqueue(object : Callback<VersionResponse> {
            override fun onResponse(call: Call<VersionResponse>, response: Response<VersionResponse>) {
                // A null body or a null versionCode ends the callback without any update action.
                val version = response.body() ?: return
                val versionCode = version.versionCode ?: return
                val info = packageManager.getPackageInfo(packageName, 0)
                if (versionCode > PackageInfoCompat.getLongVersionCode(info)) {
                    downloadController = DownloadController(this@ActivityWebView, version.appUrl)
                    if (ContextCompat.checkSelfPermission(this@ActivityWebView, WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        downloadController.enqueueDownload()
                    } else {
                        // The answer arrives in onRequestPermissionsResult under
                        // PERMISSION_REQUEST_STORAGE, which starts the same download once the
                        // permission is granted.
                        requestPermissions(arrayOf(WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_STORAGE)
                    }
                }
            }

            override fun onFailure(call: Call<VersionResponse>, t: Throwable) {
            }
        })
    }

    private fun goToUrl() {
        // Only attaches the click handler; the button becomes visible through the delayed step in
        // onCreate.
        binding.btnOpenLink.setOnClickListener {

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://seller.marketplace.example"))
            startActivity(intent);
        }
    }


    override fun onStart() {
        super.onStart()
        // Passing false means a disabled location service shows no dialog here, but missing
        // permission still triggers a permission request.
        checkLocation(false)
        // Each onStart registers a new receiver, and onStop unregisters it, so registrations stay
        // paired with the visible lifetime.
        registerBroadcastReceiver()
        firebaseToken = utils.getSharedPreferencString(this, "firebase_token")
        if (firebaseToken.length == 0)
            getFirebaseToken()
    }

    override fun onStop() {
        super.onStop()
        // Location updates requested by checkLocation are also stopped here, so the listener only
        // runs while the activity is started.
        unregisterReceiver(smsReceiver)
        locationManager?.removeUpdates(gpsLocationListener)
    }

    private fun setupLocationManager() {
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val criteria = Criteria()
        provideBest = locationManager?.getBestProvider(criteria, false)
    }


    private fun bind() {
        binding.imbRetry.setOnClickListener {
            // Retry acts only when a network is available; the reload is posted to the WebView's
            // queue, and the error overlay is hidden 2500 ms later.
            if (utils.isNetworkAvailable(baseContext)) {
                binding.webView.post {
                    loadWebView()
                }
                Handler().postDelayed({
                    binding.rllError.visibility = View.GONE
                }, 2500)
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_STORAGE -> {
                // Success requires exactly one result and that it is a grant; only then is the
                // pending download enqueued.
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (::downloadController.isInitialized) downloadController.enqueueDownload()
                } else if (grantResults.isNotEmpty()) { // empty: cancelled, as another request was open
                    // When the system still allows a rationale, the permission is asked for again;
                    // the denial snackbar is shown in both cases.
                    if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) requestPermissions(
                        arrayOf(WRITE_EXTERNAL_STORAGE),
                        PERMISSION_REQUEST_STORAGE
                    )
                    Snackbar.make(
                        binding.root.findViewById(R.id.mainLayout),
                        R.string.storage_permission_denied,
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        setupChromeClient()
        setWebClient()
        // JavaScript must be enabled for the page to call the methods registered below.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.databaseEnabled = true
        binding.webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // Clearing the cache and using LOAD_NO_CACHE makes every load fetch fresh content from the
        // network.
        binding.webView.clearCache(true)
        binding.webView.clearHistory()
        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        binding.webView.settings.allowFileAccess = true
        binding.webView.settings.allowContentAccess = true
        // Methods marked @JavascriptInterface become callable from page scripts as
        // sellerAndroid.method().
        binding.webView.addJavascriptInterface(this, "sellerAndroid")
    }

    private fun setWebClient() {
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                // The overlay appears only when the failing URL is the page's own URL, so a failed
                // image or script leaves the page visible.
                if (view.url == failingUrl) {
                    binding.rllError.visibility = View.VISIBLE
                }
                super.onReceivedError(view, errorCode, description, failingUrl)

            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // The request-based callback is reduced to the four-argument form, so both
                // callbacks share one error path.
                val errorCode = error.errorCode
                val description = error.description.toString()
                val failingUrl = request.url.toString()
                onReceivedError(view, errorCode, description, failingUrl)
            }

            // Returning true for every request means the WebView never follows links itself; on
            // API 21 and above they go to an external ACTION_VIEW intent, and if no app can handle
            // the link, the exception is caught and nothing happens.
            override fun shouldOverrideUrlLoading(
                view: WebView, request: WebResourceRequest
            ): Boolean {
                // Links are opened outside the app
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    var externalLink = Intent(
                        Intent.ACTION_VIEW,
                        request.url
                    )
                    try {
                        view.context.startActivity(externalLink)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Called on every page start, but it only changes views while firstTimeLoading is
                // still true.
                showLoading()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideLoading()
            }

        }
    }

    private fun loadWebView() {
        // The initial loadUrl does not pass through shouldOverrideUrlLoading, so this start page
        // opens inside the WebView.
        binding.webView.loadUrl("https://seller.marketplace.example")
    }

    private fun setupChromeClient() {
        binding.webView.webChromeClient = object : WebChromeClient() {}
    }

    fun lightStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            this.window.statusBarColor = android.graphics.Color.WHITE
        }
    }

    override fun onBackPressed() {
        // Back first moves through WebView history; at its root, two presses within 2000 ms are
        // needed to leave the activity.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, "\u0628\u0631\u0627\u06cc \u062e\u0631\u0648\u062c \u06cc\u06a9 \u0628\u0627\u0631 \u062f\u06cc\u06af\u0631 \u0628\u06a9 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_SHORT).show()
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
    }

    companion object {
        const val PERMISSION_REQUEST_STORAGE = 0
        /**
         * Shared across instances and written by gpsLocationListener; both stay 0.0 until a fix
         * arrives.
         */
        var lat = 0.0
        var lon = 0.0
        /**
         * onGetLocation reads this field and fills it from the last known GPS location when no
         * update has arrived yet.
         */
        var currentLoc: Location? = null

        /** The b2b server; the system property b2b.host points it elsewhere, ending with a slash. */
        fun b2bHost(): String = System.getProperty("b2b.host", "https://b2b.marketplace.example/")
    }

    private fun showLoading() {
        if (firstTimeLoading) {
            binding.loading.visibility = View.VISIBLE
            binding.webView.visibility = View.GONE
        }
    }

    private fun hideLoading() {
        if (firstTimeLoading) {
            firstTimeLoading = false
            // The one-second delay keeps the spinner up briefly after the first page finishes,
            // before the WebView is shown.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    binding.loading.visibility = View.GONE
                    binding.webView.visibility = View.VISIBLE
                }, 1000
            )
        }
    }

    fun checkLocation(showDialog: Boolean) {
        if (LocationManagerClass.hasPermission(this)) {
            if (LocationManagerClass.isLocationOn(this)) {
                // A minimum time of 1 ms and a minimum distance of 1 m make updates as frequent as
                // the network provider allows, until onStop removes them.
                locationManager?.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    1,
                    1f,
                    gpsLocationListener
                )
            } else {
                // With showDialog false nothing is shown, so the onStart call stays silent while
                // onGetLocation's call can open the dialog.
                showAccessGPSDialog(showDialog)
            }
        } else {
            // Permission is requested instead of starting updates; updates begin on a later
            // checkLocation call after the grant.
            LocationManagerClass.requestPermission(this)
        }
    }


    fun showAccessGPSDialog(show: Boolean) {
        if (show) {
            AccessGPSDialog().apply {
                setOnClickListener(this@ActivityWebView)
            }
                .show(supportFragmentManager, "permissionDialog")
        }
    }

    fun showPrivacyUsersDialog() {
        PrivacyUsersDialog()
            .show(supportFragmentManager, "permissionDialog")
    }

    override fun onGoToSettingClick() {
        LocationManagerClass.goToSettingPage(this)
    }

    /**
     * Each network fix overwrites the shared companion fields, so onGetLocation always reports the
     * latest fix received.
     */
    val gpsLocationListener = LocationListener { location ->
        currentLoc = location
        ActivityWebView.lat = location.latitude
        ActivityWebView.lon = location.longitude
    }

    private fun startSmsRetriever() {
        val client: SmsRetrieverClient =
            SmsRetriever.getClient(this)
        // A null sender makes the consent prompt apply to messages from any number.
        client.startSmsUserConsent(null)
    }

    private fun registerBroadcastReceiver() {
        smsReceiver = SmsReceiver()
        // When the receiver supplies a consent intent it is launched with request code 200, which
        // onActivityResult matches to read the message.
        smsReceiver!!.setSmsReceiverListener(object : SmsReceiver.SmsReceiverListener {
            override fun onSucsess(consentIntent: Intent?) {
                if (consentIntent != null) {
                    startActivityForResult(
                        consentIntent,
                        200
                    )
                }
            }

            override fun onFailure() {}
        })
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        registerReceiver(smsReceiver, intentFilter)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled consent results leave otpCode unchanged.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                //That gives all message to us.
                // We need to get the code from inside with regex
                val message =
                    data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE).toString()
                // The first run of six consecutive digits becomes the code; for example, "Your
                // code is 482913." gives "482913", and a seven-digit run gives its first six.
                val pattern: Pattern = Pattern.compile("(|^)\\d{6}")
                val matcher: Matcher = pattern.matcher(message)
                if (matcher.find()) {
                    otpCode = matcher.group(0)
                }


            }
        }
    }
        @JavascriptInterface
        override fun onGetLocation(): String {
            checkLocation(true)
            if (currentLoc == null) {
                currentLoc = locationManager?.getLastKnownLocation("gps")
            }
            val latitude = currentLoc?.latitude ?: 0.0
            val longitude = currentLoc?.longitude ?: 0.0
            Log.i("sellerlog_gps_loc", latitude.toString())
            return "$latitude,$longitude"
        }


        @JavascriptInterface
        fun onGetUniqueDeviceID(): String {
            // ANDROID_ID gives a per-device value that page scripts can read as a device
            // identifier.
            val uniqueID: String = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            )
            Log.i("uniqueDeviceID1", uniqueID)
            return uniqueID
        }

        @JavascriptInterface
        fun onGetVersion(): String {
            // The version reported to the page is this fixed string, not the installed version
            // code that checkSellerVersion compares.
            Log.i("sellerlog_Version", "1.1.8")
            return "1.1.8"
        }

        @JavascriptInterface
        fun onGetFirebaseToken(): String {
            // Returns an empty string while the first token fetch has not finished.
            return firebaseToken
        }

        @JavascriptInterface
        fun OnGetOTP(): String {
            // Returns "null" until an SMS code has been extracted, because otpCode starts as null.
            return otpCode.toString()
        }

        fun getFirebaseToken() {
            // A failed task is ignored; a successful one is cached in preferences, so later
            // onStart calls reuse it without fetching again.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@OnCompleteListener
                }
                if (task.result != null) {
                    firebaseToken = task.result.toString()
                    utils.saveSharedPreferencString(
                        this,
                        "firebase_token",
                        firebaseToken
                    )
                }
            })

        }


    }
