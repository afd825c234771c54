/*
 * Runs the main VPN screen. It fetches the server and country lists over HTTP into a local
 * database, picks a random server (from anywhere or from a chosen country), turns that server's
 * Base64 OpenVPN config into a profile, and starts the OpenVPN service after the system VPN
 * permission step. Status broadcasts and a bound OpenVPNService feed changeServerStatus,
 * showLoading and animatePBLoading, which repaint the connect button, ripple and progress ring
 * from VpnStatus. After each launch a countdown timer moves to another random server if the tunnel
 * has not come up. Interstitials from two ad networks come before the connect and country-list
 * actions, and the follow-up work runs when an ad is dismissed, or at once when no ad is ready.
 * Shared fields such as actionAfterGetData, selectedCountry, currentServer and mustDisconnect
 * carry the pending intent across the asynchronous fetches, worker threads and activity results.
 */
package lorredor.vpn

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import lorredor.vpn.custom.BoldFont
import lorredor.vpn.custom.MenuFont
import lorredor.vpn.utils.ConnectionUtils
import lorredor.vpn.utils.DeviceUtils
import lorredor.vpn.utils.LogUtils
import lorredor.vpn.utils.NetworkManager
import lorredor.vpn.utils.PreferenceUtils

import com.ath.easyvpn.R
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAdListener
import com.gauravbhola.ripplepulsebackground.RipplePulseLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.loopj.android.http.JsonHttpResponseHandler
import com.skyfishjy.library.RippleBackground
import com.renveto.easyvpnfree.App
import com.renveto.easyvpnfree.model.Country
import com.renveto.easyvpnfree.model.Server
import com.renveto.easyvpnfree.util.PropertiesService
import com.renveto.easyvpnfree.util.Stopwatch

import cz.msebera.android.httpclient.Header

import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus

import fr.castorflex.android.circularprogressbar.CircularProgressBar

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader

import kotlin.math.pow

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements View.OnClickListener so that every view registered in createView and
 * createNavigationView goes through the single onClick dispatch, which switches on the view id.
 */
class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in onResume only when the VPN is not in one of the connecting levels. It polls every
     * 200 ms for up to 2 s. It is cancelled in onPause and replaced at the next onResume.
     */
    var timerCheckDisconnected: CountDownTimer? = null
    /**
     * Built once by showRateDialog and reused after that. Later calls only re-show it when it is
     * not already on screen, so the activity never holds two rate dialogs.
     */
    var alertDialogRate: AlertDialog? = null
    private var statusConnection = false
    /**
     * False only after a VPN launch is accepted in onActivityResult. Every disconnect flow and a
     * denied permission set it back to true. While it is false, changeServerStatus will not
     * repaint GO on a disconnected status, the countdown's onTick may retry another server, and a
     * GO tap on a disconnected status opens DisconnectActivity instead of connecting.
     */
    var mustDisconnect = true
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, or the
     * activity leaks the receiver or throws on unregistering.
     */
    private var br: BroadcastReceiver? = null
    /**
     * Set by newConnecting. loadVpnProfile reads its config data, startVpn copies it into
     * connectedServer, and changeServerStatus shows its location once the tunnel is active.
     */
    private var currentServer: Server? = null
    /**
     * True between onPause and onResume. While it is true, dialogs are skipped, and the GO click
     * neither shows an ad nor starts a connection.
     */
    private var inBackground: Boolean = false
    /**
     * The action the status receiver filters on. Each broadcast only makes receiveStatus re-read
     * VpnStatus.mLastLevel; the intent's extras are never read.
     */
    val BROADCAST_ACTION = "de.blinkt.openvpn.VPN_STATUS"
    var firebaseRemoteConfig: FirebaseRemoteConfig? = null


    var timerLoadAds: CountDownTimer? = null
    /**
     * Shown or hidden only by the large banner's load callback in initAds.
     */
    var bannerNormal: AdView? = null
    var bannerLarge: AdView? = null
    /**
     * The loaded interstitial, or null when none is ready. Click handlers show it once, then null
     * it at once, because an interstitial cannot be shown twice; its dismissal calls
     * loadAdmobPopup to fetch the next one.
     */
    var popup: InterstitialAd? = null
    var popupFB: com.facebook.ads.InterstitialAd? = null

    var bannerLargeId = ""
    var bannerNormalId = ""
    var popupId = ""
    var countAdsFailed = 0
    var enableAdsRetry = true
    var maxAdsRetry: Long = 2
    var houseAdsShown = false
    var isPbLoadingSetAnimation = false

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Runs only from the ads-config callback in createView, so App.adsConfig is filled before the
     * ids are read. Each id falls back to a fixed value when the config has no AdMob section or no
     * such field.
     */
    private fun initAds() {
        val deviceId = "YOUR_TEST_DEVICE_ID"
        AdSettings.addTestDevice(deviceId)
        AudienceNetworkAds.initialize(this)
        MobileAds.initialize(this)

        bannerLargeId = App.adsConfig.getAdmob()?.IdLargeBannerAds
            ?: "YOUR_ADMOB_LARGE_BANNER_ID"
        bannerNormalId = App.adsConfig.getAdmob()?.IdSmallBannerAds
            ?: "YOUR_ADMOB_SMALL_BANNER_ID"
        popupId = App.adsConfig.getAdmob()?.IdInterAds ?: "YOUR_ADMOB_INTERSTITIAL_ID"

        bannerLarge = AdView(this)
        bannerLarge?.adSize = AdSize.LARGE_BANNER
        bannerLarge?.adUnitId = bannerLargeId
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Centres the large banner horizontally and pins it to the bottom of the rl_ads container.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)

        findViewById<RelativeLayout>(R.id.rl_ads).addView(bannerLarge, params)
        // When the large banner loads it becomes visible and the normal banner is hidden, so the
        // two never show together. Failures are not handled, so the banner simply stays empty.
        bannerLarge?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                bannerLarge?.visibility = View.VISIBLE
                bannerNormal?.visibility = View.GONE
                logEvent("Ads_Large_Success")
            }
        }
        bannerLarge?.loadAd(getAdRequest())
        // Starts the first interstitial load. popup is filled later on the load callback, so an
        // early GO tap can find it still null and fall through to the other options.
        loadAdmobPopup()

        // This call is the only load of this interstitial. Before showing it, the click paths
        // check that it is loaded and not invalidated.
        popupFB = com.facebook.ads.InterstitialAd(this, "YOUR_FB_PLACEMENT_ID")
        popupFB?.loadAd()
    }

    /**
     * A failed load leaves popup null, so the click handlers fall through to the other ad network
     * or straight to their action. The dismissal callbacks call this again to refill popup after
     * each shown ad.
     */
    private fun loadAdmobPopup() {
        InterstitialAd.load(this,
            popupId,
            getAdRequest(),
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    popup = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    super.onAdLoaded(ad)
                    popup = ad
                }
            })

    }

    /**
     * Builds a fresh default request with no extra targeting for every banner or interstitial
     * load.
     */
    fun getAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * Routes each drawer item except mn_ip to onClick. mn_ip has its own listener that opens a
     * fixed web page in the browser.
     */
    fun createNavigationView() {
        findViewById<BoldFont>(R.id.mn_share).setOnClickListener(this)
        findViewById<BoldFont>(R.id.mn_feedback).setOnClickListener(this)
        findViewById<BoldFont>(R.id.mn_more).setOnClickListener(this)
        findViewById<BoldFont>(R.id.mn_policy).setOnClickListener(this)
        findViewById<BoldFont>(R.id.mn_faq).setOnClickListener(this)
        findViewById<ImageView>(R.id.bt_setting).setOnClickListener(this)
        findViewById<BoldFont>(R.id.mn_ip).setOnClickListener { view ->
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("http://ip-api.com/")
            startActivity(i)
        }

    }

    /**
     * Compares the installed versionName with the remote-config value through versionCompare. The
     * update dialog appears only when the installed version is lower and the activity is in the
     * foreground. For example, installed "1.2.3" against remote "1.3.0" gives 1002003 - 1003000 =
     * -997, so the dialog shows.
     */
    fun checkVersion(versionFromConfig: String) {
        val info = packageManager.getPackageInfo(packageName, 0)
        val versionCurrent = info.versionName
        if (versionCompare(versionCurrent, versionFromConfig) < 0 && !inBackground) {
            androidx.appcompat.app.AlertDialog.Builder(this).setTitle("New version available")
                .setMessage("You are using old version. Please update to newest version to use fastest speed and stable VPN and avoid some bugs")
                .setPositiveButton("Update now") { _, _ ->
                    DeviceUtils.openAppInStore(this@MainActivity)
                }.setNegativeButton("Later") { _, _ ->
                    makeToast("If you have any problem, please update to newest version")
                }
                .show()
        }
    }

    /**
     * Single dispatch for all registered views. The country and connect branches choose an
     * interstitial first and move the real work into that ad's dismissal callback.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.mn_share -> {
                DeviceUtils.shareLink(this, "https://play.google.com/store/apps/details?id=" + packageName)
            }
            R.id.mn_feedback -> {
                DeviceUtils.openAppInStore(this)
            }
            R.id.mn_more -> {
                DeviceUtils.openAccInStore(this)
            }
            R.id.mn_faq -> {
                showFAQ()
            }
            R.id.mn_policy -> {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse("http://policy.example/privacy-policy.html")
                startActivity(i)
            }
            R.id.bt_setting -> {
                startActivity(Intent(this, SettingActivity::class.java))
            }
            R.id.btnApps -> {
                startActivity(Intent(this, ListAppActivity::class.java))
            }
            R.id.btnCountry -> {
                // Taps less than 500 ms apart are ignored. A double tap at t=1000 ms and t=1300 ms
                // opens only one country list.
                if (System.currentTimeMillis() - lastTimeClickShowListCountry > 500) {
                    lastTimeClickShowListCountry = System.currentTimeMillis()
                    // An empty list means getDataAll has not filled the database yet, so only a
                    // toast is shown.
                    val listCountry = dbHelper?.getListCountry()!!
                    if (!listCountry.isEmpty()) {
                        // Both ad networks' listeners are attached before the code decides which
                        // ad to show. Whichever ad actually appears will open the country list
                        // when it is dismissed.
                        popupFB?.setAdListener(object : InterstitialAdListener {
                            override fun onInterstitialDismissed(ad: Ad) {
                                houseAdsShown = true
                                // Interstitial dismissed callback
                                showListCountry(listCountry)
                            }

                            override fun onError(ad: Ad?, adError: AdError?) {
                                // Ad error callback
                            }

                            override fun onAdLoaded(ad: Ad) {
                                // Interstitial ad is loaded and ready to be displayed
                            }

                            override fun onAdClicked(ad: Ad) {
                                // Ad clicked callback
                            }

                            override fun onLoggingImpression(ad: Ad) {
                                // Ad impression logged callback
                            }

                            override fun onInterstitialDisplayed(ad: Ad) {
                                // Interstitial displayed callback
                            }
                        })
                        popup?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent()
                                houseAdsShown = true
                                showListCountry(listCountry)
                                loadAdmobPopup()
                            }
                        })

                        // Preference order: the AdMob interstitial, then the other network's ad if
                        // it is loaded and not invalidated, and otherwise the list opens at once.
                        // popup is nulled right after show because each loaded interstitial is
                        // single-use.
                        if (popup != null) {
                            popup?.show(this)
                            popup = null
                        } else if (popupFB?.isAdLoaded != null && popupFB?.isAdLoaded == true && popupFB?.isAdInvalidated == false) {
                            popupFB?.show()
                        } else {
                            showHouseAdsInter()
                            showListCountry(listCountry)
                        }
                    } else {
                        makeToast("Loading list country, please wait")
                    }
                }
            }
            // Both the settings strip and the menu icon open the drawer from its end edge.
            R.id.btnSetting, R.id.bt_menu -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.END)
            }
            R.id.bt_connect -> {
                // While a fetch is in flight, the button acts as a toggle. If the ripple is
                // visible, the queued action is cleared to ACTION_NONE, so parseListVPNData will
                // not connect when the data arrives. If the ripple is invisible, a random connect
                // is queued behind the fetch.
                if (isLoadingData) {
                    if (findViewById<RippleBackground>(R.id.rippleView)?.visibility == View.VISIBLE) {
                        actionAfterGetData = ACTION_NONE
                        showLoading(false)
                        LogUtils.d("showLoading FALSE 251")
                        getLocationInfo()
                    } else if (findViewById<RippleBackground>(R.id.rippleView)?.visibility == View.INVISIBLE) {
                        actionAfterGetData = ACTION_RANDOM_CONNECT
                        showLoading(true)
                    }
                } else {
                    // Both the active and connecting states send the user to DisconnectActivity.
                    // Its OK result is handled under RC_DISCONNECT in onActivityResult.
                    if (VpnStatus.isVPNActive()) {
                        LogUtils.d("Click when isActive " + VpnStatus.mLastLevel)
                        val intent = Intent(this, DisconnectActivity::class.java)
                        logEvent(ACTION_DISCONNECT)
                        startActivityForResult(intent, RC_DISCONNECT)
                    } else if (VpnStatus.isVPNConnecting()) {
                        LogUtils.d("Click when connecting " + VpnStatus.mLastLevel)
                        val intent = Intent(this, DisconnectActivity::class.java)
                        logEvent(ACTION_DISCONNECT)
                        startActivityForResult(intent, RC_DISCONNECT)
                    } else if (VpnStatus.isVPNDisconnected()) {
                        // Disconnected state. Whether an ad's dismissal triggers it or no ad is
                        // ready, the same steps follow. With mustDisconnect true and internet
                        // available, the connect either waits behind a data fetch or runs at once.
                        // With mustDisconnect false, a launch was accepted but the status reads
                        // disconnected, so DisconnectActivity is opened instead.
                        popupFB?.setAdListener(object : InterstitialAdListener {
                            override fun onInterstitialDismissed(ad: Ad) {
                                houseAdsShown = true
                                loadAdmobPopup()
                                // Interstitial dismissed callback
                                houseAdsShown = true
                                selectedSuperVip = false
                                if (mustDisconnect) {
                                    if (ConnectionUtils.isConnected(this@MainActivity)) {
                                        LogUtils.d("Click when disconnected " + VpnStatus.mLastLevel + " - " + mustDisconnect)
                                        // When the cached server data is stale, the connect is
                                        // queued as ACTION_RANDOM_CONNECT and started from
                                        // parseListVPNData after getDataAll succeeds.
                                        if (PreferenceUtils.needToFetchAllData(this@MainActivity)) {
                                            actionAfterGetData = ACTION_RANDOM_CONNECT
                                            logEvent(ACTION_CONNECT_RANDOM)
                                            getDataAll()
                                        } else {
                                            logEvent(ACTION_CONNECT_RANDOM)
                                            randomConnect()
                                        }
                                    } else {
                                        showDialogNoConnection()
                                    }
                                } else {
                                    LogUtils.d("Click when disconnected " + VpnStatus.mLastLevel + " - " + mustDisconnect)
                                    val intent = Intent(this@MainActivity, DisconnectActivity::class.java)
                                    logEvent(ACTION_DISCONNECT)
                                    startActivityForResult(intent, RC_DISCONNECT)
                                }
                            }

                            override fun onError(ad: Ad?, adError: AdError?) {
                                // Ad error callback
                            }

                            override fun onAdLoaded(ad: Ad) {
                                // Interstitial ad is loaded and ready to be displayed
                            }

                            override fun onAdClicked(ad: Ad) {
                                // Ad clicked callback
                            }

                            override fun onLoggingImpression(ad: Ad) {
                                // Ad impression logged callback
                            }

                            override fun onInterstitialDisplayed(ad: Ad) {
                                // Interstitial displayed callback
                            }
                        })
                        // The AdMob dismissal path repeats the listener's logic and also reloads
                        // the next interstitial first.
                        popup?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent()
                                loadAdmobPopup()
                                houseAdsShown = true

                                // Connect to random
                                selectedSuperVip = false
                                if (mustDisconnect) {
                                    if (ConnectionUtils.isConnected(this@MainActivity)) {
                                        LogUtils.d("Click when disconnected " + VpnStatus.mLastLevel + " - " + mustDisconnect)
                                        if (PreferenceUtils.needToFetchAllData(this@MainActivity)) {
                                            actionAfterGetData = ACTION_RANDOM_CONNECT
                                            logEvent(ACTION_CONNECT_RANDOM)
                                            getDataAll()
                                        } else {
                                            logEvent(ACTION_CONNECT_RANDOM)
                                            randomConnect()
                                        }
                                    } else {
                                        showDialogNoConnection()
                                    }
                                } else {
                                    LogUtils.d("Click when disconnected " + VpnStatus.mLastLevel + " - " + mustDisconnect)
                                    val intent = Intent(this@MainActivity, DisconnectActivity::class.java)
                                    logEvent(ACTION_DISCONNECT)
                                    startActivityForResult(intent, RC_DISCONNECT)
                                }
                            }
                        })
                        // In the background this branch does nothing at all: no ad and no
                        // connection attempt.
                        if (!inBackground) {
                            if (popup != null) {
                                popup?.show(this)
                                popup = null
                            } else if (popupFB?.isAdLoaded != null && popupFB?.isAdLoaded == true && popupFB?.isAdInvalidated == false) {
                                popupFB?.show()
                            } else {

                                // No ad is ready, so the connect logic runs straight away after
                                // showHouseAdsInter.
                                showHouseAdsInter()
                                // Connect to random
                                selectedSuperVip = false
                                if (mustDisconnect) {
                                    if (ConnectionUtils.isConnected(this)) {
                                        LogUtils.d("Click when disconnected " + VpnStatus.mLastLevel + " - " + mustDisconnect)
                                        if (PreferenceUtils.needToFetchAllData(this)) {
                                            actionAfterGetData = ACTION_RANDOM_CONNECT
                                            logEvent(ACTION_CONNECT_RANDOM)
                                            getDataAll()
                                        } else {
                                            logEvent(ACTION_CONNECT_RANDOM)
                                            randomConnect()
                                        }
                                    } else {
                                        showDialogNoConnection()
                                    }
                                } else {
                                    LogUtils.d("Click when disconnected " + VpnStatus.mLastLevel + " - " + mustDisconnect)
                                    val intent = Intent(this, DisconnectActivity::class.java)
                                    logEvent(ACTION_DISCONNECT)
                                    startActivityForResult(intent, RC_DISCONNECT)
                                }
                            }
                        }
                    } else {
                        // Any other status level falls here. It connects without checking
                        // mustDisconnect, with the same ad gating and the same fetch-or-connect
                        // choice.
                        if (ConnectionUtils.isConnected(this)) {
                            LogUtils.d("Click when disconnected " + VpnStatus.mLastLevel + " - " + mustDisconnect)
                            popup?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent()
                                    loadAdmobPopup()
                                    houseAdsShown = true
                                    if (PreferenceUtils.needToFetchAllData(this@MainActivity)) {
                                        actionAfterGetData = ACTION_RANDOM_CONNECT
                                        logEvent(ACTION_CONNECT_RANDOM)
                                        getDataAll()
                                    } else {
                                        logEvent(ACTION_CONNECT_RANDOM)
                                        randomConnect()
                                    }
                                }
                            })
                            popupFB?.setAdListener(object : InterstitialAdListener {
                                override fun onInterstitialDismissed(ad: Ad) {
                                    houseAdsShown = true
                                    if (PreferenceUtils.needToFetchAllData(this@MainActivity)) {
                                        actionAfterGetData = ACTION_RANDOM_CONNECT
                                        logEvent(ACTION_CONNECT_RANDOM)
                                        getDataAll()
                                    } else {
                                        logEvent(ACTION_CONNECT_RANDOM)
                                        randomConnect()
                                    }
                                    // Interstitial dismissed callback
                                }

                                override fun onError(ad: Ad?, adError: AdError?) {
                                    // Ad error callback
                                }

                                override fun onAdLoaded(ad: Ad) {
                                    // Interstitial ad is loaded and ready to be displayed
                                }

                                override fun onAdClicked(ad: Ad) {
                                    // Ad clicked callback
                                }

                                override fun onLoggingImpression(ad: Ad) {
                                    // Ad impression logged callback
                                }

                                override fun onInterstitialDisplayed(ad: Ad) {
                                    // Interstitial displayed callback
                                }
                            })
                            if (!inBackground) {
                                if (popup != null) {
                                    popup?.show(this)
                                    popup = null
                                } else if (popupFB?.isAdLoaded != null && popupFB?.isAdLoaded == true && popupFB?.isAdInvalidated == false) {
                                    popupFB?.show()
                                } else {

                                    showHouseAdsInter()
                                    if (PreferenceUtils.needToFetchAllData(this)) {
                                        actionAfterGetData = ACTION_RANDOM_CONNECT
                                        logEvent(ACTION_CONNECT_RANDOM)
                                        getDataAll()
                                    } else {
                                        logEvent(ACTION_CONNECT_RANDOM)
                                        randomConnect()
                                    }
                                }
                            }
                        } else {
                            showDialogNoConnection()
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the click targets and shows STOP if a tunnel is already up. It then refreshes the
     * location line, starts the ads once their config arrives, and starts a data fetch. If
     * onCreate has already started a fetch, the isLoadingData guard in getDataAll turns this
     * second call into showLoading(true).
     */
    override fun createView() {
        createNavigationView()
        findViewById<LinearLayout>(R.id.btnCountry).setOnClickListener(this)
        findViewById<ImageView>(R.id.bt_menu).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnSetting).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnApps).setOnClickListener(this)
        findViewById<BoldFont>(R.id.bt_connect)?.setOnClickListener(this)
        LogUtils.d("isVPNActive:" + VpnStatus.isVPNActive())
        if (VpnStatus.isVPNActive()) {
            findViewById<BoldFont>(R.id.bt_connect).text = "STOP"
            findViewById<BoldFont>(R.id.bt_connect).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_text_disconnect
                )
            )

        }

        getLocationInfo()
        NetworkManager.shared().getAdsConfig {
            initAds()
        }
        getDataAll()

    }

    /**
     * Clears selectedCountry so that the retry countdown also picks random servers. On the main
     * thread, any earlier selection thread is interrupted and randomServer is read on a new
     * thread, so the main thread does not block. Off the main thread, as when called from
     * parseListVPNData, the read runs inline. Either way the result is applied on the UI thread.
     */
    private fun randomConnect() {
        selectedCountry = null
        if (Looper.myLooper() == Looper.getMainLooper()) {
            threadSelectCountry?.interrupt()
            threadSelectCountry = null
            val runnable = Runnable {
                val s = randomServer
                this.runOnUiThread {

                    // With no server found, only a toast appears and the button keeps its current
                    // text and loading state.
                    if (s == null) {
                        makeToast("No server found")
                    }
                    s?.let {
                        logEvent(ACTION_CONNECT_TO_COUNTRY + "_failed")
                        // Records the server and then loads its profile. prepareVpn reads
                        // currentServer on its own thread, so this order must hold.
                        newConnecting(it, true, true)
                        findViewById<BoldFont>(R.id.tv_ip_info).text = "Connecting to " + it.countryLong
                        prepareVpn()
                    }
                }

            }
            threadSelectCountry = Thread(runnable)
            threadSelectCountry?.start()
        } else {
            val s = randomServer
            this.runOnUiThread {
                if (s == null) {
                    makeToast("No server found")
                }
                s?.let {
                    logEvent(ACTION_CONNECT_TO_COUNTRY + "_failed")
                    newConnecting(it, true, true)
                    findViewById<BoldFont>(R.id.tv_ip_info).text = "Connecting to " + it.countryLong
                    prepareVpn()
                }
            }
        }
    }

    /**
     * A null country only produces a toast, posted to the UI thread when needed. Otherwise it
     * mirrors randomConnect, but draws the server from dbHelper within that country.
     * numberOfCountryRetry grows by one per call and is reset to 0 by openCountry.
     */
    private fun randomConnectInCountry(country: Country?, vip: Boolean) {
        if (country == null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                makeToast("Please select country again")
            } else {
                this.runOnUiThread {
                    makeToast("Please select country again")
                }
            }
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                numberOfCountryRetry += 1
                threadSelectCountry?.interrupt()
                threadSelectCountry = null
                val runnable = Runnable {
                    val s = dbHelper?.getRandomServerFromCountry(country)
                    this.runOnUiThread {
                        if (s == null) {
                            makeToast("No server found")
                        }
                        s?.let {
                            LogUtils.d("RANDOM SERVER SELECTED: " + it.ip + " - " + it.countryLong)
                            newConnecting(it, true, true)
                            findViewById<BoldFont>(R.id.tv_ip_info).text = "Connecting to " + it.countryLong
                            prepareVpn()
                        }
                    }

                }
                threadSelectCountry = Thread(runnable)
                threadSelectCountry?.start()
            } else {

                numberOfCountryRetry += 1
                val s = dbHelper?.getRandomServerFromCountry(country)
                this.runOnUiThread {
                    if (s == null) {
                        makeToast("No server found")
                    }
                    s?.let {
                        LogUtils.d("RANDOM SERVER SELECTED: " + it.ip + " - " + it.countryLong)
                        newConnecting(it, true, true)
                        findViewById<BoldFont>(R.id.tv_ip_info).text = "Connecting to " + it.countryLong
                        prepareVpn()
                    }
                }
            }
        }
    }

    /**
     * Skipped in the background, since a dialog cannot be built against a paused screen the user
     * does not see.
     */
    fun showDialogNoConnection() {
        if (inBackground) {
            return
        }
        androidx.appcompat.app.AlertDialog.Builder(this).setTitle("No connection")
            .setMessage("You are not connected to internet. Please try again later!")
            .setPositiveButton("OK") { _, _ ->
            }.show()
    }

    /**
     * Not cancellable, so one of the two buttons must be chosen. Both reset the screen:
     * mustDisconnect becomes true, loading stops, and the UI is repainted from
     * VpnStatus.mLastLevel. Yes also opens the country list when the database has countries.
     */
    fun showDialogNotAvailable(country: Country) {
        if (inBackground) {
            return
        }
        androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Opps!")
            .setMessage("Sorry, all " + country.countryName + " servers are busy now. There are available servers in France, United Kingdom, Germany, Canada and Poland, do you want to connect to other country?")
            .setPositiveButton("Yes") { _, _ ->
                val listCountryShow = dbHelper?.getListCountry()!!
                if (!listCountryShow.isEmpty()) {
                    showListCountry(listCountryShow)
                } else {
                    makeToast("Loading list country, please wait")
                }
                getLocationInfo()
                mustDisconnect = true
                showLoading(false)
                LogUtils.d("showLoading FALSE 491")
                val status = VpnStatus.mLastLevel
                changeServerStatus(status)
            }
            .setNegativeButton("No") { _, _ ->
                getLocationInfo()
                mustDisconnect = true
                showLoading(false)
                LogUtils.d("showLoading FALSE 498")
                val status = VpnStatus.mLastLevel
                changeServerStatus(status)
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Updates the labels and flag only when ip, country and country code are all present;
     * otherwise nothing changes.
     */
    fun showLocationInfo(ip: String?, country: String?, countryShort: String?, city: String?) {
        if (country != null && ip != null && countryShort != null) {
            findViewById<BoldFont>(R.id.tv_ip_info).text = country
            findViewById<MenuFont>(R.id.tv_ip).text = ip
            // Drawables are named after the lowercase country code. "do" is a Java keyword and
            // cannot be a resource name, so that code maps to "dom". getIdentifier returns 0 when
            // no drawable has that name.
            val imageName = if (countryShort.equals("do", ignoreCase = true)) "dom" else countryShort

            val id = resources.getIdentifier(
                imageName.toLowerCase(),
                "drawable", packageName
            )
            findViewById<ImageView>(R.id.ivFlag).setImageResource(id)
        }

    }

    /**
     * Queries the network when no location is cached or the tunnel is not fully down, so the label
     * shows the tunnel's exit while connected. Otherwise it shows the cached location without a
     * request. onCreate clears the cache, so the first call after launch always fetches.
     */
    fun getLocationInfo() {
        if (PreferenceUtils.isCurrentDataEmpty(this) || !VpnStatus.isVPNDisconnected()) {
            val httpResponseHandler: JsonHttpResponseHandler = object : JsonHttpResponseHandler() {


                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                    super.onSuccess(statusCode, headers, response)
                    LogUtils.d(response?.optString("country") + " - " + response?.optString("query"))
                    showLocationInfo(
                        response?.optString("query"),
                        response?.optString("country"),
                        response?.optString("countryCode"),
                        response?.optString("city")
                    )
                    // Checked again when the response arrives, since the VPN state may have
                    // changed during the request. Only a disconnected device's own location is
                    // cached, never the tunnel's.
                    if (VpnStatus.isVPNDisconnected() && PreferenceUtils.isCurrentDataEmpty(this@MainActivity)) {
                        PreferenceUtils.saveCurrentData(
                            this@MainActivity,
                            response?.optString("query")!!,
                            response.optString("country")!!,
                            response.optString("countryCode")!!,
                            response.optString("city")!!
                        )
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseString: String?,
                    throwable: Throwable?
                ) {
                    super.onFailure(statusCode, headers, responseString, throwable)
                }
            }
            if (ConnectionUtils.isConnected(this)) {
                ConnectionUtils.getLocationInfo(httpResponseHandler)
            } else {
                // Offline, only the label changes; the flag and IP keep their old values.
                findViewById<BoldFont>(R.id.tv_ip_info).text = "Not connected to internet"
            }
        } else {
            showLocationInfo(
                PreferenceUtils.getCurrentIP(this),
                PreferenceUtils.getCurrentCountry(this),
                PreferenceUtils.getCurrentCountryShort(this),
                PreferenceUtils.getCurrentCity(this)
            )
        }
    }

    /**
     * Clears the cached location first so getLocationInfo fetches fresh data. If the local
     * database has no countries, it starts a fetch with no follow-up action. Remote config is
     * limited to one fetch per 3600 s before the version check starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PreferenceUtils.clearCurrentData(this)

        br = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                receiveStatus(context, intent)
            }
        }

        registerReceiver(br, IntentFilter(BROADCAST_ACTION))
        // Reads the stored country list to decide whether an initial fetch is needed.
        val listCountry = dbHelper?.getListCountry()!!
        if (listCountry.isEmpty()) {
            actionAfterGetData = ACTION_NONE
            getDataAll()
        }
        LogUtils.d(
            "number of server : " + dbHelper?.getNumberOfServerInDB() + "; number of country: " + dbHelper?.getNumberOfCountryInDB()
        )
        this.firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600).build()
        firebaseRemoteConfig?.setConfigSettingsAsync(configSettings)
        getConfigFromFirebase()

    }

    /**
     * post defers the sizing until the button has been laid out and has a real height. The ripple
     * is the button height plus twice the top margin; a 120 px button with a 24 px margin gives
     * 168 px.
     */
    fun setupRippleView() {
        findViewById<BoldFont>(R.id.bt_connect).post {
            findViewById<RippleBackground>(R.id.rippleView).layoutParams.height =
                (findViewById<BoldFont>(R.id.bt_connect).height + resources.getDimensionPixelSize(R.dimen.button_connect_margin_top) * 2)
            findViewById<RippleBackground>(R.id.rippleView).visibility = View.VISIBLE
        }
    }

    /**
     * The country is picked in ListCountryActivity. Its result comes back as RC_OPEN_COUNTRY with
     * the Country under the "country" extra, and onActivityResult passes it to openCountry.
     */
    fun showListCountry(listCountry: ArrayList<Country>) {
        startActivityForResult(Intent(this, ListCountryActivity::class.java), RC_OPEN_COUNTRY)
    }

    /**
     * A score of -54 sets selectedSuperVip and chooses the super-VIP action and request code. When
     * no tunnel is up or connecting, it connects at once or after a fetch. Otherwise
     * DisconnectActivity receives the country in a bundle and hands it back as
     * KEY_COUNTRY_TO_CONNECT, so the connect can resume in onActivityResult.
     */
    private fun openCountry(country: Country) {
        selectedSuperVip = country.score == -54L
        numberOfCountryRetry = 0
        LogUtils.d("Click when disconnected " + VpnStatus.mLastLevel + " - " + mustDisconnect)
        if (!VpnStatus.isVPNConnecting() && !VpnStatus.isVPNActive()) {
            if (PreferenceUtils.needToFetchAllData(this)) {
                if (country.score != -54L) {
                    actionAfterGetData = ACTION_RANDOM_IN_COUNTRY_CONNECT
                } else {
                    actionAfterGetData = ACTION_RANDOM_IN_COUNTRY_SUPER_VIP_CONNECT
                }
                selectedCountry = country
                getDataAll()
            } else {
                selectedCountry = country
                randomConnectInCountry(selectedCountry, country.score == -54L)
            }
        } else {
            val intent = Intent(this@MainActivity, DisconnectActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean(
                "KEY_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY",
                true
            )
            bundle.putParcelable("KEY_COUNTRY_TO_CONNECT", country)
            intent.putExtras(bundle)
            if (country.score != -54L) {
                startActivityForResult(intent, RC_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY)
            } else {
                startActivityForResult(intent, RC_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY_SUPER_VIP)
            }
        }
    }

    /**
     * True from the start of a getDataAll request until one of its callbacks runs. It blocks
     * duplicate requests and makes the connect button act as a cancel toggle.
     */
    var isLoadingData = false
    /**
     * Holds one of the ACTION_ constants. It is read when a fetch succeeds (parseListVPNData),
     * when it fails past the retry limit (showDialogCannotGetData), and by showLoading. The
     * initial 0 matches none of them, so nothing follows a fetch until an action is set.
     */
    private var actionAfterGetData: Int = 0

    /**
     * Shows the searching state and requests all server data. On success it parses into the
     * database and runs the queued action. A failure retries once, then falls back to the data
     * already stored.
     */
    private fun getDataAll() {
        if (!isLoadingData) {
            // When offline, the call returns without touching the UI or the flags.
            if (ConnectionUtils.isConnected(this)) {
                findViewById<BoldFont>(R.id.bt_connect).text = "CANCEL"
                findViewById<BoldFont>(R.id.tv_ip_info).text = "Finding best server..."

                findViewById<RippleBackground>(R.id.rippleView).visibility = View.VISIBLE
                findViewById<RippleBackground>(R.id.rippleView).startRippleAnimation()
                animatePBLoading(true)
                isLoadingData = true
                showLoading(true)
                ConnectionUtils.getListAllData(object : JsonHttpResponseHandler() {

                    override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                        super.onSuccess(statusCode, headers, response)
                        LogUtils.d("onSuccess:" + response?.toString())
                        // For connect actions the loading state stays on, because a connect
                        // follows the parse right away.
                        if (actionAfterGetData != ACTION_RANDOM_CONNECT && actionAfterGetData != ACTION_RANDOM_IN_COUNTRY_CONNECT && actionAfterGetData != ACTION_RANDOM_IN_COUNTRY_SUPER_VIP_CONNECT) {
                            showLoading(false)
                            LogUtils.d("showLoading FALSE 659")
                        }
                        isLoadingData = false
                        parseListVPNData(response!!)
                    }

                    override fun onFailure(
                        statusCode: Int,
                        headers: Array<out Header>?,
                        responseString: String?,
                        throwable: Throwable?
                    ) {
                        super.onFailure(statusCode, headers, responseString, throwable)
                        LogUtils.d("onFailure " + throwable?.toString())
                        showLoading(false)
                        LogUtils.d("showLoading FALSE 669")
                        isLoadingData = false
                        // dataAllFailCount is also passed to getListAllData. With
                        // MAX_RETRY_GET_DATA_ALL = 1, the first failure brings the count to 1,
                        // which is not above 1, so it retries. The second failure brings it to 2
                        // and gives up.
                        dataAllFailCount += 1
                        if (dataAllFailCount > MAX_RETRY_GET_DATA_ALL) {

                            if (!inBackground) {

                                // Despite its name, this call tries to connect using whatever
                                // servers are already stored.
                                showDialogCannotGetData()
                            }

                        } else {
                            getDataAll()
                        }

                    }

                    // The handler calls a different onFailure overload depending on how the error
                    // body parsed. All three share the same retry logic.
                    override fun onFailure(
                        statusCode: Int,
                        headers: Array<out Header>?,
                        throwable: Throwable?,
                        errorResponse: JSONArray?
                    ) {
                        super.onFailure(statusCode, headers, throwable, errorResponse)
                        LogUtils.d("onFailure " + throwable?.toString())

                        showLoading(false)
                        LogUtils.d("showLoading FALSE 686")
                        isLoadingData = false
                        dataAllFailCount += 1
                        if (dataAllFailCount > MAX_RETRY_GET_DATA_ALL) {

                            if (!inBackground) {
                                showDialogCannotGetData()
                            }

                        } else {
                            getDataAll()
                        }
                    }

                    override fun onFailure(
                        statusCode: Int,
                        headers: Array<out Header>?,
                        throwable: Throwable?,
                        errorResponse: JSONObject?
                    ) {
                        super.onFailure(statusCode, headers, throwable, errorResponse)
                        LogUtils.d("onFailure " + throwable?.toString())
                        showLoading(false)
                        LogUtils.d("showLoading FALSE 703")

                        isLoadingData = false
                        dataAllFailCount += 1
                        if (dataAllFailCount > MAX_RETRY_GET_DATA_ALL) {

                            if (!inBackground) {
                                showDialogCannotGetData()
                            }
                        } else {
                            getDataAll()
                        }
                    }

                }, dataAllFailCount)
            }
        } else {
            showLoading(true)
        }


    }

    /**
     * Shows no dialog. For a pending random or in-country connect it tries again from the stored
     * data when online, or reports no connection. The super-VIP and ACTION_NONE actions get no
     * follow-up here.
     */
    fun showDialogCannotGetData() {
        if (actionAfterGetData == ACTION_RANDOM_CONNECT) {
            if (ConnectionUtils.isConnected(this)) {
                randomConnect()
            } else {
                this.runOnUiThread {
                    showDialogNoConnection()
                }
            }
        } else if (actionAfterGetData == ACTION_RANDOM_IN_COUNTRY_CONNECT) {
            if (ConnectionUtils.isConnected(this)) {
                randomConnectInCountry(selectedCountry, false)
            } else {
                this.runOnUiThread {
                    showDialogNoConnection()
                }
            }
        }

    }

    /**
     * Runs on its own thread. It clears both tables, saves lastUpdate, then walks four sections in
     * order. Each section is an object mapping keys to arrays of server objects. vipVPN and
     * superVipVpn entries whose CountryShort is JP, KR or SG are only logged. Super-VIP servers
     * also add a country row. The country array is saved last, and then the queued action runs.
     */
    private fun parseListVPNData(it: JSONObject) {
        val runnable = Runnable {
            dbHelper?.clearListCountry()
            dbHelper?.clearListServer()
            PreferenceUtils.saveLastUpdate(this, it.optString("lastUpdate"))
            for (key in listOf("backupVpn", "vipVPN", "superVipVpn", "vpn")) {
                if (it.has(key)) {
                    LogUtils.d("data has $key")
                    // A section that is not a JSON object is skipped.
                    val jsonVPN = it.optJSONObject(key) ?: continue
                    val iterator = jsonVPN.keys()
                    while (iterator.hasNext()) {
                        val listKey = iterator.next()
                        val list = jsonVPN.optJSONArray(listKey)
                        for (i in 0 until list.length()) {
                            if (key.equals("vipVPN", true)) {
                                val server = list.getJSONObject(i)
                                val countryShort = server.optString("CountryShort", "")
                                if (countryShort.equals("JP", true) || countryShort.equals(
                                        "KR",
                                        true
                                    ) || countryShort.equals("SG", true)
                                ) {
                                    LogUtils.d("vipVPN  = $countryShort")
                                } else {
                                    dbHelper?.saveServerVip(server)
                                }
                            } else if (key.equals("superVipVpn", true)) {
                                val server = list.getJSONObject(i)
                                val countryShort = server.optString("CountryShort", "")
                                if (countryShort.equals("JP", true) || countryShort.equals(
                                        "KR",
                                        true
                                    ) || countryShort.equals("SG", true)
                                ) {
                                    LogUtils.d("vipVPN  = $countryShort")
                                } else {
                                    dbHelper?.saveServerSuperVip(server)
                                    LogUtils.d("Save CountrySuperVip " + server.optString("CountryLong") + " - " + server.optString("CountryShort"))
                                    dbHelper?.saveCountrySuperVip(
                                        server.optString("CountryLong"),
                                        server.optString("CountryShort")
                                    )
                                }
                            } else {
                                dbHelper?.saveServer(list.getJSONObject(i))
                            }

                        }
                    }
                } else {
                    LogUtils.d("data not has $key")
                }
            }

            dbHelper?.saveListCountry(it.optJSONArray("country"))
            // This runs off the main thread, so randomConnect and randomConnectInCountry take
            // their inline branch and post only the UI work.
            if (actionAfterGetData == ACTION_RANDOM_CONNECT) {
                if (ConnectionUtils.isConnected(this)) {
                    randomConnect()
                } else {
                    this.runOnUiThread {
                        showDialogNoConnection()
                    }
                }
            } else if (actionAfterGetData == ACTION_RANDOM_IN_COUNTRY_CONNECT) {
                if (ConnectionUtils.isConnected(this)) {
                    randomConnectInCountry(selectedCountry, false)
                } else {
                    this.runOnUiThread {
                        showDialogNoConnection()
                    }
                }
            } else if (actionAfterGetData == ACTION_RANDOM_IN_COUNTRY_SUPER_VIP_CONNECT) {
                if (ConnectionUtils.isConnected(this)) {

                    randomConnectInCountry(selectedCountry, true)
                } else {
                    this.runOnUiThread {
                        showDialogNoConnection()
                    }
                }
            }
        }
        Thread(runnable).start()
    }


    /**
     * Only the most recent profile-loading thread is kept. prepareVpn interrupts the previous one
     * before starting another.
     */
    var threadLoadProfile: Thread? = null
    var lastTimeClickShowListCountry: Long = 0

    /**
     * Null means a random connection. The retry countdown and showDialogCannotGetData read it to
     * choose between a random server and a server in this country.
     */
    var selectedCountry: Country? = null
    var threadSelectCountry: Thread? = null
    var numberOfCountryRetry = 0
    /**
     * Set for a super-VIP country and cleared before each random connect. While it is true, each
     * pass through the active branch of changeServerStatus lowers the stored VIP connection count
     * by one.
     */
    var selectedSuperVip: Boolean = false

    /**
     * Puts the screen in the loading state, then decodes and registers the profile on a worker
     * thread. On success it restarts the switching countdown on the UI thread and calls startVpn;
     * on failure it ends loading and shows an error toast.
     */
    fun prepareVpn() {
        showLoading(true)
        findViewById<BoldFont>(R.id.bt_connect).text = "CANCEL"
        findViewById<BoldFont>(R.id.bt_connect).setTextColor(
            ActivityCompat.getColor(
                this,
                R.color.color_loading
            )
        )
        threadLoadProfile?.interrupt()
        threadLoadProfile = null
        threadLoadProfile = Thread {
            val startTime = System.currentTimeMillis()
            val loaded = loadVpnProfile()
            LogUtils.d("loadVPNProfile:" + (System.currentTimeMillis() - startTime))
            if (loaded) {
                this.runOnUiThread {
                    releaseTimer()
                    // Cancelling first, then starting, gives each attempt the full window from
                    // getAutomaticSwitchingSeconds, even if an earlier countdown was running.
                    waitConnectionCountDown.start()
                    startVpn()
                }
            } else {
                this.runOnUiThread {
                    showLoading(false)
                    LogUtils.d("showLoading FALSE 826")
                    makeToast(R.string.server_error_loading_profile)
                }
            }
        }
        threadLoadProfile?.start()
    }

    private var vpnProfile: VpnProfile? = null

    /**
     * Starts a new Stopwatch and records currentServer as connectedServer. VpnService.prepare
     * returns an intent when the user must grant VPN access, and null when access is already
     * granted. In that case the code calls onActivityResult directly with RESULT_OK, so both
     * routes launch through the same code.
     */
    private fun startVpn() {
        stopwatch = Stopwatch()
        connectedServer = currentServer
        hideCurrentConnection = true
        val vpnIntent = VpnService.prepare(this)
        if (vpnIntent != null) {
            VpnStatus.updateStateString(
                "USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT
            )
            try {
                startActivityForResult(vpnIntent, RC_START_VPN_PROFILE)
            } catch (ane: ActivityNotFoundException) {

                // Without a VPN consent screen on the device, only an error is logged with
                // VpnStatus.
                VpnStatus.logError(R.string.no_vpn_support_image)
            }
        } else {
            onActivityResult(RC_START_VPN_PROFILE, Activity.RESULT_OK, null)
        }
    }

    /**
     * Successful results are dispatched by request code. Among failed results, only a refused VPN
     * permission changes anything.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RC_START_VPN_PROFILE) {
                // Marks that a tunnel is wanted. From now on, a drop to not-connected lets the
                // countdown switch servers instead of repainting GO.
                mustDisconnect = false
                try {
                    // vpnProfile was set by loadVpnProfile before startVpn ran, so the profile
                    // launched here belongs to the last prepared server. Any exception leaves only
                    // a toast.
                    VPNLaunchHelper.startOpenVpn(vpnProfile, baseContext)
                } catch (e: Exception) {
                    makeToast("Failed to start VPN, please try again. If this still happens, please remove me. Sorry about that :(")
                }
            } else if (requestCode == RC_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY || requestCode == RC_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY_SUPER_VIP) {
                mustDisconnect = true
                LogUtils.d("onActivityResult " + RC_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY + " data:" + data + " ; extra: " + data?.extras)
                // The country comes back in the result's extras. If it is missing, the method
                // returns with no further change.
                selectedCountry = data?.getParcelableExtra("KEY_COUNTRY_TO_CONNECT")

                LogUtils.d("onActivityResult " + RC_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY + " data:" + selectedCountry?.countryName)
                if (selectedCountry == null) {
                    return
                }
                if (PreferenceUtils.needToFetchAllData(this)) {
                    // For a stale cache the connect is queued behind getDataAll. The request code
                    // tells a normal in-country connect from a super-VIP one.
                    actionAfterGetData = if (requestCode == RC_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY) {
                        ACTION_RANDOM_IN_COUNTRY_CONNECT
                    } else {
                        ACTION_RANDOM_IN_COUNTRY_SUPER_VIP_CONNECT
                    }
                    getDataAll()
                } else {
                    randomConnectInCountry(selectedCountry, requestCode == RC_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY_SUPER_VIP)
                }
            } else if (requestCode == RC_DISCONNECT) {
                // A confirmed disconnect cancels the switching countdown, drops any queued action,
                // and refreshes the location line.
                mustDisconnect = true
                actionAfterGetData = ACTION_NONE
                releaseTimer()
                getLocationInfo()
            } else if (requestCode == RC_OPEN_COUNTRY) {
                // A result with no country, for example from the Back button, does nothing.
                val country = data?.extras?.getParcelable<Country>("country") ?: return
                openCountry(country)
            }
        } else {
            // The user refused VPN permission, so the screen is reset to GO and mustDisconnect
            // goes back to true.
            if (requestCode == RC_START_VPN_PROFILE) {
                mustDisconnect = true
                getLocationInfo()
                showLoading(false)
                LogUtils.d("showLoading FALSE 921")
                findViewById<BoldFont>(R.id.bt_connect).text = "GO"
                findViewById<BoldFont>(R.id.bt_connect).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_text_loading
                    )
                )
            }
        }

    }

    /**
     * Decodes the server's Base64 config, parses it into a VpnProfile named after the country, and
     * adds it to ProfileManager so VPNLaunchHelper can start it. A decode failure, an I/O error or
     * a parse error returns false, and prepareVpn then shows the error toast.
     */
    private fun loadVpnProfile(): Boolean {

        val bytes = try {
            Base64.decode(currentServer?.configData, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        val cp = ConfigParser()
        val isr = InputStreamReader(ByteArrayInputStream(bytes))
        try {
            cp.parseConfig(isr)
            // vpnProfile is written on the worker thread. onActivityResult reads it only after
            // prepareVpn hops back to the UI thread.
            vpnProfile = cp.convertProfile()
            vpnProfile?.mName = currentServer?.countryLong
            val vpnProfilesList = ProfileManager.getInstance(this)
            vpnProfilesList.addProfile(vpnProfile)
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } catch (e: ConfigParser.ConfigParseError) {
            e.printStackTrace()
            return false
        }
    }

    private fun releaseTimer() {
        waitConnectionCountDown.cancel()
    }

    /**
     * Records the server that loadVpnProfile and startVpn will use next.
     */
    fun newConnecting(server: Server, fastConnection: Boolean, autoConnection: Boolean) {
        currentServer = server
        if (currentServer == null) {
            if (connectedServer != null) {
                currentServer = connectedServer
            } else {
                onBackPressed()
            }
        }

    }

    /**
     * Marks the connected profile as disconnected, then asks the management interface to stop.
     * mVPNService is null while the service is unbound, for example after onPause, and then only
     * the profile flag changes.
     */
    private fun stopVpn() {

        LogUtils.d("stopVpnPrepare")
        ProfileManager.setConntectedVpnProfileDisconnected(this@MainActivity)
        if (mVPNService != null && mVPNService!!.management != null) {
            LogUtils.d("stopVpnPrepare")
            mVPNService!!.management.stopVPN(false)
        }
    }

    /**
     * Ignores the intent and repaints from the shared status level. Each broadcast therefore
     * reflects the latest level, even if it differs from the one in the broadcast.
     */
    private fun receiveStatus(context: Context, intent: Intent) {
        val status = VpnStatus.mLastLevel
        changeServerStatus(status)
    }

    /**
     * Lets receiveTraffic skip the session figures on its first call and report only the totals.
     */
    private var firstData = true

    /**
     * True only when the current server is the one that was connected (same host name) and the
     * tunnel is active.
     */
    private fun checkStatus(): Boolean {
        return if (connectedServer != null && connectedServer?.hostName == currentServer?.hostName) {
            VpnStatus.isVPNActive()
        } else false
    }

    /**
     * After a successful fetch, it activates the values, reads "version", saves it and checks it.
     * After a failed fetch it falls back to the last saved version. version is assigned only on
     * the failure path, so each outcome runs checkVersion at most once.
     */
    private fun getConfigFromFirebase() {
        firebaseRemoteConfig?.fetch()?.addOnCompleteListener(this, object : OnCompleteListener<Void?> {
            override fun onComplete(task: Task<Void?>) {
                var version: String? = null
                if (task.isSuccessful) {
                    // After config data is successfully fetched, it must be activated before newly fetched
                    // values are returned, so the version is read once activation completes.
                    firebaseRemoteConfig?.fetchAndActivate()?.addOnFailureListener { p0 -> p0.printStackTrace() }
                        ?.addOnCompleteListener(this@MainActivity) {
                            val activated = firebaseRemoteConfig?.getString("version")
                            PreferenceUtils.saveLastVersion(this@MainActivity, activated.toString())
                            if (activated != null) {
                                checkVersion(activated)
                            }
                        }
                } else {
                    version = PreferenceUtils.getLastVersion(this@MainActivity)
                }
                if (version != null) {
                    checkVersion(version)
                }
            }
        })
    }

    /**
     * Active: cancels the switching countdown, shows STOP and the server's location, logs success,
     * offers the rate dialog, and spends one VIP connection if this was super VIP. Connecting:
     * shows CANCEL and loading. Disconnected with mustDisconnect true: shows GO. Disconnected with
     * mustDisconnect false falls through unchanged, so the loading look stays while the countdown
     * decides whether to retry.
     */
    private fun changeServerStatus(status: VpnStatus.ConnectionStatus) {
        LogUtils.d("changeServerStatus:[Active = " + VpnStatus.isVPNActive() + "] [Connecting = " + VpnStatus.isVPNConnecting() + "] Disconnected = " + VpnStatus.isVPNDisconnected() + " [status = " + VpnStatus.mLastLevel + "] [mustDisconnect = " + mustDisconnect + "]")
        if (VpnStatus.isVPNActive()) {
            releaseTimer()
            statusConnection = true
            showLoading(false)
            LogUtils.d("showLoading FALSE 1063")
            findViewById<BoldFont>(R.id.bt_connect).text = "STOP"
            findViewById<BoldFont>(R.id.bt_connect).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_text_disconnect
                )
            )
            // Show ip and country when connect success
            currentServer?.let {
                showLocationInfo(it.ip, it.countryLong, it.countryShort, it.city)
                val b = Bundle()
                b.putString("Country_name", it.countryLong)
                logEvent("Connected_Success", b)
            }

            showRateDialog()
            // Runs every time the active branch is reached with selectedSuperVip set, and lowers
            // the stored count by one each time.
            if (selectedSuperVip) {
                PreferenceUtils.setVipConnectionCount(
                    this,
                    PreferenceUtils.getVipConnectionCount(this) - 1
                )
            }

        } else if (VpnStatus.isVPNConnecting()) {
            statusConnection = false
            findViewById<BoldFont>(R.id.bt_connect).text = "CANCEL"
            findViewById<BoldFont>(R.id.bt_connect).setTextColor(
                ActivityCompat.getColor(
                    this,
                    R.color.color_text_loading
                )
            )
            showLoading(true)
            if (currentServer != null) findViewById<BoldFont>(R.id.tv_ip_info).text = "Connecting to " + currentServer?.countryLong
        } else if (VpnStatus.isVPNDisconnected() && mustDisconnect) {
            statusConnection = false
            findViewById<BoldFont>(R.id.bt_connect).text = "GO"
            findViewById<BoldFont>(R.id.bt_connect).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_text_loading
                )
            )
            showLoading(false)
            LogUtils.d("showLoading FALSE 1099")
        }
    }

    /**
     * While the ripple runs, an in-country connect is pending and no tunnel is up, the call forces
     * CANCEL and the progress ring whatever the argument. This keeps the loading look between the
     * fetch and the connect. Otherwise true shows CANCEL with ripple and progress, and false shows
     * GO or STOP from the VPN state and stops the ripple.
     */
    private fun showLoading(b: Boolean) {
        if (findViewById<RippleBackground>(R.id.rippleView).isRippleAnimationRunning && (actionAfterGetData == ACTION_RANDOM_IN_COUNTRY_CONNECT || actionAfterGetData == ACTION_RANDOM_IN_COUNTRY_SUPER_VIP_CONNECT) && !VpnStatus.isVPNActive()) {
            findViewById<BoldFont>(R.id.bt_connect)?.text = "CANCEL"
            animatePBLoading(true)
            LogUtils.d("showLoading isLoading = " + b + ", text = " + findViewById<BoldFont>(R.id.bt_connect)?.text + " color = colorPrimaryDark return")
            return
        }
        if (b) {

            findViewById<BoldFont>(R.id.bt_connect)?.text = "CANCEL"
            findViewById<RippleBackground>(R.id.rippleView).startRippleAnimation()
            animatePBLoading(true)
            LogUtils.d("showLoading isLoading = " + b + ", text = " + findViewById<BoldFont>(R.id.bt_connect)?.text + " color = colorPrimaryDark")
        } else {
            if (VpnStatus.isVPNDisconnected()) {
                findViewById<BoldFont>(R.id.bt_connect)?.text = "GO"

                animatePBLoading(false)
                LogUtils.d("showLoading isLoading = " + b + ", text = " + findViewById<BoldFont>(R.id.bt_connect)?.text + " color = white return VPNDisconnected")
            } else {
                // animatePBLoading(false) sets the text to GO, so STOP must be written after it to
                // win.
                animatePBLoading(false)
                findViewById<BoldFont>(R.id.bt_connect)?.text = "STOP"
                LogUtils.d("showLoading isLoading = " + b + ", text = " + findViewById<BoldFont>(R.id.bt_connect)?.text + " color = white return VPNNotDisconnected")
            }

            findViewById<RippleBackground>(R.id.rippleView).stopRippleAnimation()
        }


    }

    /**
     * The progress ring is visible only when loading and no tunnel is active. Loading makes it
     * indeterminate and stops the pulse. Idle restarts the pulse, fills the ring to 100 of 100,
     * and resets the button text to GO, which callers that want STOP must overwrite afterwards.
     */
    private fun animatePBLoading(b: Boolean) {
        if (b && !VpnStatus.isVPNActive()) {
            findViewById<CircularProgressBar>(R.id.pbLoadingVPN)?.visibility = View.VISIBLE
        } else {
            findViewById<CircularProgressBar>(R.id.pbLoadingVPN)?.visibility = View.GONE
        }
        if (b) {
            findViewById<CircularProgressBar>(R.id.pbLoadingVPN).setIndeterminate(true)
            findViewById<RipplePulseLayout>(R.id.layoutRipplepulse)?.stopRippleAnimation()
        } else {
            findViewById<RipplePulseLayout>(R.id.layoutRipplepulse)?.startRippleAnimation()
            findViewById<CircularProgressBar>(R.id.pbLoadingVPN).setIndeterminate(false)
            findViewById<CircularProgressBar>(R.id.pbLoadingVPN).setMax(100)
            findViewById<CircularProgressBar>(R.id.pbLoadingVPN).setProgress(100)
            findViewById<BoldFont>(R.id.bt_connect).text = "GO"
        }

    }

    /**
     * An open drawer is closed first. Otherwise normal back runs, the switching countdown is
     * cancelled, and a root activity finishes.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout?>(R.id.drawer_layout)?.isDrawerOpen(GravityCompat.END)!!) {
            findViewById<DrawerLayout?>(R.id.drawer_layout)?.closeDrawer(GravityCompat.END)
        } else {
            super.onBackPressed()
            releaseTimer()
            if (isTaskRoot) {
                finish()
            }
        }
    }

    /**
     * Clears inBackground, binds OpenVPNService so stopVpn can reach its management interface, and
     * refreshes the location. For the three connecting levels it shows CANCEL with the ripple. For
     * other levels, a 2 s timer ticking every 200 ms settles the button on the first tick that
     * finds the tunnel disconnected or active. Other states keep polling until the timer ends, and
     * onFinish does nothing.
     */
    override fun onResume() {
        super.onResume()

        inBackground = false
        if (connectedServer != null && currentServer?.ip == connectedServer?.ip) {
            hideCurrentConnection = true
        }
        val intent = Intent(this, OpenVPNService::class.java)
        intent.action = "de.blinkt.openvpn.START_SERVICE"
        // Keeps bindService's result, so onPause unbinds only a binding that actually happened.
        isBindedService = bindService(intent, mConnection, Context.BIND_AUTO_CREATE)

        getLocationInfo()
        timerCheckDisconnected?.cancel()
        timerCheckDisconnected = null
        if (VpnStatus.mLastLevel == VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET || VpnStatus.mLastLevel == VpnStatus.ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED || VpnStatus.mLastLevel == VpnStatus.ConnectionStatus.LEVEL_START) {
            findViewById<RippleBackground>(R.id.rippleView).visibility = View.VISIBLE
            findViewById<BoldFont>(R.id.bt_connect).text = "CANCEL"
            findViewById<BoldFont>(R.id.bt_connect).setTextColor(
                ActivityCompat.getColor(
                    this,
                    R.color.color_text_loading
                )
            )
            findViewById<RippleBackground>(R.id.rippleView).startRippleAnimation()
        } else {
            timerCheckDisconnected = object : CountDownTimer(2 * 1000, 200) {
                override fun onFinish() {
                }

                override fun onTick(p0: Long) {
                    LogUtils.d("onResume changeServerStatus:[Active = " + VpnStatus.isVPNActive() + "] [Connecting = " + VpnStatus.isVPNConnecting() + "] Disconnected = " + VpnStatus.isVPNDisconnected() + " [status = " + VpnStatus.mLastLevel + "]")
                    if (VpnStatus.isVPNDisconnected()) {
                        // Disconnected with no ripple running is a settled idle state: GO is shown
                        // and mustDisconnect is reset to true.
                        if (!findViewById<RippleBackground>(R.id.rippleView).isRippleAnimationRunning) {
                            statusConnection = false
                            findViewById<BoldFont>(R.id.bt_connect).text = "GO"
                            animatePBLoading(false)
                            findViewById<BoldFont>(R.id.bt_connect).setTextColor(
                                ContextCompat.getColor(
                                    this@MainActivity,
                                    R.color.color_text_loading
                                )
                            )
                            showLoading(false)
                            LogUtils.d("showLoading FALSE 1227")
                            mustDisconnect = true
                            findViewById<BoldFont>(R.id.bt_connect).setTextColor(
                                ContextCompat.getColor(
                                    this@MainActivity,
                                    R.color.color_text_loading
                                )
                            )
                            cancel()
                        } else {
                            // Disconnected while the ripple runs: a running fetch keeps its
                            // searching text, and otherwise loading is switched off.
                            if (isLoadingData) {
                                findViewById<BoldFont>(R.id.tv_ip_info).text = "Finding best server..."
                                cancel()
                            } else {
                                showLoading(false)
                                cancel()
                            }
                        }
                    } else if (VpnStatus.isVPNActive()) {
                        statusConnection = false
                        findViewById<BoldFont>(R.id.bt_connect).text = "STOP"
                        animatePBLoading(false)
                        showLoading(false)
                        cancel()
                    }
                }
            }
            timerCheckDisconnected?.start()
        }
    }

    /**
     * Sets inBackground, stops the switching countdown and the resume poll, and unbinds the
     * service only if onResume bound it.
     */
    override fun onPause() {
        super.onPause()
        inBackground = true
        releaseTimer()
        if (isBindedService) {
            isBindedService = false
            unbindService(mConnection)
        }
        timerCheckDisconnected?.cancel()
    }

    /**
     * Only for the connected current server does it format the session and total traffic figures
     * from the intent extras into the log. The first call sends only totals.
     */
    private fun receiveTraffic(context: Context, intent: Intent) {
        if (checkStatus()) {
            var inSession = ""
            var outSession = ""
            if (firstData) {
                firstData = false
            } else {
                inSession = String.format(resources.getString(R.string.traffic_in), intent.getStringExtra("download_session"))
                outSession = String.format(resources.getString(R.string.traffic_out), intent.getStringExtra("upload_session"))

            }
            val inTotal = String.format(resources.getString(R.string.traffic_in), intent.getStringExtra("download_all"))
            val outTotal = String.format(resources.getString(R.string.traffic_out), intent.getStringExtra("upload_all"))
            LogUtils.d("receiveTraffic In = $inSession - Out = $outSession - InTotal = $inTotal - OutTotal = $outTotal")
        }
    }

    /**
     * Removes the receiver registered in onCreate and frees the second network's interstitial.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(br)
        popupFB?.destroy()
    }

    /**
     * Both buttons only close the dialog.
     */
    fun showDialogVipDescription() {
        androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Vip")
            .setView(R.layout.dialog_vip_description)
            .setPositiveButton(
                "Watch trailer",
                DialogInterface.OnClickListener { _, _ -> }
            )
            .setNegativeButton("Later", DialogInterface.OnClickListener { _, _ -> })
            .show()
    }




    /**
     * Each dot-separated part is weighted by a power of 1000, counted from the right, and the
     * weighted parts are summed, so parts up to 999 keep their order. "2.0.1" reversed is [1, 0, 2],
     * so its value is 1*1 + 0*1000 + 2*1000000 = 2000001. A part that is not a number counts as 0,
     * so "1.x" gives 1000.
     */
    private fun versionValue(version: String): Long {
        // Parts are weighted by powers of 1000, the last part having weight 1
        val parts = version.split(".").map { it.toLongOrNull() ?: 0L }.reversed()
        var value = 0L
        // Index 0 is the last part after the reversal, so it gets weight 1000^0 = 1. For "1.10",
        // the reversed parts are [10, 1], giving 10 + 1000 = 1010.
        parts.indices.forEach { i ->
            value += parts[i] * 1000.0.pow(i).toLong()
        }
        return value
    }

    /**
     * A negative result means str1 has the lower value. For example, "1.2.3" (1002003) against
     * "1.3.0" (1003000) gives -997, and checkVersion treats any negative result as out of date.
     */
    private fun versionCompare(str1: String, str2: String): Long {
        // The result is a Long difference of the two values, not a clamped -1/0/1, so callers must
        // test only its sign.
        return versionValue(str1) - versionValue(str2)
    }

    /**
     * Hides the progress ring even in the background. The prompt appears only while the preference
     * allows it. Yes (after opening the store page) and Never both turn the prompt off for good;
     * Later leaves it on, so the next successful connection shows it again.
     */
    private fun showRateDialog() {
        findViewById<CircularProgressBar>(R.id.pbLoadingVPN)?.visibility = View.GONE
        if (inBackground) {
            return
        }
        if (PreferenceUtils.isShowRateDialog(this)) {
            if (alertDialogRate == null) {
                alertDialogRate = AlertDialog.Builder(this).setTitle("VPN Connected")
                    .setMessage("If you like or hate this app, let me know. Your feedback is the motivation for me to improve the app. Thank you.")
                    .setPositiveButton("Yes") { _, _ ->
                        PreferenceUtils.disableShowRateDialog(this)
                        DeviceUtils.openAppInStore(this)
                    }.setNegativeButton(
                        "Later",
                        DialogInterface.OnClickListener { _, _ -> }
                    )
                    .setNeutralButton("Never") { _, _ ->
                        PreferenceUtils.disableShowRateDialog(this)
                    }
                    .show()
            } else {
                if (!alertDialogRate!!.isShowing) alertDialogRate?.show()
            }
        }
    }

    /**
     * Has an empty body, so the no-ad paths in onClick go on to their follow-up work at once.
     */
    fun showHouseAdsInter() {
    }

    /**
     * Runs for 1000 × getAutomaticSwitchingSeconds ms and ticks about once a second; a value of 20
     * gives a 20000 ms window. Because this is a property initializer, that value is read once per
     * activity instance. A tick that sees an active tunnel repaints, logs success and stops. A
     * tick that sees a fully not-connected launch with mustDisconnect false stops and tries
     * another server at once.
     */
    private val waitConnectionCountDown: CountDownTimer =
        object : CountDownTimer(1000 * PropertiesService.getAutomaticSwitchingSeconds(), 1000) {

            override fun onFinish() {
                LogUtils.d("waitConnectionCountDown $this after " + 1000 * PropertiesService.getAutomaticSwitchingSeconds() + " ms: " + VpnStatus.isVPNActive())
                // When the window runs out without an active tunnel, the pending launch is stopped
                // and another server is tried: in selectedCountry when one is set, otherwise
                // anywhere. Retries always pass false for the VIP flag.
                if (!VpnStatus.isVPNActive()) {
                    stopVpn()
                    if (selectedCountry == null) {
                        randomConnect()
                    } else {
                        randomConnectInCountry(selectedCountry, false)
                    }
                    logEvent("Connected_Failed")
                } else {
                    changeServerStatus(VpnStatus.mLastLevel)
                    currentServer?.let {
                        val b = Bundle()
                        b.putString("Country_name", it.countryLong)
                        logEvent("Connected_Success", b)
                    }

                }

            }

            override fun onTick(millisUntilFinished: Long) {
                LogUtils.d("waitConnectionCountDown $this millisUntilFinished $millisUntilFinished")
                if (VpnStatus.isVPNActive()) {
                    changeServerStatus(VpnStatus.mLastLevel)
                    logEvent(ACTION_CONNECT_TO_COUNTRY + "_success")
                    cancel()
                } else if (!VpnStatus.isVPNActive() && !VpnStatus.isVPNConnecting() && VpnStatus.mLastLevel == VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED && !mustDisconnect) {
                    cancel()
                    if (selectedCountry == null) {
                        randomConnect()
                    } else {
                        randomConnectInCountry(selectedCountry, false)
                    }
                }
            }
        }

    /**
     * The request codes are all distinct, so onActivityResult can tell the flows apart. The
     * ACTION_ values are compared only with actionAfterGetData.
     */
    companion object {

        val RC_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY = 6969
        val RC_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY_SUPER_VIP = 6669
        val RC_DISCONNECT = 9696
        val RC_START_VPN_PROFILE = 70
        val RC_OPEN_COUNTRY = 71

        val ACTION_NONE = 2211
        val ACTION_RANDOM_CONNECT = 1235
        val ACTION_RANDOM_IN_COUNTRY_CONNECT = 4321
        val ACTION_RANDOM_IN_COUNTRY_SUPER_VIP_CONNECT = 1234
        /**
         * Kept in the companion so that stopVpn can reach the bound service. Set and cleared by
         * mConnection.
         */
        var mVPNService: OpenVPNService? = null
        val MAX_RETRY = 3
        /**
         * With 1, getDataAll retries once after the first failure and gives up after the second.
         */
        val MAX_RETRY_GET_DATA_ALL = 1
        val ACTION_DISCONNECT = "Action_Disconnect"
        val ACTION_CONNECT_RANDOM = "Action_Connect_Random"
        val ACTION_CONNECT_TO_COUNTRY = "Action_Connect_Country"
        val ACTION_CONNECT_RESULT = "Action_Connect_Result"
        /**
         * Replaced with a new Stopwatch by startVpn on every launch.
         */
        var stopwatch: Stopwatch? = null
    }

    private var isBindedService: Boolean = false
    /**
     * The service is bound in onResume with the START_SERVICE action. Its binder is cast to
     * OpenVPNService.LocalBinder to reach the service instance, and mVPNService is cleared when
     * the connection drops.
     */
    private val mConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as OpenVPNService.LocalBinder
            mVPNService = binder.service
            LogUtils.d("onServiceConnected $className ; $mVPNService")
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mVPNService = null
        }
    }


}
