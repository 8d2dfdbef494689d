/*
 * Keeps the list of recently played track ids, read from ListPreferences when built and written
 * back under the same key. recordPlay and saveRecent each queue a task that sets the shared mode
 * field, plus currentId for recordPlay, and then calls run, which branches on mode.
 */
package lorbelor.playmee.musicplayer.pro.async;

import android.content.Context;
import android.util.Log;

import lorbelor.playmee.musicplayer.pro.storage.ListPreferences;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps recently played ids in memory, newest first. recordPlay only edits memory; saveRecent
 * persists it. Both run in call order on one worker thread at a time, which alone touches the
 * fields and the list.
 */
public class RecentlyPlayedTracker implements Runnable {

    private static final String TAG = RecentlyPlayedTracker.class.getSimpleName();
    private Context context;
    private ListPreferences preferences;
    private ArrayList<Integer> recentIds;
    private int currentId;
    /**
     * Chosen just before run: 5 moves currentId to the front and 6 writes the list; any other
     * value, such as the initial 0, makes run do nothing.
     */
    private int mode;
    /**
     * With no core threads, at most one thread and an unbounded queue, tasks run one at a time in
     * the order they were submitted, and an idle thread ends after five seconds.
     */
    private final Executor worker = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public RecentlyPlayedTracker(Context context) {
        this.context = context;
        preferences = new ListPreferences(this.context);
        // Read on the thread that builds the tracker; after that only the worker uses it.
        recentIds = preferences.getIntList("KEY_RECENTLY_PLAYED_LIST");
    }

    public void recordPlay(final int trackId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                currentId = trackId;
                mode = 5;
                RecentlyPlayedTracker.this.run();
            }
        });
    }

    public void saveRecent() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                mode = 6;
                RecentlyPlayedTracker.this.run();
            }
        });
    }

    @Override
    public void run() {

        try {

            if (mode == 5) {
                Log.d(TAG, "Saving : " + currentId);
                Log.d(TAG, "initial ids list size " + recentIds.size() );

                // Looks for the first copy of currentId: with the list 3, 7, 9 and a play of 7,
                // index is 1, removal leaves 3, 9 and the insert gives 7, 3, 9.
                int index = -1;
                for (int id: recentIds) {
                    Log.d(TAG, "id: " + id);
                    if (id == currentId) {
                        index = recentIds.indexOf(id);
                        Log.d(TAG, "Position of existing id: " + index);
                        break;
                    }
                }

                if (index != -1) {
                    // index is an int, so this removes by position; passing an Integer here would
                    // remove by value instead.
                    recentIds.remove(index);
                    Log.d(TAG, "Removed existing");
                }

                // An id not yet present is also put first, so the list stays newest first with
                // each id at most once, as long as it started that way.
                recentIds.add(0, currentId);
                Log.d(TAG, "ids list size after adding item : " + recentIds.size() );

            } else if (mode == 6) {
                preferences.putIntList("KEY_RECENTLY_PLAYED_LIST", recentIds);
                Log.d(TAG, "DB Commit complete");
            }
        } catch (Exception x) {
            x.printStackTrace();
        }

    }

}
