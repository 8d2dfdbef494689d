/*
 * A model of one audio track, filled from a media store cursor row by fromCursor or by the lighter
 * fromCursorBasic. Both factories build a content URI from the track id and an album-art URI from
 * the album id. loadAlbumArt later reads that art URI through a ContentResolver. The URL-encoded
 * getters supply the artist, or album plus artist, in encoded form.
 */
package lorbelor.playmee.musicplayer.pro.classes;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import lorbelor.playmee.musicplayer.pro.utils.ArtworkUtils;
import lorbelor.playmee.musicplayer.pro.promo.TimeFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class MediaTrack {

	public int getTrackId() {
		return trackId;
	}

	public void setTrackId(int trackId) {
		this.trackId = trackId;
	}

	private int trackId;
	private String displayName;
	private String title;
	private long duration;
	private String artist;
	private String album;
	private String path;
	private long albumId;
	private String indexKey;
	private String composer;
	private String year;
	private int trackNumber;

	public String getDisplayName() {
		return displayName;
	}

	private Uri contentUri;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;

	}

	private Uri albumArtUri;

	public long getAlbumId() {
		return albumId;
	}

	public void setContentUri(Uri contentUri) {
		this.contentUri = contentUri;
	}

	private static final String TAG = MediaTrack.class.getSimpleName();
	private static final Uri ALBUM_ART_URI = Uri
			.parse("content://media/external/audio/albumart");

	/**
	 * Returns null when no art URI is set. A missing art file falls back to the default artwork.
	 * Any other read error is logged and also returns null.
	 */
	public Bitmap loadAlbumArt(Context context) {
		Bitmap bitmap = null;
		if (albumArtUri != null) {
			ContentResolver cr = context.getContentResolver();
			// try-with-resources closes the stream on every exit path, including after a decode.
			try (InputStream in = cr.openInputStream(this.albumArtUri)) {
				bitmap = BitmapFactory.decodeStream(in);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bitmap = ArtworkUtils.getDefaultArtwork(context);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Appends the id to the external audio media URI, so id 42 gives that base URI followed by
	 * /42.
	 */
	private static Uri buildTrackUri(long id) {
		return ContentUris.withAppendedId(
				android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				id);
	}

	private static Uri buildAlbumArtUri(long albumId) {
		return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
	}

	/**
	 * Form-encodes the artist as UTF-8, so "AC DC" becomes "AC+DC". If encoding throws, the raw
	 * artist is returned.
	 */
	public String getEncodedArtist() {
		String encodedArtist;
		try {
			encodedArtist = URLEncoder.encode(artist, "UTF8");
		} catch (Exception e) {
			e.printStackTrace();
			encodedArtist = artist;
		}
		return encodedArtist;
	}

	/**
	 * Joins album and artist with "-" before encoding, so "Abbey Road" and "Beatles" give
	 * "Abbey+Road-Beatles". A null part appears as "null".
	 */
	public String getEncodedAlbumArtist() {
		String clause;
		try {
			clause = URLEncoder.encode(album + "-" + artist, "UTF8");
		} catch (Exception e) {
			e.printStackTrace();
			clause = album + "-" + artist;
		}
		return clause;
	}

	/**
	 * Reads the row the cursor is positioned on. The query's projection must include each column
	 * named here, because columns are found by name.
	 */
	public static MediaTrack fromCursor(Cursor cursor) {
		MediaTrack mediaTrack = new MediaTrack();
		mediaTrack.setTrackId(cursor.getInt(cursor
				.getColumnIndex(MediaStore.Audio.Media._ID)));
		mediaTrack.setAlbumId(cursor.getLong(cursor
				.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
		mediaTrack.setContentUri(buildTrackUri(cursor.getInt(cursor
				.getColumnIndex(MediaStore.Audio.Media._ID))));
		mediaTrack
				.setTitle(cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.TITLE)));
		mediaTrack.setArtist(cursor.getString(cursor
				.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
		mediaTrack.setAlbum(cursor.getString(cursor
				.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
		mediaTrack.setDuration(cursor.getLong(cursor
				.getColumnIndex(MediaStore.Audio.Media.DURATION)));
		mediaTrack
				.setPath(cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DATA)));
		mediaTrack.setYear(cursor.getString(cursor
				.getColumnIndex(MediaStore.Audio.Media.YEAR)));
		mediaTrack.setTrackNumber(cursor.getInt(cursor
				.getColumnIndex(MediaStore.Audio.Media.TRACK)));
		// The art URI is derived from the album id set above, so setAlbumId must run first.
		mediaTrack.setAlbumArtUri(buildAlbumArtUri(mediaTrack.getAlbumId()));
		// The index key holds the duration as formatted by TimeFormat.
		mediaTrack
				.setIndexKey(TimeFormat.formatDuration(mediaTrack.getDuration()));
		return mediaTrack;
	}

	/**
	 * Same as fromCursor but skips year and track number, so getYear returns "" and getTrackNumber
	 * returns 0 for these tracks.
	 */
	public static MediaTrack fromCursorBasic(Cursor cursor) {
		MediaTrack mediaTrack = new MediaTrack();
		mediaTrack.setTrackId(cursor.getInt(cursor
				.getColumnIndex(MediaStore.Audio.Media._ID)));
		mediaTrack.setAlbumId(cursor.getLong(cursor
				.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
		mediaTrack.setContentUri(buildTrackUri(cursor.getInt(cursor
				.getColumnIndex(MediaStore.Audio.Media._ID))));
		mediaTrack
				.setTitle(cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.TITLE)));
		mediaTrack.setArtist(cursor.getString(cursor
				.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
		mediaTrack.setAlbum(cursor.getString(cursor
				.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
		mediaTrack.setDuration(cursor.getLong(cursor
				.getColumnIndex(MediaStore.Audio.Media.DURATION)));
		mediaTrack
				.setPath(cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DATA)));
		mediaTrack.setAlbumArtUri(buildAlbumArtUri(mediaTrack.getAlbumId()));
		mediaTrack
				.setIndexKey(TimeFormat.formatDuration(mediaTrack.getDuration()));
		return mediaTrack;
	}

	public Uri getAlbumArtUri() {
		return albumArtUri;
	}

	public void setAlbumArtUri(Uri albumArtUri) {
		this.albumArtUri = albumArtUri;
	}

	public String getIndexKey() {
		return indexKey;
	}

	public void setIndexKey(String indexKey) {
		this.indexKey = indexKey;
	}

	@Override
	public String toString() {
		// Null fields print as "null".
		return title + " " + artist + " " + album;
	}

	public String getComposer() {
		// Neither factory sets composer, so this returns "" unless setComposer was called.
		return (composer != null) ? composer : "";
	}

	public void setComposer(String composer) {
		this.composer = composer;
	}

	public int getTrackNumber() {
		return trackNumber;
	}

	public void setTrackNumber(int trackNumber) {
		this.trackNumber = trackNumber;
	}

	public String getYear() {
		// Maps a null year, such as one left unset by fromCursorBasic, to "".
		return (year == null) ? "" : year;
	}

	public void setYear(String year) {
		this.year = year;
	}
	
	
}
