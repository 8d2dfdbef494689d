/*
 * Builds the playlists to show on a new thread and posts them to a PlaylistListener on the main
 * thread. The include setters pick which built-in entries, made from just a name and a type code,
 * come first; run then adds the playlists stored in the media store, most recently modified first.
 * The flags are read when run executes, so they must be set before start.
 */
package lorbelor.playmee.musicplayer.pro.async;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import lorbelor.playmee.musicplayer.pro.classes.Playlist;
import lorbelor.playmee.musicplayer.pro.promo.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

public class PlaylistLoader implements Runnable {

    public static final String TAG = PlaylistLoader.class.getSimpleName();
    // -----------------------------------------------------------------------------------------------------------------

    private Context context;
    private PlaylistListener listener;

    /**
     * All flags default to false, so with no setter calls only the stored playlists are returned.
     */
    private boolean includeRecentlyAdded;
    private boolean includeLastPlayed;
    private boolean includeRecentlyPlayed;
    private boolean includePlayQueue;
    private boolean includeCreateNew;
    private boolean includePlayNext;

    // -----------------------------------------------------------------------------------------------------------------

    public PlaylistLoader(Context context) {
        this.context = context;
    }
    // -----------------------------------------------------------------------------------------------------------------

    public interface PlaylistListener {
        void onPlaylists(List<Playlist> playlists);
        void onError(String message);
    }

    public PlaylistLoader setListener(PlaylistListener listener) {
        this.listener = listener;
        return this;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public PlaylistLoader setIncludeRecentlyAdded(boolean included) {
        includeRecentlyAdded = included;
        return this;

    }

    public PlaylistLoader setIncludePlayQueue(boolean include) {
        includePlayQueue = include;
        return this;
    }

    public PlaylistLoader setIncludeCreateNew(boolean include) {
        includeCreateNew = include;
        return this;
    }

    public PlaylistLoader setIncludePlayNext(boolean include) {
        includePlayNext = include;
        return this;
    }


    public PlaylistLoader setIncludeLastPlayed(boolean included) {
        includeLastPlayed = included;
        return this;
    }

    public PlaylistLoader setIncludeRecentlyPlayed(boolean included) {
        includeRecentlyPlayed = included;
        return this;
    }

    public void start() {
        Thread t = new Thread(this);
        t.start();
    }
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void run() {

        List<Playlist> playlists = new ArrayList<>();
        Cursor c = null;
        Playlist playlist;

        // Built-in entries are added in this fixed order whatever order the setters were called
        // in: Recently Added, Recently Played, Last Played, Play Queue, Play Next, Create New,
        // with type codes 1, 2, 5, 4, 7 and 6, so position in the list and type code follow
        // different sequences.
        if (includeRecentlyAdded) {
            playlist = new Playlist();
            playlist.setPlaylistName("Recently Added");
            playlist.setType(1);
            playlists.add(playlist);
        }

        if (includeRecentlyPlayed) {
            playlist = new Playlist();
            playlist.setPlaylistName("Recently Played");
            playlist.setType(2);
            playlists.add(playlist);
        }

        if (includeLastPlayed) {
            playlist = new Playlist();
            playlist.setPlaylistName("Last Played");
            playlist.setType(5);
            playlists.add(playlist);
        }

        if (includePlayQueue) {
            playlist = new Playlist();
            playlist.setPlaylistName("Play Queue");
            playlist.setType(4);
            playlists.add(playlist);
        }

        if (includePlayNext) {
            playlist = new Playlist();
            playlist.setPlaylistName("Play Next");
            playlist.setType(7);
            playlists.add(playlist);
        }

        if (includeCreateNew) {
            playlist = new Playlist();
            playlist.setPlaylistName("Create New");
            playlist.setType(6);
            playlists.add(playlist);
        }

        // If the query fails, only onError is sent and the built-in entries already made are not
        // delivered.
        try {

            // The cursor holds only _id and name, so Playlist.fromCursor can read just those two
            // columns.
            c = context.getContentResolver().query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[] {"_id", "name"},
                    null,
                    null,  "date_modified COLLATE NOCASE DESC");

            // A null cursor or an empty playlist table still delivers the built-in entries alone.
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        playlists.add(Playlist.fromCursor(c));
                    } while (c.moveToNext());
                }
            }

            deliverPlaylists(playlists);

        } catch (Exception x) {
            x.printStackTrace();
            deliverError(ErrorMessages.messageOf(x));
        } finally {
            if (c != null) {
                // Closes the cursor on both the success and the failure path.
                c.close();
            }
        }
    }
    // -----------------------------------------------------------------------------------------------------------------

    private void deliverPlaylists(final List<Playlist> playlists) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The listener gets the same list object built in run, handed over after run
                    // has returned.
                    listener.onPlaylists(playlists);
                }
            });
        }
    }

    private void deliverError(final String message) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(message);
                }
            });
        }
    }
}
