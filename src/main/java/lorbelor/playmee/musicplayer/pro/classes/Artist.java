/*
 * Holds one artist row of the media store, its id and name, filled by fromCursor, and is
 * Serializable with both fields.
 */
package lorbelor.playmee.musicplayer.pro.classes;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;

public class Artist implements Serializable {
	private long id;
	private String name;

	public long getId() {
		return id;
	}

	/**
	 * Returns the same media store id as getId.
	 */
	public long getArtistId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The cursor must sit on a row of the MediaColumns.ArtistColumns projection.
	 */
	public static Artist fromCursor(Cursor cursor) {
		Artist artist = new Artist();
		artist.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
		artist.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
		return artist;
	}
}
