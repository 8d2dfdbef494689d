/*
 * Loads MediaStore audio rows as MediaTrack objects, either on the calling thread (one song by id
 * or path, an album's songs, an artist's songs) or on a new thread through run(). run() picks one
 * query from the fields the setters filled: a playlist of some type, a list of albums, one album
 * or album id, or else a keyword-filtered selection. It then turns the rows into tracks, adds up
 * their durations and reorders the history lists. Results and errors are posted to the main
 * looper, where deliver also may replace the play list. The query helpers write back into the
 * selection, sortOrder and album fields, so those changes stay on the instance for any later load.
 */
package lorbelor.playmee.musicplayer.pro.async;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import lorbelor.playmee.musicplayer.pro.classes.Album;
import lorbelor.playmee.musicplayer.pro.classes.Artist;
import lorbelor.playmee.musicplayer.pro.classes.MediaCategory;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;
import lorbelor.playmee.musicplayer.pro.columns.MediaColumns;
import lorbelor.playmee.musicplayer.pro.storage.ListPreferences;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.promo.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads tracks from the MediaStore audio tables on a background thread and reports them on the
 * main thread. The setters that return this only configure the loader, while setPlaylist,
 * setAlbum, setAlbums and setAlbumId also start a load. Set the listener, sort order, keywords
 * and selection before calling any of those four.
 */
public class SongLoader implements Runnable{

    public static final String TAG = SongLoader.class.getSimpleName();

    private Context context;
    /**
     * May be null; deliver and notifyError then skip every callback, though deliver can still
     * start playback.
     */
    private SongLoadListener listener;
    /**
     * Each keyword becomes a LIKE test on the DATA path; buildSelection ORs them together and adds
     * them to selection.
     */
    private List<String> keywords;
    /**
     * Passed to most queries. queryDateAdded overwrites it, and the recently and last played
     * queries pass null instead.
     */
    private String sortOrder;
    /**
     * Base WHERE clause, also used by queryPlaylist. buildSelection adds the keyword clause to
     * this field itself, so each later call adds the clause again.
     */
    private String selection;
    /**
     * run() chooses the query from its type: 1 date added, 2 recently played, 5 last played, any
     * other its member rows.
     */
    private Playlist playlist;
    private Album album;
    /**
     * deliver picks onAlbumsSongsLoaded whenever this is non-null, even if the list is empty.
     */
    private List<Album> albums;

    private boolean startPlayback;
    private long albumId;
    /**
     * Handed to PlayListManager.replacePlayList when startPlayback is set.
     */
    private MediaCategory playbackSource;

    public SongLoader(Context context) {
        this.context = context;
        // -1 means no album id was given; run() only uses albumId when it is greater than zero.
        albumId = -1;
        startPlayback = false;
    }

    public SongLoader setSelection(String selection) {
        this.selection = selection;
        return this;
    }

    public SongLoader setPlaybackOptions(boolean startPlayback, MediaCategory mediaCategory) {
        this.startPlayback = startPlayback;
        this.playbackSource = mediaCategory;
        return this;
    }

    public SongLoader setKeywords(List<String> keywords) {
        this.keywords = keywords;
        return this;
    }

    public SongLoader setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public SongLoader setListener(SongLoadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each call starts a new thread that runs on this same instance and its fields, so all
     * configuration must be done first.
     */
    public void start() {
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Runs on the calling thread. It returns the first row's track, or null when no row matches or
     * the query throws.
     */
    public MediaTrack loadSongById(int songId) {
        MediaTrack mediaTrack = null;
        Cursor cursor = null;
        try {
            // The int id is joined straight into the clause; for example, songId 42 gives
            // "_id=42".
            String selection = MediaStore.Audio.Media._ID + "=" + songId;
            String[] projection = MediaColumns.SongColumns.projection;
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    null, sortOrder);
            Log.d("RemoteMini", "contentUri cursor " + cursor);
            if (cursor != null && cursor.moveToFirst()) {
                mediaTrack = MediaTrack.fromCursor(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            Log.d("RemoteMini", "contentUri " + e.getLocalizedMessage());
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
        return mediaTrack;
    }

    /**
     * Substring match on the file path; the first row in sortOrder order wins. Because this is SQL
     * LIKE, any % or _ in path also act as wildcards.
     */
    public MediaTrack loadSongByPath(String path) {
        MediaTrack mediaTrack = null;
        Log.d("RemoteMini", "contentUri loadSingle ");
        Cursor cursor = null;
        try {

            String selection = MediaStore.Audio.Media.DATA + " LIKE ?";
            String[] selectionArgs = {"%" + path + "%"};

            String[] projection = MediaColumns.SongColumns.projection;
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs, sortOrder);

            Log.d("RemoteMini", "contentUri loadSingle " + cursor);
            if (cursor != null && cursor.moveToFirst()) {
                mediaTrack = MediaTrack.fromCursor(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            Log.d("RemoteMini", "contentUri loadSingle " + e.getLocalizedMessage());
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
        return mediaTrack;
    }

    /**
     * setPlaylist, setAlbum and setAlbums store their value and start a load at once. Fields set
     * earlier are not cleared, so an album set before still outranks a playlist set later.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        start();
    }

    public void setAlbum(Album album) {
        this.album = album;
        start();
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
        start();
    }

    /**
     * Synchronous. It also stores album in the field, so a later run() or deliver on this instance
     * sees it. It returns an empty list when there are no rows or an error.
     */
    public List<MediaTrack> loadAlbumSongs(Album album) {
        this.album = album;
        List<MediaTrack> mediaTracks = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryAlbumSongs();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaTrack mediaTrack = MediaTrack.fromCursor(cursor);
                    mediaTracks.add(mediaTrack);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
        return mediaTracks;
    }

    /**
     * A null artist throws inside the try, is caught, and gives an empty list.
     */
    public List<MediaTrack> loadArtistSongs(Artist artist) {
        List<MediaTrack> mediaTracks = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryArtistSongs(artist.getId());
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaTrack mediaTrack = MediaTrack.fromCursor(cursor);
                    mediaTracks.add(mediaTrack);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
        return mediaTracks;
    }

    /**
     * run() looks the album up by this id through findAlbum in queryAlbumSongs.
     */
    public void setAlbumId(long albumId) {
        this.albumId = albumId;
        start();
    }

    @Override
    public void run() {
        Log.d(TAG, "Starting load sort: " + sortOrder);
        // Plain playlist member cursors only carry a reduced column set
        boolean minimal = true;
        // Sum of getDuration() over the tracks kept, in whatever unit MediaTrack uses.
        long duration = 0;
        Cursor songsCursor = null;
        List<MediaTrack> mediaTracks = new ArrayList<>();
        try {
            if (playlist != null) {
                if (playlist.getType() == 1) {
                    songsCursor = queryDateAdded();
                    minimal = false;
                } else if (playlist.getType() == 2) {
                    songsCursor = queryRecentlyPlayed();
                    minimal = false;
                } else if (playlist.getType() == 5) {
                    songsCursor = queryLastPlayed();
                    minimal = false;
                } else {
                    songsCursor = queryPlaylist();
                }


            } else {
                // With no playlist, every query returns the full song projection.
                minimal = false;
            }

            // Later checks replace songsCursor, so album or albumId outranks an album list, and
            // both outrank the playlist cursor.
            if (albums != null && albums.size() > 0) {
                songsCursor = queryAlbums();
            }

            // If a plain playlist was also set, minimal stays true, so these album rows are read
            // with fromCursorBasic.
            if (album != null || albumId > 0) {
                songsCursor = queryAlbumSongs();
            }
            // Reached when no source was set or the chosen query returned null.
            if (songsCursor == null) {

                songsCursor = queryWithSelection();

            }


            if (songsCursor != null && songsCursor.moveToFirst()) {
                do {
                    MediaTrack track;
                    if (minimal) {
                        track = MediaTrack.fromCursorBasic(songsCursor);
                    } else {
                        track = MediaTrack.fromCursor(songsCursor);
                    }
                    // Tracks that come back null are skipped and left out of the duration.
                    if (track != null) {
                        mediaTracks.add(track);
                        duration+= track.getDuration();
                    }
                } while (songsCursor.moveToNext());
            }

            // Types 2 and 5 are queried with no sort order, so the rows are put back into the
            // stored history order here.
            if (playlist != null && mediaTracks.size() > 0) {
                if (playlist.getType() == 2) {
                    sortRecentlyPlayed(mediaTracks);
                }
                if (playlist.getType() == 5) {
                    sortLastPlayed(mediaTracks);
                }

            }


            // Called even when the list is empty, so listeners get an empty result rather than an
            // error.
            deliver(mediaTracks, duration);

        } catch (Exception e) {
            e.printStackTrace();
            notifyError(ErrorMessages.messageOf(e));
        } finally {
            // Only the cursor that ended up in songsCursor is closed here.
            if (songsCursor != null) {
                songsCursor.close();
            }
        }

    }



    /**
     * For example, albums with ids 3 and 7 give "album_id IN (3, 7)". run() calls this only for a
     * non-empty list, so the IN list is never empty.
     */
    private Cursor queryAlbums() {
        StringBuilder where = new StringBuilder();
        where.append("(");
        for (int i = 0; i < albums.size(); i++) {
            where.append(albums.get(i).getId());
            if (i + 1 != albums.size()) {
                where.append(", ");
            }
        }
        where.append(")");

        String selection = MediaStore.Audio.Media.ALBUM_ID + " IN " + where.toString();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaColumns.SongColumns.projection,
                selection,
                null,
                sortOrder
        );



        return cursor;
    }

    /**
     * Builds the output in stored id order, taking the first track for each id. With stored ids
     * [9, 4] and tracks [4, 9], the result is [9, 4]. Tracks whose id is not stored are dropped,
     * and the duration run() already summed is not recomputed.
     */
    private void sortRecentlyPlayed(List<MediaTrack> mediaTracks) {
        List<MediaTrack> sortedTracks = new ArrayList<>();
        ListPreferences lp = new ListPreferences(context);
        List<Integer> recentlyPlayedIdsList = lp.getIntList("KEY_RECENTLY_PLAYED_LIST");
        for (int id : recentlyPlayedIdsList) {
            for (MediaTrack track : mediaTracks) {
                if (track.getTrackId() == id) {
                    sortedTracks.add(track);
                    break;
                }

            }
        }
        // The list is refilled in place because run() keeps using the same list reference.
        mediaTracks.clear();
        mediaTracks.addAll(sortedTracks);
    }

    /**
     * Same reordering as sortRecentlyPlayed, keyed on the last-played id list.
     */
    private void sortLastPlayed(List<MediaTrack> mediaTracks) {
        List<MediaTrack> sortedTracks = new ArrayList<>();
        ListPreferences lp = new ListPreferences(context);
        List<Integer> lastPlayedIds = lp.getIntList("KEY_LAST_PLAYED_LIST");
        for (int id : lastPlayedIds) {
            for (MediaTrack track : mediaTracks) {
                if (track.getTrackId() == id) {
                    sortedTracks.add(track);
                    break;
                }

            }
        }
        mediaTracks.clear();
        mediaTracks.addAll(sortedTracks);
    }


    /**
     * Also sets the album field, so after setAlbumId deliver reports through onAlbumSongsLoaded.
     * If findAlbum returns null, album.getId() throws.
     */
    private Cursor queryAlbumSongs() {
        // When no album was given, the album is looked up by albumId.
        if (album == null) {
            album = findAlbum(albumId);
        }
        String selection;
        // An album id of 0 or less falls back to the artist; for example, id 0 with artistId 12
        // gives "artist_id=12".
        if (album.getId() > 0)
            selection = MediaStore.Audio.Media.ALBUM_ID + "=" + album.getId();
        else
            selection = MediaStore.Audio.Media.ARTIST_ID + "=" + album.getArtistId();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaColumns.SongColumns.projection,
                selection,
                null,
                sortOrder
        );



        return cursor;
    }

    private Cursor queryArtistSongs(long artistId) {
        String selection = MediaStore.Audio.Media.ARTIST_ID + "=" + artistId;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaColumns.SongColumns.projection,
                selection,
                null,
                sortOrder
        );
        return cursor;
    }

    /**
     * Returns null when no album row has this id.
     */
    private Album findAlbum(long id) {
        Album album = null;

        String selection = MediaStore.Audio.Albums._ID + "=" + id;
        String[] projection = MediaColumns.AlbumColumns.projection;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                null, null);

        if (cursor != null && cursor.moveToFirst()) {
            album = Album.fromCursor(context, cursor);
            cursor.close();
        }


        return album;
    }

    private Cursor queryPlaylist() {
        // Members of the playlist are filtered by the raw selection field, without keywords, and
        // ordered by sortOrder.
        Uri cursorUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getPlaylistId());
        String projection[] = {
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " AS " + MediaStore.Audio.Playlists.Members._ID
        };

        // Only these eight columns are returned, which is why run() reads these rows with
        // fromCursorBasic. Its _id is the track's id, not the member row's.
        Cursor playlistCursor = context.getContentResolver().query(cursorUri, projection, selection, null, sortOrder);


        return playlistCursor;
    }

    /**
     * For example, stored ids [5, 2] give "_id IN (5, 2)". The null sort order leaves rows in
     * provider order, which sortRecentlyPlayed later replaces.
     */
    private Cursor queryRecentlyPlayed() {
        ListPreferences lp = new ListPreferences(context);
        List<Integer> recentlyPlayedIdsList = lp.getIntList("KEY_RECENTLY_PLAYED_LIST");

        StringBuilder where = new StringBuilder();
        where.append("(");
        for (int i = 0; i < recentlyPlayedIdsList.size(); i++) {
            where.append(recentlyPlayedIdsList.get(i));
            if (i + 1 != recentlyPlayedIdsList.size()) {
                where.append(", ");
            }
        }
        where.append(")");

        Log.d(TAG, "getLastPlayedSongsCursor whereINClause: " + where.toString());

        String selection = MediaStore.Audio.Media._ID + " IN " + where.toString();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaColumns.SongColumns.projection,
                selection,
                null,
                null
        );

        return cursor;
    }

    /**
     * Same as queryRecentlyPlayed, but reads the last-played id list; run() reorders it with
     * sortLastPlayed.
     */
    private Cursor queryLastPlayed() {
        ListPreferences lp = new ListPreferences(context);
        List<Integer> lastPlayedIds = lp.getIntList("KEY_LAST_PLAYED_LIST");

        StringBuilder where = new StringBuilder();
        where.append("(");
        for (int i = 0; i < lastPlayedIds.size(); i++) {
            where.append(lastPlayedIds.get(i));
            if (i + 1 != lastPlayedIds.size()) {
                where.append(", ");
            }
        }
        where.append(")");

        Log.d(TAG, "getRecentlyPlayedCursor whereINClause: " + where.toString());

        String selection = MediaStore.Audio.Media._ID + " IN " + where.toString();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaColumns.SongColumns.projection,
                selection,
                null,
                null
        );

        return cursor;
    }

    private Cursor queryDateAdded() {
        // Newest first. This overwrites the field, so later loads and synchronous loaders on this
        // instance keep this order.
        sortOrder = MediaStore.Audio.Media.DATE_ADDED + " COLLATE NOCASE " + " DESC";
        return queryWithSelection();
    }

    private Cursor queryWithSelection() {
        // Mutates selection before it is logged and used.
        buildSelection();
        Log.d(TAG, "Final Selection Query: " + selection);
        return context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaColumns.SongColumns.projection,
                selection,
                null,
                sortOrder
        );
    }


    private void buildSelection() {

        // Example: selection "X" and keywords a and b give "X AND (_data LIKE '%a%'  OR _data LIKE
        // '%b%' )". With no keywords, selection stays unchanged and may remain null.
        if (keywords != null && keywords.size() > 0) {
            // An existing selection is ANDed with the keyword group; otherwise the group becomes
            // the whole selection.
            if (selection != null) {
                selection += " AND (";
            } else {
                selection = "(";
            }
            for (int i = 0; i < keywords.size(); i++) {
                // Single quotes are doubled so a keyword cannot break out of the literal
                selection += MediaStore.Audio.Media.DATA + " LIKE '%"
                        + String.valueOf(keywords.get(i)).replace("'", "''") + "%' ";

                if (i + 1 != keywords.size()) {
                    selection += " OR ";
                }

            }
            selection += ")";

        }
    }

    /**
     * Runs on the main looper. albums is checked before album, so an album list outranks a single
     * album, and onSongsLoaded is used only when neither is set.
     */
    private void deliver(final List<MediaTrack> mediaTracks, final long duration) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (albums != null) {
                        listener.onAlbumsSongsLoaded(albums, mediaTracks, duration);
                    } else if (album != null) {
                        listener.onAlbumSongsLoaded(album, mediaTracks, duration);
                    } else {
                        listener.onSongsLoaded(mediaTracks, duration);
                    }

                }

                // Playback starts only for a non-empty result; the new play list starts from the
                // first track.
                if (startPlayback && mediaTracks.size() > 0) {
                    PlayListManager.getInstance(context)
                            .replacePlayList(mediaTracks, playbackSource)
                            .playFirst();
                }
            }
        });
    }

    /**
     * When there is no listener, nothing is posted and the error is only printed.
     */
    private void notifyError(final String message) {
        if (listener != null) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(message);
                }
            });
        }
    }


    /**
     * All callbacks are invoked on the main thread through a Handler on the main looper.
     */
    public interface SongLoadListener {
        void onSongsLoaded(final List<MediaTrack> mediaTracks, long totalDuration);

        void onAlbumSongsLoaded(final Album album, final List<MediaTrack> mediaTracks, long totalDuration);

        void onAlbumsSongsLoaded(List<Album> albums, List<MediaTrack> mediaTracks, long totalDuration);

        void onError(String message);
    }
}
