/*
 * Stand-in for the ID3 tag library that the code calls under the names org.a.a.* (no registry
 * serves it): the tag values to write. A value left unset keeps the one in the file.
 */
package org.a.a.d;

public class b {
    public final String name;
    public String album, artist, title, genre, year;
    public Number track;

    public b(String name) {
        this.name = name;
    }

    public void c(String album) {
        this.album = album;
    }

    public void b(String artist) {
        this.artist = artist;
    }

    public void a(String title) {
        this.title = title;
    }

    public void a(Number track) {
        this.track = track;
    }

    public void e(String genre) {
        this.genre = genre;
    }

    public void d(String year) {
        this.year = year;
    }
}
