/*
 * Groups fixed column projections for MediaStore audio queries, with one nested holder for each
 * kind of item: albums, songs, genres and artists. Each array names the columns a caller asks a
 * content resolver to return, so cursor column indexes follow the order written here.
 */
package lorbelor.playmee.musicplayer.pro.columns;

import android.provider.MediaStore;

public class MediaColumns {
    public static class AlbumColumns {
        /**
         * Album rows carry the id, title, cover-art path and artist.
         */
        public static final String[] projection = new String[] {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums._ID,
        };
    }

    public static class SongColumns
    {
        /**
         * Song rows include the file path (DATA), duration, track, year, size, date added and the
         * owning album's id, which links a song to its album data.
         */
        public static final String[] projection = new String[] {
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media._ID
        };

    }

    public static class GenreColumns {
        public static final String[] projection = new String[] {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME,
        };
    }

    public static class ArtistColumns {
        public static final String[] projection = new String[] {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
        };
    }
}
