/*
 * Loads album lists from the MediaStore off the main thread and hands them to an AlbumListener on
 * the main thread. run picks one of four loaders by requestType: all albums, one genre, a list of
 * genres, or one artist. loadAllAlbums, and loadGenreAlbums when path filters are set, first use
 * queryAlbumIds to collect the album ids of songs that pass the duration and path filters, then
 * fetch the album rows with those ids. Both results and exceptions reach the listener through a
 * Runnable posted to the main looper.
 */
package lorbelor.playmee.musicplayer.pro.async;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import lorbelor.playmee.musicplayer.pro.classes.Album;
import lorbelor.playmee.musicplayer.pro.classes.Genre;
import lorbelor.playmee.musicplayer.pro.columns.MediaColumns;
import lorbelor.playmee.musicplayer.pro.promo.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder-style task. The last of withGenreId, withGenres or withArtistId decides the request
 * type. start runs it on a new thread.
 */
public class AlbumFetchTask implements Runnable {
    private static final String TAG = AlbumFetchTask.class.getSimpleName();

    private List<Genre> genres;
    /**
     * 1 is all albums (the constructor's default), 2 is one genre, 3 is one artist, and 4 is every
     * genre in genres. Only run reads it.
     */
    private int requestType;
private Context context;
    private AlbumListener albumListener;

    /**
     * Substrings matched against each song's file path; a match on any one of them is enough. A
     * non-null list, even an empty one, also changes how loadGenreAlbums selects albums.
     */
    private List<String> pathFilters;
    private String filterSelection;
    /**
     * Set once by the constructor; for example, durationLimit 30000 gives duration>=30000.
     */
    private String baseSelection;

    private long artistId;

    /**
     * Used only by loadAllAlbums; null leaves the order to the provider.
     */
    private String sortOrder;

    private long genreId;


    public AlbumFetchTask(Context context, int durationLimit) {
        this.context = context;
        this.baseSelection = "duration" + (">=" + durationLimit);
        requestType = 1;
        // Stays -1 until withGenreId is called; run reads it only for request type 2.
        genreId = -1;
    }

    public AlbumFetchTask withGenreId(long id) {
        this.genreId = id;
        requestType = 2;
        return this;
    }

    public AlbumFetchTask withGenres(List<Genre> genres) {
        this.genres = genres;
        requestType = 4;
        return this;
    }

    public AlbumFetchTask withArtistId(long id) {
        this.artistId = id;
        requestType = 3;
        return this;
    }

    public AlbumFetchTask withPathFilters(List<String> pathFilters) {
        this.pathFilters = pathFilters;
        return this;
    }

    public AlbumFetchTask withSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public AlbumFetchTask withListener(AlbumListener listener) {
        this.albumListener = listener;
        return this;
    }

    /**
     * run executes on the new thread, never the caller's, and results come back only through the
     * listener.
     */
    public void start() {
        new Thread(this).start();
    }

    public void run() {

        List<Album> albums = null;

        Log.d(TAG, "Request Type: " + requestType);

        try {
            // Type 2 loads the albums of the one genre given by withGenreId.
            if (requestType == 2) {
                albums = loadGenreAlbums(this.genreId);
            } else if (requestType == 1) {
                albums = loadAllAlbums();
            } else if (requestType == 3) {
                albums = loadArtistAlbums(this.artistId);
            } else if (requestType == 4) {
                albums = loadAllGenreAlbums();
            }
            // Only a request type outside 1 to 4 leaves albums null, and then the listener hears
            // nothing.
            if (albums != null) {
                deliverAlbums(albums);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors reach the listener on the main thread through onAlbumsError.
            deliverError(ErrorMessages.messageOf(e));
        }
    }
    /**
     * Returns one album id per matching song, so ids can repeat. Returns none when the cursor is
     * null or empty, so the callers select no album.
     */
    private long[] queryAlbumIds() {
        Cursor cursor;
        String selection = baseSelection;
        // path filters are passed as selection arguments
        List<String> selectionArgs = new ArrayList<>();

        // With filters ["Music", "Downloads"], the selection becomes duration>=N AND (_data LIKE ?
        // OR _data LIKE ? ) with the arguments %Music% and %Downloads%.
        if (pathFilters != null && pathFilters.size() > 0) {
            if (selection != null) {
                selection = selection + " AND ";
            }
            selection = selection + "(";
            for (int i = 0; i < pathFilters.size(); i++) {
                selection = selection + "_data" + " LIKE ? ";
                selectionArgs.add("%" + pathFilters.get(i) + "%");
                if (i + 1 != pathFilters.size()) {
                    selection = selection + " OR ";
                }
            }
            selection = selection + ")";
        }

        Log.d("getFilteredAlbumsIds", "selection: " + selection);
        cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"album_id"}, selection, selectionArgs.toArray(new String[0]), null);
        long[] ids = new long[0];

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The array is sized from the row count, and each row adds its song's album id, so
                // an album with five matching songs appears five times.
                ids = new long[cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    ids[i] = cursor.getLong(cursor.getColumnIndex("album_id"));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return ids;
    }
    /**
     * Turns the ids into an _id IN list for the Albums table: ids 3, 7, 3 give _id IN (3, 7, 3),
     * and no ids give _id IN ().
     */
    public String buildIdSelection() {
        long[] ids = this.queryAlbumIds();
        StringBuilder builder = new StringBuilder();

        builder.append("(");
        for (int i = 0; i < ids.length; i++) {
            builder.append(ids[i]);
            if (i + 1 != ids.length) {
                builder.append(", ");
            }
        }
        builder.append(")");
        String idSelection = BaseColumns._ID + " " + "IN" + " " + builder.toString();
        return idSelection;
    }
    private List<Album> loadAllAlbums() {
        // The duration filter, and the path filters when given, restrict albums through
        // queryAlbumIds.
        String selection = buildIdSelection();
        Log.d(TAG, "getAllAlbums selection: " + selection);

        Cursor cursor;
        List<Album> albums = new ArrayList<>();
        cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaColumns.AlbumColumns.projection,selection , null, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Log.d(TAG, "Albums cursor count: " + cursor.getCount());
                do {
                    Album album = Album.fromCursor(context,cursor);
                    albums.add(album);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }

        Log.d(TAG, "All Albums: " + albums.size());

        // of two albums with the same name, the one with fewer songs is dropped
        List<Album> duplicateAlbums = new ArrayList<>();
        // Compares each pair once. For equal names it counts each album's songs, with no duration
        // or path filter, and marks the one with fewer for removal; on a tie the later album (j)
        // is marked. For example, ids 5 (3 songs) and 9 (10 songs) under one name mark id 5. If
        // either count query returns null, neither album of that pair is marked.
        for (int i = 0; i < albums.size(); i++) {
            for (int j = i + 1; j < albums.size(); j++) {
                if (albums.get(i).getName().equals(albums.get(j).getName())) {
                    Cursor cursor1 = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaColumns.SongColumns.projection, "album_id" + "=" + albums.get(i).getId(), null, null);
                    Cursor cursor2 = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaColumns.SongColumns.projection, "album_id" + "=" + albums.get(j).getId(), null, null);

                    if (cursor1 != null && cursor2 != null) {
                        if (cursor2.getCount() > cursor1.getCount()) {
                            duplicateAlbums.add(albums.get(i));
                        } else {
                            duplicateAlbums.add(albums.get(j));
                        }
                        cursor1.close();
                        cursor2.close();
                    }
                }
            }
        }
        // Removal waits until all pairs are compared, so the indexes i and j stay valid during the
        // loops.
        for (Album album: duplicateAlbums) {
           albums.remove(album);
        }
        Log.d(TAG, "All Albums after removing duplicates: " + albums.size());
        return albums;

    }


    private List<Album> loadArtistAlbums(long artistId) {
        List<Album> results = new ArrayList<>();
        // A placeholder first entry named All Songs that carries only the artist id and comes
        // ahead of the real albums.
        Album allAlbums = new Album();
        allAlbums.setName("All Songs");
        allAlbums.setArtistId(artistId);
        results.add(allAlbums);

        Uri artistAlbums = MediaStore.Audio.Artists.Albums.getContentUri("external", artistId);
        // Artist albums are sorted by name, ignoring case, and skip sortOrder, the duration limit
        // and the path filters.
        Cursor cursor = context.getContentResolver().query(artistAlbums, MediaColumns.AlbumColumns.projection, null, null, "album" + " COLLATE NOCASE ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Album album = Album.fromCursor(context,cursor);
                    album.setArtistId(artistId);
                    results.add(album);
                } while (cursor.moveToNext());
            }
            // Closed whether or not any row was found.
            cursor.close();
        }
        return results;
    }



    private List<Album> loadAllGenreAlbums() {
        List<Album> albums = new ArrayList<>();
        // An album that belongs to several of the genres appears once per genre. A null genres
        // list throws here, and run reports that through onAlbumsError.
        for (Genre genre:genres) {
            albums.addAll(loadGenreAlbums(genre.getId()));
        }
        return albums;
    }

    private List<Album> loadGenreAlbums(long genreId) {

        List<Album> albums = new ArrayList<>();

        Uri genreUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
        String projection[] = { "DISTINCT album_id"};
        Cursor genreCursor;
        // The unbalanced parentheses let a GROUP BY album clause close the condition once the
        // selection is wrapped in parentheses, which gives one row per album. This path applies no
        // duration or path filter.
        String selection = "album IS NOT NULL) GROUP BY (album";

        if (pathFilters != null) {
            // Any non-null pathFilters, even an empty list, replaces the grouping with an album_id
            // IN list from queryAlbumIds. Then only albums with songs that pass the duration and
            // path filters are kept.
            selection = buildAlbumIdSelection();
        }

        Log.d("getAlbumsByGenre", "selection: " + selection);
        genreCursor = context.getContentResolver().query(genreUri, projection, selection, null, null);
        if (genreCursor != null && genreCursor.moveToFirst()) {
            Log.d("getAlbumsByGenre", "genreCursorCount: " + genreCursor.getCount());
            do {
                // Each member album id costs one more Albums query, which selects that album's row
                // by _id.
                Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaColumns.AlbumColumns.projection, "_id=" + genreCursor.getLong(genreCursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM_ID)), null, null);
                Log.d("getAlbumsByGenre", "albumCursor: " + genreCursor.getLong(genreCursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM_ID)));

                if (c != null) {
                    if (c.moveToFirst()) {
                        Album album = Album.fromCursor(context,c);
                        albums.add(album);
                        c.close();
                    }
                }
            } while (genreCursor.moveToNext());

            genreCursor.close();
        } else {
            Log.d("getAlbumsByGenre", "genreCursor is null");
        }
        return albums;
    }

    /**
     * Builds the same list as buildIdSelection, but on the genre members' album id column: ids 3,
     * 7 give album_id IN (3, 7).
     */
    public String buildAlbumIdSelection() {
        long[] ids = this.queryAlbumIds();
        StringBuilder builder = new StringBuilder();

        builder.append("(");
        for (int i = 0; i < ids.length; i++) {
            builder.append(ids[i]);
            if (i + 1 != ids.length) {
                builder.append(", ");
            }
        }
        builder.append(")");
        String albumSelection = MediaStore.Audio.Genres.Members.ALBUM_ID + " " + "IN" + " " + builder.toString();
        return albumSelection;
    }

    private void deliverAlbums(final List<Album> result) {
        if (albumListener != null) {
            // A new Handler on the main looper is made for each delivery, so the listener runs
            // where it can update views. With no listener the result is dropped.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    albumListener.onAlbums(result);
                }
            });
        }
    }

    private void deliverError(final String message) {
        if (albumListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    albumListener.onAlbumsError(message);
                }
            });
        }
    }


    /**
     * Both callbacks are invoked on the main thread.
     */
    public interface AlbumListener {

        void onAlbums(List<Album> result);

        void onAlbumsError(String message);
    }
}
