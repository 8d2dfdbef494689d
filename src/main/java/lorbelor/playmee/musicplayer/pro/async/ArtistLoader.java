/*
 * Loads artists from the device media store on a background thread and hands the result to an
 * ArtistListener on the main thread. The caller sets it up through the chained setters and then
 * calls start, which runs run on a new thread. When folder paths are set, run first has
 * buildIdSelection ask queryArtistIds for the artist ids of tracks that meet the duration filter
 * and lie under those paths. It then queries the artist table limited to those ids. A list, a
 * single artist or a failure is each posted through its own delivery method.
 */
package lorbelor.playmee.musicplayer.pro.async;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import lorbelor.playmee.musicplayer.pro.classes.Artist;
import lorbelor.playmee.musicplayer.pro.columns.MediaColumns;
import lorbelor.playmee.musicplayer.pro.promo.ErrorMessages;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class ArtistLoader implements Runnable {

    private static final String TAG = ArtistLoader.class.getSimpleName();
    // -----------------------------------------------------------------------------------------------------------------

    private Context context;
    private ArtistListener listener;

    /**
     * Set to -1 in the constructor; only a positive value switches run into single-artist mode,
     * which queries by _id and reports through onArtist.
     */
    private long artistId;
    /**
     * WHERE clause for the artist query, where null means every artist; it is assigned inside run,
     * so it keeps the value from the last run.
     */
    private String selection;
    private String baseSelection;
    private List<String> paths;
    private String sortOrder;

    public interface ArtistListener {
        void onArtists(List<Artist> artists);
        void onArtist(Artist artist);
        void onError(String message);
    }
    // -----------------------------------------------------------------------------------------------------------------

    public ArtistLoader(Context context) {
        this.context = context;
        artistId = -1;
        // Minimum track duration, applied only to the track query in queryArtistIds; a stored
        // filter of 30000 makes this duration>=30000.
        baseSelection = "duration>=" + AppPrefs.getDurationFilter(this.context);
    }

    // -----------------------------------------------------------------------------------------------------------------


    public ArtistLoader setListener(ArtistListener listener) {
         this.listener = listener;
         return this;
    }

    /**
     * A null list leaves artists unfiltered; an empty but non-null list still goes through
     * buildIdSelection, where only the duration filter limits the tracks.
     */
    public ArtistLoader setPaths(List<String> paths) {
        this.paths = paths;
        return this;
    }

    public ArtistLoader setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }


    public void start() {
        startThread();
    }

    private void startThread() {
        Thread t = new Thread(this);
        t.start();
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void run() {
        try {
            List<Artist> artists = null;
            Artist artist = null;

            if (artistId > 0) {
                selection = "_id" + "=" + artistId;
            }

            // Checked after the id selection, so when paths are set they replace a single-artist
            // selection.
            if (paths != null) {
                selection = buildIdSelection();
                Log.d("getAllAlbums", "selection: " + selection);
            }
            Log.d(TAG, "Artist loader sort:" + sortOrder);
            Cursor c = context.getContentResolver().query(
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    MediaColumns.ArtistColumns.projection,
                    selection,
                    null, sortOrder);


            if (c != null) {
                // In list mode an empty cursor delivers an empty list; a single artist that is not
                // found fires no callback.
                if (artistId <= 0) {
                    artists = new ArrayList<Artist>();
                }
                if (c.moveToFirst()) {
                    if (artistId > 0) {
                        artist = Artist.fromCursor(c);
                    } else {
                        do {
                            artists.add(Artist.fromCursor(c));
                        } while (c.moveToNext());
                    }
                }
                c.close();
            }


            // A null cursor leaves both results null, so no callback fires at all.
            if (artists != null) {
                deliverArtists(artists);
            } else if (artist != null) {
                deliverArtist(artist);
            }

        } catch (Exception x) {
            // Any failure, including one from the nested track query in buildIdSelection, reaches
            // the listener through onError with the text from ErrorMessages.
            x.printStackTrace();
            deliverError(ErrorMessages.messageOf(x));
        }
    }

    /**
     * Joins the ids from queryArtistIds into an SQL IN clause; ids 4, 9 and 4 give _id IN (4, 9,
     * 4), so an artist repeated once per matching track only repeats inside the list.
     */
    public String buildIdSelection() {

        long[] ids = queryArtistIds();

        StringBuilder builder = new StringBuilder();
        builder.append("(");

        for (int i = 0; i < ids.length; i++) {
            builder.append(ids[i]);
            if (i + 1 != ids.length) {
                builder.append(", ");
            }
        }

        builder.append(")");
        return "_id IN " + builder.toString();
    }


    /**
     * Returns one artist id per matching track, in cursor order; none when no track matches.
     */
    private long[] queryArtistIds() {

        // Returned as is, with no ids, when the cursor is null or has no rows.
        long[] ids = new long[0];
        int i;
        String selection = baseSelection;
        String[] selectionArgs = null;

        // Paths become OR-ed LIKE terms joined to the duration filter with AND: paths Music and
        // Podcasts give duration>=N AND (_data LIKE ?  OR _data LIKE ? ) with arguments %Music%
        // and %Podcasts%, so the text may match anywhere in the file path.
        if (paths != null && paths.size() > 0) {
            if (selection != null) {
                selection += " AND ";
            }
            selectionArgs = new String[paths.size()];
            selection += "(";
            for (i = 0; i < paths.size(); i++) {
                // paths are bound as arguments so quotes in folder names cannot break the query
                selection += "_data LIKE ? ";
                selectionArgs[i] = "%" + paths.get(i) + "%";
                if (i + 1 != paths.size()) {
                    selection += " OR ";
                }
            }
            selection += ")";
        }

        Log.d("getFilteredAlbumsIds", "selection: " + selection);

        Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.ARTIST_ID},
                selection,
                selectionArgs, null);


        if (c != null) {
            if (c.moveToFirst()) {
                // Sized from the row count, then filled by moving the cursor forward once per
                // slot.
                ids = new long[c.getCount()];

                for (i = 0; i < c.getCount(); i++) {
                    ids[i] = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    c.moveToNext();
                }

                c.close();
            }
        }

        return ids;
    }

    // -----------------------------------------------------------------------------------------------------------------
    private void deliverArtists(final List<Artist> artists) {
        if (listener != null) {

            // Posting to the main looper runs onArtists on the UI thread, after run has already
            // returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onArtists(artists);
                }
            });
        }
    }

    private void deliverArtist(final Artist artist) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onArtist(artist);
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
