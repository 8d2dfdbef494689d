/*
 * Shows the device's artists in a searchable list, opening an artist screen on tap and a
 * quick-action menu on long press for playing, adding to a playlist or creating a playlist from
 * all of that artist's songs. ArtistLoader delivers the artists to onArtists. The first result
 * builds the adapter, the ad subscription and the quick menu, and later results only swap the
 * items. The radial menu drives search, sort and settings, and a saved sort reloads the list.
 * Deleting an artist's songs may first ask for SD card tree access, with the waiting tracks kept
 * in fields until onActivityResult or a delete callback clears them.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.ActivityArtist;
import lorbelor.playmee.musicplayer.pro.adapters.PlaylistArtistAdapter;
import lorbelor.playmee.musicplayer.pro.ads.NativeAdController;
import lorbelor.playmee.musicplayer.pro.async.ArtistLoader;
import lorbelor.playmee.musicplayer.pro.async.SongLoader;
import lorbelor.playmee.musicplayer.pro.classes.Artist;
import lorbelor.playmee.musicplayer.pro.classes.ListItem;
import lorbelor.playmee.musicplayer.pro.classes.MediaCategory;
import lorbelor.playmee.musicplayer.pro.classes.MediaListUtils;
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

import com.appodeal.ads.NativeAd;

import java.util.List;

/**
 * Acts as the listener for every loader, dialog and menu it opens. The callbacks that touch views
 * or resources check isAdded() first, since results can arrive after the fragment is detached.
 */
public class ArtistListFragment extends BaseRayMenuFragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemLongClickListener,
        ArtistLoader.ArtistListener,NativeAdController.AdListener,PlaylistChooserDialog.PlaylistChooserListener,SongDeleteDialog.SongDeleteListener,
        PlaylistCreateDialog.PlaylistCreateListener,SortDialog.Listener,QuickAction.ItemClickListener
{
    private static final String TAG = ArtistListFragment.class.getSimpleName();
    private ListView listView;
    private PlaylistArtistAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 94 is this screen's sort mode; the matching onSortSavedScreen94 is the only sort
        // callback here that does anything.
        sortMode = 94;
    }

    /**
     * Built in setupSongMenu on the first artist result, so it stays null until the list has
     * loaded once.
     */
    protected QuickAction menu;
    /**
     * Set by a long press and read by every quick-menu action; it keeps its last value between
     * presses.
     */
    private Artist selectedArtist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.l_artists, container, false);
        listView = v.findViewById(R.id.PlayList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Each row wraps its data in a ListItem. A row whose data is not an Artist
                    // makes the cast throw, and the catch turns that tap into a no-op.
                    Artist artist = (Artist) ((ListItem) listView.getAdapter().getItem(i)).getData();
                    if (artist != null) {
                        Intent intent = new Intent(getActivity(), ActivityArtist.class);
                        intent.putExtra("KEY_ARTIST", artist);
                        startActivity(intent);
                    }
                } catch (Exception e) {e.printStackTrace();}
            }
        });
        listView.setOnItemLongClickListener(this);
        registerForContextMenu(listView);

        rayMenu = v.findViewById(R.id.ray);
        // These buttons share onClick with the radial menu items, which is why both kinds of id
        // appear in its switch.
        v.findViewById(R.id.bRSearchBack).setOnClickListener(this);
        v.findViewById(R.id.bRBack).setOnClickListener(this);
        v.findViewById(R.id.bRPlay).setOnClickListener(this);
        v.findViewById(R.id.bRAdd).setOnClickListener(this);
        v.findViewById(R.id.bRDelete).setOnClickListener(this);
        EditText searchBox = v.findViewById(R.id.search_box);
        searchBox.addTextChangedListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the views exist, because the result callback writes to
        // listView.
        loadArtists();
        setupRayMenu();
    }

    private void loadArtists()
    {
        // Both branches build the same loader with the saved artist sort query. With the folder
        // filter on, the selected folders are also passed as paths.
        if(AppPrefs.isFolderFilterOn(getActivity())){
            ArtistLoader artistLoader = new ArtistLoader(getActivity());
            artistLoader
                    .setSortOrder(AppPrefs.getArtistsSortQuery(getActivity()))
                    .setPaths(AppPrefs.getSelectedFolders(getActivity()))
                    .setListener(this).start();
        }
        else{
            ArtistLoader artistLoader = new ArtistLoader(getActivity());
            artistLoader
                    .setSortOrder(AppPrefs.getArtistsSortQuery(getActivity()))
                    .setListener(this).start();
        }
    }

    private void showArtists(List<Artist> artists)
    {
        // An absent adapter marks the first load. That call creates the adapter, subscribes to
        // native ads and builds the quick menu. Later loads, such as after a sort change, keep the
        // same adapter and only replace its items.
        if(listView.getAdapter() == null)
        {
            adapter = new PlaylistArtistAdapter(MediaListUtils.wrapArtists(artists) , PlaylistArtistAdapter.Mode.ARTIST);
            listView.setAdapter(adapter);
            NativeAdController.getInstance(getActivity()).registerListener(getActivity(),this);
            setupSongMenu();
        }
        else
        adapter.setItems(MediaListUtils.wrapArtists(artists));
    }

    @Override
    public void onDestroy() {
        // Matches the registration made in showArtists.
        NativeAdController.getInstance(getActivity()).unregisterListener(this);
        super.onDestroy();
    }

    private void setupRayMenu() {

        int[] menuItems = getRayMenuIcons();
        for (int i : menuItems) {
            ImageView item = new ImageView(getActivity());
            // Each drawable id doubles as the view id, so onClick can match a tapped item by its
            // R.drawable constant.
            item.setId(i);
            item.setImageResource(i);
            rayMenu.addItem(item, this);
            Log.d(TAG, "Item Id: " + item.getId());
        }
    }

    protected int[] getRayMenuIcons() {
        // The order of these icons is the order in which setupRayMenu adds them to the radial
        // menu.
        int[] menuItems = new int[]{
                R.drawable.composer_icn_search,
                R.drawable.composer_button_sort,
                R.drawable.composer_icn_settings,
        };
        return menuItems;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rayMenu != null) {
            // On resume, toggleRayMenu is called whenever the menu is not expanded; an expanded
            // menu is left as it is.
            if (!rayMenu.rayLayout.isExpanded()) {
                toggleRayMenu();
            }
        }
    }

    private void  setupSongMenu()
    {
        // The ids 1, 2 and 7 given here are the ones onItemClick switches on.
        menu  = new QuickAction(getActivity());
        ActionItem item = new ActionItem(1, getActivity().getResources().getString(R.string.play),ContextCompat.getDrawable(getActivity(),R.drawable.play));
        menu.addActionItem(item);
        item = new ActionItem(2, getActivity().getResources().getString(R.string.add_to_playlist), ContextCompat.getDrawable(getActivity(), R.drawable.menu_queue));
        menu.addActionItem(item);
        item = new ActionItem(7, getActivity().getResources().getString(R.string.create_playlist),ContextCompat.getDrawable(getActivity(), R.drawable.menu_queue));
        menu.addActionItem(item);
        menu.setItemClickListener(this);
    }

    @Override
    public void onArtist(Artist artist) {

    }

    @Override
    public void onArtists(List<Artist> artists) {
        if(isAdded()) {
            showArtists(artists);
        }
    }

    @Override
    public void onError(String s) {
        if(isAdded()){
            Toast.makeText(getActivity(),s,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNewAd(NativeAd ad) {
        if(isAdded()){
            if(adapter != null) {
                // Ads that arrive before the first artist result have no adapter to go into and
                // are dropped.
                adapter.insertNativeAds(ad);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        ListItem item = (ListItem) adapter.getItem(i);
        // type 4 marks an artist row
        if(item != null &&item.getType() == 4){
            selectedArtist = (Artist)item.getData();
        }
        // A row of any other type leaves selectedArtist as it was, so the menu then opens for the
        // artist from an earlier long press, or not at all if there was none. Returning true
        // consumes the press, so the plain item click does not also fire.
        if(selectedArtist != null)
        {
            menu.showFromView(view);
        }
        return true;
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        switch (actionId)
        {
            case 1:
                // Action 1 replaces the play queue with all of the artist's songs, tagged as an
                // ALBUM source, and starts from the first. A null or empty result leaves the queue
                // untouched.
                List<MediaTrack> songTracks    = new SongLoader(getActivity()).loadArtistSongs(selectedArtist);
                if(songTracks!= null  && songTracks.size() > 0)
                {
                    PlayListManager.getInstance(getActivity()).replacePlayList(songTracks, MediaCategory.ALBUM).playFirst();
                }
                break;
            case 2:
                // Action 2 opens the playlist chooser with the artist's songs, but only when that
                // list is non-empty.
                List<MediaTrack> songTracks2    = new SongLoader(getActivity()).loadArtistSongs(selectedArtist);
                if(songTracks2!= null  && songTracks2.size() > 0)
                new PlaylistChooserDialog(songTracks2).setListener(this).show(getActivity());
                break;
            case 6:
                deleteSelectedSongs();
                break;
            case 7:
                createPlaylistFromArtist();
                break;
        }
    }

    private void createPlaylistFromArtist()
    {
        List<MediaTrack> tracksToAdd = new SongLoader(getActivity()).loadArtistSongs(selectedArtist);
            // Only null is checked here, so an empty song list still opens the create dialog.
            if(tracksToAdd != null)
            {
                new PlaylistCreateDialog(tracksToAdd).setListener(this).show(getActivity());
            }
    }

    protected List<MediaTrack> songs;
    protected void deleteSelectedSongs()
    {
        List<MediaTrack> songTracks    = new SongLoader(getActivity()).loadArtistSongs(selectedArtist);
        if(songTracks!= null &&songTracks.size() > 0)
        {
            boolean onSdCard = false;
            for(MediaTrack mediaTrack : songTracks)
            {
                // A track counts as removable storage when its path contains neither "emulated"
                // nor "storage0". For example, /storage/emulated/0/a.mp3 stays internal, while
                // /storage/sdcard1/a.mp3 sets onSdCard. One such track sends the whole batch
                // through the permission check.
                if(!mediaTrack.getPath().contains("emulated") && !mediaTrack.getPath().contains("storage0"))
                {
                    onSdCard = true;
                    break;
                }
            }

            // Below Lollipop, or when every track is internal, the delete dialog opens directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&  onSdCard)
                confirmDelete(songTracks);
            else
                new SongDeleteDialog(songTracks).setListener(this).show(getActivity());
        }
    }

    private void confirmDelete(List<MediaTrack> deleteSongTracks)
    {
        // Write access is checked on the first track only and taken to hold for the whole list.
        // Without it, the tracks are kept in songs and pendingSong is cleared, so onActivityResult
        // reopens the dialog for this list rather than for a single song.
        if(canWriteTo(deleteSongTracks.get(0))) {
            new SongDeleteDialog(deleteSongTracks).setListener(this).show(getActivity());
        }
        else{
            pendingSong = null;
            songs = deleteSongTracks;
            showSdCardPermissionDialog();
        }
    }

    private MediaTrack pendingSong;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"onActivityResult: requestCode: "+requestCode+" result code: "+resultCode);
        // Handles request code 654. With an OK result and data, it keeps a persistable write grant
        // on the returned URI and saves it in AppPrefs. It then reopens the delete dialog for
        // pendingSong if that is set, otherwise for songs. Any other outcome leaves both fields as
        // they were.
        if(requestCode == 654)
        {
            if((resultCode == Activity.RESULT_OK) && (data != null))
            {
                getActivity().getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                AppPrefs.setSdcardTreeUri(getActivity(), data.getData());
                if(pendingSong != null) {
                    new SongDeleteDialog(pendingSong).setListener(this).show(getActivity());
                }
                else if(songs != null) {
                    new SongDeleteDialog(songs).setListener(this).show(getActivity());
                }
            }
        }
    }

    @Override
    public void onDeleted(MediaTrack song) {
        if(isAdded()) {
            // Clearing the waiting state after a delete keeps a later permission result from
            // reopening the dialog for tracks already handled.
            pendingSong = null;
            showMessage(String.format(getResources().getString(R.string.f_delete_successful), song.getTitle()));
        }
    }

    @Override
    public void onDeletedCount(int count) {
        if(isAdded()) {
            songs = null;
            showMessage(getString(R.string.delete_successful) + " " + count);
        }
    }

    @Override
    public void onFailed() {
        if(isAdded()) {
            // A failure clears both the single song and the list, so a later permission grant
            // opens no dialog.
            pendingSong = null;
            songs = null;
            showMessage(getResources().getString(R.string.song_not_deleted));
        }
    }

    @Override
    public void onPlaylistCreated(Playlist playlist) {
        if(isAdded()) {
            showMessage(getString(R.string.playlist_created));
        }
    }

    @Override
    public void onPlaylistCreateFailed(String reason) {
        Log.d(TAG,reason);
        if(isAdded()) {
            showMessage(getString(R.string.an_error_occurred));
        }
    }

    @Override
    public void onSongAddedToPlaylist(Playlist playlist, MediaTrack mediaTrack) {
        if(isAdded()) {
            showMessage(String.format(getActivity().getResources().getString(R.string.f_song_added_to_the_playlist_named), playlist.getPlaylistName()));
        }
    }

    @Override
    public void onSongsAddedToPlaylist(Playlist playlist, List<MediaTrack> mediaTracks) {
        if(isAdded()) {
            showMessage(String.format(getActivity().getResources().getString(R.string.f_songs_added_to_the_playlist_named), playlist.getPlaylistName()));
        }
    }

    @Override
    public void onNewPlaylistSong(String playlistName, MediaTrack mediaTrack) {
        if(isAdded()) {
            showMessage(String.format(getActivity().getResources().getString(R.string.an_error_occurred), mediaTrack.getTitle()));
        }
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick " + view.getId());
        switch (view.getId()) {
            // The first three cases match radial menu items, whose view ids were set to these
            // drawable ids in setupRayMenu. The three back and play buttons all just toggle the
            // radial menu.
            case R.drawable.composer_button_sort:
                showSortDialog();
                break;
            case R.drawable.composer_icn_settings: {
                Log.d(TAG, "Setting icon clicked.");
                openSettings();
                break;
            }
            case R.drawable.composer_icn_search:
                showSearch();
                break;
            case R.id.bRSearchBack:
                toggleRayMenu();
                break;
            case R.id.bRBack:
                toggleRayMenu();
                break;
            case R.id.bRPlay:
                toggleRayMenu();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Each keystroke runs the adapter's filter on the typed text; before the first artist
        // result there is no adapter, and typing does nothing.
        if(adapter != null)
        adapter.getFilter().filter(charSequence);
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    @Override
    protected void onSearchClosed() {
        // Filtering on an empty string is how the list is reset when search closes.
        if(adapter != null)
        adapter.getFilter().filter("");
    }

    @Override
    protected SortDialog.Listener getSortListener() {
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

    }

    @Override
    public void onSortSavedScreen98() {

    }

    @Override
    public void onSortSavedScreen94() {
        // A saved artist sort reloads through loadArtists, which rereads the sort query from
        // AppPrefs. showArtists then reuses the existing adapter.
        if(isAdded()) {
            loadArtists();
            toggleRayMenu();
        }
    }

    @Override
    public void onCancel() {

    }
}
