/*
 * Binds a list of RadioStation objects to rows inflated from item_station. Each row shows the
 * title, loads the logo from the station's name through utils.AppActionsHelper.loadImage, and
 * marks the star from RecentStationStore's FAVOURITE file. A tap on a row goes to the
 * PlaybackListener held in listener. A tap on the star writes the favourite file and redraws the
 * star. Between taps, the star view's selected flag holds the favourite state, and each bind reads
 * that state from the file again.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviria.rockmusicsongs.virgiapper.R;

import java.util.ArrayList;

import callbacks.PlaybackListener;
import models.RadioStation;
import utils.AppActionsHelper;
import utils.RecentStationStore;

/** Rows of stations: title and logo; a tap plays the station, the star marks it favourite. */
public class StationAdapter extends RecyclerView.Adapter<StationAdapter.ViewHolder> {
    public final String title;
    /**
     * The list is stored as given, not copied. getItemCount and binding read it directly, so a
     * change to it only shows after a notify call.
     */
    public final ArrayList<RadioStation> stations;
    public final Context context;
    /**
     * Must be set before any row is tapped, because the row's click handler calls it without
     * checking for null.
     */
    public PlaybackListener listener;

    public StationAdapter(String title, ArrayList<RadioStation> stations, Context context) {
        this.title = title;
        this.stations = stations;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_station, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RadioStation station = stations.get(position);
        holder.title.setText(station.getTitle());
        AppActionsHelper.loadImage(station.getName(), holder.logo, context);
        // contains loads and parses the whole FAVOURITE file, so each bind reads that file once.
        showFavourite(holder.favourite, RecentStationStore.contains(RecentStationStore.FAVOURITE, station));
        holder.itemView.setOnClickListener(v -> listener.onStationSelected(station));
        holder.favourite.setOnClickListener(v -> {
            // The new state is the opposite of what the star shows, which showFavourite keeps in
            // setSelected. For example, an unmarked star (selected false) that is tapped gives
            // true, so the station is added.
            boolean favourite = !holder.favourite.isSelected();
            if (favourite) {
                // add moves the station to the head of the favourites, so marking it again does
                // not duplicate it.
                RecentStationStore.add(RecentStationStore.FAVOURITE, station);
            } else {
                RecentStationStore.remove(RecentStationStore.FAVOURITE, station);
            }
            showFavourite(holder.favourite, favourite);
        });
    }

    /**
     * Sets both the drawable and the selected flag, so that the next tap reads the state that is
     * on screen.
     */
    private static void showFavourite(ImageView view, boolean favourite) {
        view.setImageResource(favourite ? R.drawable.ic_favorite_marked : R.drawable.ic_favorite_unmarked);
        view.setSelected(favourite);
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView logo;
        final ImageView favourite;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.station_title);
            logo = view.findViewById(R.id.station_logo);
            favourite = view.findViewById(R.id.station_favourite);
        }
    }
}
