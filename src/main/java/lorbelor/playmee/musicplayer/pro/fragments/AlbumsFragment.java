/*
 * Shows the device's albums in an auto-fitting grid and runs album actions on them: play, add to a
 * playlist, create a playlist and delete. Albums come from an AlbumFetchTask whose results arrive
 * through onAlbums. The first delivery builds the adapter and the long-press QuickAction menu, and
 * later deliveries only swap the items. A long press stores selectedAlbum, and the chosen menu
 * action id routes into onItemClick, which loads that album's songs with SongLoader. The ray menu
 * and its second-layer buttons drive search, sorting, settings and multi-select, where the songs
 * of the selected albums load asynchronously and are then played, added or deleted.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.adapters.common.AlbumAdapter;
import lorbelor.playmee.musicplayer.pro.async.AlbumFetchTask;
import lorbelor.playmee.musicplayer.pro.async.SongLoader;
import lorbelor.playmee.musicplayer.pro.classes.Album;
import lorbelor.playmee.musicplayer.pro.classes.MediaCategory;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;
import lorbelor.playmee.musicplayer.pro.dialogs.PlaylistChooserDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.PlaylistCreateDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.SongDeleteDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.SortDialog;
import lorbelor.playmee.musicplayer.pro.menu.ActionItem;
import lorbelor.playmee.musicplayer.pro.menu.QuickAction;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.ui.GridAutofitLayoutManager;

import java.util.List;

/**
 * Implements the listener interfaces of the fetch task, the adapter, the dialogs, the sort dialog
 * and QuickAction itself, so each of those callbacks lands on this fragment and shares its fields.
 */
public class AlbumsFragment extends BaseRayMenuFragment implements TextWatcher, View.OnClickListener, AlbumAdapter.OnItemLongClickListener, AlbumFetchTask.AlbumListener, PlaylistChooserDialog.PlaylistChooserListener, SongDeleteDialog.SongDeleteListener, PlaylistCreateDialog.PlaylistCreateListener, SortDialog.Listener, QuickAction.ItemClickListener {


    private static final String TAG = AlbumsFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    /**
     * Album whose long press opened the context menu. onItemLongClick sets it and each context
     * action reads it, so it stays in force until the next long press.
     */
    private Album selectedAlbum;
    /**
     * Built once, together with the adapter, in showAlbums.
     */
    protected QuickAction contextMenu;
    /**
     * Songs waiting for SD card write access. When both are set, onActivityResult prefers
     * pendingSong, and the delete callbacks clear them once a deletion ends.
     */
    private MediaTrack pendingSong;
    protected List<MediaTrack> pendingSongs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sort mode for this screen. onSortSavedScreen93 is the sort callback that reloads albums
        // here.
        sortMode = 93;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.l_albums, container, false);

        recyclerView = v.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        // getDimension returns pixels as a float, which is truncated to int. The layout manager
        // fits as many columns of that width as the grid allows.
        float columnWidth = getResources().getDimension(R.dimen.album_grid_item_width);
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(getActivity(), (int) columnWidth));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // rayMenu is inherited. It must be set here before addMenuIcons and onResume use it.
        rayMenu = v.findViewById(R.id.ray);

        // All five second-layer buttons share this fragment's onClick, which tells them apart by
        // view id.
        v.findViewById(R.id.bRSearchBack).setOnClickListener(this);
        v.findViewById(R.id.bRBack).setOnClickListener(this);
        v.findViewById(R.id.bRPlay).setOnClickListener(this);
        v.findViewById(R.id.bRAdd).setOnClickListener(this);
        v.findViewById(R.id.bRDelete).setOnClickListener(this);

        EditText searchBox = v.findViewById(R.id.search_box);
        // Each keystroke reaches onTextChanged, which filters the adapter.
        searchBox.addTextChangedListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // Loading starts only once the view exists, because showAlbums needs recyclerView.
        // addMenuIcons relies on rayMenu from onCreateView.
        loadAlbums();
        addMenuIcons();
    }

    private void loadAlbums() {
        // With the folder filter on, only albums under the selected folders are fetched. Both
        // branches apply the duration filter and the saved album sort order.
        if (AppPrefs.isFolderFilterOn(getActivity())) {
            new AlbumFetchTask(getActivity(), AppPrefs.getDurationFilter(getActivity()))
                    .withSortOrder(AppPrefs.getAlbumsSortQuery(getActivity()))
                    .withPathFilters(AppPrefs.getSelectedFolders(getActivity()))
                    .withListener(this)
                    .start();
        } else {
            new AlbumFetchTask(getActivity(), AppPrefs.getDurationFilter(getActivity())).withSortOrder(AppPrefs.getAlbumsSortQuery(getActivity())).withListener(this).start();
        }
    }

    /**
     * The fetch can finish after the fragment is detached or before its view exists, so it does
     * nothing then. A second call, such as a reload after a sort change, keeps the existing
     * adapter and its context menu and only replaces the items.
     */
    protected void showAlbums(List<Album> albums) {
        if (getActivity() != null && recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                Log.d(TAG, "Adapter is null, creating now...");
                adapter = new AlbumAdapter(getActivity(), albums);
                adapter.setListener(this);
                recyclerView.setAdapter(adapter);
                buildContextMenu();
            } else {
                adapter.updateItems(albums);
            }
        } else {
            Log.d(TAG, "Activity is null, returning..");
        }
    }


    /**
     * Each icon's drawable resource id doubles as its view id, which lets onClick switch on
     * R.drawable values to tell the ray items apart.
     */
    private void addMenuIcons() {
        for (int iconId : getRayMenuIcons()) {
            ImageView icon = new ImageView(getActivity());
            icon.setId(iconId);
            icon.setImageResource(iconId);
            rayMenu.addItem(icon, this);
            Log.d(TAG, "Item Id: " + icon.getId());
        }
    }

    /**
     * Overridable list of ray menu icons. An id with no matching case in onClick is shown but does
     * nothing when tapped.
     */
    protected int[] getRayMenuIcons() {
        return new int[]{R.drawable.composer_icn_search, R.drawable.composer_button_multiselect, R.drawable.composer_button_sort, R.drawable.composer_icn_settings};
    }

    /**
     * The action ids 1, 2, 7 and 6 must match the cases in onItemClick.
     */
    private void buildContextMenu() {
        contextMenu = new QuickAction(getActivity());

        ActionItem play = new ActionItem(1, getActivity().getResources().getString(R.string.play), ContextCompat.getDrawable(getActivity(), R.drawable.menu_play));
        contextMenu.addActionItem(play);

        ActionItem queue = new ActionItem(2, getActivity().getResources().getString(R.string.add_to_playlist), ContextCompat.getDrawable(getActivity(), R.drawable.menu_queue));
        contextMenu.addActionItem(queue);

        ActionItem playlist = new ActionItem(7, getActivity().getResources().getString(R.string.create_playlist), ContextCompat.getDrawable(getActivity(), R.drawable.menu_queue));
        contextMenu.addActionItem(playlist);

        ActionItem delete = new ActionItem(6, getActivity().getResources().getString(R.string.delete), ContextCompat.getDrawable(getActivity(), R.drawable.menu_delete));
        contextMenu.addActionItem(delete);
        // A chosen action comes back to onItemClick with its action id.
        contextMenu.setItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, the ray menu is toggled open if it is currently collapsed.
        if (!rayMenu.rayLayout.isExpanded()) toggleRayMenu();
    }

    private void handleAlbums(List<Album> albums) {
        Log.d(TAG, "Albums Size: " + albums.size());
        showAlbums(albums);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAlbums(List<Album> albums) {
        // isAdded drops results that arrive after the fragment has left its activity.
        if (isAdded()) handleAlbums(albums);
    }

    @Override
    public void onAlbumsError(String error) {
        if (isAdded()) Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemLongClick(View anchor, Album album) {
        // Kept for the next menu choice, since the QuickAction callback carries only a position
        // and an action id.
        selectedAlbum = album;
        contextMenu.showFromView(anchor);
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        switch (actionId) {
            case 1:
                // loadAlbumSongs returns the list directly, so the songs are loaded before this
                // action returns. Play replaces the current play list with the album's songs,
                // tagged as an album, and starts the first one. A null or empty list does nothing.
                List<MediaTrack> songs = new SongLoader(getActivity()).loadAlbumSongs(selectedAlbum);
                if (songs != null && songs.size() > 0)
                    PlayListManager.getInstance(getActivity()).replacePlayList(songs, MediaCategory.ALBUM).playFirst();
                break;
            case 2:
                // Add asks the user which playlist should receive the album's songs.
                songs = new SongLoader(getActivity()).loadAlbumSongs(selectedAlbum);
                if (songs != null && songs.size() > 0)
                    new PlaylistChooserDialog(songs).setListener(this).show(getActivity());
                break;
            case 7:
                createPlaylist();
                break;

            case 6:
                deleteAlbumSongs();
                break;
        }
    }

    private void createPlaylist() {
        List<MediaTrack> tracks = new SongLoader(getActivity()).loadAlbumSongs(selectedAlbum);
        // Unlike play and add, an empty song list still opens the create dialog; only a null list
        // is skipped.
        if (tracks != null)
            new PlaylistCreateDialog(tracks).setListener(this).show(getActivity());
    }

    protected void deleteAlbumSongs() {
        List<MediaTrack> songs = new SongLoader(getActivity()).loadAlbumSongs(selectedAlbum);
        if (songs != null && songs.size() > 0) {
            // songs outside the emulated storage may need SD card write access
            boolean externalFound = false;
            for (MediaTrack song : songs) {
                // A path that contains neither marker counts as external, and one such song routes
                // the whole batch through the permission check. Example:
                // /storage/emulated/0/Music/a.mp3 contains "emulated", so it stays internal.
                if (!song.getPath().contains("emulated") && !song.getPath().contains("storage0")) {
                    externalFound = true;
                    break;
                }//if
            }//for
            // Before Lollipop, or when every song is internal, the delete dialog opens at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && externalFound) {
                deleteWithPermission(songs);
            } else {
                new SongDeleteDialog(songs).setListener(this).show(getActivity());
            }//else
        }//if
    }

    /**
     * Write access is tested only on the first song, and that answer decides for the whole batch.
     * Without access the songs are parked in pendingSongs and the SD card permission dialog opens;
     * onActivityResult resumes the deletion.
     */
    private void deleteWithPermission(List<MediaTrack> songs) {
        boolean canWrite = canWriteTo(songs.get(0));
        if (canWrite) {
            new SongDeleteDialog(songs).setListener(this).show(getActivity());
        } else {
            // Clearing the single pending song makes onActivityResult pick the list.
            pendingSong = null;
            pendingSongs = songs;
            showSdCardPermissionDialog();
        }//else
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: requestCode: " + requestCode + " result code: " + resultCode);
        // Only request code 654 is handled. An OK result with data gets a persisted write grant on
        // the returned tree URI, saves it in AppPrefs and then reopens the delete dialog for
        // whatever was pending.
        if (requestCode == 654) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Persisting the grant keeps write access across restarts, so the next SD card
                    // deletion can pass the write check without asking again.
                    getActivity().getContentResolver().takePersistableUriPermission(data.getData(),
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    AppPrefs.setSdcardTreeUri(getActivity(), data.getData());
                    if (pendingSong != null) {
                        new SongDeleteDialog(pendingSong).setListener(this).show(getActivity());
                    } else if (pendingSongs != null) {
                        new SongDeleteDialog(pendingSongs).setListener(this).show(getActivity());
                    }
                }//if
            }//if
        }//if
    }

    @Override
    public void onDeleted(MediaTrack track) {
        if (isAdded()) {
            // The pending state is cleared once a delete finishes, so a later permission result
            // won't offer these songs again.
            pendingSong = null;
            showMessage(String.format(getResources().getString(R.string.f_delete_successful), track.getTitle()));
        }
    }

    @Override
    public void onDeletedCount(int deletedSongs) {
        if (isAdded()) {
            pendingSongs = null;
            showMessage(getString(R.string.delete_successful) + " " + deletedSongs);
        }
    }

    @Override
    public void onFailed() {
        if (isAdded()) {
            pendingSong = null;
            // A failure clears both kinds of pending state.
            pendingSongs = null;
            showMessage(getResources().getString(R.string.song_not_deleted));
        }
    }

    @Override
    public void onPlaylistCreated(Playlist playlist) {
        if (isAdded())
            showMessage(getString(R.string.playlist_created));
    }

    @Override
    public void onPlaylistCreateFailed(String error) {
        Log.d(TAG, error);
        if (isAdded())
            showMessage(getString(R.string.an_error_occurred));
    }

    @Override
    public void onSongAddedToPlaylist(Playlist playlist, MediaTrack track) {
        if (isAdded())
            showMessage(String.format(getActivity().getResources().getString(R.string.f_song_added_to_the_playlist_named), playlist.getPlaylistName()));
    }

    @Override
    public void onSongsAddedToPlaylist(Playlist playlist, List<MediaTrack> tracks) {
        if (isAdded())
            showMessage(String.format(getActivity().getResources().getString(R.string.f_songs_added_to_the_playlist_named), playlist.getPlaylistName()));
    }

    @Override
    public void onNewPlaylistSong(String playlistName, MediaTrack track) {
        if (isAdded())
            showMessage(String.format(getActivity().getResources().getString(R.string.an_error_occurred), track.getTitle()));
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick " + v.getId());
        // Ray items match by their drawable ids (see addMenuIcons), and the second-layer buttons
        // match by layout ids.
        switch (v.getId()) {
            case R.drawable.composer_icn_search:
                showSearch();
                break;

            case R.drawable.composer_icn_settings:
                Log.d(TAG, "Setting icon clicked.");
                openSettings();
                break;

            case R.drawable.composer_button_multiselect:
                startMultiSelect();
                break;

            case R.drawable.composer_button_sort:
                showSortDialog();
                break;

            case R.id.bRAdd:
                toggleRayMenu();
                // The songs of the selected albums load asynchronously. Only onAlbumsSongsLoaded
                // acts, by offering the playlist chooser with the tracks, and errors are ignored.
                List<Album> albums = adapter.getSelectedItems();
                new SongLoader(getActivity()).setListener(new SongLoader.SongLoadListener() {
                    @Override
                    public void onSongsLoaded(List<MediaTrack> tracks, long songQueryId) {

                    }

                    @Override
                    public void onAlbumsSongsLoaded(List<Album> albums, List<MediaTrack> tracks, long songQueryId) {
                        new PlaylistChooserDialog(tracks).setListener(AlbumsFragment.this).show(getActivity());
                    }

                    @Override
                    public void onAlbumSongsLoaded(Album album, List<MediaTrack> tracks, long songQueryId) {

                    }

                    @Override
                    public void onError(String message) {

                    }
                }).setAlbums(albums);
                break;

            case R.id.bRBack:
            // Both back buttons only toggle the ray menu.
            case R.id.bRSearchBack:
                toggleRayMenu();
                break;

            case R.id.bRDelete:
                toggleRayMenu();
                // Same pattern as add, but the loaded tracks go to deleteSongs.
                albums = adapter.getSelectedItems();
                new SongLoader(getActivity()).setListener(new SongLoader.SongLoadListener() {
                    @Override
                    public void onSongsLoaded(List<MediaTrack> tracks, long songQueryId) {

                    }

                    @Override
                    public void onAlbumsSongsLoaded(List<Album> albums, List<MediaTrack> tracks, long songQueryId) {
                        deleteSongs(tracks);
                    }

                    @Override
                    public void onAlbumSongsLoaded(Album album, List<MediaTrack> tracks, long songQueryId) {

                    }

                    @Override
                    public void onError(String message) {

                    }
                }).setAlbums(albums);
                break;

            case R.id.bRPlay:
                toggleRayMenu();
                // Same pattern again, with the loaded tracks handed to playSongs.
                albums = adapter.getSelectedItems();
                new SongLoader(getActivity()).setListener(new SongLoader.SongLoadListener() {
                    @Override
                    public void onSongsLoaded(List<MediaTrack> tracks, long songQueryId) {

                    }

                    @Override
                    public void onAlbumsSongsLoaded(List<Album> albums, List<MediaTrack> tracks, long songQueryId) {
                        playSongs(tracks);
                    }

                    @Override
                    public void onAlbumSongsLoaded(Album album, List<MediaTrack> tracks, long songQueryId) {

                    }

                    @Override
                    public void onError(String message) {

                    }
                }).setAlbums(albums);
                break;
        }
    }

    /**
     * Applies the same external-path check as deleteAlbumSongs to a multi-select batch. A null or
     * empty list does nothing.
     */
    protected void deleteSongs(List<MediaTrack> tracks) {
        if (tracks != null && tracks.size() > 0) {
            // songs outside the emulated storage may need SD card write access
            boolean externalFound = false;
            for (MediaTrack song : tracks) {
                if (!song.getPath().contains("emulated") && !song.getPath().contains("storage0")) {
                    externalFound = true;
                    break;
                }//if
            }//for
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && externalFound) {
                deleteWithPermission(tracks);
            } else {
                new SongDeleteDialog(tracks).setListener(this).show(getActivity());
            }//else
        }//if
    }

    /**
     * Like the play action, but for the tracks of the selected albums. A null or empty list is
     * ignored.
     */
    protected void playSongs(List<MediaTrack> tracks) {
        if (tracks != null && tracks.size() > 0)
            PlayListManager.getInstance(getActivity()).replacePlayList(tracks, MediaCategory.ALBUM).playFirst();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text can change before the first albums arrive, when no adapter exists yet.
        if (adapter != null)
            adapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onSearchClosed() {
        // An empty filter restores the full list when search closes.
        if (adapter != null)
            adapter.getFilter().filter("");
    }

    @Override
    protected SortDialog.Listener getSortListener() {
        // Choices made in the sort dialog report back to this fragment.
        return this;
    }

    @Override
    public void onSortSavedScreen100() {

    }

    @Override
    public void onSortSavedScreen99() {

    }

    @Override
    public void onSortSavedScreen97() {

    }

    @Override
    public void onSortSavedScreen93() {
        // The reload reads the newly saved sort order from AppPrefs, and then the ray menu is
        // toggled.
        if (isAdded()) {
            loadAlbums();
            toggleRayMenu();
        }
    }

    @Override
    public void onSortSavedScreen98() {

    }

    @Override
    public void onSortSavedScreen94() {

    }

    @Override
    public void onCancel() {

    }

    protected void startMultiSelect() {
        showMessage(getString(R.string.multi_select_initiated));
        // Selection mode begins only after the 1000 ms fade. By then the view may be destroyed,
        // hence the null check; before the first albums arrive there is no adapter to set.
        runAfterFade(1000, new Runnable() {
            @Override
            public void run() {
                View view = getView();
                if (view != null) {
                    if (adapter != null) adapter.setSelectionMode(true);
                    View layer =  view.findViewById(R.id.raySecondLayerContainer);
                    if (layer != null){
                        layer.setVisibility(View.VISIBLE);
                        layer.startAnimation(createFadeInAnimation(500));
                    }//if
                }//if
            }//run
        });
    }

    @Override
    protected void onRayMenuShown() {
        // Going back to the ray menu ends multi-select and drops any checked albums.
        if (adapter != null) {
            adapter.setSelectionMode(false);
            adapter.clearSelection();
        }//if
    }
}
