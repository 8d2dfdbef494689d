package lorbelor.playmee.musicplayer.pro.server;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the song being cast, and its artwork, over HTTP on port 8089 so the Cast receiver can
 * fetch them. The receiver asks for "http://ip:8089/" + song path and for the art under the same
 * base, so extra slashes before a path are ignored.
 */
public class StreamingServer extends NanoHTTPD {

    private static final String TAG = StreamingServer.class.getSimpleName();
    private String songPath;
    private String artworkPath;

    public StreamingServer(Context context) {
        super(8089);
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    public boolean isRunning() {
        return isAlive();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri().replaceFirst("^/+", "");
        Log.d(TAG, "Request for " + path);
        if (songPath != null && path.equals(songPath.replaceFirst("^/+", ""))) {
            return serveFile(new File(songPath), "audio/mpeg", session.getHeaders().get("range"));
        }
        if (artworkPath != null && path.equals(artworkPath.replaceFirst("^/+", ""))) {
            String type = URLConnection.guessContentTypeFromName(artworkPath);
            return serveFile(new File(artworkPath), type != null ? type : "image/jpeg", null);
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    /**
     * Sends the whole file, or the part a "bytes=start-[end]" range asks for.
     */
    private Response serveFile(File file, String mimeType, String range) {
        try {
            long length = file.length();
            FileInputStream in = new FileInputStream(file);
            if (range != null && range.startsWith("bytes=")) {
                String[] bounds = range.substring(6).split("-", -1);
                long start = Long.parseLong(bounds[0].trim());
                long end = bounds.length > 1 && !bounds[1].trim().isEmpty()
                        ? Math.min(Long.parseLong(bounds[1].trim()), length - 1) : length - 1;
                if (start >= length) {
                    in.close();
                    Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                    response.addHeader("Content-Range", "bytes */" + length);
                    return response;
                }
                in.skip(start);
                Response response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mimeType, in, end - start + 1);
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
                response.addHeader("Accept-Ranges", "bytes");
                return response;
            }
            Response response = newFixedLengthResponse(Response.Status.OK, mimeType, in, length);
            response.addHeader("Accept-Ranges", "bytes");
            return response;
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "Cannot serve " + file, e);
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
    }
}
