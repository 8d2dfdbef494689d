/*
 * Stand-in for the ID3 tag library that the code calls under the names org.a.a.* (no registry
 * serves it): reads an MP3 file's tags and writes new values into its ID3v2 tag, handing the
 * work on to mp3agic. The Context of the write calls is unused here.
 */
package org.a.a.e;

import android.content.Context;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.a.a.d.b;
import org.a.a.d.c;

public class d {

    /** Reads the file's tags; a file that is not MPEG audio gives an IOException. */
    public c a(File file) throws IOException {
        try {
            return new c(new Mp3File(file));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot read tags of " + file, e);
        }
    }

    /** Writes the values into the file itself. */
    public void a(Context context, File file, c set, b values) throws IOException, org.a.a.b.c {
        a(context, file, file, set, values);
    }

    /** Writes the audio of src with the new tag to dst (src and dst may be one file). */
    public void a(Context context, File src, File dst, c set, b values) throws IOException, org.a.a.b.c {
        Mp3File mp3 = set.mp3;
        ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
        if (values.album != null) tag.setAlbum(values.album);
        if (values.artist != null) tag.setArtist(values.artist);
        if (values.title != null) tag.setTitle(values.title);
        if (values.track != null) tag.setTrack(String.valueOf(values.track));
        if (values.genre != null) tag.setGenreDescription(values.genre);
        if (values.year != null) tag.setYear(values.year);
        mp3.setId3v2Tag(tag);
        File tmp = new File(dst.getPath() + ".tmp");
        try {
            mp3.save(tmp.getPath());
            Files.move(tmp.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            tmp.delete();
            throw new org.a.a.b.c("Cannot write tags to " + dst, e);
        }
    }
}
