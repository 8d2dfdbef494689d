/*
 * Shows a grid of the user's uploaded Facebook photos so one can be picked and handed, with the
 * song key from the intent, to a DownloadDialog. onCreate registers the login callback, builds the
 * grid and an empty adapter, then calls loadPhotos. That either starts an async Graph request for
 * /me/photos, when the current token holds user_photos, or starts a login asking for that
 * permission. photosCallback turns the JSON reply into FacebookPhoto objects and replaces the
 * adapter's contents. When the dialog reports success through onSuccess, the activity finishes.
 */
package lorbelor.playmee.musicplayer.pro.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.dialogs.DownloadDialog;
import lorbelor.playmee.musicplayer.pro.ui.GridAutofitLayoutManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhotosActivity extends Activity implements DownloadDialog.DownloadListener {
    private static final String TAG = FacebookPhotosActivity.class.getSimpleName();

    protected ProgressBar progressBar;
    protected RecyclerView recyclerView;
    protected PhotosAdapter photoAdapter;
    private CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_facebook_photos);
        // Must exist before initFacebookLogin registers with it and before onActivityResult
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        initFacebookLogin();

        FacebookSdk.sdkInitialize(getApplicationContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {

            }
        });

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        float columnWidth = getResources().getDimension(R.dimen.album_grid_item_width);
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(this, (int)columnWidth));

        // The adapter starts with an empty ArrayList that replacePhotos fills in place later. The
        // SONG_KEY extra, or null if it is absent, is passed through to every DownloadDialog the
        // grid opens.
        photoAdapter = new PhotosAdapter(this, new ArrayList<FacebookPhoto>(),getIntent().getStringExtra("SONG_KEY"));
        photoAdapter.setListener(this);
        recyclerView.setAdapter(photoAdapter);

        progressBar = findViewById(R.id.progressBar);

        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        loadPhotos();
    }

    /**
     * Fills the grid; InstagramPhotos fills it from Instagram instead.
     */
    protected void loadPhotos() {
        // Without the permission, the login flow's result comes back through onActivityResult to
        // callbackManager.
        if(hasPhotosPermission()) {
            requestPhotos();
        }
        else {
            LoginManager.getInstance().logInWithReadPermissions(FacebookPhotosActivity.this,
                    Arrays.asList("user_photos"));
        }
    }


    private void initFacebookLogin() {
        // Each outcome is only logged.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Log.d(TAG, "Login onSuccess");

            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Login onCancel");

            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "Login onError ");
                error.printStackTrace();
            }
        });
    }

    /**
     * True only when a token exists and its granted permissions include user_photos.
     */
    private boolean hasPhotosPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            if (accessToken.getPermissions().contains("user_photos")) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what delivers the login result to the callback registered in
        // initFacebookLogin.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "request: " + requestCode + " resultCode: " + resultCode);
    }

    /**
     * Asks for uploaded photos with the current token. The images field gives each photo's array
     * of sizes, which findLargestSource and findMediumSource choose from. The reply arrives later
     * on photosCallback.
     */
    private void requestPhotos() {
        Bundle parameters = new Bundle();
        parameters.putString("type", "uploaded");
        parameters.putString("fields", "id,link,picture,images");

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/photos",
                parameters,
                HttpMethod.GET,
                photosCallback
        );

        request.executeAsync();
    }

    /**
     * A server error, a missing JSON body or a missing data array is only logged and leaves the
     * grid as it was. Each photo is parsed in its own try, so a malformed entry is logged and
     * skipped while the rest are kept.
     */
    private GraphRequest.Callback photosCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            Log.d(TAG, "Graph response: " + response);

            FacebookRequestError error = response.getError();

            if (error != null) {
                Log.e(TAG, "Received Facebook server error: " + error.toString());
            }
            else {
                List<FacebookPhoto> photos = new ArrayList<>();
                JSONObject data = response.getJSONObject();

                if (data != null) {
                    Log.d(TAG, "Response object: " + data.toString());
                    JSONArray photosArr = data.optJSONArray("data");

                    if (photosArr != null) {

                        for (int i = 0; i < photosArr.length(); i++) {
                            try {
                                JSONObject photoJson = photosArr.getJSONObject(i);

                                String id = photoJson.getString("id");
                                String pictureUrl = photoJson.getString("picture");

                                JSONArray imagesArr = photoJson.getJSONArray("images");

                                String largestSource = findLargestSource(imagesArr);
                                String mediumSource = findMediumSource(imagesArr);
                                Log.d(TAG, "-- Photo --");
                                Log.d(TAG, "Id                   : " + id);
                                Log.d(TAG, "Picture              : " + pictureUrl);
                                Log.d(TAG, "Medium image source : " + mediumSource);
                                Log.d(TAG, "Largest image source : " + largestSource);

                                FacebookPhoto photo = new FacebookPhoto();
                                photo.setPictureUrl(pictureUrl);
                                photo.setMediumUrl(mediumSource);
                                photo.setLargestUrl(largestSource);

                                photos.add(photo);

                                // Parsing happens after the photo was added to the list, so a
                                // largest URL that fails to parse is logged but the photo stays.
                                new URL(largestSource);
                            }
                            catch (JSONException e) {
                                Log.e(TAG, "Unable to extract photo data from JSON: " + data.toString(), e);
                            }
                            catch (MalformedURLException e) {
                                Log.e(TAG, "Invalid URL in JSON: " + data.toString(), e);
                            }
                        }

                        // The adapter is only updated when at least one photo was parsed, so an
                        // empty result keeps the current grid.
                        if (photos.size() > 0) {
                            if (photoAdapter != null) {
                                photoAdapter.replacePhotos(photos);
                            }
                        }
                    }
                    else {
                        Log.e(TAG, "No data found in JSON response: " + data);
                    }
                }
                else {
                    Log.e(TAG, "No JSON found in graph response");
                }
            }
        }
    };

    /**
     * Keeps the source of the widest entry, and the first one on ties. For widths 720, 1080 and
     * 480 it returns the 1080 source. Returns null for a null or empty array or when every width
     * is 0. A missing width or source throws JSONException, which drops the whole photo in the
     * caller.
     */
    private String findLargestSource(JSONArray images) throws JSONException {
        String largestSourceUrl = null;
        int maxWidth = 0;

        if (images != null) {
            int length = images.length();

            for (int j = 0; j < length; j++) {
                JSONObject image = images.getJSONObject(j);
                int width = image.getInt("width");

                if (width > maxWidth) {
                    maxWidth = width;
                    largestSourceUrl = image.getString("source");
                }
            }
        }

        return largestSourceUrl;
    }

    // Widest image that is at most 854 pixels wide
    private String findMediumSource(JSONArray images) throws JSONException {
        // For widths 1080, 720 and 480 this picks the 720 source. If every image is wider than
        // 854, it returns null.
        String mediumSourceUrl = null;
        int maxWidth = 0;

        if (images != null) {
            int length = images.length();
           for (int j = 0; j < length; j++) {
               JSONObject image = images.getJSONObject(j);
                int width = image.getInt("width");

                if (width <= 854 && width > maxWidth) {
                    maxWidth = width;
                    mediumSourceUrl = image.getString("source");
                }
            }
        }

        return mediumSourceUrl;
    }

    /**
     * The dialog reports success here and the activity closes; onFailure leaves it open.
     */
    @Override
    public void onSuccess() {
        finish();
    }

    @Override
    public void onFailure() {

    }
}
