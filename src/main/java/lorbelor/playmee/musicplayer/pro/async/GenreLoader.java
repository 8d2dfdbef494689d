/*
 * Reads all genres from the device media store on a new thread, sorted by name in ascending order,
 * and posts the list to a GenreListener on the main thread. run fills the list row by row with
 * Genre.fromCursor and hands it to deliverGenres, or reports a failure through deliverError; with
 * no listener set, nothing is posted.
 */
package lorbelor.playmee.musicplayer.pro.async;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import lorbelor.playmee.musicplayer.pro.classes.Genre;
import lorbelor.playmee.musicplayer.pro.columns.MediaColumns;
import lorbelor.playmee.musicplayer.pro.promo.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

public class GenreLoader implements Runnable {

    public static final String TAG = GenreLoader.class.getSimpleName();
    // -----------------------------------------------------------------------------------------------------------------

    private Context context;
    private GenreListener listener;

    public interface GenreListener {
        void onGenres(List<Genre> genres);
        void onError(String message);
    }
    // -----------------------------------------------------------------------------------------------------------------

    public GenreLoader(Context context) {
        this.context = context;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public GenreLoader setListener(GenreListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        Thread t = new Thread(this);
        t.start();
    }

    @Override
    public void run() {

        // Made before the query, so a null cursor or an empty result still delivers an empty list
        // rather than nothing.
        List<Genre> genres = new ArrayList<>();
        Cursor c = null;

        try {

            c = context.getContentResolver().query(
                    MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    MediaColumns.GenreColumns.projection,
                    null,
                    null, "name ASC");

            if (c != null) {
                if (c.moveToFirst()) {

                    do {
                        genres.add(Genre.fromCursor(c));
                    } while (c.moveToNext());
                }
            }

            // Delivered inside the try, so an exception while reading rows sends only onError and
            // never a partial list.
            deliverGenres(genres);

        } catch (Exception x) {
            x.printStackTrace();
            deliverError(ErrorMessages.messageOf(x));
        } finally {
            // Closes the cursor on both the success and the failure path.
            if (c != null)
                c.close();
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    private void deliverGenres(final List<Genre> genres) {
        if (listener != null) {
            // Posted to the main looper, so onGenres runs on the UI thread after run has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onGenres(genres);
                }
            });
        }
    }
    private void deliverError(final String message) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(message);
                }
            });
        }
    }

}
