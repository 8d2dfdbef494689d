package lorbelor.playmee.musicplayer.pro.async;

public class LastFmUrls {
    /** The album-info service's own address, AppPrefs.getAlbumInfoUrl's default. */
    public static final String DEFAULT_URL = "http://ws.audioscrobbler.com/2.0/";

    /** The album-info service; ArtworkCache sets it from AppPrefs.getAlbumInfoUrl. */
    public static String baseUrl = DEFAULT_URL;

    /**
     * Returns null for a null or "<unknown>" name. Spaces and parentheses become %20, slashes are
     * removed, and other characters pass unchanged. For example, "AC/DC (Live)" gives
     * "ACDC%20%20Live%20".
     */
    public static String artistInfoUrl(String artistName) {
        if (artistName != null && !artistName.equals("<unknown>")) {
            String artist = artistName.trim().replace(" ", "%20");
            artist = artist.replace("/", "");
            artist = artist.replace("(", "%20");
            artist = artist.replace(")", "%20");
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
            artist = artistName.trim().replace(" ", "%20");
            artist = artist.replace("/", "");
            artist = artist.replace("(", "%20");
            artist = artist.replace(")", "%20");

            String album = albumName.trim().replace(" ", "%20");
            album = album.replace("/", "");
            album = album.replace("(", "%20");
            album = album.replace(")", "%20");

            return baseUrl + "?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&album=" + album + "&artist=" + artist;
        }
        return null;
    }
}
