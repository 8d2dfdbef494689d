/*
 * Converts model lists into ListItem lists, tagging each entry with a numeric type code, and looks
 * up a track's genre name in the platform media store.
 */
package lorbelor.playmee.musicplayer.pro.classes;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import lorbelor.playmee.musicplayer.pro.columns.MediaColumns;

import java.util.ArrayList;
import java.util.List;

public class MediaListUtils {

	/**
	 * Each track gets type code 1; a list of three tracks yields three ListItems in the same
	 * order.
	 */
	public static List<ListItem> wrapSongs(List<MediaTrack> list) {
		List<ListItem> tmp = new ArrayList<ListItem>();
		for (MediaTrack m : list) {
			tmp.add(new ListItem(m, 1));
		}
		return tmp;
	}

	/**
	 * Code 3 matches the type that Playlist.fromCursor assigns.
	 */
	public static List<ListItem> wrapPlaylists(List<Playlist> list) {
		List<ListItem> tmp = new ArrayList<ListItem>();
		for (Playlist m : list) {
			tmp.add(new ListItem(m, 3));
		}
		return tmp;
	}

	public static List<ListItem> wrapArtists(List<Artist> list) {
		List<ListItem> tmp = new ArrayList<ListItem>();
		for (Artist m : list) {
			tmp.add(new ListItem(m, 4));
		}
		return tmp;
	}

	public static List<ListItem> wrapGenres(List<Genre> list) {
		List<ListItem> tmp = new ArrayList<ListItem>();
		for (Genre m : list) {
			tmp.add(new ListItem(m, 5));
		}
		return tmp;
	}

	/**
	 * Asks the external volume's genre table for this track id and takes the name from the first
	 * row. Returns "unknown" when the query gives no cursor or no rows.
	 */
	public static String getGenreName(Context context, MediaTrack mediaTrack) {
		String name = "unknown";

		Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external",
				mediaTrack.getTrackId());
		Cursor cursor = context.getContentResolver().query(uri,
				MediaColumns.GenreColumns.projection, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Genres.NAME));
			}
			// Inside the null check, so the cursor is closed on both paths where one was returned.
			cursor.close();
		}
		return name;
	}
}
