/*
 * Hosts the app's main screen: a tab pager of station lists, a navigation drawer, a mini player
 * bar, a banner ad and a native ad on the exit prompt. onCreate builds either two or three tabs,
 * depending on how many categories PendingTabState's database holds. Tab selection writes
 * recent/favourite flags into PendingTabState, and onResume reads them back to choose which page
 * to reopen. Playback goes through RadioController: fragments report picks via onStationSelected,
 * and status strings arrive over EventBus between onStart and onStop to update the mini player.
 */
package com.calviria.rockmusicsongs.virgiapper.activities

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.calviria.rockmusicsongs.virgiapper.R
import com.calviria.rockmusicsongs.virgiapper.player.RadioController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import ads.AdManager
import adapters.TabPagerAdapter
import callbacks.PlaybackListener
import fragments.CategoriesFragment
import fragments.FavouriteFragment
import fragments.RecentFragment
import listeners.CancelExitClickListener
import listeners.ExitClickListener
import listeners.PlayClickListener
import listeners.StopClickListener
import models.RadioStation
import nativead.NativeAd
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import utils.AppActionsHelper
import utils.PendingTabState
import utils.RecentStationStore

/**
 * Implements PlaybackListener so the Recent and Favourite fragments, built with this activity, can
 * report a chosen station through onStationSelected. Drawer menu clicks are handled by
 * onNavigationItemSelected.
 */
class MainActivity : AppCompatActivity(), PlaybackListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * The view references below stay null until onCreate looks them up. Later methods force-unwrap
     * many of them, so they rely on onCreate having run first.
     */
    var viewPager: ViewPager? = null
    var tabLayout: TabLayout? = null
    var adContainer: RelativeLayout? = null
    var drawerLayout: DrawerLayout? = null
    var navigationView: NavigationView? = null
    var subPlayer: View? = null
    var playButton: ImageView? = null
    var stopButton: ImageView? = null
    var channelTitle: TextView? = null
    var categoryName: TextView? = null
    var thumbnail: ImageView? = null

    /**
     * Set in onCreate from RadioController.getInstance. onResume and onStationSelected
     * force-unwrap it.
     */
    var playerManager: RadioController? = null
    /**
     * Holds the number of categories in the database, not the number of tabs. With 1 there are two
     * tabs (0 Recent, 1 Favourite). Any other value gives three tabs (0 Recent, 1 Categories, 2
     * Favourite), so Favourite's index depends on this value.
     */
    var tabCount = 0
    var pagerAdapter: TabPagerAdapter? = null
    var seekBar: SeekBar? = null
    var progressBar: ProgressBar? = null

    /**
     * The native ad currently bound to the exit prompt, kept so it can be destroyed before the
     * next one replaces it.
     */
    var nativeAd: NativeAd? = null

    /**
     * Back does not finish the activity here; it shows the confirm-exit overlay instead. The Exit
     * and Cancel listeners are reattached on every press, and a fresh native ad is bound when
     * AdManager has one.
     */
    override fun onBackPressed() {
        val confirmExitLayout = findViewById<RelativeLayout>(R.id.confirmExitLayout)
        confirmExitLayout.visibility = View.VISIBLE

        val btnExit = findViewById<Button>(R.id.btnExit)
        btnExit.setOnClickListener(ExitClickListener(this))

        val btnCancelExit = findViewById<Button>(R.id.btnCancelExit)
        btnCancelExit.setOnClickListener(CancelExitClickListener(confirmExitLayout))

        if (AdManager.hasNative) {
            // Destroys the previous ad before polling a new one, so at most one native ad is held
            // at a time.
            nativeAd?.destroy()
            nativeAd = AdManager.pollNativeAd()

            // Inflated without a parent; it joins the layout only when binding succeeds below.
            val adView = layoutInflater.inflate(R.layout.exit_native_ad, null) as NativeAdView
            val nativeAdContainer = findViewById<FrameLayout>(R.id.frame_exit_native_ad)
            // The let block returns true once the ad is bound. If pollNativeAd gave null, the
            // elvis yields false and the container is hidden instead.
            val show = nativeAd?.let {

                // Set the media view.
                val mediaView = adView.findViewById<MediaView>(R.id.ad_media)
                adView.mediaView = mediaView

                // Set other ad assets.
                adView.headlineView = adView.findViewById(R.id.ad_headline)
                adView.bodyView = adView.findViewById(R.id.ad_body)
                adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                adView.iconView = adView.findViewById(R.id.ad_app_icon)
                adView.priceView = adView.findViewById(R.id.ad_price)
                adView.starRatingView = adView.findViewById(R.id.ad_stars)
                adView.storeView = adView.findViewById(R.id.ad_store)
                adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

                // The headline is guaranteed to be in every ad.
                (adView.headlineView as TextView).text = it.headline

                // These assets aren't guaranteed to be in every ad, so it's important to
                // check before trying to display them.
                if (it.body == null) {
                    adView.bodyView?.visibility = View.INVISIBLE
                } else {
                    adView.bodyView?.visibility = View.VISIBLE
                    (adView.bodyView as TextView).text = it.body
                }

                if (it.callToAction == null) {
                    adView.callToActionView?.visibility = View.INVISIBLE
                } else {
                    adView.callToActionView?.visibility = View.VISIBLE
                    (adView.callToActionView as Button).text = it.callToAction
                }
                // A missing icon uses GONE, which collapses its space, while the other optional
                // assets use INVISIBLE and keep their place in the layout.
                if (it.icon == null) {
                    adView.iconView?.visibility = View.GONE
                } else {
                    (adView.iconView as ImageView).setImageDrawable(it.icon?.drawable)
                    adView.iconView?.visibility = View.VISIBLE
                }

                if (it.price == null) {
                    adView.priceView?.visibility = View.INVISIBLE
                } else {
                    adView.priceView?.visibility = View.VISIBLE
                    (adView.priceView as TextView).text = it.price
                }

                if (it.store == null) {
                    adView.storeView?.visibility = View.INVISIBLE
                } else {
                    adView.storeView?.visibility = View.VISIBLE
                    (adView.storeView as TextView).text = it.store
                }

                if (it.starRating == null) {
                    adView.starRatingView?.visibility = View.INVISIBLE
                } else {
                    (adView.starRatingView as RatingBar).rating = it.starRating!!.toFloat()
                    adView.starRatingView?.visibility = View.VISIBLE
                }

                if (it.advertiser == null) {
                    adView.advertiserView?.visibility = View.INVISIBLE
                } else {
                    (adView.advertiserView as TextView).text = it.advertiser
                    adView.advertiserView?.visibility = View.VISIBLE
                }

                // This method tells the Google Mobile Ads SDK that you have finished populating your
                // native ad view with this native ad.
                adView.setNativeAd(it)
                true
            } ?: false
            if (show) {
                // Old ad views are cleared first, so repeated back presses never stack ads in the
                // container.
                nativeAdContainer.removeAllViews()
                nativeAdContainer.addView(adView)
                nativeAdContainer.visibility = View.VISIBLE
            } else {
                // INVISIBLE hides the container but keeps its space in the exit layout.
                nativeAdContainer.visibility = View.INVISIBLE
            }
        }
    }

    /** Called when the activity is first created.  */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below; otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_main)

        viewPager = findViewById<ViewPager>(R.id.viewPager)
        tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        adContainer = findViewById<RelativeLayout>(R.id.adView)
        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        navigationView = findViewById<NavigationView>(R.id.nav_view)
        subPlayer = findViewById<View>(R.id.sub_player)
        playButton = findViewById<ImageView>(R.id.playTrigger)
        stopButton = findViewById<ImageView>(R.id.stopTrigger)
        channelTitle = findViewById<TextView>(R.id.channel_title)
        categoryName = findViewById<TextView>(R.id.category_name)
        thumbnail = findViewById<ImageView>(R.id.iv_channel_thumbnail)
        seekBar = findViewById<SeekBar>(R.id.seekBar)
        progressBar = findViewById<ProgressBar>(R.id.progressBar)

        // The category count decides the tab layout and whether AdManager.onLaunch runs. It runs
        // only when there is more than one category, while the banner is requested every time.
        tabCount = PendingTabState.instance.database.categories.size
        if (tabCount > 1)
            AdManager.onLaunch(this, applicationContext)
        AdManager.showBanner(this, adContainer!!)
        playerManager = RadioController.getInstance(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = resources.getString(R.string.app_name)
        setSupportActionBar(toolbar)
        // Ties the drawer to the toolbar's navigation button. syncState sets the indicator to
        // match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawerLayout?.addDrawerListener(toggle)
        toggle.syncState()
        navigationView?.setNavigationItemSelectedListener(this)
        pagerAdapter = TabPagerAdapter(supportFragmentManager)
        // Recent Fragment
        if (tabCount == 1) {
            pagerAdapter!!.fragments.add(RecentFragment(this))
            pagerAdapter!!.titles.add(getString(R.string.recent_tab_title))
            // Favourite Fragment
            pagerAdapter!!.fragments.add(FavouriteFragment(this))
            pagerAdapter!!.titles.add(getString(R.string.favourite_tab_title))
            // Set View Pager to Tabs
            viewPager?.adapter = pagerAdapter
            tabLayout?.setupWithViewPager(viewPager)
            tabLayout!!.getTabAt(0)!!.setIcon(R.drawable.ic_action_recent)
            tabLayout!!.getTabAt(0)!!.tag = getString(R.string.recent_tab_title)
            tabLayout!!.getTabAt(1)!!.setIcon(R.drawable.ic_action_favorite)
            tabLayout!!.getTabAt(1)!!.tag = getString(R.string.favourite_tab_title)
        } else {
            // Recent Fragment
            pagerAdapter!!.fragments.add(RecentFragment(this))
            pagerAdapter!!.titles.add(getString(R.string.recent_tab_title))
            // Categories Fragment
            pagerAdapter!!.fragments.add(CategoriesFragment())
            pagerAdapter!!.titles.add(getString(R.string.categories_tab_title))
            // Favourite Fragment
            pagerAdapter!!.fragments.add(FavouriteFragment(this))
            pagerAdapter!!.titles.add(getString(R.string.favourite_tab_title))
            // Set View Pager to Tabs
            viewPager?.adapter = pagerAdapter
            tabLayout?.setupWithViewPager(viewPager)
            tabLayout!!.getTabAt(0)!!.setIcon(R.drawable.ic_action_recent)
            tabLayout!!.getTabAt(0)!!.tag = getString(R.string.recent_tab_title)
            tabLayout!!.getTabAt(1)!!.setIcon(R.drawable.ic_action_category)
            tabLayout!!.getTabAt(1)!!.tag = getString(R.string.categories_tab_title)
            tabLayout!!.getTabAt(2)!!.setIcon(R.drawable.ic_action_favorite)
            tabLayout!!.getTabAt(2)!!.tag = getString(R.string.favourite_tab_title)
        }
        if (tabLayout != null) {
            // onTabSelected is overridden without calling super, so it sets viewPager.currentItem
            // itself to keep the pager following the tab.
            tabLayout!!.addOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    viewPager!!.currentItem = tab.position
                    // Only the selected tab shows its title, taken from the tag
                    tab.text = tab.tag!!.toString()
                    val title = tab.text
                    // Identifies the tab by comparing its restored title with the string
                    // resources. Recent sets the recent flag and clears favourite; Favourite only
                    // sets favourite; Categories clears both. onResume later reads these flags.
                    if (title == applicationContext.getString(R.string.recent_tab_title)) {
                        navigationView?.setCheckedItem(R.id.nav_recent)
                        PendingTabState.instance.requestRecent(true)
                        PendingTabState.instance.requestFavourite(false)
                    } else if (title == applicationContext.getString(R.string.favourite_tab_title)) {
                        navigationView?.setCheckedItem(R.id.nav_favorite)
                        PendingTabState.instance.requestFavourite(true)
                    } else if (title == applicationContext.getString(R.string.categories_tab_title)) {
                        navigationView?.setCheckedItem(R.id.nav_home)
                        PendingTabState.instance.requestFavourite(false)
                        PendingTabState.instance.requestRecent(false)
                    }
                    // Every tab switch gives AdManager a chance to show an ad if one is ready.
                    AdManager.showAdIfReady(this@MainActivity, applicationContext)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    // The unselected tab's icon is tinted and its text cleared, so only the
                    // selected tab shows a title.
                    tab.icon!!.setColorFilter(
                            ContextCompat.getColor(
                                    this@MainActivity,
                                    R.color.tab_topbar_color
                            ),
                            PorterDuff.Mode.SRC_IN
                    )
                    tab.text = ""
                }

                // Reselecting the current tab does nothing.
                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            })
        }

        val iconColorSelected = ContextCompat.getColor(
            this,
            R.color.tab_topbar_color
        )
        val iconColorDefault = ContextCompat.getColor(
            this,
            R.color.tab_topbar_color
        )
        // Sets the starting look directly, since no listener callback has run yet. Every tab's
        // icon gets the SRC_IN tint, and every tab except index 0 has its title blanked.
        tabLayout!!.getTabAt(0)!!.icon!!.setColorFilter(iconColorSelected, PorterDuff.Mode.SRC_IN)
        for (i in 1 until tabLayout!!.tabCount) {
            tabLayout!!.getTabAt(i)!!.icon!!.setColorFilter(iconColorDefault, PorterDuff.Mode.SRC_IN)
            tabLayout!!.getTabAt(i)!!.text = ""
        }
        val recentCount = RecentStationStore.load(RecentStationStore.RECENT).size
        // With no recent stations and a Categories tab present, the app opens on Categories. For
        // example, 3 categories and an empty recent list give currentItem 1, and the listener then
        // clears both flags. With a single category it always stays on Recent.
        if (recentCount == 0 && tabCount > 1) {
            viewPager?.arrowScroll(View.FOCUS_RIGHT)
            viewPager?.currentItem = 1
        } else {
            viewPager?.currentItem = 0
            // Tab 0 is already selected, so the tab listener does not run: onResume needs the flag.
            PendingTabState.instance.requestRecent(true)
        }
        playButton?.setOnClickListener(PlayClickListener(this))
        stopButton?.setOnClickListener(StopClickListener(this))

        // With only one category there is no category list to browse, so StationsActivity is
        // started at once with category_id 0, on top of this activity.
        if (tabCount == 1) {
            // Start the stations activity
            val intent = Intent(this@MainActivity, StationsActivity::class.java)
            intent.putExtra("category_id", 0)
            startActivity(intent)
        }

        // While the thumb is dragged, the service's progress updates are switched off so they do
        // not move the bar under the finger. On release, the player seeks to the chosen position
        // and updates resume. Both handlers force-unwrap RadioController.service once
        // playerManager is set.
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (playerManager != null) RadioController.service!!.progressEnabled = false
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (playerManager != null) {
                    playerManager!!.seekTo(seekBar.progress)
                    RadioController.service!!.progressEnabled = true
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Picks the page from the PendingTabState flags. With one category, favourite opens 1 and
        // recent opens 0, each clearing its flag. Otherwise favourite opens 2, neither flag opens
        // Categories at 1, and a set recent flag opens 0; these flags are left as they are. For
        // example, 4 categories with both flags false opens page 1. One category with both flags
        // false falls through to the else branch and opens page 0.
        when {
            tabCount == 1 && PendingTabState.instance.showFavourite -> {
                navigationView!!.setCheckedItem(R.id.nav_favorite)
                viewPager!!.currentItem = 1
                PendingTabState.instance.requestFavourite(false)
            }
            tabCount == 1 && PendingTabState.instance.showRecent -> {
                navigationView!!.setCheckedItem(R.id.nav_recent)
                viewPager!!.currentItem = 0
                PendingTabState.instance.requestRecent(false)
            }
            tabCount != 1 && PendingTabState.instance.showFavourite -> {
                navigationView!!.setCheckedItem(R.id.nav_favorite)
                viewPager!!.currentItem = 2
            }
            tabCount != 1 && !PendingTabState.instance.showRecent -> {
                navigationView!!.setCheckedItem(R.id.nav_home)
                viewPager!!.currentItem = 1
            }
            else -> {
                navigationView!!.setCheckedItem(R.id.nav_recent)
                viewPager!!.currentItem = 0
            }
        }
        // With no current station the mini player is hidden. Otherwise the activity reconnects to
        // the player and refreshes the bar.
        if (playerManager!!.getStation() == null)
            subPlayer!!.visibility = View.GONE
        else {
            playerManager!!.connect()
            updateNowPlaying()
        }
    }

    /**
     * Fills the mini player from the controller's current station and reveals the bar if it was
     * hidden. It then hands the seek bar to the service so progress can be tracked. It does
     * nothing when there is no station.
     */
    fun updateNowPlaying() {
        val radioStation: RadioStation? = playerManager?.getStation()
        if (radioStation != null) {
            channelTitle!!.text = radioStation.title
            AppActionsHelper.loadImage(radioStation.name, thumbnail!!, this)
            categoryName!!.text = radioStation.category.name
            if (subPlayer!!.visibility == View.GONE) subPlayer!!.visibility = View.VISIBLE
            playerManager?.let {
                // Runs only when playerManager is set, and it is skipped if the service is null.
                RadioController.service?.updateSeekBar(seekBar)
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_recent -> {
                viewPager!!.arrowScroll(View.FOCUS_RIGHT)
                viewPager!!.currentItem = 0
            }
            R.id.nav_favorite -> {
                viewPager!!.arrowScroll(View.FOCUS_RIGHT)
                viewPager!!.currentItem = 2
            }
            R.id.nav_home -> {
                // With one category there is no Categories tab, so Home opens the station list for
                // category 0 instead of switching pages.
                if (tabCount == 1) {
                    val intent = Intent(this@MainActivity, StationsActivity::class.java)
                    intent.putExtra("category_id", 0)
                    startActivity(intent)
                } else {
                    viewPager!!.arrowScroll(View.FOCUS_LEFT)
                    viewPager!!.currentItem = 1
                }
            }
            R.id.rate_app -> {
                AppActionsHelper.rateApp(this)
            }
            R.id.more_apps -> {
                AppActionsHelper.openMoreApps(this)
            }
            R.id.nav_share -> {
                AppActionsHelper.shareApp(this)
            }

            R.id.about_us -> {
                // Start the about us activity
                val aboutUsIntent = Intent(this@MainActivity, AboutUsActivity::class.java)
                startActivity(aboutUsIntent)
            }
        }

        // The drawer closes after any item, and returning true marks the item as selected.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Called by fragments when a station is picked. Playback starts with the seek bar attached,
     * the mini player is refreshed, and an ad may be shown.
     */
    override fun onStationSelected(radioStation: RadioStation?) {
        playerManager!!.play(radioStation, seekBar)
        updateNowPlaying()
        AdManager.showAdIfReady(this, applicationContext)
    }

    public override fun onDestroy() {
        super.onDestroy()
        System.exit(1)
    }

    /**
     * Receives playback status strings from the default EventBus, but only while registered
     * between onStart and onStop. LOADING swaps the thumbnail for the spinner; ERROR shows a
     * toast; IDLE and STOPPED hide the mini player.
     */
    @Subscribe
    public fun onEvent(status: String) {
        if (status == "PlaybackStatus_ERROR") {
            Toast.makeText(this, R.string.no_stream, Toast.LENGTH_SHORT).show()
            progressBar?.visibility = View.INVISIBLE
            thumbnail?.visibility = View.VISIBLE
        } else if (status == "PlaybackStatus_PLAYING") {
            progressBar?.visibility = View.INVISIBLE
            thumbnail?.visibility = View.VISIBLE
            updateNowPlaying()
        } else if (status == "PlaybackStatus_LOADING") {
            progressBar?.visibility = View.VISIBLE
            thumbnail?.visibility = View.INVISIBLE
            updateNowPlaying()
        } else if (status == "PlaybackStatus_PAUSED") {
            progressBar?.visibility = View.INVISIBLE
            thumbnail?.visibility = View.VISIBLE
        } else if (status == "PlaybackStatus_IDLE") {
            subPlayer!!.visibility = View.GONE
        } else if (status == "PlaybackStatus_STOPPED") {
            subPlayer!!.visibility = View.GONE
        }
        // The button shows the pause icon only while PLAYING. Every other string, including
        // unrecognised ones, shows the play icon.
        playButton!!.setImageResource(
            if (status == "PlaybackStatus_PLAYING") R.drawable.ic_action_pause else R.drawable.ic_action_play
        )
    }

    public override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop limits status delivery to the time the
        // activity is visible.
        EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        // Unregisters before super.onStop, the reverse of the order used in onStart.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    companion object {
        const val defaultIndex = 0
    }
}
