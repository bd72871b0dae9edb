/*
 * Launcher screen that runs two steps side by side: a Retrofit call for the station list and
 * AdManager's app-open ad step. The two static flags record which step has finished, and whichever
 * step ends second starts MainActivity and finishes this screen. The list handler does this when
 * appOpenAdLoaded is already true; the ad step's side lies outside this class. A failed or empty
 * list shows an error message and leaves playerLoaded false, so the screen stays.
 */
package splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calviria.rockmusicsongs.virgiapper.R;
import com.calviria.rockmusicsongs.virgiapper.activities.MainActivity;
import com.calviria.rockmusicsongs.virgiapper.utils.APIService;

import ads.AdManager;
import config.AdConfig;
import model.RemoteResponse;
import models.RadioStation;
import models.StationCategory;
import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import utils.PendingTabState;

/**
 * The launcher screen: fetches the station list and starts the app-open ad step; MainActivity opens
 * once both are done, here or in AdManager's callbacks, whichever ends last.
 */
public class AppActionsHelper extends AppCompatActivity {
    /**
     * Static, so code outside this activity can reach the current splash screen. Each onCreate
     * overwrites it.
     */
    public static AppActionsHelper splashActivity;
    public static boolean appOpenAdLoaded;
    public static boolean playerLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashActivity = this;
        // Both flags are reset here because statics outlive the activity. A second launch in the
        // same process would otherwise start with the last run's values.
        appOpenAdLoaded = false;
        playerLoaded = false;

        String url = getString(R.string.station_list_url);
        // The base url is the list url cut down to its scheme and host with the path "/". fetchUrl
        // then receives the full url, so Retrofit requests exactly that address.
        new Retrofit.Builder()
                .baseUrl(HttpUrl.get(url).resolve("/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class)
                .fetchUrl(url)
                .enqueue(new Callback<RemoteResponse>() {
                    @Override
                    public void onResponse(Call<RemoteResponse> call, Response<RemoteResponse> response) {
                        RemoteResponse list = response.body();
                        // A non-2xx response also ends up here, because Retrofit gives it no
                        // parsed body.
                        if (list == null || list.getCategories() == null || list.getCategories().isEmpty()) {
                            showError();
                            return;
                        }
                        for (StationCategory category : list.getCategories()) {
                            // Gson leaves the transient category field null, so each station is
                            // linked to its parent here. RecentStationStore.save later reads the
                            // category's name from it.
                            for (RadioStation station : category.getStations()) station.setCategory(category);
                        }
                        // The list is stored before playerLoaded is set, so code that sees the
                        // flag also finds the list.
                        PendingTabState.instance.database = list;
                        playerLoaded = true;
                        // if the list came after the ad step
                        if (appOpenAdLoaded) {
                            // AppActionsHelper.this is needed because a plain this here would
                            // refer to the anonymous Callback.
                            startActivity(new Intent(AppActionsHelper.this, MainActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<RemoteResponse> call, Throwable t) {
                        showError();
                    }
                });

        AdManager.INSTANCE.initialize(new AdConfig(getString(R.string.banner_ad_unit_id),
                getString(R.string.app_open_ad_unit_id), getString(R.string.native_ad_unit_id)), getApplicationContext());
        // Retrofit on Android delivers its callbacks on the main thread, so neither the response
        // nor the failure can run before onCreate returns.
        AdManager.INSTANCE.loadAppOpenAd(this, true);
    }

    private void showError() {
        findViewById(R.id.splash_progress).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.splash_message)).setText(R.string.station_list_failed);
    }
}
