/*
 * Lists the radio stations of one category, starts playback when a row is chosen, and keeps a mini
 * player in step with the player. onCreate finds the category through the "category_id" extra in
 * the shared PendingTabState database, hands the list adapter this activity as its
 * PlaybackListener, and wires the play, stop and seek controls to the RadioController singleton.
 * Status strings posted on the EventBus between onStart and onStop drive the spinner, thumbnail,
 * play/pause icon and mini player visibility. Drawer items go back to MainActivity when there are
 * several categories, or just finish when there is one.
 */
package com.calviria.rockmusicsongs.virgiapper.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import adapters.StationAdapter;

import ads.AdManager;

import callbacks.PlaybackListener;

import com.calviria.rockmusicsongs.virgiapper.R;
import com.calviria.rockmusicsongs.virgiapper.player.RadioController;
import com.calviria.rockmusicsongs.virgiapper.player.RadioService;
import com.google.android.material.navigation.NavigationView;

import listeners.PlayClickListener;
import listeners.StopClickListener;

import models.RadioStation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.AppActionsHelper;
import utils.PendingTabState;

import java.util.ArrayList;
import java.util.Objects;

public final class StationsActivity extends AppCompatActivity implements PlaybackListener, NavigationView.OnNavigationItemSelectedListener {
    public View subPlayer;

    public ImageView playButton;
    public ImageView stopButton;
    public TextView channelTitle;
    public TextView categoryName;
    public ImageView thumbnail;
    public RecyclerView recyclerView;

    /**
     * Number of categories in the shared database. When it is 1, this screen acts as home: the
     * launch ad hook runs, nav_home is checked, and drawer items finish instead of opening
     * MainActivity.
     */
    public int categoryCount;
    public ArrayList<RadioStation> stations;
    public String categoryTitle;
    public SeekBar seekBar;
    public ProgressBar progressBar;

    /**
     * Taken from RadioController.getInstance in onCreate and used by the seek, selection and
     * resume paths.
     */
    public RadioController playbackManager;

    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stations);
        RelativeLayout adView = findViewById(R.id.adView);
        NavigationView navigationView = findViewById(R.id.nav_view);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        subPlayer = findViewById(R.id.sub_player);
        playButton = findViewById(R.id.playTrigger);
        stopButton = findViewById(R.id.stopTrigger);
        channelTitle = findViewById(R.id.channel_title);
        categoryName = findViewById(R.id.category_name);
        thumbnail = findViewById(R.id.iv_channel_thumbnail);
        recyclerView = findViewById(R.id.list_recycler_view);
        categoryCount = PendingTabState.instance.database.getCategories().size();
        seekBar = findViewById(R.id.seekBar);
        progressBar = findViewById(R.id.progressBar);
        // The launch ad hook runs only in the single-category case, because categoryCount is read
        // just above.
        if (categoryCount == 1) {
            AdManager.onLaunch(this, getApplicationContext());
        }

        AdManager.showAdIfReady(this, getApplicationContext());
        AdManager.showBanner(this, adView);
        playbackManager = RadioController.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(this.getString(R.string.radio_stations_title));
        }

        this.setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        if (drawer != null) {
            drawer.addDrawerListener(toggle);
        }

        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        this.stations = new ArrayList<>();
        // -1 marks a missing extra. Any other value is used directly as an index into
        // getCategories(), so it must be in range; for example, id 2 picks the third category.
        int intentID = this.getIntent().getIntExtra("category_id", -1);
        if (intentID != -1) {
            this.stations = PendingTabState.instance.database.getCategories().get(intentID).getStations();
            this.categoryTitle = PendingTabState.instance.database.getCategories().get(intentID).getName();
        } else {
            Toast.makeText(this, this.getString(R.string.no_station_found), Toast.LENGTH_LONG).show();
            this.categoryTitle = "";
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(new PlayClickListener(this));
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(new StopClickListener(this));
        }

        if (this.categoryCount == 1) {
            navigationView.setCheckedItem(R.id.nav_home);
        }

        if (this.seekBar != null) {
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Turns off the service's progress updates while the thumb is dragged, so
                    // playback progress does not move it under the finger.
                    if (StationsActivity.this.playbackManager != null) {
                        RadioController.service.progressEnabled = false;
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (StationsActivity.this.playbackManager != null) {
                        // Seeks to the position where the thumb was released, then turns progress
                        // updates back on.
                        StationsActivity.this.playbackManager.seekTo(seekBar.getProgress());
                        RadioController.service.progressEnabled = true;
                    }
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });
        }

        StationAdapter adapter = new StationAdapter(Objects.requireNonNull(this.categoryTitle), this.stations, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Row taps reach onStationSelected through this listener.
        adapter.listener = this;
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the current station from the controller and does nothing when none is set. Otherwise
     * it fills in the title, thumbnail (loaded by station name) and category name, shows the mini
     * player, and gives the seek bar to the service for updates.
     */
    public final void updateNowPlaying() {
        RadioStation station = this.playbackManager != null ? this.playbackManager.getStation() : null;
        if (station != null) {
            this.channelTitle.setText(station.getTitle());
            AppActionsHelper.loadImage(Objects.requireNonNull(station.getName()), this.thumbnail, this);
            this.categoryName.setText(station.getCategory().getName());
            // The mini player appears the first time anything plays and stays until a stop or
            // idle status hides it.
            if (this.subPlayer.getVisibility() == View.GONE) {
                this.subPlayer.setVisibility(View.VISIBLE);
            }

            if (this.playbackManager != null) {
                RadioService service = RadioController.service;
                if (service != null) {
                    service.updateSeekBar(this.seekBar);
                }
            }
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Favourite and recent record the requested tab in PendingTabState before leaving. With
        // one category they only finish, which returns to the screen underneath. With one
        // category, home does nothing except close the drawer.
        switch(menuItem.getItemId()) {
        case R.id.about_us:
            this.startActivity(new Intent(this, AboutUsActivity.class));
            break;
        case R.id.more_apps:
            AppActionsHelper.openMoreApps(this);
            break;
        case R.id.nav_favorite:
            PendingTabState.instance.requestFavourite(true);
            if (this.categoryCount > 1) {
                this.startActivity(new Intent(this, MainActivity.class));
                this.finish();
            } else {
                this.finish();
            }
            break;
        case R.id.nav_home:
            if (this.categoryCount > 1) {
                this.startActivity(new Intent(this, MainActivity.class));
                this.finish();
            }
            break;
        case R.id.nav_recent:
            PendingTabState.instance.requestRecent(true);
            if (this.categoryCount > 1) {
                this.startActivity(new Intent(this, MainActivity.class));
                this.finish();
            } else {
                this.finish();
            }
            break;
        case R.id.nav_share:
            AppActionsHelper.shareApp(this);
            break;
        case R.id.rate_app:
            // Last case with no break; every path reaches the drawer close below.
            AppActionsHelper.rateApp(this);
        }

        ((DrawerLayout)this.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);

        // Returning true marks the tapped item as the selected one.
        return true;
    }

    @Override
    public void onStationSelected(RadioStation station) {
        // Playback is started with the seek bar, then the mini player is filled at once instead of
        // waiting for a LOADING event, and only then is an ad offered.
        this.playbackManager.play(station, this.seekBar);
        this.updateNowPlaying();
        AdManager.showAdIfReady(this, getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the activity, even while the drawer is open.
        this.finish();
    }

    // Updates the mini player whenever a playback status is posted on the event bus.
    @Subscribe
    public final void onEvent(String status) {
        // LOADING swaps the thumbnail for the spinner. PLAYING, PAUSED and ERROR swap them back.
        // IDLE and STOPPED hide the whole mini player, and other strings change nothing except the
        // icon below.
        switch(status) {
        case "PlaybackStatus_LOADING":
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.VISIBLE);
            }

            if (this.thumbnail != null) {
                this.thumbnail.setVisibility(View.INVISIBLE);
            }

            this.updateNowPlaying();
            break;
        case "PlaybackStatus_PLAYING":
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.INVISIBLE);
            }

            if (this.thumbnail != null) {
                this.thumbnail.setVisibility(View.VISIBLE);
            }

            this.updateNowPlaying();
            break;
        case "PlaybackStatus_ERROR":
            // The mini player stays visible on error so the failed station remains shown.
            Toast.makeText(this, R.string.no_stream, Toast.LENGTH_SHORT).show();
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.INVISIBLE);
            }

            if (this.thumbnail != null) {
                this.thumbnail.setVisibility(View.VISIBLE);
            }
            break;
        case "PlaybackStatus_PAUSED":
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.INVISIBLE);
            }

            if (this.thumbnail != null) {
                this.thumbnail.setVisibility(View.VISIBLE);
            }
            break;
        case "PlaybackStatus_IDLE":
        case "PlaybackStatus_STOPPED":
            this.subPlayer.setVisibility(View.GONE);
        }

        // The pause icon shows only for PLAYING. Every other string, including unknown ones,
        // leaves the play icon.
        this.playButton.setImageResource(status.equals("PlaybackStatus_PLAYING") ? R.drawable.ic_action_pause : R.drawable.ic_action_play);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player reconnects only after a station has been chosen. On a first launch with
        // nothing played this step is skipped, and the mini player keeps its layout visibility.
        if (this.playbackManager.getStation() != null) {
            this.playbackManager.connect();
            this.updateNowPlaying();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered while the activity is visible, so status events update its views only between
        // onStart and onStop; onEvent is the subscriber the bus finds.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops events from arriving during or after the stop.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
