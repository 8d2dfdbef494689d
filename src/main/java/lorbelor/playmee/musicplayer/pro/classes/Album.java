/*
 * Holds one album row of the media store: id, title, art path and artist name, filled by
 * fromCursor, while the artist id is set only through setArtistId.
 */
package lorbelor.playmee.musicplayer.pro.classes;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class Album {
	private long id;
	private String name;
	private String albumArt;
	private String artistName;
	private long artistId;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the same name field as getName.
	 */
	public String getAlbumName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArtistName() {
		return artistName;
	}

	/**
	 * The album art file path, or null when the album has none.
	 */
	public String getAlbumArt() {
		return albumArt;
	}

	public long getArtistId() {
		return artistId;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	/**
	 * The cursor must sit on a row of the MediaColumns.AlbumColumns projection.
	 */
	public static Album fromCursor(Context context, Cursor cursor) {
		// Each column is looked up by name on the cursor's current row, so column order does not
		// matter; the cursor is only read, never moved or closed here.
		Album album = new Album();
		album.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
		album.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
		album.albumArt = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
		album.artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
		return album;
	}
}
