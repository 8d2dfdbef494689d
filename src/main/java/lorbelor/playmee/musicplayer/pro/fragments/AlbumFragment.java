/*
 * Shows one album's detail screen. The album id comes from the fragment arguments, and a
 * SongLoader is built for it with this fragment as its listener. onAlbumSongsLoaded stores the
 * album, fills or updates the track list, and writes the name, artist, track count and duration.
 * It then loads artwork from a local file or the artwork cache, and falls back to a random bundled
 * image that also becomes the blurred header background. The list adapter registers with
 * NativeAdController on first display, and onDestroy unregisters it.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.adapters.SongsAdapter;
import lorbelor.playmee.musicplayer.pro.ads.NativeAdController;
import lorbelor.playmee.musicplayer.pro.async.SongLoader;
import lorbelor.playmee.musicplayer.pro.async.SongLoader.SongLoadListener;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkCache;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkFile;
import lorbelor.playmee.musicplayer.pro.classes.Album;
import lorbelor.playmee.musicplayer.pro.classes.MediaCategory;
import lorbelor.playmee.musicplayer.pro.classes.MediaListUtils;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.promo.AlbumArtHelper;
import lorbelor.playmee.musicplayer.pro.promo.TimeFormat;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public class AlbumFragment extends SongsFragment implements AdapterView.OnItemClickListener, SongLoadListener {

    private static final String TAG = AlbumFragment.class.getSimpleName();
    private Album album;
    private long albumId;
    private TypefaceTextView albumName, artistName, totalTracks, totalTime;
    private ImageView albumArt;

    public AlbumFragment() {
    }

    /**
     * Use this factory rather than the empty constructor, because onViewCreated reads
     * "KEY_ALBUM_ID" from the arguments and would fail without them.
     */
    public static AlbumFragment newInstance(long albumId) {
        Bundle args = new Bundle();
        args.putLong("KEY_ALBUM_ID", albumId);
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.album_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sort mode and media category are set before the view is built, so the inherited
        // SongsFragment setup sees album values.
        sortMode = 97;
        mediaType = MediaCategory.ALBUM;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        albumName = view.findViewById(R.id.albumname);
        artistName = view.findViewById(R.id.artistname);
        totalTracks = view.findViewById(R.id.totaltracks);
        totalTime = view.findViewById(R.id.totaltime);
        albumArt = view.findViewById(R.id.albumart);
        // The default image shows until loadArtwork or loadDefaultArtwork replaces it.
        albumArt.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_art));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A non-null album means songs were already delivered to this instance, so a recreated
        // view does not trigger another load.
        if (album == null) {
            albumId = getArguments().getLong("KEY_ALBUM_ID");
            // A negative id skips loading, leaving the header and list empty.
            if (albumId >= 0) {
                onSongsChanged();
            }
        }
    }

    @Override
    protected void onSongsChanged() {
        // The album sort query from preferences is passed to the loader, and this fragment is
        // registered to receive its onAlbumSongsLoaded and onError callbacks.
        new SongLoader(getActivity())
                .setListener(this)
                .setSortOrder(AppPrefs.getAlbumSortQuery(getActivity()))
                .setAlbumId(albumId);
    }

    private void showSongs(List<MediaTrack> data) {
        // The first result creates the adapter and registers it for native ads, so that
        // registration happens once per adapter. Later results reuse the same adapter through
        // updateItems, which keeps the list and scroll position.
        if (listView.getAdapter() == null) {
            adapter = new SongsAdapter(getActivity(), MediaListUtils.wrapSongs(data), AppPrefs.getAlbumSortColumn(getActivity()));
            listView.setAdapter(adapter);
            NativeAdController.getInstance(getActivity()).registerListener(getActivity(), this);
        } else {
            ((SongsAdapter) listView.getAdapter()).updateItems(MediaListUtils.wrapSongs(data), AppPrefs.getAlbumSortColumn(getActivity()));
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registerListener call made in showSongs.
        NativeAdController.getInstance(getActivity()).unregisterListener(this);
        super.onDestroy();
    }

    private void setBlurredBackground(Bitmap bitmap) {
        View view = getView();
        // The bitmap can arrive after the view is gone; in that case nothing is drawn.
        if (view == null)
            return;
        Bitmap blurred = com.b.a.a_2.a(bitmap, 68);
        view.findViewById(R.id.ll).setBackground(new BitmapDrawable(getResources(), blurred));
    }

    /**
     * The file key is the URL-encoded "album-artist" text, so "Abbey Road" by "The Beatles"
     * becomes "Abbey+Road-The+Beatles". If encoding throws, the key stays null. A stored file is
     * preferred; otherwise the URL comes from ArtworkCache.
     */
    private void loadArtwork(Album album, boolean waitFresh) {
        String key = null;
        try {
            key = URLEncoder.encode(album.getAlbumName() + "-" + album.getArtistName(), "UTF8");
        } catch (Exception e) {
        }
        ArtworkFile file = new ArtworkFile(getActivity());
        File f = file.fileFor(key);
        String artworkUrl = f.getAbsolutePath();
        if (!f.exists()) {
            artworkUrl = ArtworkCache.getInstance(getActivity()).getSongArtwork(getActivity(), album);
        }
        Log.d(TAG, "loading artwork from: " + artworkUrl);
        BitmapTypeRequest<String> imageLoader = Glide.with(getActivity()).load(artworkUrl).asBitmap();
        if (waitFresh) {
            // a unique signature makes the loader skip any cached copy
            imageLoader.signature(new StringSignature(String.valueOf(System.currentTimeMillis())));
        }
        // onException returns true, which marks the failure as handled and switches to the default
        // artwork. onResourceReady sets the image itself and returns false, so the empty
        // SimpleTarget below still receives the bitmap.
        imageLoader.placeholder(R.drawable.default_art).dontAnimate().listener(new RequestListener<String, Bitmap>() {

            @Override
            public boolean onException(Exception e, String s, Target<Bitmap> target, boolean isFirstResource) {
                Log.d(TAG, "loading artwork from: onException " + (e != null ? e.getLocalizedMessage() : null));
                loadDefaultArtwork();
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Log.d(TAG, "loading artwork from: onResourceReady");
                albumArt.setImageBitmap(resource);
                return false;
            }
        }).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
            }
        });
    }

    /**
     * Every call passes waitFresh as true, so each album load bypasses Glide's caches through a
     * timestamp signature.
     */
    private void loadFreshArtwork(Album album) {
        loadArtwork(album, true);
    }

    private void loadDefaultArtwork() {
        // The random resource id is boxed so Glide treats it as a drawable resource. The result
        // sets both the album image and the blurred background.
        Glide
                .with(getActivity())
                .load(Integer.valueOf(AlbumArtHelper.randomAlbumArtRes()))
                .asBitmap()
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        albumArt.setImageBitmap(bitmap);
                        setBlurredBackground(bitmap);
                    }
                });
    }

    @Override
    public void onAlbumSongsLoaded(Album album, List<MediaTrack> songs, long totalLength) {
        // Loader callbacks can arrive after the fragment detaches; getString and getActivity need
        // an attached fragment.
        if (isAdded()) {
            this.album = album;
            showSongs(songs);
            albumName.setText(album.getAlbumName());
            artistName.setText(album.getArtistName());
            // The track count is songs.size(), and totalLength is formatted by TimeFormat into the
            // total-time string.
            totalTracks.setText(String.format(getString(R.string.f_total_tracks), songs.size()));
            totalTime.setText(String.format(getString(R.string.f_total_time), TimeFormat.formatDuration(totalLength)));
            loadFreshArtwork(album);
        }

    }

    @Override
    public void onAlbumsSongsLoaded(List<Album> albums, List<MediaTrack> songs, long totalLength) {

    }

    @Override
    public void onSongsLoaded(List<MediaTrack> songs, long totalLength) {
    }

    @Override
    public void onError(String msg) {
        // The toast needs an attached activity, so errors after detach are dropped silently.
        if (isAdded()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }


}
