/*
 * Runs a one-screen FTP sharing tool: a button turns an embedded Apache FtpServer on or off once
 * storage permission is held, and shows the device's IPv4 address to clients. onCreate builds the
 * connection settings and creates the shared server only when none exists or the old one is
 * stopped. It then restores the button and blinking image from the static running flag.
 * toggleServer calls startFtpServer or resumes or suspends the server, then reports the new state
 * to a foreground service. The permission steps pass a callback through the permissionCallback
 * field, and a native banner ad is loaded only when a network is connected.
 */
package jalmetor.sharefiles.wifitransfer

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.wifi.transfer.TransferFtplet
import app.wifi.transfer.util.PermissionCallback
import app.wifi.transfer.util.ToolbarHelper
import jalmetor.sharefiles.wifitransfer.utils.ShareDialogClickListener
import jalmetor.sharefiles.wifitransfer.utils.WftShareForegroundService
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections
import org.apache.ftpserver.ConnectionConfigFactory
import org.apache.ftpserver.FtpServer
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.ftplet.Authority
import org.apache.ftpserver.ftplet.FtpException
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.WritePermission

class MainActivity : AppCompatActivity() {
    /**
     * Passed to requestPermissions as the request code; onRequestPermissionsResult does not
     * compare it.
     */
    private val requestCode = 1
    private val logTag = "tag"

    private lateinit var nativeAdLayout: NativeAdLayout
    private lateinit var adView: LinearLayout
    private lateinit var nativeBannerAd: NativeBannerAd

    private lateinit var blinkAnimation: Animation

    private var permissionDialog: AlertDialog? = null
    private var handler: Handler? = null
    private lateinit var ipAddress: String

    companion object{
        @JvmField var ftpServer: FtpServer? = null
        @JvmField var serverRunning = false

        @JvmStatic
        fun openAppSettings(activity: MainActivity) {
            // Builds a "package:<name>" URI so the system opens this app's own details screen,
            // where the user can grant storage access after denying it.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            activity.startActivity(intent)
        }
    }
    /**
     * Set by checkStoragePermission just before the system request and read by
     * onRequestPermissionsResult, which needs it to report a grant.
     */
    @JvmField var permissionCallback: PermissionCallback? = null
    // Lazy initialization of objects
    private val ftpServerFactory: FtpServerFactory by lazy { FtpServerFactory() }
    /**
     * The listener and user manager factories are first built only when startFtpServer runs, while
     * the connection config factory is first used in onCreate.
     */
    private val listenerFactory: ListenerFactory by lazy { ListenerFactory() }
    private val userManagerFactory: PropertiesUserManagerFactory by lazy { PropertiesUserManagerFactory() }
    private val connectionConfigFactory: ConnectionConfigFactory by lazy { ConnectionConfigFactory() }
    @SuppressLint("SetTextI18n")
    fun toggleServer(serverRunning: Boolean) {
        if (!serverRunning) {
            // The flag is set before the server work, so it reads true even if startFtpServer
            // throws and only prints the trace.
            MainActivity.serverRunning = true
            val relIp = findViewById<RelativeLayout>(R.id.rel_ip)
            relIp.visibility = View.VISIBLE
            val btnTurnOn = findViewById<Button>(R.id.btn_turn_on)
            btnTurnOn.background = ContextCompat.getDrawable(this, R.drawable.off)
            val imgTransfer = findViewById<ImageView>(R.id.img_transfer)
            imgTransfer.startAnimation(blinkAnimation)
            // A stopped server gets a new configuration through startFtpServer, while a suspended
            // one, left by an earlier stop, is only resumed. ftpServer is set in onCreate, so it
            // is not null here.
            if (ftpServer!!.isStopped) {
                try {
                    startFtpServer()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (ftpServer!!.isSuspended) {
                ftpServer?.resume()
            }

            // This local hides the ipAddress property and stays empty when no interface has a
            // usable address, so the label then shows only the two string resources.
            var ipAddress = ""
            val enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces()
            if (enumNetworkInterfaces != null) {
                for (intf in Collections.list(enumNetworkInterfaces)) {
                    val enumInetAddresses = intf.inetAddresses
                    val ipIsFound = if (enumInetAddresses != null) {
                        val inetAddress = Collections.list(enumInetAddresses).firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
                        if (inetAddress != null) {
                            ipAddress = inetAddress.hostAddress
                            true
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                    if (ipIsFound) break
                }
            }
            this.ipAddress = ipAddress
            val tvIpAddress = findViewById<TextView>(R.id.tv_ip)
            tvIpAddress.text = "${getString(R.string.ip_ftp)}${this.ipAddress}${getString(R.string.ip_port)}"
            // Passing true tells the foreground service through the "serverConstant" extra that
            // sharing is on; the stop branch below passes false.
            startShareService(true)
        } else {
            val relIp = findViewById<RelativeLayout>(R.id.rel_ip)
            relIp.visibility = View.GONE
            MainActivity.serverRunning = false
            val btnTurnOn = findViewById<Button>(R.id.btn_turn_on)
            btnTurnOn.background = ContextCompat.getDrawable(this, R.drawable.on)
            // Suspending keeps the server object, so the next start takes the isSuspended branch
            // and resumes it.
            ftpServer?.suspend()
            val imgTransfer = findViewById<ImageView>(R.id.img_transfer)
            imgTransfer.clearAnimation()
            startShareService(false)
        }
    }

    /**
     * Only configures the factory: it adds a listener on port 2020 under the key_default name,
     * registers a TransferFtplet and saves one anonymous user.
     */
    fun startFtpServer() {
        listenerFactory.setPort(2020)
        ftpServerFactory.addListener(getString(R.string.key_default), listenerFactory.createListener())
        val transferFtplet = TransferFtplet()
        val ftplets = ftpServerFactory.ftplets
        // The ftplet is keyed by its class name, so a repeated call replaces the entry instead of
        // adding a second one.
        ftplets[TransferFtplet::class.java.name] = transferFtplet
        val userManager = userManagerFactory.createUserManager()
        val user = BaseUser().apply {
            name = getString(R.string.anonymous)
            enabled = true
            // The user's root is the external storage root with a trailing slash, and
            // WritePermission is its only authority, so clients may upload there.
            homeDirectory = Environment.getExternalStorageDirectory().path + "/"
            authorities = arrayListOf<Authority>(WritePermission())
        }
        try {
            // A failed save is only printed, and the user manager is attached to the factory
            // anyway.
            userManager.save(user)
        } catch (e: FtpException) {
            e.printStackTrace()
        }
        ftpServerFactory.userManager = userManager
    }
    fun showSettingsDialog() {
        if (permissionDialog == null) { // Check if the dialog is already initialized
            // The dialog is built once and kept, so later denials reuse the same instance. The
            // positive and negative buttons share one listener class, told apart by the values 0
            // and 1.
            val alertDialogBuilder = AlertDialog.Builder(this).apply {
                setMessage(getString(R.string.app_storage))
                setTitle("Permission")
                setPositiveButton(R.string.go_to_settings, ShareDialogClickListener(0, this@MainActivity))
                setNegativeButton(R.string.cancel, ShareDialogClickListener(1, this@MainActivity))
            }
            permissionDialog = alertDialogBuilder.create() // Create and store the dialog in the property
        }
        permissionDialog?.show() // Show the stored dialog
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val analytics = Firebase.analytics

        val toolbarTitle = getString(R.string.caps_app_name)

        val toolbar = findViewById<Toolbar>(R.id.main_toolbar)
        ToolbarHelper(this,toolbar, toolbarTitle, null)
        nativeAdLayout = findViewById(R.id.native_banner_ad_container)
        // Initialize banner ad
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        // Ads are requested only when a connected network is seen at creation time, so
        // nativeBannerAd stays uninitialized otherwise.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            val placementId = getString(R.string.native_banner)
            nativeBannerAd = NativeBannerAd(this, placementId)
            nativeBannerAd.setAdListener(object : NativeAdListener {
                override fun onMediaDownloaded(ad: Ad) {}

                override fun onError(ad: Ad, adError: AdError) {}

                override fun onAdLoaded(ad: Ad) {
                    // Only show the ad this screen requested
                    if (nativeBannerAd != ad) return
                    inflateNativeAd(this@MainActivity, nativeBannerAd)
                }

                override fun onAdClicked(ad: Ad) {}

                override fun onLoggingImpression(ad: Ad) {}
            })
            nativeBannerAd.loadAd()

            handler = Handler()
            // Reload the banner ad after a 15 minutes delay
            handler?.postDelayed({ nativeBannerAd.loadAd() }, 15 * 60 * 1000L)
        }


        blinkAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.blink)
        // The running flag is static, so a recreated screen shows the "off" button and the
        // blinking image while the server is still up.
        if (serverRunning) {
            val btnTurnOn = findViewById<Button>(R.id.btn_turn_on)
            btnTurnOn.background = ContextCompat.getDrawable(this, R.drawable.off)
            val imgTransfer = findViewById<ImageView>(R.id.img_transfer)
            imgTransfer.startAnimation(blinkAnimation)
        } else {
            val btnTurnOn = findViewById<Button>(R.id.btn_turn_on)
            btnTurnOn.background = ContextCompat.getDrawable(this, R.drawable.on)
            val imgTransfer = findViewById<ImageView>(R.id.img_transfer)
            imgTransfer.clearAnimation()
        }

        // Anonymous login with at most one login and one thread lets only one client session run
        // at a time.
        connectionConfigFactory.setAnonymousLoginEnabled(true)
        connectionConfigFactory.setMaxLogins(1)
        connectionConfigFactory.setMaxThreads(1)

        val connConfig = connectionConfigFactory.createConnectionConfig()
        ftpServerFactory.connectionConfig = connConfig
        // A recreated screen keeps the server that was started before
        if (ftpServer == null || ftpServer!!.isStopped) ftpServer = ftpServerFactory.createServer()
        val btnTurnOn = findViewById<Button>(R.id.btn_turn_on)
        btnTurnOn.setOnClickListener {

            // Without WRITE_EXTERNAL_STORAGE an explanation dialog comes first, and the server
            // toggles only after a grant comes back through the callback.
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog(this)
            } else {
                toggleServer(serverRunning)

            }
        }
    }
    override fun onDestroy() {
        // Removes the pending ad reload so the handler does not run it after the screen is gone.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each known item launches a view or send intent, and the result of super is returned
        // whether or not an item matched.
        when (item.itemId) {
            R.id.rate -> {
                val rate = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(getString(R.string.rate_app_text))
                }
                startActivity(rate)
            }

            R.id.more_apps -> {
                val more = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(getString(R.string.more_apps))
                }
                startActivity(more)
            }

            R.id.share -> {
                val shareText = getString(R.string.share_app_text)

                // A plain ACTION_SEND with text/plain lets the system pick a receiving app for the
                // share text.
                val share = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, shareText)
                    type = "text/plain"
                }
                startActivity(share)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Ensure there is a permission callback to trigger
        val callback = permissionCallback ?: return
        // The request code is not checked, so every permission result goes through this handler.
        // On a denial the callback is never called, so the server stays as it was.
        if (grantResults.isNotEmpty()) {
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    // If any permission is denied, show settings dialog
                    showSettingsDialog()
                    return
                }
            }
            // If all permissions are granted, trigger the callback with true
            callback.onResult(true)
        } else {
            // If grantResults is empty, show settings dialog
            showSettingsDialog()
        }
    }
    /**
     * The boolean reaches the service as the "serverConstant" extra. startForegroundService is
     * used so the call also works on versions that limit background service starts.
     */
    fun startShareService(serverConstant: Boolean) {
        val serviceIntent = Intent(this, WftShareForegroundService::class.java)
        serviceIntent.putExtra("serverConstant", serverConstant)
        ContextCompat.startForegroundService(this, serviceIntent)
    }
    /**
     * Returns true and calls the callback at once when the permission is already held. Otherwise
     * it stores the callback, sends the system request and returns false, so the grant arrives
     * later through onRequestPermissionsResult.
     */
    private fun checkStoragePermission(activity: MainActivity, callback: PermissionCallback): Boolean {
        val permissionsList = mutableListOf<String>()

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        return if (permissionsList.isEmpty()) {
            // Permission is already granted, trigger the callback
            callback.onResult(true)
            true
        } else {
            // Permission needs to be requested
            activity.permissionCallback = callback
            // The result is not used; the permissions are requested either way
            permissionsList.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
            ActivityCompat.requestPermissions(activity, permissionsList.toTypedArray(), activity.requestCode)
            false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // A fresh MenuInflater adds the menu items, and the result of super decides whether the
        // menu is shown.
        val inflater: MenuInflater = MenuInflater(this@MainActivity)
        inflater.inflate(R.menu.main_layout_menu,menu)
        return super.onCreateOptionsMenu(menu)
    }

    private fun showPermissionDialog(activity: MainActivity) {
        AlertDialog.Builder(activity).apply {
            setTitle(R.string.storage)
            setMessage(R.string.dialog_message)
            setPositiveButton(R.string.grant) { _, _ ->
                checkStoragePermission(activity, object : PermissionCallback {
                    override fun onResult(granted: Boolean) {
                        // The flag is read when the grant arrives, so the toggle uses the state at
                        // that moment, not when the dialog opened.
                        if (granted) activity.toggleServer(serverRunning)
                    }
                })
            }
            setNegativeButton(R.string.cancel) { _, _ ->
            }
            show()
        }
    }

    private fun inflateNativeAd(activity: MainActivity, ad: NativeBannerAd) {
        // Releases views registered for an earlier load before new ones are built, because the
        // delayed reload renders again into the same container.
        ad.unregisterView()

        val inflater = LayoutInflater.from(activity)
        // The view is inflated without attaching, then the container is cleared and the view
        // added, so a reload replaces the old ad view instead of stacking a second one.
        activity.adView = inflater.inflate(R.layout.activity_native_banner_ad, activity.nativeAdLayout, false) as LinearLayout
        activity.nativeAdLayout.removeAllViews()
        activity.nativeAdLayout.addView(activity.adView)

        val adChoicesContainer = activity.adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(activity, ad, activity.nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        val nativeAdTitle = activity.adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = activity.adView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel = activity.adView.findViewById<TextView>(R.id.native_ad_sponsored_label)

        val adIconView = activity.adView.findViewById<AdIconView>(R.id.native_icon_view)

        val nativeAdCallToAction = activity.adView.findViewById<Button>(R.id.native_ad_call_to_action)
        nativeAdCallToAction.text = ad.adCallToAction
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // the ad has no call to action.
        nativeAdCallToAction.visibility = if (ad.hasCallToAction()) View.VISIBLE else View.INVISIBLE

        nativeAdTitle.text = ad.advertiserName
        nativeAdSocialContext.text = ad.adSocialContext
        sponsoredLabel.text = ad.sponsoredTranslation

        val clickableViews = arrayListOf<View>(nativeAdTitle, nativeAdCallToAction, nativeAdSocialContext, sponsoredLabel, adIconView)
        // The icon view is passed for the ad's icon, and only the listed views respond to clicks.
        ad.registerViewForInteraction(activity.adView, adIconView, clickableViews)
    }
}
