package lorbelor.playmee.musicplayer.pro;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * A small indexed library (the MediaPlayer shadow can play its files): "Song i" by "Artist i"
 * of (10 + i) seconds, in the internal-storage folders emulated/0/a/ and emulated/0/a/b/ (the last one).
 */
public class LibrarySongs {

    public final MediaLibraryFixture fixture;

    public LibrarySongs(Context context, int count) throws Exception {
        fixture = new MediaLibraryFixture(context);
        for (int i = 0; i < count; i++) {
            String folder = i == count - 1 ? "emulated/0/a/b/" : "emulated/0/a/";
            fixture.song(folder + "song" + i + ".mp3", 10 + i, "Song " + i, "Artist " + i, "Album", "Rock");
        }
        fixture.index();
    }

    /** The indexed songs by title, read as the loaders read them. */
    public static List<MediaTrack> tracks(Context context) {
        List<MediaTrack> tracks = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Media.TITLE)) {
            while (cursor.moveToNext()) {
                tracks.add(MediaTrack.fromCursor(cursor));
            }
        }
        return tracks;
    }
}
