/*
 * Callback that StationAdapter calls with the station whose row was tapped.
 */
package callbacks;

import models.RadioStation;

public interface PlaybackListener {
    void onStationSelected(RadioStation station);
}
