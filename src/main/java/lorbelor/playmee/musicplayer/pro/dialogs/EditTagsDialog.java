/*
 * Edits a track's title, artist, album, year and track number, plus the composer value shown in
 * the genre input, and its album art; it can also fill title, album and artist from audio
 * fingerprint identification. onCreateView fills the inputs from the MediaTrack and loads its
 * artwork through ArtworkCache. OK either stores picked artwork, after which onArtworkUpdated
 * calls saveTags, or calls saveTags directly. saveTags fills blank inputs from the track, and
 * writeTags writes the file, updates the MediaStore row and asks the media scanner to rescan. The
 * cache listener is registered only between onResume and onPause, and results go to an optional
 * EditTagsListener.
 */
package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.FacebookLoginActivity;
import lorbelor.playmee.musicplayer.pro.activities.InstagramLoginActivity;
import lorbelor.playmee.musicplayer.pro.async.AudioFingerPrint;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkCache;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkFile;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.facebook.FacebookPhotosActivity;
import lorbelor.playmee.musicplayer.pro.instagram.InstagramPhotos;
import lorbelor.playmee.musicplayer.pro.fragment.FullWidthDialogFragment;
import lorbelor.playmee.musicplayer.pro.storage.Endpoint;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.adapters.common.StreamUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.facebook.AccessToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EditTagsDialog extends FullWidthDialogFragment implements View.OnClickListener, ArtworkCache.ArtworkListener, AlbumArtSourceDialog.SourceListener, AudioFingerprintDialog.FingerprintListener {

    private static final String TAG = EditTagsDialog.class.getSimpleName();

    private EditText artistInput;
    private EditText albumInput;
    private EditText titleInput;
    private EditText genreInput;
    private EditText trackInput;
    private EditText yearInput;
    private ImageButton identifyButton;
    private ProgressBar progressBar;

    private MediaTrack song;
    private EditTagsListener callback;
    private ImageView artworkView;
    /**
     * Non-null while an identification started here is pending or after it has succeeded.
     * onFailure clears it, and the identify button starts a new attempt only when it is null.
     */
    private AudioFingerPrint fingerPrint;
    /**
     * When true, the fingerprint result dialog opens straight away with the track's own values and
     * the identify button does nothing. writeTags also writes even if no value changed, and
     * cancelling the result dialog finishes the host activity.
     */
    private boolean skipIdentify;
    /**
     * Set once a gallery image has been copied into the artwork file; while it is set, OK stores
     * the artwork instead of saving the tags.
     */
    private File newArtwork;

    /**
     * Both callbacks swap the progress bar back for the identify button. The null checks cover
     * callbacks that arrive while the views are not set.
     */
    private AudioFingerPrint.IdentifyCallback fingerPrintListener = new AudioFingerPrint.IdentifyCallback() {
        @Override
        public void onIdentified(String id, String title, String release, String artist, String formattedTime) {
            Log.d(TAG, "id: " + id + " title: " + title + " album: " + release + " artist: " + artist);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (identifyButton != null)
                identifyButton.setVisibility(View.VISIBLE);
            // The result dialog reports back to this fragment through onConfirmed or onCancelled.
            AudioFingerprintDialog dialog = AudioFingerprintDialog.newInstance(title, release, artist, formattedTime);
            dialog.setListener(EditTagsDialog.this);
            dialog.show(getFragmentManager(), null);
        }

        @Override
        public void onFailure(String message) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (identifyButton != null)
                identifyButton.setVisibility(View.VISIBLE);
            // Clearing fingerPrint lets a later tap on the identify button start a fresh attempt.
            fingerPrint = null;
            new InfoDialog("Failed", message)
                    .show(getActivity());
        }
    };

    /**
     * skipIdentify starts false. setSkipIdentify must be called before the view is created to
     * affect the automatic identify and the result dialog shown in onViewCreated.
     */
    public EditTagsDialog(MediaTrack songItem) {
        song = songItem;
        skipIdentify = false;
    }

    /**
     * Used when the system restores the dialog, for example after a rotation. The track is not
     * kept, so onCreate then closes the restored dialog.
     */
    public EditTagsDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (song == null)
            dismiss();
    }

    public void setSkipIdentify(boolean skipIdentify) {
        this.skipIdentify = skipIdentify;
    }

    public EditTagsDialog setListener(EditTagsListener listener) {
        this.callback = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialoge_edit_tags, container, false);

        artworkView = view.findViewById(R.id.artwork_view);
        progressBar = view.findViewById(R.id.progress_bar);
        artworkView.setOnClickListener(this);

        albumInput = view.findViewById(R.id.al);
        artistInput = view.findViewById(R.id.ar);
        titleInput = view.findViewById(R.id.ti);
        genreInput = view.findViewById(R.id.genre_input);
        yearInput = view.findViewById(R.id.year_input);
        trackInput = view.findViewById(R.id.track_num_input);

        Button okButton = view.findViewById(R.id.dBOK);
        Button cancelButton = view.findViewById(R.id.dBCancel);

        artistInput.setText(song.getArtist());
        albumInput.setText(song.getAlbum());
        genreInput.setText(song.getComposer());
        yearInput.setText(song.getYear());
        trackInput.setText(String.valueOf(song.getTrackNumber()));

        String songTitle = song.getTitle();
        titleInput.setText(songTitle);
        titleInput.requestFocus(songTitle.length());

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The cached artwork location is loaded now. If that load fails, loadAlbumArt asks the
        // cache to fetch artwork.
        String artwork = ArtworkCache.getInstance(getActivity()).getAlbumArt(getActivity(), song);
        loadAlbumArt(getActivity(), artwork);

        identifyButton = view.findViewById(R.id.identify_song);

        view.findViewById(R.id.reset_art_work).setOnClickListener(this);
        view.findViewById(R.id.force_download).setOnClickListener(this);
        identifyButton.setOnClickListener(this);

        // Identification starts on its own only when both artist and album are empty and
        // skipIdentify is false. For example, a track with an empty artist but album "Live" waits
        // for the identify button.
        if (TextUtils.isEmpty(song.getArtist()) && TextUtils.isEmpty(song.getAlbum()) &&
                !skipIdentify) {
            fingerPrint = new AudioFingerPrint(getActivity(), fingerPrintListener);
            fingerPrint.identify(song);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing in onPause means artwork events that arrive while the
        // dialog is paused never reach this fragment.
        ArtworkCache.getInstance(getActivity()).addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // An identification still running is switched with setSilent(true) before the fragment
        // leaves the foreground.
        if (fingerPrint != null)
            fingerPrint.setSilent(true);
        ArtworkCache.getInstance(getActivity()).removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In skipIdentify mode the result dialog appears at once with the track's title, album,
        // artist and path, so the user confirms or cancels immediately.
        if (skipIdentify) {
            AudioFingerprintDialog dialog = AudioFingerprintDialog.newInstance(song.getTitle(),
                    song.getAlbum(), song.getArtist(), song.getPath());
            dialog.setListener(this);
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * The timestamp signature gives each call a new Glide cache key. An image rewritten at the
     * same path, as handleImagePick does, is therefore loaded fresh rather than served from cache.
     */
    private void loadAlbumArt(Context context, String art) {
        Log.d(TAG, "Loading album art from: " + art);

        Glide.with(context)
                .load(art)
                .dontAnimate()
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .placeholder(R.drawable.default_art)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        Log.d(TAG, "loadAlbumArt: onException");
                        // After a load failure the cache is asked for artwork only while the
                        // dialog is visible. Returning false from either callback leaves Glide's
                        // default handling in place.
                        if (isVisible())
                            fetchArtwork();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable>
                            target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(artworkView);
    }

    /**
     * Each blank input falls back to the track's current value, so clearing a field keeps the old
     * tag rather than erasing it. For example, an empty album input on a track whose album is
     * "Blue" writes "Blue".
     */
    private void saveTags() {
        String artistName = artistInput.getText().toString();
        if (artistName.length() == 0) {
            artistName = song.getArtist();
        }

        String albumName = albumInput.getText().toString();
        if (albumName.length() == 0) {
            albumName = song.getAlbum();
        }

        String title = titleInput.getText().toString();
        if (title.length() == 0) {
            title = song.getTitle();
        }

        String year = yearInput.getText().toString();
        if (year.length() == 0) {
            year = song.getYear();
        }

        String genre = genreInput.getText().toString();
        if (genre.length() == 0) {
            genre = song.getComposer();
        }

        String trackText = trackInput.getText().toString();
        // A blank track input keeps the current number. Any other text goes through
        // Integer.parseInt, which throws NumberFormatException for non-numeric input such as "3a".
        int trackNum = trackText.length() == 0 ? song.getTrackNumber() : Integer.parseInt(trackText);

        Log.d(TAG, "updating file with: " + title + " artist: " + artistName + " album: " + albumName);
        writeTags(title, artistName, albumName, genre, year, trackNum);
    }

    private void writeTags(String title, String artistName, String albumName, String genre, String year, int trackNum) {
        // The file is written only when some value differs from the track or skipIdentify is set.
        // Title, artist and album use TextUtils.equals, which tolerates null; the composer and
        // year values are compared with equals called on the new strings.
        if (!TextUtils.equals(title, song.getTitle()) ||
                !TextUtils.equals(artistName, song.getArtist()) ||
                !TextUtils.equals(albumName, song.getAlbum()) ||
                !genre.equals(song.getComposer()) ||
                !year.equals(song.getYear()) ||
                trackNum != song.getTrackNumber() ||
                skipIdentify) {
            Log.d(TAG, "song information changed, going with the update");
            File file = new File(song.getPath());
            // If readTagFile returned null, neither callback runs and the dialog stays open.
            org.a.a.d.c tag = readTagFile(file);
            if (tag != null) {
                org.a.a.d.b field = new org.a.a.d.b("name");
                field.c(albumName);
                field.b(artistName);
                field.a(title);
                field.a(trackNum);
                field.e(genre);
                field.d(year);

                try {
                    Log.d(TAG, "File path: " + song.getPath());
                    // The four-argument call is chosen on API 21 or later when the path contains
                    // neither "emulated" nor "storage0". For example,
                    // /storage/emulated/0/Music/a.mp3 takes the three-argument branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                            !song.getPath().contains("emulated") &&
                            !song.getPath().contains("storage0")) {
                        Log.d(TAG, "Writing on Lollipop or above with sdcard present");
                        new org.a.a.e.d().a(getActivity(), file, file, tag, field);
                    } else {
                        Log.d(TAG, "SD card not present or not lollipop, updating...");
                        new org.a.a.e.d().a(getActivity(), file, tag, field);
                    }
                    // The MediaStore and the in-memory track are updated only after the file call
                    // returns. If it throws, both stay unchanged and notifySaveFailed reports the
                    // failure.
                    updateMediaStore(title, artistName, albumName, genre, year, trackNum);
                    song.setTitle(title);
                    song.setArtist(artistName);
                    song.setAlbum(albumName);
                    song.setComposer(genre);
                    song.setYear(year);
                    song.setTrackNumber(trackNum);
                    notifySaved(song, title, artistName, albumName);
                } catch (IOException | org.a.a.b.c e) {
                    e.printStackTrace();
                    notifySaveFailed();
                }
            }
        } else {
            // When nothing changed, the listener still receives onTagsSaved with the track's
            // existing values.
            notifySaved(song, song.getTitle(), song.getArtist(), song.getAlbum());
            Log.d(TAG, "Song information is same as before, skipping update.");
        }
    }

    /**
     * The row is matched by its DATA column equal to the file path. The scan broadcast then asks
     * the media scanner to reread the file.
     */
    private void updateMediaStore(String title, String artistName, String albumName, String genre, String year, int trackNum) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.ALBUM, albumName);
        values.put(MediaStore.Audio.Media.ARTIST, artistName);
        values.put(MediaStore.Audio.Media.YEAR, year);
        values.put(MediaStore.Audio.Media.TRACK, trackNum);
        values.put(MediaStore.Audio.Media.TITLE, title);

        getActivity().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Media.DATA + "=?", new String[]{
                        song.getPath()});

        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(song.getPath()))));
    }

    /**
     * Request code 1111 ties the picker result to the case handled in onActivityResult.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1111);
    }

    /**
     * Nothing changes unless the cache reports that the artwork was removed. In that case the
     * default image is shown and getAlbumArt is called again for this song; its return value is
     * not used here.
     */
    private void resetArtwork() {
        if (ArtworkCache.getInstance(getActivity()).removeArtwork(getActivity(), song)) {
            artworkView.setImageResource(R.drawable.default_art);
            ArtworkCache.getInstance(getActivity()).getAlbumArt(getActivity(), song);
        }
    }

    private void fetchArtwork() {
        ArtworkCache.getInstance(getActivity()).requestArtwork(getActivity(), song);
    }

    /**
     * Returns null when reading throws IOException, and writeTags then skips the write.
     */
    private org.a.a.d.c readTagFile(File file) {
        org.a.a.d.c tag = null;
        try {
            tag = new org.a.a.e.d().a(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * The dialog is dismissed first, so it closes whether or not a listener is set.
     */
    private void notifySaved(MediaTrack song, String title, String artistName, String albumName) {
        dismiss();
        if (callback != null) {
            callback.onTagsSaved(song, title, artistName, albumName);
        }
    }

    /**
     * A failed write reaches the listener as onCancelled, because EditTagsListener has no separate
     * failure method.
     */
    private void notifySaveFailed() {
        dismiss();
        if (callback != null) {
            callback.onCancelled();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.artwork_view:
                new AlbumArtSourceDialog(this).show(getActivity());
                break;
            case R.id.dBCancel:
                dismiss();
                break;
            case R.id.dBOK:
                // With a picked image, OK only stores the artwork. saveTags then runs from
                // onArtworkUpdated if the cache reports an update for this track's key while the
                // fragment is added.
                if (newArtwork != null)
                    saveArtwork(newArtwork);
                else
                    saveTags();
                break;
            case R.id.force_download:
                // Force download fetches artwork only when the auto-download preference is on.
                if (AppPrefs.isAutoDownloadAlbumArt(getActivity()))
                    fetchArtwork();
                break;
            case R.id.identify_song:
                // A tap is ignored while fingerPrint is set, which includes the time after a
                // successful identification, and it is always ignored in skipIdentify mode.
                if (fingerPrint == null && !skipIdentify) {
                    identifyButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    fingerPrint = new AudioFingerPrint(getActivity(), fingerPrintListener);
                    fingerPrint.identify(song);
                }
                break;
            case R.id.reset_art_work:
                resetArtwork();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1111:
                if (resultCode == Activity.RESULT_OK) {
                    handleImagePick(data);
                }
                break;
        }
    }

    /**
     * The picked image is copied over the artwork file for this track's album-artist key, after
     * deleting any existing file. newArtwork is set only once the copy succeeds; an IOException
     * leaves it as it was.
     */
    private void handleImagePick(Intent data) {
        if (data != null && data.getData() != null) {
            Uri uri = data.getData();
            Log.d(TAG, "selected image: " + uri);
            try {
                InputStream input = getActivity().getContentResolver().openInputStream(uri);
                File artwork = new ArtworkFile(getActivity()).fileFor(song.getEncodedAlbumArtist());
                if (artwork.exists()) {
                    if (artwork.delete())
                        Log.d(TAG, "file deleted " + artwork.getAbsolutePath());
                }
                try (OutputStream output = new FileOutputStream(artwork)) {
                    StreamUtils.copy(input, output);
                }

                newArtwork = artwork;

                loadAlbumArt(getActivity(), newArtwork.getAbsolutePath());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Points the cache entry for this track's key at the copied file.
     */
    private void saveArtwork(File artwork) {
        ArtworkCache.getInstance(getActivity()).updateUrl(getActivity(), new Endpoint(
                song.getEncodedAlbumArtist(), artwork.getAbsolutePath()));
    }

    /**
     * Events for other keys are ignored, and the isAdded check keeps getActivity usable.
     */
    @Override
    public void onArtworkLoaded(Endpoint endpoint) {
        Log.d(TAG, "onArtWorkUrlAdded");
        if (isAdded() && endpoint.getKey().equals(song.getEncodedAlbumArtist())) {
            String art = ArtworkCache.getInstance(getActivity()).getAlbumArt(getActivity(), song);
            loadAlbumArt(getActivity(), art);
        }
    }

    @Override
    public void onArtworkUpdated(Endpoint endpoint) {
        Log.d(TAG, "onArtWorkUrlUpdated");
        if (isAdded() && endpoint.getKey().equals(song.getEncodedAlbumArtist())) {
            String art = ArtworkCache.getInstance(getActivity()).getAlbumArt(getActivity(), song);
            loadAlbumArt(getActivity(), art);
            saveTags();
        }
    }

    @Override
    public void onArtworkFound(String key) {
        if (isAdded() && key.equals(song.getEncodedAlbumArtist())) {

        }
    }


    @Override
    public void onSourceSelected(int id) {
        switch (id) {
            case R.id.facebook:
                if (AppPrefs.getFacebookStatus(getActivity())) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        Intent intent = new Intent(getActivity(), FacebookPhotosActivity.class);
                        intent.putExtra("SONG_KEY", song.getEncodedAlbumArtist());
                        getActivity().startActivity(intent);
                    } else Log.d(TAG, "Access token not found");
                } else {
                    getActivity().startActivity(new Intent(getActivity(),
                            FacebookLoginActivity.class).putExtra("SONG_KEY", song.getEncodedAlbumArtist()));
                }
                break;
            case R.id.instagram:
                if (AppPrefs.getInstagramStatus(getActivity())) {
                    Intent intent = new Intent(getActivity(), InstagramPhotos.class);
                    intent.putExtra("SONG_KEY", song.getEncodedAlbumArtist());
                    getActivity().startActivity(intent);
                } else {
                    getActivity().startActivity(new Intent(getActivity(),
                            InstagramLoginActivity.class).putExtra("SONG_KEY", song.getEncodedAlbumArtist()));
                }
                break;
            case R.id.gallery:
                pickImage();
                break;
        }
    }

    @Override
    public void onConfirmed(Bundle tags) {
        if (isAdded()) {
            titleInput.setText(tags.get("KEY_TITLE").toString());
            albumInput.setText(tags.get("KEY_ALBUM").toString());
            artistInput.setText(tags.get("KEY_ARTIST").toString());
            saveTags();
        }
    }

    @Override
    public void onCancelled() {
        if (isAdded() && skipIdentify) {
            dismiss();
            getActivity().finish();
        }
    }

    /**
     * onCancelled is called here only when a write fails, not when the Cancel button dismisses the
     * dialog.
     */
    public interface EditTagsListener {
        void onTagsSaved(MediaTrack song, String title, String artistName, String albumName);

        void onCancelled();
    }

}
