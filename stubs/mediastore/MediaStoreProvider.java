/*
 * Serves one SQLite database behind the "media" authority. It is much smaller than the system
 * provider, which also serves images, video, files and more: any URI the matcher doesn't list
 * throws IllegalArgumentException from query, insert, update and delete.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's media library provider (authority "media"), which on a phone is part
 * of the system. It keeps the audio library in SQLite and answers the MediaStore.Audio URIs the
 * program uses: media, a medium's genres, albums, artists, an artist's albums, genres, a genre's
 * members, playlists, a playlist's members and album art. Queries go through SQLiteQueryBuilder,
 * so the callers' selections, projections and sort orders run as written. AudioScanner fills it.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final int MEDIA = 1, MEDIA_ID = 2, MEDIA_GENRES = 3, ALBUMS = 4, ARTISTS = 5,
            ARTIST_ALBUMS = 6, GENRES = 7, GENRE_MEMBERS = 8, PLAYLISTS = 9, PLAYLIST_MEMBERS = 10,
            ALBUM_ART = 11, ALBUM_ART_ID = 12;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The * segment accepts any volume name, so internal and external URIs both reach the one
        // external.db. The system provider keeps separate databases for the internal and external
        // volumes.
        MATCHER.addURI(AUTHORITY, "*/audio/media", MEDIA);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#/genres", MEDIA_GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/genres", GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart", ALBUM_ART);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart/#", ALBUM_ART_ID);
    }

    private static final String AUDIO_COLUMNS = "audio.title AS title, audio.artist AS artist,"
            + " audio.artist_id AS artist_id, audio.album AS album, audio.album_id AS album_id,"
            + " audio._data AS _data, audio._display_name AS _display_name, audio.duration AS duration,"
            + " audio.track AS track, audio.year AS year, audio._size AS _size,"
            + " audio.date_added AS date_added, audio.mime_type AS mime_type";

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                    + " _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, artist TEXT,"
                    + " artist_id INTEGER, album TEXT, album_id INTEGER, bucket TEXT, duration INTEGER,"
                    + " track INTEGER, year INTEGER, composer TEXT, date_added INTEGER,"
                    + " date_modified INTEGER, is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0,"
                    + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                    + " is_podcast INTEGER DEFAULT 0)",
            "CREATE TABLE artist_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)",
            // As on older phones, an album is a name within one folder: same-named albums in two
            // folders get two ids.
            "CREATE TABLE album_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, bucket TEXT,"
                    + " album_art TEXT, UNIQUE (album, bucket))",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
            "CREATE TABLE genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                    + " genre_id INTEGER, UNIQUE (audio_id, genre_id))",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE,"
                    + " _data TEXT, date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                    + " audio_id INTEGER, play_order INTEGER)",
            "CREATE VIEW album_info AS SELECT album_names._id AS _id, album_names.album AS album,"
                    + " album_names.album_art AS album_art, MIN(audio.artist) AS artist,"
                    + " MIN(audio.artist_id) AS artist_id, COUNT(audio._id) AS numsongs,"
                    + " MIN(audio.year) AS minyear, MAX(audio.year) AS maxyear"
                    + " FROM album_names JOIN audio ON audio.album_id = album_names._id"
                    + " GROUP BY album_names._id",
            "CREATE VIEW artist_info AS SELECT artist_names._id AS _id, artist_names.artist AS artist,"
                    + " COUNT(DISTINCT audio.album_id) AS number_of_albums,"
                    + " COUNT(audio._id) AS number_of_tracks"
                    + " FROM artist_names JOIN audio ON audio.artist_id = artist_names._id"
                    + " GROUP BY artist_names._id",
            "CREATE VIEW genre_members AS SELECT audio._id AS _id, genres_map.audio_id AS audio_id,"
                    + " genres_map.genre_id AS genre_id, " + AUDIO_COLUMNS
                    + " FROM genres_map JOIN audio ON audio._id = genres_map.audio_id",
            "CREATE VIEW audio_genres AS SELECT genres._id AS _id, genres.name AS name,"
                    + " genres_map.audio_id AS audio_id FROM genres JOIN genres_map"
                    + " ON genres._id = genres_map.genre_id",
            "CREATE VIEW playlist_members AS SELECT playlist_map._id AS _id,"
                    + " playlist_map.audio_id AS audio_id, playlist_map.playlist_id AS playlist_id,"
                    + " playlist_map.play_order AS play_order, " + AUDIO_COLUMNS
                    + " FROM playlist_map JOIN audio ON audio._id = playlist_map.audio_id",
    };

    /**
     * Gives new artists and albums their ids and points each track at them, after any write to
     * the audio table.
     */
    private static final String[] RELINK = {
            "INSERT OR IGNORE INTO artist_names (artist) SELECT DISTINCT artist FROM audio"
                    + " WHERE artist IS NOT NULL",
            "UPDATE audio SET artist_id = (SELECT _id FROM artist_names"
                    + " WHERE artist_names.artist = audio.artist)",
            "INSERT OR IGNORE INTO album_names (album, bucket) SELECT DISTINCT album, bucket FROM audio"
                    + " WHERE album IS NOT NULL",
            "UPDATE audio SET album_id = (SELECT _id FROM album_names"
                    + " WHERE album_names.album = audio.album AND album_names.bucket = audio.bucket)",
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String where = null;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                qb.setTables("audio");
                break;
            case MEDIA_ID:
                qb.setTables("audio");
                where = "_id=?";
                break;
            case MEDIA_GENRES:
                qb.setTables("audio_genres");
                where = "audio_id=?";
                break;
            case ALBUMS:
                qb.setTables("album_info");
                break;
            case ARTISTS:
                qb.setTables("artist_info");
                break;
            case ARTIST_ALBUMS:
                qb.setTables("album_info");
                where = "_id IN (SELECT album_id FROM audio WHERE artist_id=?)";
                break;
            case GENRES:
                qb.setTables("genres");
                break;
            case GENRE_MEMBERS:
                qb.setTables("genre_members");
                where = "genre_id=?";
                break;
            case PLAYLISTS:
                qb.setTables("playlists");
                break;
            case PLAYLIST_MEMBERS:
                qb.setTables("playlist_members");
                where = "playlist_id=?";
                if (sortOrder == null) {
                    sortOrder = "play_order";
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (where != null) {
            qb.appendWhere(where);
            selectionArgs = withId(uri, selectionArgs);
        }
        Cursor cursor = qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values = new ContentValues(initialValues);
        SQLiteDatabase db = helper.getWritableDatabase();
        String table;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                table = "audio";
                values.put("bucket", new File(values.getAsString("_data")).getParent());
                break;
            case GENRES:
                table = "genres";
                break;
            case GENRE_MEMBERS:
                table = "genres_map";
                values.put("genre_id", idOf(uri));
                break;
            case PLAYLISTS:
                table = "playlists";
                break;
            case PLAYLIST_MEMBERS:
                table = "playlist_map";
                values.put("playlist_id", idOf(uri));
                break;
            case ALBUM_ART:
                ContentValues art = new ContentValues();
                art.put("album_art", values.getAsString("_data"));
                long albumId = values.getAsLong("album_id");
                db.update("album_names", art, "_id=?", new String[]{String.valueOf(albumId)});
                return ContentUris.withAppendedId(uri, albumId);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A duplicate playlist name or file path throws SQLiteConstraintException, as on a phone.
        long rowId = db.insertOrThrow(table, null, values);
        if (table.equals("audio")) {
            relink(db);
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        // Only media and playlist rows can be updated here.
        // MediaStore.Audio.Playlists.Members.moveItem, which updates a URI under a playlist's
        // members, therefore throws IllegalArgumentException, where the system provider reorders
        // the playlist.
        switch (MATCHER.match(uri)) {
            case MEDIA:
                count = db.update("audio", values, selection, selectionArgs);
                relink(db);
                break;
            case PLAYLISTS:
                count = db.update("playlists", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                count = db.delete("audio", selection, selectionArgs);
                break;
            case PLAYLISTS:
                count = db.delete("playlists", selection, selectionArgs);
                break;
            case PLAYLIST_MEMBERS:
                String where = "playlist_id=?" + (selection == null ? "" : " AND (" + selection + ")");
                count = db.delete("playlist_map", where, withId(uri, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        notifyChange(uri);
        return count;
    }

    /**
     * Album art of content://media/external/audio/albumart/ID: the file AudioScanner saved for
     * that album. An album without one throws FileNotFoundException, as on a phone.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only album-art URIs open here. A track's own media URI, which the system provider opens
        // as the audio file, throws FileNotFoundException.
        if (MATCHER.match(uri) == ALBUM_ART_ID) {
            Cursor c = helper.getReadableDatabase().query("album_names", new String[]{"album_art"},
                    "_id=?", new String[]{String.valueOf(idOf(uri))}, null, null, null);
            try {
                if (c.moveToFirst() && c.getString(0) != null) {
                    return ParcelFileDescriptor.open(new File(c.getString(0)),
                            ParcelFileDescriptor.MODE_READ_ONLY);
                }
            } finally {
                c.close();
            }
        }
        throw new FileNotFoundException("No file for " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // The system provider answers a MIME type for each of its URIs. This stub gives null for
        // every URI.
        return null;
    }

    /**
     * The phone's scanner as MediaScannerConnection reaches it (MediaStore.scanFile): "scan_file"
     * with a file's path indexes that file and answers its audio URI under Intent.EXTRA_STREAM.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle result = new Bundle();
        File file = new File(arg);
        if (new AudioScanner(getContext()).scanFile(file)) {
            Cursor c = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                    "_data=?", new String[]{file.getAbsolutePath()}, null);
            if (c.moveToFirst()) {
                result.putParcelable(Intent.EXTRA_STREAM,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
            }
            c.close();
        }
        return result;
    }

    private void relink(SQLiteDatabase db) {
        for (String sql : RELINK) {
            db.execSQL(sql);
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * The id in the URI: the number after audio/media, artists, genres, playlists or albumart.
     */
    private static long idOf(Uri uri) {
        return Long.parseLong(uri.getPathSegments().get(3));
    }

    private static String[] withId(Uri uri, String[] selectionArgs) {
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(idOf(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }
}
