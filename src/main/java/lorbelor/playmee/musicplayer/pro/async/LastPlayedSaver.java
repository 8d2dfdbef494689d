/*
 * Writes the track ids of a list of tracks, in list order, to ListPreferences under
 * KEY_LAST_PLAYED_LIST on a background thread. Each call to save stores the list in a field and
 * starts a new thread running run, which gathers the ids and writes them in one call; failures are
 * only printed.
 */
package lorbelor.playmee.musicplayer.pro.async;

import android.content.Context;

import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.storage.ListPreferences;

import java.util.ArrayList;
import java.util.List;

public class LastPlayedSaver implements Runnable {

    private static final String TAG = LastPlayedSaver.class.getSimpleName();
    private Context context;
    private List<MediaTrack> songs;

    public LastPlayedSaver(Context context) {
        this.context = context;
    }

    public void save(List<MediaTrack> list) {
        songs  = list;
        new Thread(this).start();
    }


    @Override
    public void run() {

        try {

            ArrayList<Integer> ids = new ArrayList<>();
            for(MediaTrack s : songs) {
                ids.add(s.getTrackId());
            }
            ListPreferences preferences = new ListPreferences(context);
            preferences.putIntList("KEY_LAST_PLAYED_LIST", ids);

        } catch (Exception x) {
            x.printStackTrace();
        }

    }

}
