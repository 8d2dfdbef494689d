/*
 * Wraps the app's default SharedPreferences in static getters and setters, mostly one pair per
 * setting, each reading or writing under a fixed key and falling back to a built-in default when
 * nothing is stored. Sort settings are kept per list (album, albums, artist, artists, song, genre)
 * as four string parts, which the get...SortQuery methods join into one ordering clause. Two
 * setters also send a local broadcast after writing, so that open screens can react. The sleep
 * timer is stored as a JSON string, and the selected folder list is read through ListPreferences
 * under the key ChooseFoldersActivity writes. The class holds no state of its own, and every call
 * fetches the preferences again from the Context.
 */
package lorbelor.playmee.musicplayer.pro.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.async.LastFmUrls;
import lorbelor.playmee.musicplayer.pro.classes.Language;
import lorbelor.playmee.musicplayer.pro.classes.SleepTime;
import lorbelor.playmee.musicplayer.pro.storage.ListPreferences;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs {

    /**
     * Keys for stored values are public so other classes can use the same names;
     * ChooseFoldersActivity, for example, writes KEY_SELECTED_FOLDERS_LIST through
     * ListPreferences.
     */
    public static final String KEY_FACEBOOK_STATUS = "KEY_FACEBOOK_STATUS";
    public static final String KEY_INSTAGRAM_STATUS = "KEY_INSTAGRAM_STATUS";
    public static final String KEY_FOLDER_FILTER = "KEY_FOLDER_FILTER";
    public static final String KEY_SELECTED_FOLDERS_LIST = "KEY_SELECTED_FOLDERS_LIST";
    public static final String KEY_OPEN_POPUP_PLAYER = "KEY_OPEN_POPUP_PLAYER";
    public static final String KEY_PAUSE_ON_CALL = "KEY_PAUSE_ON_CALL";
    public static final String KEY_PAUSE_IN_GAMES = "KEY_PAUSE_IN_GAMES";

    /**
     * Sort settings come in six sets, one per list. Album and albums, and artist and artists, use
     * separate keys, so changing one set leaves the other as it was.
     */
    public static final String KEY_ALBUM_SORT_COLUMN = "KEY_ALBUM_SORT_COLUMN";
    public static final String KEY_ALBUMS_SORT_COLUMN = "KEY_ALBUMS_SORT_COLUMN";
    public static final String KEY_ARTIST_SORT_COLUMN = "KEY_ARTIST_SORT_COLUMN";
    public static final String KEY_ARTISTS_SORT_COLUMN = "KEY_ARTISTS_SORT_COLUMN";
    public static final String KEY_SONG_SORT_COLUMN = "KEY_SONG_SORT_COLUMN";
    public static final String KEY_GENRE_SORT_COLUMN = "KEY_GENRE_SORT_COLUMN";

    /**
     * The first and second ignore-case parts are free strings; the sort query places the second
     * before the column and the first after it.
     */
    public static final String KEY_ALBUM_FIRST_IGNORE_CASE = "KEY_ALBUM_FIRST_IGNORE_CASE";
    public static final String KEY_ALBUMS_FIRST_IGNORE_CASE = "KEY_ALBUMS_FIRST_IGNORE_CASE";
    public static final String KEY_ARTIST_FIRST_IGNORE_CASE = "KEY_ARTIST_FIRST_IGNORE_CASE";
    public static final String KEY_ARTISTS_FIRST_IGNORE_CASE = "KEY_ARTISTS_FIRST_IGNORE_CASE";
    public static final String KEY_SONG_FIRST_IGNORE_CASE = "KEY_SONG_FIRST_IGNORE_CASE";
    public static final String KEY_GENRE_FIRST_IGNORE_CASE = "KEY_GENRE_FIRST_IGNORE_CASE";

    public static final String KEY_ALBUM_SECOND_IGNORE_CASE = "KEY_ALBUM_SECOND_IGNORE_CASE";
    public static final String KEY_ALBUMS_SECOND_IGNORE_CASE = "KEY_ALBUMS_SECOND_IGNORE_CASE";
    public static final String KEY_ARTIST_SECOND_IGNORE_CASE = "KEY_ARTIST_SECOND_IGNORE_CASE";
    public static final String KEY_ARTISTS_SECOND_IGNORE_CASE = "KEY_ARTISTS_SECOND_IGNORE_CASE";
    public static final String KEY_SONG_SECOND_IGNORE_CASE = "KEY_SONG_SECOND_IGNORE_CASE";
    public static final String KEY_GENRE_SECOND_IGNORE_CASE = "KEY_GENRE_SECOND_IGNORE_CASE";

    /**
     * The sort order string is appended last, after COLLATE NOCASE, in every sort query.
     */
    public static final String KEY_ALBUM_SORT_ORDER = "KEY_ALBUM_SORT_ORDER";
    public static final String KEY_ALBUMS_SORT_ORDER = "KEY_ALBUMS_SORT_ORDER";
    public static final String KEY_ARTIST_SORT_ORDER = "KEY_ARTIST_SORT_ORDER";
    public static final String KEY_ARTISTS_SORT_ORDER = "KEY_ARTISTS_SORT_ORDER";
    public static final String KEY_SONG_SORT_ORDER = "KEY_SONG_SORT_ORDER";
    public static final String KEY_GENRE_SORT_ORDER = "KEY_GENRE_SORT_ORDER";
    /**
     * The background URI is kept under its own key, separate from the "bg_res_id" int used by
     * getBgResId.
     */
    public static final String KEY_APP_BG_RES_URI = "KEY_APP_BG_RES_URI";

    public static final String KEY_SDCARD_TREE_URI = "KEY_SDCARD_TREE_URI";
    // Addresses of the web services; each getter below names its default.
    public static final String KEY_FINGERPRINT_HOST = "KEY_FINGERPRINT_HOST";
    public static final String KEY_FINGERPRINT_PORT = "KEY_FINGERPRINT_PORT";
    public static final String KEY_ALBUM_INFO_URL = "KEY_ALBUM_INFO_URL";
    public static final String KEY_INSTAGRAM_URL = "KEY_INSTAGRAM_URL";
    public static final String KEY_INSTAGRAM_TOKEN = "KEY_INSTAGRAM_TOKEN";

    /**
     * Stores the value, then broadcasts ACTION_DURATION_UPDATED. apply() updates the in-memory
     * preferences before it returns, so a receiver that calls getDurationFilter already sees the
     * new value even if the disk write is still pending.
     */
    public static void setDurationFilter(Context context, int value) {
        getPrefs(context).edit().putInt("duration_filter", value).apply();
        Intent intent = new Intent("ACTION_DURATION_UPDATED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static int getDurationFilter(Context context) {
        // Falls back to 10 * 1000 = 10000 when nothing has been stored.
        return getPrefs(context).getInt("duration_filter", 10 * 1000);
    }

    public static void setBgResId(Context context, int value) {
        getPrefs(context).edit().putInt("bg_res_id", value).apply();
    }

    /**
     * Passing null to putString removes the key, so getAppBgResUri then returns null again.
     */
    public static void setAppBgResUri(Context context, String value) {
        getPrefs(context).edit().putString(KEY_APP_BG_RES_URI, value).apply();
    }

    public static String getAppBgResUri(Context context) {
        // Returns null, not an empty string, when no URI has been stored.
        return getPrefs(context).getString(KEY_APP_BG_RES_URI, null);
    }

    public static int getBgResId(Context context) {
        // -1 marks "no stored choice"; an explicitly stored -1 is treated the same way and also
        // triggers a random pick.
        int defaultIndex = -1;
        int index = getPrefs(context).getInt("bg_res_id", defaultIndex);

        // With no stored choice, each call picks again, so two calls can return different values.
        // The result is one of the drawables a1..a8.
        if(index == defaultIndex) {
            // nextInt(resIds.length) returns 0 to 7, so the array order fixes which index maps to
            // which drawable.
            final int[] resIds = new int[]{
                    R.drawable.a1,
                    R.drawable.a2,
                    R.drawable.a3,
                    R.drawable.a4,
                    R.drawable.a5,
                    R.drawable.a6,
                    R.drawable.a7,
                    R.drawable.a8,
            };
            return resIds[new Random().nextInt(resIds.length)];
        }
        // A stored id is returned unchanged.
        return index;
    }

    public static String getAlbumSortQuery(Context context) {
        // Joins the four stored parts as second-part, column, first-part, " COLLATE NOCASE ",
        // order. With second-part "", column "album", first-part "" and order "DESC", the result
        // is " album  COLLATE NOCASE DESC"; the separating spaces remain even when a part is
        // empty.
        return getAlbumSecondIgnoreCase(context) + " " + getAlbumSortColumn(context) + " " + getAlbumFirstIgnoreCase(context) + " COLLATE NOCASE " + getAlbumSortOrder(context);
    }

    public static String getAlbumsSortQuery(Context context) {
        // Same layout as getAlbumSortQuery, but built from the ALBUMS keys, whose default column
        // is also "album".
        return getAlbumsSecondIgnoreCase(context) + " " + getAlbumsSortColumn(context) + " " + getAlbumsFirstIgnoreCase(context) + " COLLATE NOCASE " + getAlbumsSortOrder(context);
    }

    public static String getArtistSortQuery(Context context) {
        // Same layout, built from the ARTIST keys, with default column "artist".
        return getArtistSecondIgnoreCase(context) + " " + getArtistSortColumn(context) + " " + getArtistFirstIgnoreCase(context) + " COLLATE NOCASE " + getArtistSortOrder(context);
    }

    public static String getArtistsSortQuery(Context context) {
        // Same layout, built from the ARTISTS keys, which are independent of the ARTIST ones.
        return getArtistsSecondIgnoreCase(context) + " " + getArtistsSortColumn(context) + " " + getArtistsFirstIgnoreCase(context) + " COLLATE NOCASE " + getArtistsSortOrder(context);
    }

    /**
     * Builds the same clause as the other sort queries from the SONG keys, logging each part and
     * then the result under the tag getSongSortKey.
     */
    public static String getSongSortQuery(Context context) {

        String secondIgnoreCase = getSongSecondIgnoreCase(context);
        Log.d("getSongSortKey", secondIgnoreCase);
        String column = getSongSortColumn(context);
        Log.d("getSongSortKey", column);
        String firstIgnoreCase = getSongFirstIgnoreCase(context);
        Log.d("getSongSortKey", firstIgnoreCase);
        String order = getSongSortOrder(context);
        Log.d("getSongSortKey", order);


        // With the default column "title" and the other parts unset, the result is " title
        // COLLATE NOCASE ".
        String query = secondIgnoreCase + " " + column + " " + firstIgnoreCase + " COLLATE NOCASE " + order;
        Log.d("getSongSortKey", "FINAL QUERY: " + query);
        return query;
    }

    public static String getGenreSortQuery(Context context) {
        // Same layout, built from the GENRE keys, with default column "title".
        return getGenreSecondIgnoreCase(context) + " " + getGenreSortColumn(context) + " " + getGenreFirstIgnoreCase(context) + " COLLATE NOCASE " + getGenreSortOrder(context);
    }

    public static boolean isAutoDownloadAlbumArt(Context context) {
        // Reads as true until false has been stored.
        return getPrefs(context).getBoolean("auto_download_albumart", true);
    }

    public static boolean isOpenPlayerScreen(Context context) {
        return getPrefs(context).getBoolean("open_player_screen", true);
    }

    public static void setOpenPlayerScreen(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("open_player_screen", value).apply();
    }

    public static void setOpenPopupPlayer(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_OPEN_POPUP_PLAYER, value).apply();
    }

    public static void setPauseOnCall(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_PAUSE_ON_CALL, value).apply();
    }

    /**
     * Like isPauseInGames and isOpenPopupPlayer, this returns true until a false value is stored.
     */
    public static boolean isPauseOnCall(Context context) {
        return getPrefs(context).getBoolean(KEY_PAUSE_ON_CALL, true);
    }

    public static void setPauseInGames(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_PAUSE_IN_GAMES, value).apply();
    }

    public static boolean isPauseInGames(Context context) {
        return getPrefs(context).getBoolean(KEY_PAUSE_IN_GAMES, true);
    }

    public static boolean isOpenPopupPlayer(Context context) {
        return getPrefs(context).getBoolean(KEY_OPEN_POPUP_PLAYER, true);
    }

    public static void setAutoDownloadAlbumArt(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("auto_download_albumart", value).apply();
    }

    public static boolean isFullscreen(Context context) {
        // Fullscreen is off until it is set.
        return getPrefs(context).getBoolean("app_fullscreen", false);
    }

    public static void setFullscreen(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("app_fullscreen", value).apply();
    }

    public static Language getLanguage(Context context) {
        // The language is stored as the int from Language.getValue(), defaulting to EN's value,
        // and is turned back into a Language by Language.fromValue.
        int defaultValue = Language.EN.getValue();
        int index = getPrefs(context).getInt("language", defaultValue);
        return Language.fromValue(index);
    }

    public static void setLanguage(Context context, Language language) {
        getPrefs(context).edit().putInt("language", language.getValue()).apply();
    }

    public static void setLanguageIndex(Context context, int index) {
        // Writes a raw int under the same "language" key as setLanguage, so a later getLanguage
        // passes this index straight to Language.fromValue.
        getPrefs(context).edit().putInt("language", index).apply();
    }

    public static String getAlbumSortColumn(Context context) {
        // Default columns: album and albums use "album", artist and artists use "artist", song and
        // genre use "title".
        return getPrefs(context).getString(KEY_ALBUM_SORT_COLUMN, "album");
    }

    public static String getAlbumsSortColumn(Context context) {
        return getPrefs(context).getString(KEY_ALBUMS_SORT_COLUMN, "album");
    }

    public static void setAlbumSortColumn(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ALBUM_SORT_COLUMN, value).apply();
    }

    public static void setAlbumsSortColumn(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ALBUMS_SORT_COLUMN, value).apply();
    }

    public static String getArtistSortColumn(Context context) {
        return getPrefs(context).getString(KEY_ARTIST_SORT_COLUMN, "artist");
    }

    public static String getArtistsSortColumn(Context context) {
        return getPrefs(context).getString(KEY_ARTISTS_SORT_COLUMN, "artist");
    }

    public static void setArtistSortColumn(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ARTIST_SORT_COLUMN, value).apply();
    }

    public static void setArtistsSortColumn(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ARTISTS_SORT_COLUMN, value).apply();
    }

    public static String getGenreSortColumn(Context context) {
        return getPrefs(context).getString(KEY_GENRE_SORT_COLUMN, "title");
    }

    public static void setGenreSortColumn(Context context, String value) {
        getPrefs(context).edit().putString(KEY_GENRE_SORT_COLUMN, value).apply();
    }

    public static String getSongSortColumn(Context context) {
        return getPrefs(context).getString(KEY_SONG_SORT_COLUMN, "title");
    }

    public static void setSongSortColumn(Context context, String value) {
        getPrefs(context).edit().putString(KEY_SONG_SORT_COLUMN, value).apply();
    }

    public static String getAlbumFirstIgnoreCase(Context context) {
        // Every ignore-case part and sort order defaults to an empty string, so until it is set it
        // adds only spacing to the query.
        return getPrefs(context).getString(KEY_ALBUM_FIRST_IGNORE_CASE, "");
    }

    public static String getAlbumsFirstIgnoreCase(Context context) {
        return getPrefs(context).getString(KEY_ALBUMS_FIRST_IGNORE_CASE, "");
    }

    public static void setAlbumFirstIgnoreCase(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ALBUM_FIRST_IGNORE_CASE, value).apply();
    }

    public static void setAlbumsFirstIgnoreCase(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ALBUMS_FIRST_IGNORE_CASE, value).apply();
    }

    public static String getArtistFirstIgnoreCase(Context context) {
        return getPrefs(context).getString(KEY_ARTIST_FIRST_IGNORE_CASE, "");
    }

    public static String getArtistsFirstIgnoreCase(Context context) {
        return getPrefs(context).getString(KEY_ARTISTS_FIRST_IGNORE_CASE, "");
    }

    public static void setArtistFirstIgnoreCase(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ARTIST_FIRST_IGNORE_CASE, value).apply();
    }

    public static void setArtistsFirstIgnoreCase(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ARTISTS_FIRST_IGNORE_CASE, value).apply();
    }

    public static String getGenreFirstIgnoreCase(Context context) {
        return getPrefs(context).getString(KEY_GENRE_FIRST_IGNORE_CASE, "");
    }

    public static void setGenreFirstIgnoreCase(Context context, String value) {
        getPrefs(context).edit().putString(KEY_GENRE_FIRST_IGNORE_CASE, value).apply();
    }

    public static String getSongFirstIgnoreCase(Context context) {
        return getPrefs(context).getString(KEY_SONG_FIRST_IGNORE_CASE, "");
    }

    public static void setSongFirstIgnoreCase(Context context, String value) {
        getPrefs(context).edit().putString(KEY_SONG_FIRST_IGNORE_CASE, value).apply();
    }

    public static String getAlbumSecondIgnoreCase(Context context) {
        return getPrefs(context).getString(KEY_ALBUM_SECOND_IGNORE_CASE, "");
    }

    public static String getAlbumsSecondIgnoreCase(Context context) {
        return getPrefs(context).getString(KEY_ALBUMS_SECOND_IGNORE_CASE, "");
    }

    public static void setAlbumSecondIgnoreCase(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ALBUM_SECOND_IGNORE_CASE, value).apply();
    }

    public static void setAlbumsSecondIgnoreCase(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ALBUMS_SECOND_IGNORE_CASE, value).apply();
    }

    public static String getArtistSecondIgnoreCase(Context context) {
        return getPrefs(context).getString(KEY_ARTIST_SECOND_IGNORE_CASE, "");
    }

    public static String getArtistsSecondIgnoreCase(Context context) {
        return getPrefs(context).getString(KEY_ARTISTS_SECOND_IGNORE_CASE, "");
    }

    public static void setArtistSecondIgnoreCase(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ARTIST_SECOND_IGNORE_CASE, value).apply();
    }

    public static void setArtistsSecondIgnoreCase(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ARTISTS_SECOND_IGNORE_CASE, value).apply();
    }

    public static String getGenreSecondIgnoreCase(Context context) {
        return getPrefs(context).getString(KEY_GENRE_SECOND_IGNORE_CASE, "");
    }

    public static void setGenreSecondIgnoreCase(Context context, String value) {
        getPrefs(context).edit().putString(KEY_GENRE_SECOND_IGNORE_CASE, value).apply();
    }

    public static String getSongSecondIgnoreCase(Context context) {
        return getPrefs(context).getString(KEY_SONG_SECOND_IGNORE_CASE, "");
    }

    public static void setSongSecondIgnoreCase(Context context, String value) {
        getPrefs(context).edit().putString(KEY_SONG_SECOND_IGNORE_CASE, value).apply();
    }

    public static String getAlbumSortOrder(Context context) {
        return getPrefs(context).getString(KEY_ALBUM_SORT_ORDER, "");
    }

    public static String getAlbumsSortOrder(Context context) {
        return getPrefs(context).getString(KEY_ALBUMS_SORT_ORDER, "");
    }

    public static void setAlbumSortOrder(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ALBUM_SORT_ORDER, value).apply();
    }

    public static void setAlbumsSortOrder(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ALBUMS_SORT_ORDER, value).apply();
    }

    public static String getArtistSortOrder(Context context) {
        return getPrefs(context).getString(KEY_ARTIST_SORT_ORDER, "");
    }

    public static String getArtistsSortOrder(Context context) {
        return getPrefs(context).getString(KEY_ARTISTS_SORT_ORDER, "");
    }

    public static void setArtistSortOrder(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ARTIST_SORT_ORDER, value).apply();
    }

    public static void setArtistsSortOrder(Context context, String value) {
        getPrefs(context).edit().putString(KEY_ARTISTS_SORT_ORDER, value).apply();
    }

    public static String getGenreSortOrder(Context context) {
        return getPrefs(context).getString(KEY_GENRE_SORT_ORDER, "");
    }

    public static void setGenreSortOrder(Context context, String value) {
        getPrefs(context).edit().putString(KEY_GENRE_SORT_ORDER, value).apply();
    }

    public static String getSongSortOrder(Context context) {
        return getPrefs(context).getString(KEY_SONG_SORT_ORDER, "");
    }

    public static void setSongSortOrder(Context context, String value) {
        getPrefs(context).edit().putString(KEY_SONG_SORT_ORDER, value).apply();
    }

    public static void setSdcardTreeUri(Context context, Uri uri) {
        // Stores uri.toString(), so uri must not be null; getSdcardTreeUri hands back that string,
        // not a Uri.
        getPrefs(context).edit().putString(KEY_SDCARD_TREE_URI, uri.toString()).apply();
    }

    public static String getSdcardTreeUri(Context context) {
        // Returns null when no tree URI has been stored.
        return getPrefs(context).getString(KEY_SDCARD_TREE_URI, null);
    }

    /**
     * All the keys live in the single default preferences file for the package. Each accessor
     * calls this again instead of keeping the SharedPreferences in a field.
     */
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveSleepTimer(Context context, SleepTime value) {
        // Saves hour and minute as a JSON object string; hour 1 and minute 30, for example, become
        // {"sleep_timer_hour":1,"sleep_timer_min":30}. On a new key, accumulate stores the plain
        // value, just as put does.
        JSONObject jo = new JSONObject();
        try {
            jo.accumulate("sleep_timer_hour", value.getHour());
            jo.accumulate("sleep_timer_min", value.getMinute());
            getPrefs(context).edit().putString("sleep_timer", jo.toString()).apply();
        } catch (JSONException e) {
            // If building the JSON fails, nothing is written and any previously stored timer
            // remains.
            e.printStackTrace();
        }
    }

    public static SleepTime getSleepTimer(Context context) {
        // An unset timer reads as "", which skips parsing and leads to the null return below.
        String sleepTimer = getPrefs(context).getString("sleep_timer", "");
        if(sleepTimer.length() > 0) {
            try {
                JSONObject jo = new JSONObject(sleepTimer);
                int hour = jo.getInt("sleep_timer_hour");
                int minute = jo.getInt("sleep_timer_min");
                return new SleepTime(hour, minute);
            } catch (JSONException e) {
                // A stored string that is not valid JSON, or that lacks either key, also ends in
                // null.
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean isFolderFilterOn(Context context) {
        // The folder filter is off until it is set.
        return getPrefs(context).getBoolean(KEY_FOLDER_FILTER, false);
    }

    public static void setFolderFilter(Context context, boolean value) {
        // The broadcast follows the write; ChooseFoldersActivity sends the same action after
        // saving the folder list, so listeners for it hear about both kinds of change.
        getPrefs(context).edit().putBoolean(KEY_FOLDER_FILTER, value).apply();
        Intent intent = new Intent("ACTION_FOLDER_FILTER_UPDATED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static List<String> getSelectedFolders(Context context) {
        // Reads through ListPreferences rather than getPrefs, under the same key
        // ChooseFoldersActivity uses when it saves the list.
        ListPreferences lp = new ListPreferences(context);
        return lp.getStringList(AppPrefs.KEY_SELECTED_FOLDERS_LIST);
    }

    public static void clearSleepTimer(Context context) {
        // Once the key is removed, getSleepTimer returns null.
        getPrefs(context).edit().remove("sleep_timer").apply();
    }

    public static void setFacebookStatus(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_FACEBOOK_STATUS, value).apply();
    }

    public static boolean getFacebookStatus(Context context) {
        // Both share-status flags read as false until they are set.
        return getPrefs(context).getBoolean(KEY_FACEBOOK_STATUS, false);
    }

    public static void setInstagramStatus(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_INSTAGRAM_STATUS, value).apply();
    }

    public static boolean getInstagramStatus(Context context) {
        return getPrefs(context).getBoolean(KEY_INSTAGRAM_STATUS, false);
    }

    public static String getFingerprintHost(Context context) {
        return getPrefs(context).getString(KEY_FINGERPRINT_HOST, "203.0.113.10");
    }

    public static int getFingerprintPort(Context context) {
        // Falls back to port 80 when no port is stored.
        return getPrefs(context).getInt(KEY_FINGERPRINT_PORT, 80);
    }

    public static String getAlbumInfoUrl(Context context) {
        // The default comes from LastFmUrls.DEFAULT_URL.
        return getPrefs(context).getString(KEY_ALBUM_INFO_URL, LastFmUrls.DEFAULT_URL);
    }

    public static String getInstagramUrl(Context context) {
        return getPrefs(context).getString(KEY_INSTAGRAM_URL, "https://api.instagram.com/");
    }

    public static void setInstagramToken(Context context, String value) {
        getPrefs(context).edit().putString(KEY_INSTAGRAM_TOKEN, value).apply();
    }

    public static String getInstagramToken(Context context) {
        // Returns an empty string when no token has been stored.
        return getPrefs(context).getString(KEY_INSTAGRAM_TOKEN, "");
    }
}
