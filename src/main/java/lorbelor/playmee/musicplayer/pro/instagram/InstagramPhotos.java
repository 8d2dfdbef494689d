/*
 * Fetches the user's recent Instagram media and feeds their image URLs into the grid. loadPhotos
 * builds the request URL from two stored preferences. requestPhotos downloads and parses the JSON
 * on a new thread, then hands the list to the inherited photoAdapter on the UI thread. get does
 * the raw text download.
 */
package lorbelor.playmee.musicplayer.pro.instagram;

import android.util.Log;
import android.view.View;

import lorbelor.playmee.musicplayer.pro.adapters.common.StreamUtils;
import lorbelor.playmee.musicplayer.pro.facebook.FacebookPhoto;
import lorbelor.playmee.musicplayer.pro.facebook.FacebookPhotosActivity;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Instagram counterpart of FacebookPhotosActivity: the user's recent photos in a grid. Tapping
 * one downloads it as the album art of the SONG_KEY extra, and a successful download closes this
 * screen.
 */
public class InstagramPhotos extends FacebookPhotosActivity {
    private static final String TAG = InstagramPhotos.class.getSimpleName();

    @Override
    protected void loadPhotos() {
        // The stored base URL is joined directly to the path, and the token travels as a query
        // parameter.
        requestPhotos(AppPrefs.getInstagramUrl(this) + "v1/users/self/media/recent/?access_token="
                + AppPrefs.getInstagramToken(this));
    }

    private void requestPhotos(final String url) {
        // The download runs on its own thread because Android refuses network access on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FacebookPhoto> photos = new ArrayList<>();
                try {
                    // Each entry under data must hold images.thumbnail.url and
                    // images.standard_resolution.url. The first missing key throws, leaving only
                    // the photos parsed before it.
                    JSONArray data = new JSONObject(get(url)).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject images = data.getJSONObject(i).getJSONObject("images");
                        FacebookPhoto photo = new FacebookPhoto();
                        photo.setMediumUrl(images.getJSONObject("thumbnail").getString("url"));
                        photo.setLargestUrl(images.getJSONObject("standard_resolution").getString("url"));
                        photos.add(photo);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unable to load the photos", e);
                }
                // This step runs even after a failure, so the spinner always hides and the grid
                // shows whatever list was built, possibly an empty one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        photoAdapter.replacePhotos(photos);
                    }
                });
            }
        }).start();
    }

    /**
     * The body of a GET of url as text; a status of 400 or more throws.
     */
    public static String get(String url) throws IOException {
        // The whole body is buffered in memory before it is decoded as UTF-8.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copy(StreamUtils.get(url), out);
        return out.toString("UTF-8");
    }
}
