package lorbelor.playmee.musicplayer.pro.adapters.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StreamUtils {

    /**
     * Copies everything from in to out, then closes in. out stays open for the caller to close.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } finally {
            in.close();
        }
    }

    /**
     * The body of a GET of url, with 30-second limits on connecting and on each read; a status of
     * 400 or more throws.
     */
    public static InputStream get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(30000);
        c.setReadTimeout(30000);
        return c.getInputStream();
    }
}
