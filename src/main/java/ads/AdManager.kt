package ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.RemoteException
import android.util.DisplayMetrics
import android.view.Display
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import splash.AppActionsHelper

import com.calviria.rockmusicsongs.virgiapper.R
import com.calviria.rockmusicsongs.virgiapper.activities.MainActivity
import com.calviria.rockmusicsongs.virgiapper.player.RadioController
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.nativead.NativeAdView

import adclient.RequestMapper

import admob.AdLoader
import admob.AdRequest
import admob.AdSize
import admob.AdView
import admob.BaseAdView
import admob.LoadAdError

import adutil.AdLogger

import adinternal.AdClientRegistry
import adinternal.AdLoaderBuilderCall
import adinternal.AdLoaderBuilderProxy
import adinternal.MediationAdapterCreator
import adinternal.NativeAdListenerWrapper
import adinternal.NativeAdOptionsParcel
import adinternal.NoOpAdLoader
import adinternal.NoOpAdLoaderWrapper

import appopen.AppOpenAd
import appopen.AppOpenAdCallback

import config.AdConfig

import nativead.NativeAd

import java.util.LinkedList
import java.util.Queue

object AdManager {
    private var adConfig: AdConfig? = null
    // used to check whether the placement is configured
    var hasBanner: Boolean = false
    var hasInterstitial: Boolean = false
    var hasAppOpen = false
    var hasNative = false

    var adsEnabled = true


    var appOpenAd: AppOpenAd? = null

    private var adLoader: AdLoader? = null
    private var adRequest: AdRequest? = null

    private var personalizedAds = false

    var adShowing = false
    // number of times showAdIfReady was called to keep track of the right time to show the app open ad
    private var adShowCount = 0
    /**
     * whether onLaunch was already handled, so that it only runs once
     */
    private var launchHandled = false

    private lateinit var playerManager: RadioController
    private var wasPlayingBeforeAd = false

    private val nativeAdQueue: Queue<NativeAd> = LinkedList()



    fun initialize(config: AdConfig, context: Context) {
        this.adConfig = config
        hasBanner = config.bannerAdUnitId != null && config.bannerAdUnitId != "error"
        // The interstitial flag is taken from the app open unit id, so hasInterstitial and
        // hasAppOpen are always equal; a missing or "error" id disables both.
        hasInterstitial = config.appOpenAdUnitId != null && config.appOpenAdUnitId != "error"
        hasAppOpen = hasInterstitial
        if (config.nativeAdUnitId != null && config.nativeAdUnitId != "error") {
            hasNative = true
            // build the native ad loader, every loaded ad goes into the queue
            val builder = AdLoaderBuilderCall(
                AdClientRegistry.INSTANCE.clientFactory,
                context,
                config.nativeAdUnitId,
                MediationAdapterCreator()
            ).execute(context, false) as AdLoaderBuilderProxy
            try {
                builder.setNativeAdListener(
                    NativeAdListenerWrapper { nativeAd ->
                        nativeAdQueue.add(nativeAd)
                    }
                )
            } catch (e: RemoteException) {
                AdLogger.warn("Failed to add google native ad listener", e)
            }
            try {
                builder.setNativeAdOptions(
                    NativeAdOptionsParcel(4, false, -1, false, 1, null, false, 0)
                )
            } catch (e: RemoteException) {
                AdLogger.warn("Failed to specify native ad options", e)
            }
            // If building the loader throws RemoteException, a no-op loader is used so later
            // loadNativeAd calls still have a non-null adLoader.
            adLoader = try {
                AdLoader(context, builder.build(), RequestMapper.DEFAULT)
            } catch (e: RemoteException) {
                AdLogger.error("Failed to build AdLoader.", e)
                AdLoader(context, NoOpAdLoaderWrapper(NoOpAdLoader()), RequestMapper.DEFAULT)
            }
            // Starts filling the queue right away; each pollNativeAd then requests one more ad.
            loadNativeAd()
        }
        // Set last, so playerManager stays uninitialized if anything above throws; the callbacks
        // check isInitialized for that reason.
        playerManager = RadioController.getInstance(context)
    }

    /**
     * decide how to scale the ad to match the screen dimensions
     */
    private fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context): AdSize {
        // The context must be an Activity; any other context throws ClassCastException here.
        val display: Display = (context as Activity).windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density
        // Width in dp, truncated: 1080px at density 3.0 gives 360.
        val adWidth = (widthPixels / density).toInt()

        // screen height in dp, -1 when it can't be read
        val resources: Resources? = (context.applicationContext ?: context).resources
        val displayMetrics = resources?.displayMetrics
        val screenHeight = if (displayMetrics != null && resources.configuration != null) {
            Math.round(displayMetrics.heightPixels / displayMetrics.density)
        } else {
            -1
        }

        val adSize: AdSize
        if (screenHeight == -1) {
            adSize = AdSize.INVALID
        } else {
            // the ad takes at most 15% of the screen height and never more than 90dp
            val maxAdaptiveHeight = Math.min(90, Math.round(screenHeight * 0.15f))
            // Width breakpoints in dp: above 655 scale 728x90, 633 to 655 fixed 81, 527 to 632
            // scale 468x60, 433 to 526 fixed 68, else scale 320x50. For a 360dp phone: round(360 /
            // 320 * 50) = 56.
            val anchoredHeight = if (adWidth > 655) {
                Math.round(adWidth / 728.0f * 90.0f)
            } else if (adWidth > 632) {
                81
            } else if (adWidth > 526) {
                Math.round(adWidth / 468.0f * 60.0f)
            } else if (adWidth > 432) {
                68
            } else {
                Math.round(adWidth / 320.0f * 50.0f)
            }
            // The height is clamped to at most maxAdaptiveHeight, then raised to at least 50, so
            // 50 wins even when 15% of the screen is smaller. On a 640dp tall screen the cap is
            // min(90, 96) = 90, so 56 stays 56.
            val preferredAdaptiveHeight = Math.max(Math.min(anchoredHeight, maxAdaptiveHeight), 50)
            adSize = AdSize(adWidth, preferredAdaptiveHeight)
        }
        adSize.d = true
        return adSize
    }

    /**
     * Builds the ad request. Without [personalizedAds] the request asks for non personalized ads.
     */
    private fun buildAdRequest() {
        adRequest = if (personalizedAds) {
            AdRequest(AdRequest.Builder())
        } else {
            val extras = Bundle()
            extras.putString("npa", "1")
            val builder = AdRequest.Builder()
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            AdRequest(builder)
        }

    }

    @JvmStatic fun showBanner(context: Context, ad_container: RelativeLayout) {
        if (hasBanner) {
            val mAdView: BaseAdView = AdView(context)
            mAdView.adSize = getCurrentOrientationAnchoredAdaptiveBannerAdSize(context)
            mAdView.adUnitId = adConfig!!.bannerAdUnitId
            mAdView.loadAd(getAdRequest())
            ad_container.addView(mAdView)
        }
    }

    /**
     * The request is built once and cached, so a later change to personalizedAds has no effect on
     * it.
     */
    fun getAdRequest(): AdRequest? {
        if (adRequest == null)
            buildAdRequest()
        return adRequest
    }

    /**
     * gets the next ad in the queue and loads a new one
     */
    fun pollNativeAd(): NativeAd? {
        // Returns null when the queue is empty; a new load is requested either way.
        val ad = nativeAdQueue.poll()
        loadNativeAd()
        return ad
    }

    fun loadNativeAd() {
        // Only valid after initialize created adLoader, which happens only when a native unit id
        // is configured; otherwise this throws.
        adLoader!!.loadAd(getAdRequest())
    }

    @JvmStatic fun showAdIfReady(activity: Activity, context: Context) {
        // The ad is shown only when a loaded ad exists and at least three earlier calls have been
        // counted; calls made while no ad is loaded keep counting, and the first call after the
        // ad loads shows it.
        if (appOpenAd != null && adShowCount >= 3) {
            // show the ad every 3 displays of this method
            appOpenAd!!.setFullScreenContentCallback(object : AppOpenAdCallback() {
                override fun onAdDismissedFullScreenContent() {
                    if (wasPlayingBeforeAd) {
                        //resume the player after the close of the ad
                        if (::playerManager.isInitialized)
                            if (RadioController.service != null) {
                                RadioController.service.resume()
                            }
                        wasPlayingBeforeAd = false
                    }
                }

                override fun onAdShowedFullScreenContent() {

                    // Records whether playback was loading or playing so the close callback
                    // resumes only what this pause stopped.
                    wasPlayingBeforeAd = if (::playerManager.isInitialized) {
                        //pause the player before showing the ad
                        var wasPlaying = false
                        val service = RadioController.service
                        if (service.playbackState == "PlaybackStatus_LOADING" ||
                            service.playbackState == "PlaybackStatus_PLAYING") {
                            service.player.setPlayWhenReady(false)
                            wasPlaying = true
                        }
                        wasPlaying
                    } else false
                }
            })
            // A fresh ad is requested right after showing, since a shown app open ad can't be
            // shown twice; the counter restarts at 0.
            appOpenAd?.show(activity)
            loadAppOpenAd(context, false)
            adShowCount = 0
        } else if (hasInterstitial) {
            //otherwise load the app open ad
            if(appOpenAd == null)
                // Avoids replacing an ad that is already loaded but not yet shown.
                loadAppOpenAd(context, false)
            adShowCount++
        }
    }

    /**
     * loads an app open ad; with [launchOnLoad] the splash screen opens [MainActivity]
     * once both the ad and the player have finished loading
     * @param context
     */
    fun loadAppOpenAd(context: Context, launchOnLoad: Boolean) {
        val adUnitId = adConfig?.appOpenAdUnitId
        val request = getAdRequest()
        if (hasInterstitial)
            AppOpenAd.load(
                context,
                adUnitId!!,
                request!!,
                object : AppOpenAdCallback() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        // Clearing the ad on failure keeps showAdIfReady from showing a stale one.
                        appOpenAd = null
                        // Both the failure and success paths mark the ad step as done, so the
                        // splash screen never waits forever on a failed load.
                        if(launchOnLoad) {
                            AppActionsHelper.appOpenAdLoaded = true
                            // if the load of this ad finished after the player
                            if (AppActionsHelper.playerLoaded) {
                                AppActionsHelper.splashActivity.startActivity(Intent(AppActionsHelper.splashActivity, MainActivity::class.java))
                                AppActionsHelper.splashActivity.finish()
                            }
                        }
                    }

                    override fun onAdLoaded(ad: AppOpenAd) {
                        appOpenAd = ad
                        if(launchOnLoad) {
                            AppActionsHelper.appOpenAdLoaded = true
                            // if the load of this ad finished after the player
                            if (AppActionsHelper.playerLoaded) {
                                AppActionsHelper.splashActivity.startActivity(Intent(AppActionsHelper.splashActivity, MainActivity::class.java))
                                AppActionsHelper.splashActivity.finish()
                            }
                        }
                    }
                })
        else {
            // With no app open unit the ad step counts as finished immediately so the splash
            // screen can still move on.
            if(launchOnLoad) {
                AppActionsHelper.appOpenAdLoaded = true
                // if the load of this ad finished after the player
                if (AppActionsHelper.playerLoaded) {
                    AppActionsHelper.splashActivity.startActivity(Intent(AppActionsHelper.splashActivity, MainActivity::class.java))
                    AppActionsHelper.splashActivity.finish()
                }
            }
        }
    }

    fun populateNativeAdView(
        nativeAd: NativeAd,
        adView: NativeAdView
    ): Boolean {

        // Set the ad assets.
        val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
        headlineView.text = nativeAd.headline
        adView.headlineView = headlineView
        val bodyView = adView.findViewById<TextView>(R.id.ad_body)
        bodyView.text = nativeAd.body
        adView.bodyView = bodyView
        val advertiserView = adView.findViewById<TextView>(R.id.ad_advertiser)
        advertiserView.text = nativeAd.advertiser
        adView.advertiserView = advertiserView
        val callToActionView = adView.findViewById<Button>(R.id.ad_call_to_action)
        callToActionView.text = nativeAd.callToAction
        adView.callToActionView = callToActionView
        // The icon may be null; a null drawable leaves the ImageView empty.
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        (adView.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)

        // Associate the Native view with the native ad object.

        adView.setNativeAd(nativeAd)

        // Always returns true.
        return true
    }



    @JvmStatic fun onLaunch(activity: Activity, context: Context) {
        if (!launchHandled) {
            launchHandled = true
            // show the first ad without making the user wait for 3 views
            if (hasAppOpen) {
                // Setting the counter to 3 makes the first call show an ad if one is already
                // loaded; if none is, the call only loads and the next call after the load shows it.
                adShowCount = 3
            }
            showAdIfReady(activity, context)
        }
    }
}
