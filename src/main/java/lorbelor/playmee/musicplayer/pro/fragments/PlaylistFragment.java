/*
 * Shows the songs of one device playlist and lets the user remove a song from it. newInstance
 * stores the Playlist in the arguments; onViewCreated calls onSongsChanged, which reads it back,
 * sets the name label and starts a SongLoader with the duration filter, and onSongsLoaded passes
 * the result to showSongs. showSongs builds a SongsAdapter on the first load, together with the
 * tap-to-play handler and native-ad registration, and only updates the items after that. A removal
 * deletes the member row through the MediaStore provider and, on success, reloads the list through
 * onSongsChanged.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.ads.NativeAdController;
import lorbelor.playmee.musicplayer.pro.adapters.SongsAdapter;
import lorbelor.playmee.musicplayer.pro.async.SongLoader;
import lorbelor.playmee.musicplayer.pro.classes.Album;
import lorbelor.playmee.musicplayer.pro.classes.ListItem;
import lorbelor.playmee.musicplayer.pro.classes.MediaListUtils;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;
import lorbelor.playmee.musicplayer.pro.playback.MediaPlayerActivity;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import com.appodeal.ads.NativeAd;

import java.util.List;

public class PlaylistFragment extends SongsFragment implements SongLoader.SongLoadListener, NativeAdController.AdListener {


    public static final String TAG = PlaylistFragment.class.getSimpleName();
    private Playlist playlist;
    private TypefaceTextView nameView;


    /**
     * The playlist is stored as a Serializable under KEY_PLAYLIST, the same key onSongsChanged
     * reads.
     */
    public static PlaylistFragment newInstance(Playlist playlist) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_PLAYLIST", playlist);
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(args);
        return fragment;

    }


    @Override
    protected int getLayoutId() {
        return R.layout.playlist;
    }

    @Override
    protected void removeFromPlaylist(int position) {
        super.removeFromPlaylist(position);
        MediaTrack mediaTrack = getSongAt(position);
        Log.d("SongRemove", "Call BaseSongFragment overridde " + position);

        // A null track, for example from a row with no song data, skips the delete without any
        // message.
        if (mediaTrack != null) {
            int removed = removeSongFromPlaylist(getActivity(), playlist.getPlaylistId(), mediaTrack.getTrackId());
            // Success means at least one row was deleted; the list is then reloaded from the
            // provider.
            if (removed > 0) {
                Toast.makeText(getActivity(), "Removed successfully", Toast.LENGTH_LONG).show();
                onSongsChanged();
            } else {
                Toast.makeText(getActivity(), "Failed to remove", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Deletes every member row of that playlist on the external volume whose audio id equals
     * trackId; for track 42 the selection is AUDIO_ID=? with the argument "42". Returns the number
     * of rows deleted, or 0 if the provider throws.
     */
    public int removeSongFromPlaylist(Context context, long playlistId, long trackId) {
        int count = 0;
        final ContentResolver resolver = context.getContentResolver();
        try {

            final Uri external = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            count = resolver.delete(external
                    , MediaStore.Audio.Playlists.Members.AUDIO_ID
                            + "=?"
                    , new String[]{Long.toString(trackId)});

            Log.d(TAG, "tracks deleted=" + count);
        } catch (Exception e) {
            Log.d("SongRemove", "Call BaseSongFragment  " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        Log.d("SongRemove", "Call BaseSongFragment count " + count);

        return count;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sortMode = 96;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        nameView = view.findViewById(R.id.playlistname);
    }

    @Override
    protected void onSongsChanged() {
        // Depends on the arguments set by newInstance and reads them on every call; if the stored
        // playlist is null, the name and list stay unchanged.
        playlist = (Playlist) getArguments().getSerializable("KEY_PLAYLIST");
        if (playlist != null) {
            nameView.setText(playlist.getPlaylistName());
            loadPlaylistSongs(playlist);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onSongsChanged();
    }

    private void showSongs(List<MediaTrack> songs) {
        // A missing adapter marks the first load: the click handler and ad registration are set up
        // only here, while reloads after a removal just replace the items.
        if (listView.getAdapter() == null) {
            adapter = new SongsAdapter(getActivity(), MediaListUtils.wrapSongs(songs), "title");
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    playSongAt(position);
                }
            });
            NativeAdController.getInstance(getActivity()).registerListener(getActivity(), this);
        } else {
            ((SongsAdapter) listView.getAdapter()).updateItems(MediaListUtils.wrapSongs(songs), "title");
        }

    }

    @Override
    public void onDestroy() {
        NativeAdController.getInstance(getActivity()).unregisterListener(this);
        super.onDestroy();
    }

    /**
     * Returns null for a missing entry, for null data, or for any exception, such as a row whose
     * data is not a MediaTrack.
     */
    private MediaTrack getSongAt(int position) {
        try {
            ListItem listItem = adapter.getEntry(position);
            if (listItem != null) {
                MediaTrack mediaTrack = (MediaTrack) listItem.getData();
                if (mediaTrack != null) {
                    return mediaTrack;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void openPlayer() {
        // Opens the player on every call, without the open-player preference check that
        // GenreFragment makes.
        startActivity(new Intent(getActivity(), MediaPlayerActivity.class));
    }

    private void loadPlaylistSongs(Playlist playlist) {
        // With a filter value of 30 the selection is "duration>=30", so shorter songs are left out
        // of this view.
        String criteria = "duration>=" + AppPrefs.getDurationFilter(getActivity());
        SongLoader songLoader = new SongLoader(getActivity());
        songLoader.setListener(this).setSelection(criteria).setPlaylist(playlist);
    }

    @Override
    public void onAlbumSongsLoaded(Album album, List<MediaTrack> songs, long count) {

    }

    @Override
    public void onAlbumsSongsLoaded(List<Album> albums, List<MediaTrack> songs, long count) {

    }

    @Override
    public void onSongsLoaded(List<MediaTrack> songs, long count) {
        // Results that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            showSongs(songs);
        }
    }

    @Override
    public void onError(String message) {
        if (isAdded()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNewAd(NativeAd ad) {
        // Ads that arrive before the adapter exists, or after the fragment is detached, are
        // discarded.
        if (isAdded() && adapter != null) {
            adapter.insertNativeAds(ad);
        }
    }
}
