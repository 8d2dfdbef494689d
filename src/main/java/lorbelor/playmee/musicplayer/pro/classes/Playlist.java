/*
 * A playlist model holding an id, a name and a numeric type code, built from one media store
 * playlist row by fromCursor.
 */
package lorbelor.playmee.musicplayer.pro.classes;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;

public class Playlist implements Serializable {
	/**
	 * Stays -1 until setPlaylistId is called.
	 */
	private long playlistId = -1;
	private String playlistName;
	private int type;

	public long getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(long playlistId) {
		this.playlistId = playlistId;
	}

	public String getPlaylistName() {
		return playlistName;
	}

	public void setPlaylistName(String playlistName) {
		this.playlistName = playlistName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public static Playlist fromCursor(Cursor cursor) {
		Playlist playlist = new Playlist();
		playlist.setPlaylistId(cursor.getLong(cursor
				.getColumnIndex(MediaStore.Audio.Playlists._ID)));
		playlist.setPlaylistName(cursor.getString(cursor
				.getColumnIndex(MediaStore.Audio.Playlists.NAME)));
		// Every playlist read from the cursor gets type 3, the same code wrapPlaylists gives its
		// ListItems.
		playlist.setType(3);
		return playlist;
	}
}
