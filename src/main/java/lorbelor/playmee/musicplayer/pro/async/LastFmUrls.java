package lorbelor.playmee.musicplayer.pro.async;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LastFmUrls {
    /** The album-info service's own address, AppPrefs.getAlbumInfoUrl's default. */
    public static final String DEFAULT_URL = "http://ws.audioscrobbler.com/2.0/";

    /** The album-info service; ArtworkCache sets it from AppPrefs.getAlbumInfoUrl. */
    public static String baseUrl = DEFAULT_URL;

    /**
     * Returns null for a null or "<unknown>" name. Spaces and parentheses become %20, slashes are
     * removed, and other characters are URL-encoded (UTF-8), so "&", "#", "?" and "+" stay part of
     * the name. For example, "AC/DC (Live)" gives "ACDC%20%20Live%20".
     */
    public static String artistInfoUrl(String artistName) {
        if (artistName != null && !artistName.equals("<unknown>")) {
            String artist = artistName.trim();
            artist = artist.replace("/", "");
            artist = artist.replace("(", " ");
            artist = artist.replace(")", " ");
            artist = encode(artist);
            return baseUrl + "?method=artist.getinfo&api_key=YOUR_LASTFM_API_KEY&artist=" + artist;
        }
        return null;
    }

    /**
     * The artist rules decide null. When the artist is valid, albumName must not be null.
     */
    public static String albumInfoUrl(String albumName, String artistName) {
        String artist = null;
        if (artistName != null && !artistName.equals("<unknown>")) {
            artist = artistName.trim();
            artist = artist.replace("/", "");
            artist = artist.replace("(", " ");
            artist = artist.replace(")", " ");
            artist = encode(artist);

            String album = albumName.trim();
            album = album.replace("/", "");
            album = album.replace("(", " ");
            album = album.replace(")", " ");
            album = encode(album);

            return baseUrl + "?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&album=" + album + "&artist=" + artist;
        }
        return null;
    }

    /** A query value: URL-encoded as UTF-8, with spaces as %20. */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
