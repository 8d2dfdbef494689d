/*
 * Holds one genre row of the media store, its id and name, filled by fromCursor, and is
 * Serializable with both fields.
 */
package lorbelor.playmee.musicplayer.pro.classes;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;

public class Genre implements Serializable {
	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the same name field as getName.
	 */
	public String getTitle() {
		return name;
	}

	/**
	 * The cursor must sit on a row of the MediaColumns.GenreColumns projection.
	 */
	public static Genre fromCursor(Cursor cursor) {
		Genre genre = new Genre();
		genre.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Genres._ID));
		genre.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
		return genre;
	}
}
