/*
 * Drives the now-playing screen. It mirrors the shared player from PlayListManager, sends play and
 * pause requests to AudioPlayerService as intents, and sends previous, next, seek, repeat and
 * shuffle actions to the playlist manager. The UI is refreshed in onResume and whenever a local
 * RESET_UI or UI_UPDATE broadcast arrives while resumed; refreshPlaybackState then picks one of
 * four show*State methods from the player's flags. A single-thread scheduler ticks once a second
 * and posts progressUpdater to the main-thread handler, which moves the seek bar and time labels.
 * Artwork is fetched with Glide by an ArtworkLoader runnable and crossfaded into the album image,
 * and then a background bitmap fades into one of two alternating layers.
 */
package lorbelor.playmee.musicplayer.pro.playback;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.ActivityNowPlaying;
import lorbelor.playmee.musicplayer.pro.activities.ActivitySettings;
import lorbelor.playmee.musicplayer.pro.activities.FacebookLoginActivity;
import lorbelor.playmee.musicplayer.pro.activities.InstagramLoginActivity;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkCache;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkFile;
import lorbelor.playmee.musicplayer.pro.classes.MediaListUtils;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.classes.SwipeTouchListener;
import lorbelor.playmee.musicplayer.pro.dialogs.AlbumArtSourceDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.EditTagsDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.ShareDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.SortDialog;
import lorbelor.playmee.musicplayer.pro.equalizer.EqualizerActivity;
import lorbelor.playmee.musicplayer.pro.facebook.FacebookPhotosActivity;
import lorbelor.playmee.musicplayer.pro.fragments.BaseRayMenuFragment;
import lorbelor.playmee.musicplayer.pro.instagram.InstagramPhotos;
import lorbelor.playmee.musicplayer.pro.message.MessageHelper;
import lorbelor.playmee.musicplayer.pro.message.MessageStyle;
import lorbelor.playmee.musicplayer.pro.storage.Endpoint;
import lorbelor.playmee.musicplayer.pro.promo.AlbumArtHelper;
import lorbelor.playmee.musicplayer.pro.promo.AppConfig;
import lorbelor.playmee.musicplayer.pro.promo.PermissionHelper;
import lorbelor.playmee.musicplayer.pro.promo.TimeFormat;
import lorbelor.playmee.musicplayer.pro.promo.ViewUtils;
import lorbelor.playmee.musicplayer.pro.service.AudioPlayerService;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;
import lorbelor.playmee.musicplayer.pro.adapters.common.StreamUtils;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.facebook.AccessToken;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastButtonFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The fragment registers itself as the click, seek bar, artwork cache, art source and tag editor
 * listener, so every one of those events arrives in a method of this class rather than in separate
 * handler objects.
 */
public class PlayerFragment extends BaseRayMenuFragment implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, ArtworkCache.ArtworkListener,
        AlbumArtSourceDialog.SourceListener, EditTagsDialog.EditTagsListener {

    public static final String TAG = PlayerFragment.class.getSimpleName();
    /**
     * Re-read from PlayListManager on every refreshPlaybackState; progressUpdater and syncProgress
     * read it, and every path that starts progress ticks either goes through refreshPlaybackState,
     * which sets it first, or reads its own player reference.
     */
    private MediaPlayback player;
    /**
     * True between onResume and onPause; the broadcast receiver drops any RESET_UI or UI_UPDATE
     * that arrives while it is false.
     */
    private boolean isResumed;
    private MediaRouter mediaRouter;
    private MediaRouteSelector mediaRouteSelector;
    private MediaRouter.Callback mediaRouterCallback;
    private CastDevice castDevice;
    private MediaRouteButton castButton;
    /**
     * Net count of cast routes reported by onRouteAdded minus onRouteRemoved; the cast button
     * becomes visible when the count goes from 0 to 1 and is hidden when it drops back to 0.
     */
    private int routeCount = 0;
    private int grayColor, whiteColor;
    private PlaybackBroadcastReceiver receiver;

    private ImageView albumArt;
    private TypefaceTextView currentDurationView;
    private TypefaceTextView totalDurationView;
    private TypefaceTextView titleView;
    private TypefaceTextView artistView;
    private TypefaceTextView albumView;
    private LinearLayout touchLayout;
    private ImageButton previousButton;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton nextButton;
    private SeekBar progressBar;
    /**
     * Last total duration in milliseconds written to the total label; progressUpdater compares
     * against it so the label is only reformatted when the player reports a different duration.
     */
    private int durationMs;
    /**
     * Playback position in milliseconds from the most recent tick.
     */
    private int currentPosition;
    /**
     * One background thread whose only job is to post progressUpdater to the main-thread handler;
     * it is shut down in onDestroy, after which startProgressUpdates does nothing.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Runs on the main thread through the handler, since it touches views. The seek bar works in
     * whole seconds, so a position of 65,400 ms sets progress 65 while the label shows the
     * formatted 65,400 ms. Any exception from the player or views is printed and the tick ends;
     * the next tick tries again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                currentPosition = player.getCurrentPosition();
                currentDurationView.setText(TimeFormat.formatDuration(currentPosition));
                // Duration is re-read every tick so a value that changes during playback still
                // reaches the total label.
                if (durationMs != player.getDuration()) {
                    durationMs = player.getDuration();
                    totalDurationView.setText(TimeFormat.formatDuration(durationMs));
                }
                // Integer division drops the remaining milliseconds, matching the seconds scale
                // set by syncProgress.
                progressBar.setProgress(currentPosition / 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handle to the running repeating tick; stopProgressUpdates cancels it and
     * startProgressUpdates replaces it, so at most one tick task should be live.
     */
    private ScheduledFuture<?> progressTask;
    /**
     * Chooses the background layer that receives the next image: 1 means the nextImage layer, 2
     * means the extra layer. animateBackground flips it on each call.
     */
    private int artworkSlot;
    /**
     * Random default artwork chosen by loadDefaultArt when an album image fails to load; it stays
     * null until that first happens, and loadBackground's failure path also uses it.
     */
    private Bitmap defaultArt;

    /**
     * Created in onCreate on the thread that runs fragment callbacks, so everything posted to it
     * runs where views can be touched.
     */
    private Handler handler;
    /**
     * The most recently started loader. loadArtwork cancels the previous one so a slow earlier
     * request cannot overwrite newer artwork.
     */
    private ArtworkLoader artworkLoader;

    /**
     * Track whose text and artwork are on screen; null means nothing is shown yet, which makes
     * updateSongInfo fill every field and load artwork from scratch.
     */
    private MediaTrack currentSong;

    /**
     * Track held while the write permission request with code 443 is pending, so
     * onRequestPermissionsResult can open the tag editor for it afterwards.
     */
    private MediaTrack pendingEditSong;

    public static PlayerFragment newInstance() {
        return new PlayerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single receiver instance is reused across each register and unregister pair in
        // onResume and onPause.
        receiver = new PlaybackBroadcastReceiver();
        grayColor = ContextCompat.getColor(getActivity(), android.R.color.darker_gray);
        whiteColor = ContextCompat.getColor(getActivity(), android.R.color.white);
        handler = new Handler();
        // Starting at 1 means the first background is placed in the nextImage layer.
        artworkSlot = 1;
        mediaRouter = MediaRouter.getInstance(getActivity().getApplicationContext());
        // The selector limits route discovery to devices that support the Cast receiver
        // application whose ID is passed to categoryForCast.
        mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast("CC1AD845")).build();
        mediaRouterCallback = new CastRouteCallback();
        // Runs on every onCreate, so the prompt logic is reached each time the fragment is
        // created.
        showSupportPrompt();
    }

    /**
     * Called only from onCreate; the built object is not kept, so everything happens inside the
     * chained calls.
     */
    public void showSupportPrompt() {
        new a.a.a.a_2(getContext(), "feedback@mail.example")
                .b("We need your support")
                .a("Please let us know what you think about La Musique :)")
                .a(true)
                .b(4)
                .a(5);
    }

    /**
     * Listens to the RESET_UI and UI_UPDATE broadcasts while the fragment is resumed.
     */
    @Override
    public void onResume() {
        // The receiver and the media route callback are registered here and removed in onPause.
        // The artwork listener is added here too and removed in onDestroy.
        super.onResume();
        // Set before the receiver is registered so that any broadcast delivered right after
        // registration passes the receiver's isResumed check.
        isResumed = true;
        IntentFilter filter = new IntentFilter(
                "RESET_UI");
        filter.addAction("UI_UPDATE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                filter);
        ArtworkCache.getInstance(getContext()).addListener(this);
        // Active scanning runs only while resumed; the routes it finds drive routeCount and the
        // cast button's visibility.
        mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        // Broadcasts are neither received nor acted on while paused, so the state is re-read here
        // to catch changes made in the meantime.
        refreshPlaybackState();
    }

    /**
     * Maps player flags to a screen state. The order matters: a playing player is shown as playing
     * even if other flags are set, paused comes next, then ready is shown as buffering, and
     * anything else as stopped. With no player at all the screen is cleared, and the repeat and
     * shuffle buttons are only redrawn when a player exists.
     */
    private void refreshPlaybackState() {
        player = PlayListManager.getInstance(getActivity()).getPlayer();
        if (player != null) {
            if (player.isPlaying()) {
                Log.d(TAG, "Player is in PLAY state");
                showPlayingState(player);
            } else if (player.isPaused()) {
                Log.d(TAG, "Player is in PAUSED state");
                showPausedState(player);
            } else if (player.isReady()) {
                Log.d(TAG, "Player is in BUFFERING state");
                showBufferingState(player);
            } else {
                showStoppedState(player);
            }
            updateRepeatButton();
            updateShuffleButton();
        } else {
            resetUi();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        mediaRouter.removeCallback(mediaRouterCallback);
        // Stops ticks so no updates are posted while the screen is paused; refreshPlaybackState in
        // onResume restarts them when the player is playing.
        stopProgressUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the artwork listener that onResume added; the listener stays registered across
        // pause and resume until this point.
        ArtworkCache.getInstance(getContext()).removeListener(this);
        // shutdownNow ends the scheduler for good; startProgressUpdates checks isShutdown so later
        // calls do not schedule on a stopped executor.
        scheduler.shutdownNow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player, container, false);
        bindViews(view);
        // The seek bar starts disabled and is only enabled by showPlayingState.
        initProgressBar();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Transport buttons and the seek bar get their listeners here; the other clickable views
        // were already wired in bindViews.
        setListeners();
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.songname);
        artistView = view.findViewById(R.id.artist);
        albumView = view.findViewById(R.id.album);
        currentDurationView = view
                .findViewById(R.id.songCurrentDurationLabel);
        totalDurationView = view.findViewById(R.id.songTotalDurationLabel);
        playButton = view.findViewById(R.id.bPlay);
        previousButton = view.findViewById(R.id.bPrevious);
        nextButton = view.findViewById(R.id.bNext);
        pauseButton = view.findViewById(R.id.bPause);
        progressBar = view.findViewById(R.id.songProgressBar);
        albumArt = view.findViewById(R.id.i1);

        touchLayout = view.findViewById(R.id.bFake);
        // Swipes call moveToPrevious and moveToNext directly, without the hasNext or hasPrevious
        // checks or the five-second restart rule that the buttons apply.
        touchLayout.setOnTouchListener(new SwipeTouchListener() {
            @Override
            public void onSwipeRight() {
                PlayListManager.getInstance(getActivity()).moveToPrevious();
            }

            @Override
            public void onSwipeLeft() {
                PlayListManager.getInstance(getActivity()).moveToNext();
            }
        });

        view.findViewById(R.id.bRepeat).setOnClickListener(this);
        view.findViewById(R.id.bNp).setOnClickListener(this);
        view.findViewById(R.id.bShuffle).setOnClickListener(this);
        view.findViewById(R.id.settings).setOnClickListener(this);
        view.findViewById(R.id.bEq).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.edit).setOnClickListener(this);
        view.findViewById(R.id.i1).setOnClickListener(this);
        // TextView needs the selected state for marquee scrolling, which lets long names move
        // across the labels.
        titleView.setSelected(true);
        artistView.setSelected(true);
        albumView.setSelected(true);
        castButton = view.findViewById(R.id.cast_button);
        // If cast button setup throws, only the stack trace is printed and the rest of the screen
        // keeps working; the route callback still controls the button's visibility.
        try {
            CastButtonFactory.setUpMediaRouteButton(getActivity()
                    .getApplicationContext(), castButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initProgressBar() {
        ViewUtils.disableViews(progressBar);
    }

    private void setListeners() {
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Clearing currentSong first makes the next updateSongInfo treat whatever plays next as new,
     * so text and artwork are loaded fully. Ticks are stopped last so a stray tick cannot refill
     * the cleared labels.
     */
    private void resetUi() {
        currentSong = null;
        initProgressBar();
        ViewUtils.hideViews(currentDurationView, totalDurationView,
                pauseButton);
        ViewUtils.showViews(playButton);
        ViewUtils.enableViews(playButton);
        titleView.setText("");
        artistView.setText("");
        albumView.setText("");
        setDefaultArt();
        stopProgressUpdates();
    }

    /**
     * Does nothing before the view exists. A null song is passed to loadBackground so the
     * background uses the given default bitmap directly instead of looking up artwork.
     */
    protected void setDefaultArt() {
        View view = getView();
        if (view != null) {
            ImageView imageView = view
                    .findViewById(R.id.i1);
            imageView.setImageResource(R.drawable.default_art);
            loadBackground(null, BitmapFactory.decodeResource(
                    getActivity().getResources(), R.drawable.default_art));
        }
    }

    /**
     * Each of the three repeat modes maps to its own drawable; nothing happens while the view is
     * missing.
     */
    public void updateRepeatButton() {
        View view = getView();
        if (view != null) {
            Button repeatButton = view.findViewById(R.id.repeatButton);
            PlayListManager manager = PlayListManager.getInstance(getActivity());
            if (manager.getRepeatMode() == PlayListManager.RepeatMode.NONE) {
                repeatButton
                        .setBackgroundResource(R.drawable.repeat_off_tran);
            } else if (manager.getRepeatMode() == PlayListManager.RepeatMode.ONE) {
                repeatButton.setBackgroundResource(R.drawable.repeat_one_tran);
            } else if (manager.getRepeatMode() == PlayListManager.RepeatMode.ALL) {
                repeatButton.setBackgroundResource(R.drawable.repeat_all_tran);
            }
        }
    }

    /**
     * A translucent dark background marks shuffle as on, and a transparent one marks it as off.
     */
    public void updateShuffleButton() {
        View view = getView();
        if (view != null) {
            final View shuffleButton = view.findViewById(R.id.bShuffle);
            if (PlayListManager.getInstance(getActivity()).isShuffleMode()) {
                shuffleButton.setBackgroundColor(ContextCompat.getColor(getActivity(),
                        R.color.transparentblack));
            } else {
                shuffleButton.setBackgroundColor(ContextCompat.getColor(getActivity(),
                        android.R.color.transparent));
            }
        }
    }

    /**
     * Cycles NONE to ONE to ALL and back to NONE. Pending messages are cancelled before each new
     * one so rapid taps do not queue several notices, and the button is redrawn afterwards.
     */
    public void toggleRepeatMode() {
        PlayListManager manager = PlayListManager.getInstance(getActivity());
        if (manager.getRepeatMode() == PlayListManager.RepeatMode.NONE) {
            manager.setRepeatMode(PlayListManager.RepeatMode.ONE);
            MessageHelper.cancelAll();
            MessageHelper.makeText(getActivity(), getString(R.string.repeat_one_selected), MessageStyle.INFO).show();
        } else if (manager.getRepeatMode() == PlayListManager.RepeatMode.ONE) {
            manager.setRepeatMode(PlayListManager.RepeatMode.ALL);
            MessageHelper.cancelAll();
            MessageHelper.makeText(getActivity(), getString(R.string.repeat_all_selected), MessageStyle.INFO).show();
        } else if (manager.getRepeatMode() == PlayListManager.RepeatMode.ALL) {
            manager.setRepeatMode(PlayListManager.RepeatMode.NONE);
            MessageHelper.cancelAll();
            MessageHelper.makeText(getActivity(), getString(R.string.no_repeat_selected), MessageStyle.INFO).show();
        }
        updateRepeatButton();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bPlay:
                startPlayback();
                break;

            case R.id.bPause:
                pausePlayback();
                break;

            case R.id.bNext:
                // Next is only requested when the manager reports another song; otherwise the user
                // sees a notice and the playlist is left as it is.
                if (PlayListManager.getInstance(getActivity()).hasNext()) {
                    PlayListManager.getInstance(getActivity()).moveToNext();
                } else {
                    showMessage("No more songs to play");
                }
                break;

            case R.id.settings:
                Intent intent = new Intent(getActivity(), ActivitySettings.class);
                // Request code 112 is matched in onActivityResult, which reloads the background
                // when settings report isChanged.
                startActivityForResult(intent, 112);
                break;

            case R.id.bPrevious:
                // after more than five seconds of playback, the current song starts over
                MediaPlayback player = PlayListManager.getInstance(getActivity()).getPlayer();
                // Example: at 7,200 ms the current song restarts; at 3,000 ms the previous song
                // plays if one exists, otherwise a notice is shown.
                if (player != null && player.getCurrentPosition() > 5000) {
                    PlayListManager.getInstance(getActivity())
                            .restartCurrentSong();
                } else {
                    if (PlayListManager.getInstance(getActivity())
                            .hasPrevious()) {
                        PlayListManager.getInstance(getActivity()).moveToPrevious();
                    } else {
                        showMessage("No more songs to play");
                    }
                }
                break;

            case R.id.bRepeat:
                toggleRepeatMode();
                break;

            case R.id.bShuffle:
                toggleShuffle();
                break;

            case R.id.bNp:
                intent = new Intent(getActivity(), ActivityNowPlaying.class);
                startActivity(intent);
                break;
            case R.id.edit:
                editSongTags();
                break;

            case R.id.share:
                // Sharing needs a displayed song; the tap is ignored while currentSong is null.
                if (currentSong != null) {
                    ShareDialog dialog = new ShareDialog(currentSong);
                    dialog.show(getActivity());
                }
                break;

            case R.id.bEq:
                startActivity(new Intent(getActivity(), EqualizerActivity.class));
                break;

            case R.id.i1:
                pickArtwork();
                break;
        }
    }

    /**
     * Reading a gallery image needs read storage permission. When it is missing, the request uses
     * code 114 and onRequestPermissionsResult opens the same source dialog once it is granted.
     */
    private void pickArtwork() {
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new AlbumArtSourceDialog(this).show(getActivity());
        } else {
            PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 114);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Two request codes are handled: 114 reopens the art source dialog and 443 opens the tag
        // editor for pendingEditSong. An empty result array, as when the request is interrupted,
        // is only logged.
        if (requestCode == 114) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Permission granted");
                    new AlbumArtSourceDialog(this).show(getActivity());
                } else {
                    Log.d(TAG, "Permission denied");
                }
            } else {
                Log.d(TAG, "no result");
            }
        } else if (requestCode == 443) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingEditSong != null) {
                        EditTagsDialog dialog = new EditTagsDialog(pendingEditSong);
                        dialog.setListener(this);
                        dialog.show(getFragmentManager(),
                                null);
                    }
                } else {
                    showMessage("Permission denied");
                }
            } else {
                Log.d(TAG, "no result");
            }
        }
    }

    /**
     * Request code 113 routes the picked image to handleImagePicked through onActivityResult.
     */
    private void openGalleryPicker() {
        startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                113);
    }

    /**
     * A null intent or missing data, as after a cancelled pick, leaves everything unchanged.
     * Otherwise the image is copied into the artwork file for the current song's album-artist key,
     * replacing any existing file, and the new path is passed to ArtworkCache. When the cache
     * reports an endpoint whose key matches the current song, onArtworkChanged reloads the
     * artwork. An IOException is only printed.
     */
    private void handleImagePicked(Intent intent) {
        if (intent != null) {
            if (intent.getData() != null) {
                Uri uri = intent.getData();
                Log.d(TAG, "selected image: " + uri);
                try {
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);

                    // The file is keyed on the encoded album artist, the same key onArtworkChanged
                    // and onSourceSelected use.
                    File file = new ArtworkFile(getActivity()).
                            fileFor(currentSong.getEncodedAlbumArtist());
                    if (file.exists()) {
                        if (file.delete()) {
                            Log.d(TAG, "file deleted " + file.getAbsolutePath());
                        }
                    }
                    OutputStream outputStream = new FileOutputStream(file);
                    StreamUtils.copy(inputStream, outputStream);
                    // The stream is closed before the cache is told about the path, so the file is
                    // completely written first.
                    outputStream.close();
                    ArtworkCache.getInstance(getActivity())
                            .updateUrl(getActivity(), new Endpoint(currentSong.getEncodedAlbumArtist(), file.getAbsolutePath()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works on the manager's current song rather than currentSong. The track's composer field is
     * set to its genre name before any dialog opens. Without write permission the song is kept in
     * pendingEditSong and the request with code 443 is resumed in onRequestPermissionsResult.
     */
    private void editSongTags() {

        MediaTrack song = PlayListManager.getInstance(getActivity()).getCurrentSong();
        if (song != null) {
            song.setComposer(MediaListUtils.getGenreName(getActivity(), song));

            Log.d(TAG, "Editing " + song.getTitle());
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Don't have permission, asking now ");
                pendingEditSong = song;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        443);
            } else {
                Log.d(TAG, "Permission granted, showing edit dialog... ");
                EditTagsDialog dialog = new EditTagsDialog(song);
                dialog.setListener(this);
                dialog.show(getFragmentManager(),
                        null);
            }
        } else {
            Log.d(TAG, "No song found to edit...");
        }
    }

    /**
     * A notice appears only when shuffle or unshuffle returns true, but the button is redrawn
     * either way so it matches the manager's mode.
     */
    private void toggleShuffle() {
        PlayListManager manager = PlayListManager.getInstance(getActivity());
        if (manager.isShuffleMode()) {
            if (manager.unshuffle()) {
                showMessage(getString(R.string.shuffle_off));
            }
        } else {
            if (manager.shuffle()) {
                showMessage(getString(R.string.shuffle_on));
            }
        }
        updateShuffleButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 112:
                if (data != null && data.getExtras() != null
                        && data.getExtras().containsKey("isChanged")) {
                    boolean isChanged = data.getExtras().getBoolean(
                            "isChanged");
                    if (isChanged) {
                        reloadBackground();
                    }
                }
                break;
            case 113:
                handleImagePicked(data);
                break;
        }
    }

    /**
     * Both buttons are disabled until the next state refresh; showPlayingState then enables pause
     * and showPausedState enables play.
     */
    public void pausePlayback() {
      ViewUtils.disableViews(playButton, pauseButton);
      sendPlayerAction(getActivity(), "lorbelor.playmee.musicplayer.PAUSE");
    }

    /**
     * Commands reach the service as intent actions through startService, not through a bound
     * connection.
     */
    private void sendPlayerAction(Context context, String action) {
        context.startService(
                new Intent(context, AudioPlayerService.class).setAction(action));
    }

    public void startPlayback() {
        ViewUtils.disableViews(playButton, pauseButton);
        sendPlayerAction(getActivity(), "lorbelor.playmee.musicplayer.PLAY");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags update the label, which previews the target time: progress 90 shows 90,000
        // ms. Changes made by code are skipped because progressUpdater already sets the label
        // itself.
        if (fromUser) {
            currentDurationView.setText(TimeFormat.formatDuration(progress * 1000));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Ticks are stopped during a drag so they cannot move the thumb under the user's finger.
        stopProgressUpdates();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressBar.setProgress(seekBar.getProgress());
        MediaPlayback player = PlayListManager.getInstance(getActivity())
                .getPlayer();
        if (player != null) {
            // The seek bar works in seconds and the player in milliseconds, so progress 42 seeks
            // to 42,000 ms. Without a player no seek happens and ticks stay stopped.
            player.seekTo(seekBar.getProgress() * 1000);
            // wait a bit for the player to seek before starting updates
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startProgressUpdates();
                }
            }, 500);
        }

    }

  /**
   * Swaps play for pause, enables the transport buttons and seek bar, and sets the seek range and
   * position before text and art, then starts ticking from the synced values.
   */
  protected void showPlayingState(MediaPlayback player) {
      ViewUtils.hideViews(playButton);
      ViewUtils.disableViews(playButton);
      ViewUtils.showViews(pauseButton, totalDurationView, currentDurationView);
      ViewUtils.enableViews(pauseButton, nextButton, previousButton, progressBar);
    syncProgress(player);
    updateSongInfo(player);
    startProgressUpdates();
  }

  /**
   * Handles three cases. With nothing shown, every label and the artwork are filled. With a
   * different track ID, artwork reloads only when the album-artist key differs, so the next track
   * from the same album keeps its image, and the duration and changed labels are updated. With the
   * same track ID nothing is done.
   */
  private void updateSongInfo(MediaPlayback player) {

    if (currentSong == null) {
      Log.d(TAG, "there was no previous song playing");
      currentSong = player.getCurrentSong();
      loadArtwork(player.getCurrentSong(), true);
      titleView.updateText(player.getCurrentSong().getTitle());
      artistView.updateText(player.getCurrentSong().getArtist());
      albumView.updateText(player.getCurrentSong().getAlbum());
      currentDurationView.setText(TimeFormat.formatDuration(player.getCurrentPosition()));
      totalDurationView.updateText(TimeFormat.formatDuration(player.getDuration()));
    } else if (currentSong.getTrackId() != player.getCurrentSong().getTrackId()) {
      if (!currentSong.getEncodedAlbumArtist().equals(
          player.getCurrentSong().getEncodedAlbumArtist())) {
        loadArtwork(player.getCurrentSong(), true);
      }
      totalDurationView.updateText(TimeFormat.formatDuration(player.getDuration()));
      // updateSongText compares against the old currentSong, so it must run before currentSong is
      // replaced.
      updateSongText(player.getCurrentSong());
      currentSong = player.getCurrentSong();
    }
  }

  /**
   * Only labels whose text actually differs are rewritten, which avoids restarting updateText on
   * unchanged labels.
   */
  private void updateSongText(MediaTrack song) {
    if (!currentSong.getTitle().equals(song.getTitle())) {
      titleView.updateText(song.getTitle());
    }

    if (!currentSong.getArtist().equals(song.getArtist())) {
      artistView.updateText(song.getArtist());
    }

    if (!currentSong.getAlbum().equals(song.getAlbum())) {
      albumView.updateText(song.getAlbum());
    }
  }

  @Override
  protected SortDialog.Listener getSortListener() {
    // Returns null, so no sort listener is supplied for this screen.
    return null;
  }

  /**
   * Cancelling sets the old loader's flag so its Glide callbacks skip applyArtwork, and
   * removeCallbacks drops it if it has not run yet. The new loader is posted rather than run
   * inline, so it starts on the handler's next pass.
   */
  private void loadArtwork(MediaTrack song, boolean reload) {

        if (artworkLoader != null) {
            artworkLoader.cancel();
            handler.removeCallbacks(artworkLoader);
        }
        artworkLoader = new ArtworkLoader(song, reload);
        handler.post(artworkLoader);
    }

    /**
     * A null bitmap means loading failed, and a random default is drawn instead. Any running
     * animation is cancelled so a new image is not set in the middle of an earlier fade.
     */
    private void applyArtwork(final MediaTrack song, Bitmap artwork) {
        if (artwork == null) {
            loadDefaultArt();
            artwork = defaultArt;
        }
        if (albumArt.getAnimation() != null) {
            albumArt.getAnimation().cancel();
        }
        Animation fadeAnimation = createFadeOutAnimation(1500);
        albumArt.startAnimation(fadeAnimation);
        final Bitmap finalArtwork = artwork;
        // The listener is attached to the fade-out just started; the new bitmap is set only when
        // that 1,500 ms fade-out ends, then it fades in over 1,500 ms, and the background change
        // begins at the same moment.
        albumArt.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                albumArt.setImageBitmap(finalArtwork);
                Animation fadeInAnimation = createFadeInAnimation(1500);
                albumArt.startAnimation(fadeInAnimation);
                loadBackground(song, finalArtwork);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void loadDefaultArt() {
        defaultArt = AlbumArtHelper.randomDefaultArt(getActivity());
    }

    /**
     * Any previous task is stopped first so two repeating ticks never run together. The first tick
     * fires after 100 ms and then every 1,000 ms. Each tick only posts progressUpdater, because
     * views must be touched on the main thread. Once the scheduler is shut down nothing is
     * scheduled, since scheduling would otherwise be rejected.
     */
    private void startProgressUpdates() {
        stopProgressUpdates();
        if (!scheduler.isShutdown()) {
            progressTask = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.post(progressUpdater);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void stopProgressUpdates() {
        if (progressTask != null) {
            // cancel(false) does not interrupt a tick that is already running, so one last post
            // can still happen; calling it again on an already cancelled task has no effect.
            progressTask.cancel(false);
        }
    }

    /**
     * Shows the pause control but leaves the seek bar as it was and stops ticks, so the position
     * stays still until a playing state starts them again.
     */
    private void showBufferingState(MediaPlayback player) {
      showMessage("Buffering...");
      ViewUtils.hideViews(playButton);
      ViewUtils.disableViews(playButton);
      ViewUtils.showViews(pauseButton, totalDurationView, currentDurationView);
      ViewUtils.enableViews(pauseButton, nextButton, previousButton);
      updateSongInfo(player);
      stopProgressUpdates();
    }

    /**
     * Play replaces pause and the position is synced once, then ticks stop so the frozen position
     * stays on screen.
     */
    protected void showPausedState(MediaPlayback player) {
      ViewUtils.disableViews(pauseButton);
      ViewUtils.showViews(playButton, totalDurationView, currentDurationView);
      ViewUtils.hideViews(pauseButton);
      ViewUtils.enableViews(playButton);
      syncProgress(player);
      updateSongInfo(player);
      stopProgressUpdates();
    }

    /**
     * Only the progress and time labels are reset; song text and artwork are left as they were,
     * since updateSongInfo is not called here.
     */
    protected void showStoppedState(MediaPlayback player) {
        // reset progress and text
        progressBar.setProgress(0);
        ViewUtils.disableViews(progressBar);
        ViewUtils.enableViews(playButton);
        ViewUtils.hideViews(pauseButton, totalDurationView, currentDurationView);
        ViewUtils.showViews(playButton);
        currentDurationView.setText("00:00");
        totalDurationView.setText("00:00");
        stopProgressUpdates();
    }

    /**
     * The seek bar holds seconds while the player reports milliseconds, so checks multiply by
     * 1000. Example: a 215,500 ms duration gives max 215, and 215 × 1000 never equals 215,500, so
     * the same max is set again on every call, which has no visible effect.
     */
    private void syncProgress(MediaPlayback player) {
        int duration = player.getDuration();
        if (progressBar.getMax() * 1000 != duration) {
            progressBar.setMax(duration / 1000);
        }
        if (progressBar.getProgress() * 1000 != player
                .getCurrentPosition()) {
            progressBar.setProgress(player.getCurrentPosition() / 1000);
        }
    }

    private void loadBackground(MediaTrack song, Bitmap art) {
        final View view = getView();
        if (view != null) {
            final AppConfig config = new AppConfig(getActivity());
            // Background mode 1, or no song as from setDefaultArt, uses the given bitmap directly.
            // Any other mode loads the player artwork URL from the cache with Glide.
            if (config.getBackgroundMode() == 1 || song == null) {
                animateBackground(view, buildBackgroundDrawable(config, art));
            } else {
                String albumArtistUrl = ArtworkCache.getInstance(getActivity()).getPlayerArtwork(getActivity(), song);
                Log.d(TAG, "Loading bg from : " + albumArtistUrl);
                Glide
                        .with(getActivity())
                        .load(albumArtistUrl)
                        .asBitmap()
                        .centerCrop()
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                              // Returning true marks the failure as handled, so Glide does not
                              // pass it on to the target; the background falls back to defaultArt
                              // instead.
                              animateBackground(view, buildBackgroundDrawable(config, defaultArt));
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Returning false lets Glide deliver the bitmap to the
                                // SimpleTarget below.
                                return false;
                            }
                        })
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap background, GlideAnimation<? super Bitmap> animation) {
                                animateBackground(view, buildBackgroundDrawable(config, background));
                            }
                        });
            }
        }
    }

    /**
     * Optional steps run in a fixed order: blur when enabled, then grayscale when enabled. A
     * saturation of 0.84 keeps 84% of the colour intensity, and that filter is skipped when the
     * bitmap is null.
     */
    private BitmapDrawable buildBackgroundDrawable(AppConfig config, Bitmap art) {

        if (config.isBlurEnabled()) {
            art = com.b.a.a_2.a(art, 80);
        }
        if (config.isGrayscaleEnabled()) {
            art = AlbumArtHelper.toGrayscale(art);
        }
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), art);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.84f);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        if (art != null) {
            bitmapDrawable.setColorFilter(filter);
        }
        return bitmapDrawable;
    }

    /**
     * Two stacked layers take turns: the new drawable goes on one layer, which fades in over 2,600
     * ms while the other fades out over 2,300 ms. Example: with slot 1, nextImage gets the image
     * and the slot becomes 2, so the next call fills the extra layer and fades nextImage out.
     */
    private void animateBackground(View view, BitmapDrawable bitmapDrawable) {
        RelativeLayout extraLayer = view
                .findViewById(R.id.extralayerForProperAnimation);
        RelativeLayout nextImageLayer = view
                .findViewById(R.id.nextImage);
        if (artworkSlot == 1) {
            nextImageLayer.setBackground(bitmapDrawable);
            Animation fadeInAnimation = createFadeInAnimation(2600);
            nextImageLayer.startAnimation(fadeInAnimation);
            Animation fadeOutAnimation = createFadeOutAnimation(2300);
            extraLayer.startAnimation(fadeOutAnimation);
            artworkSlot = 2;
        } else if (artworkSlot == 2) {
            extraLayer.setBackground(bitmapDrawable);
            Animation fadeInAnimation = createFadeInAnimation(2600);
            extraLayer.startAnimation(fadeInAnimation);
            Animation fadeOutAnimation = createFadeOutAnimation(2300);
            nextImageLayer.startAnimation(fadeOutAnimation);
            artworkSlot = 1;
        }
    }

    /**
     * Runs only while playing. A missing or unreadable artwork file decodes to null and leaves the
     * background unchanged.
     */
    private void reloadBackground() {
        Log.d(TAG, "reloadBackground");
        MediaPlayback player = PlayListManager.getInstance(getActivity())
                .getPlayer();
        if (player != null && player.isPlaying()) {
            Bitmap artwork = BitmapFactory.decodeFile(ArtworkCache.getInstance(getActivity()).
                    getPlayerArtwork(getActivity(), player.getCurrentSong()));
            if (artwork != null) {
                loadBackground(player.getCurrentSong(), artwork);
            }
        }
    }

    /**
     * Endpoints whose key is the current song's album-artist key reload the album art, and
     * applyArtwork then refreshes the background too. A key matching the song's artist only
     * replaces the background, and only when background mode is 0. Any other key is ignored.
     */
    private void onArtworkChanged(Endpoint endpoint) {
        MediaPlayback player = PlayListManager.getInstance(getActivity()).getPlayer();
        if (player != null) {
            if (player.getCurrentSong().getEncodedAlbumArtist().equals(endpoint.getKey())) {
                Log.d(TAG, "Album art updated reloading");
                loadArtwork(player.getCurrentSong(), true);
            } else if (player.getCurrentSong().getEncodedArtist().equals(endpoint.getKey()) &&
                    new AppConfig(getActivity()).getBackgroundMode() == 0) {
                Log.d(TAG, "Artist art updated reloading background");
                Bitmap art = BitmapFactory.decodeFile(endpoint.getUrl());
                if (art != null) {
                    loadBackground(player.getCurrentSong(), art);
                }
            }
        }
    }

    @Override
    public void onArtworkLoaded(Endpoint endpoint) {
        Log.d(TAG, "onArtWorkUrlAdded: " + endpoint.getKey());
        // Code further down uses getActivity, which is null while the fragment is not attached, so
        // the callback is dropped in that case.
        if (isAdded()) {
            onArtworkChanged(endpoint);
        }
    }

    @Override
    public void onArtworkFound(String key) {

    }

    @Override
    public void onArtworkUpdated(Endpoint endpoint) {
        Log.d(TAG, "onArtWorkUrlUpdated: " + endpoint.getKey());
        // The same attachment check as in onArtworkLoaded applies, since cache callbacks can
        // arrive while the listener is still registered.
        if (isAdded()) {
            onArtworkChanged(endpoint);
        }
    }

    @Override
    public void onSourceSelected(int sourceId) {
        // Every source needs a displayed song because each one passes that song's album-artist key
        // as SONG_KEY, the same key handleImagePicked uses for its file name.
        if (currentSong != null) {
            switch (sourceId) {
                case R.id.gallery:
                    openGalleryPicker();
                    break;
                case R.id.facebook:
                    // Opening the photo picker needs both the stored logged-in flag and a current
                    // Facebook SDK access token. With the flag set but no token, the choice is
                    // only logged. Without the flag, the login screen opens with the same key.
                    if (AppPrefs.getFacebookStatus(getActivity())) {
                        AccessToken token = AccessToken.getCurrentAccessToken();
                        if (token != null) {
                            Intent intent = new Intent(getActivity(), FacebookPhotosActivity.class);
                            intent.putExtra("SONG_KEY", currentSong.getEncodedAlbumArtist());
                            getActivity().startActivity(intent);
                        } else {
                            Log.d(TAG, "Access token not found");
                        }
                    } else {
                        getActivity().startActivity(new Intent(getActivity(), FacebookLoginActivity.class)
                                .putExtra("SONG_KEY", currentSong.getEncodedAlbumArtist()));
                    }
                    break;
                case R.id.instagram:
                    // Only the stored login flag is checked here; without it the login screen
                    // opens and receives the key.
                    if (AppPrefs.getInstagramStatus(getActivity())) {
                        Intent intent = new Intent(getActivity(), InstagramPhotos.class);
                        intent.putExtra("SONG_KEY", currentSong.getEncodedAlbumArtist());
                        getActivity().startActivity(intent);
                    } else {
                        getActivity().startActivity(new Intent(getActivity(), InstagramLoginActivity.class)
                                .putExtra("SONG_KEY", currentSong.getEncodedAlbumArtist()));
                    }
                    break;
            }
        }
    }

    @Override
    public void onCancelled() {

    }

    /**
     * Each label is compared with the new value, and only changed labels and currentSong fields
     * are updated. Artwork is then requested again for the edited song, since album or artist may
     * have changed.
     */
    @Override
    public void onTagsSaved(MediaTrack song, String title, String artist, String albumName) {
      Log.e("META TAG UPDATE", "HEYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY");
        if (!titleView.getText().toString().equals(title)) {
            titleView.updateText(title);
            currentSong.setTitle(title);
        }

        if (!artistView.getText().toString().equals(artist)) {
            artistView.updateText(artist);
            currentSong.setArtist(artist);
        }

        if (!albumView.getText().toString().equals(albumName)) {
            albumView.updateText(albumName);
            currentSong.setAlbum(albumName);
        }
        ArtworkCache.getInstance(getActivity()).requestArtwork(getActivity(), song);
    }

    /**
     * One use per load; cancelled is checked inside the Glide callbacks so results that arrive
     * after loadArtwork has replaced this loader are thrown away.
     */
    private class ArtworkLoader implements Runnable {

        private MediaTrack song;
        private boolean forceReload;
        private boolean cancelled;

        public ArtworkLoader(MediaTrack song, boolean forceReload) {
            this.song = song;
            this.forceReload = forceReload;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            fetchAndShow(song, forceReload);
        }

        /**
         * A local file is checked first, named after the URL-encoded "album-artist" string. For
         * example, album "Blue" and artist "Ann Lee" give "Blue-Ann+Lee", because URLEncoder turns
         * spaces into '+'. If no such file exists, the cache's album art URL is used instead.
         */
        private void fetchAndShow(final MediaTrack song, boolean isReload) {
            String name = null;
            try {
                name = URLEncoder.encode(song.getAlbum() + "-" + song.getArtist(), "UTF8");
            } catch (Exception e) {

            }
            File file = new ArtworkFile(getActivity()).fileFor(name);
            String artworkUrl = file.getAbsolutePath();
            if (!file.exists()) {
                artworkUrl = ArtworkCache.getInstance(getActivity()).getAlbumArt(getActivity(), song);
            }
            Log.d(TAG, "loading artwork from: " + artworkUrl);
            BitmapTypeRequest<String> builder = Glide
                    .with(getActivity())
                    .load(artworkUrl)
                    .asBitmap();
            // Reloading matters when the same path now holds a new image, as after
            // handleImagePicked overwrites the file.
            if (isReload) {
                // a fresh signature bypasses the cached image
                builder.signature(new StringSignature(String.valueOf(System.currentTimeMillis())));
            }

            // Glide's own animation is turned off because applyArtwork does the crossfade itself.
            // A failed load passes null, and applyArtwork then shows a random default.
            builder.placeholder(R.drawable.default_art)
                    .dontAnimate().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    if (!cancelled) {
                        applyArtwork(song, null);
                    }
                    return true;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (!cancelled) {
                        applyArtwork(song, resource);
                    }
                }
            });
        }
    }

    /**
     * Keeps the cast button in step with discovered routes and records the device of the selected
     * route.
     */
    private class CastRouteCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router,
                                 MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteAdded");
            ++routeCount;
            if (routeCount == 1) {
                castButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router,
                                   MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteRemoved");
            --routeCount;
            if (routeCount == 0) {
                castButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router,
                                    MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteSelected");

            // Handle the user route selection.
            castDevice = CastDevice.getFromBundle(info.getExtras());
            // The notice needs an attached fragment, because showing it uses the activity.
            if (isAdded()) {
                showMessage("Starting cast...");
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router,
                                      MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteUnselected: info=" + info);
            castDevice = null;
        }
    }

    /**
     * Registered only between onResume and onPause, and it also checks isResumed. RESET_UI clears
     * the screen, while UI_UPDATE re-reads the player and redraws the matching state.
     */
    private class PlaybackBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isResumed) {
                switch (action) {
                    case "RESET_UI":
                        Log.d(TAG, "Received Broadcast to reset UI");
                        resetUi();
                        break;
                    case "UI_UPDATE":
                        Log.d(TAG, "Received Broadcast to update UI");
                        refreshPlaybackState();
                        break;
                }
            }

        }
    }
}
