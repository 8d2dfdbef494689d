package lorbelor.playmee.musicplayer.pro.instagram;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.adapters.common.StreamUtils;
import lorbelor.playmee.musicplayer.pro.dialogs.DownloadDialog;
import lorbelor.playmee.musicplayer.pro.facebook.FacebookPhoto;
import lorbelor.playmee.musicplayer.pro.facebook.PhotosAdapter;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.ui.GridAutofitLayoutManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Instagram counterpart of FacebookPhotosActivity: the user's recent photos in a grid. Tapping
 * one downloads it as the album art of the SONG_KEY extra, and a successful download closes this
 * screen.
 */
public class InstagramPhotos extends Activity implements DownloadDialog.DownloadListener {
    private static final String TAG = InstagramPhotos.class.getSimpleName();

    private ProgressBar progressBar;
    private PhotosAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_photos);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        float columnWidth = getResources().getDimension(R.dimen.album_grid_item_width);
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(this, (int) columnWidth));
        photoAdapter = new PhotosAdapter(this, new ArrayList<FacebookPhoto>(), getIntent().getStringExtra("SONG_KEY"));
        photoAdapter.setListener(this);
        recyclerView.setAdapter(photoAdapter);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        requestPhotos(AppPrefs.getInstagramUrl(this) + "v1/users/self/media/recent/?access_token="
                + AppPrefs.getInstagramToken(this));
    }

    private void requestPhotos(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FacebookPhoto> photos = new ArrayList<>();
                try {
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
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(30000);
        c.setReadTimeout(30000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copy(c.getInputStream(), out);
        c.disconnect();
        return out.toString("UTF-8");
    }

    @Override
    public void onSuccess() {
        finish();
    }

    @Override
    public void onFailure() {
    }
}
