/*
 * Indexes a folder tree into the media provider through the same URIs as the system scanner, but
 * narrower: the system scanner reads many audio formats, while only files whose names end in .mp3
 * are indexed here, each typed as audio/mpeg.
 */
package mediastore;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the device's media scanner: indexes the MP3 files of a folder and its subfolders
 * into MediaStoreProvider through the media URIs, reading title, artist, album, genre, track, year,
 * duration and embedded album art from each file's ID3 tags (mp3agic). Files it cannot read are
 * left out. A file already indexed keeps its id and gets its columns refreshed.
 */
public class AudioScanner {

    private final Context context;
    private final ContentResolver resolver;

    public AudioScanner(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Returns the number of files indexed.
     */
    public int scanFolder(File folder) {
        int count = 0;
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        for (File file : files) {
            // Every subfolder is descended into. The system scanner skips any folder that holds a
            // .nomedia file.
            if (file.isDirectory()) {
                count += scanFolder(file);
            } else if (file.getName().toLowerCase().endsWith(".mp3") && scanFile(file)) {
                count++;
            }
        }
        return count;
    }

    public boolean scanFile(File file) {
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file);
        } catch (Exception e) {
            return false;
        }
        ID3v2 v2 = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : null;
        ID3v1 tag = v2 != null ? v2 : mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : null;
        String name = file.getName();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        // The file's last-modified time fills DATE_ADDED as well. On a phone, DATE_ADDED is the
        // time the item first entered the library.
        values.put(MediaStore.Audio.Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Audio.Media.DURATION, mp3.getLengthInMilliseconds());
        // Missing tags read as a phone shows them: the file name, "<unknown>" and the folder name.
        values.put(MediaStore.Audio.Media.TITLE, orElse(tag == null ? null : tag.getTitle(),
                name.substring(0, name.lastIndexOf('.'))));
        values.put(MediaStore.Audio.Media.ARTIST, orElse(tag == null ? null : tag.getArtist(), "<unknown>"));
        values.put(MediaStore.Audio.Media.ALBUM, orElse(tag == null ? null : tag.getAlbum(),
                file.getParentFile().getName()));
        values.put(MediaStore.Audio.Media.TRACK, leadingNumber(tag == null ? null : tag.getTrack()));
        int year = leadingNumber(tag == null ? null : tag.getYear());
        if (year > 0) {
            values.put(MediaStore.Audio.Media.YEAR, year);
        }

        long id = findId(file);
        if (id > 0) {
            resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)});
        } else {
            id = ContentUris.parseId(resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
        }

        String genre = tag == null ? null : tag.getGenreDescription();
        if (genre != null && !genre.trim().isEmpty()) {
            addToGenre(id, genre.trim());
        }
        if (v2 != null && v2.getAlbumImage() != null) {
            saveAlbumArt(id, v2.getAlbumImage());
        }
        return true;
    }

    private long findId(File file) {
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    private void addToGenre(long audioId, String genre) {
        long genreId;
        Cursor c = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID}, MediaStore.Audio.Genres.NAME + "=?",
                new String[]{genre}, null);
        try {
            genreId = c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
        if (genreId < 0) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Genres.NAME, genre);
            genreId = ContentUris.parseId(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values));
        }
        ContentValues member = new ContentValues();
        member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, audioId);
        try {
            resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), member);
        } catch (android.database.SQLException alreadyMember) {
            // indexed before
        }
    }

    private void saveAlbumArt(long audioId, byte[] image) {
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media._ID + "=?",
                new String[]{String.valueOf(audioId)}, null);
        long albumId;
        try {
            albumId = c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
        File dir = new File(context.getFilesDir(), "albumthumbs");
        File art = new File(dir, albumId + ".jpg");
        try {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(art)) {
                out.write(image);
            }
        } catch (IOException e) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        values.put(MediaStore.Audio.Media.DATA, art.getAbsolutePath());
        resolver.insert(Uri.parse("content://media/external/audio/albumart"), values);
    }

    private static String orElse(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    /**
     * "3/12" gives 3, "1999" gives 1999, none gives 0.
     */
    private static int leadingNumber(String text) {
        if (text == null) {
            return 0;
        }
        int i = 0;
        while (i < text.length() && Character.isDigit(text.charAt(i))) {
            i++;
        }
        return i == 0 ? 0 : Integer.parseInt(text.substring(0, i));
    }
}
