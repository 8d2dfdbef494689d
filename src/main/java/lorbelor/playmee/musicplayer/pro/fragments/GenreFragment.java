/*
 * Lists music genres in a searchable list and lets the user play, add to a playlist or delete the
 * songs of several selected genres at once. Genres come from GenreLoader once the view exists and
 * are wrapped into a NativeAdSongAdapter, which also takes native ads after it has been created;
 * the search box filters that adapter. The ray-menu icons switch the list into multi-selection,
 * and the Play, Add and Delete buttons then turn the selected genres into albums with
 * AlbumFetchTask and the albums into songs with SongLoader before acting. onRayMenuShown ends
 * multi-selection by going back to single choice and clearing the selection.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.content.Intent;
import android.os.Bundle;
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
import lorbelor.playmee.musicplayer.pro.activities.ActivityGenre;
import lorbelor.playmee.musicplayer.pro.ads.NativeAdController;
import lorbelor.playmee.musicplayer.pro.adapters.NativeAdSongAdapter;
import lorbelor.playmee.musicplayer.pro.async.AlbumFetchTask;
import lorbelor.playmee.musicplayer.pro.async.GenreLoader;
import lorbelor.playmee.musicplayer.pro.async.SongLoader;
import lorbelor.playmee.musicplayer.pro.classes.Album;
import lorbelor.playmee.musicplayer.pro.classes.Genre;
import lorbelor.playmee.musicplayer.pro.classes.ListItem;
import lorbelor.playmee.musicplayer.pro.classes.MediaCategory;
import lorbelor.playmee.musicplayer.pro.classes.MediaListUtils;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;
import lorbelor.playmee.musicplayer.pro.dialogs.PlaylistChooserDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.SongDeleteDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.SortDialog;
import lorbelor.playmee.musicplayer.pro.playback.MediaPlayerActivity;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import com.appodeal.ads.NativeAd;

import java.util.List;

public class GenreFragment extends BaseRayMenuFragment implements TextWatcher, View.OnClickListener, GenreLoader.GenreListener, NativeAdController.AdListener {

    private static final String TAG = GenreFragment.class.getSimpleName();
    /**
     * Latest list from the loader; it is null until onGenres runs and is replaced on each
     * delivery.
     */
    private List<Genre> genres;

    private ListView genreList;
    /**
     * Created by the first refreshGenres call and null before it, which is why the text, ad and
     * menu handlers test it.
     */
    private NativeAdSongAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.l_genres,
                container, false);
        genreList = v.findViewById(R.id.PlayList);
        // One handler serves both modes: with multiple choice on, a tap toggles the row's
        // selection; otherwise it opens the genre's detail screen.
        genreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (genreList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                        adapter.toggleSelection(position);
                    } else {
                        // Reads the item through genreList's own adapter; any exception here, such
                        // as a row whose data is not a Genre, is printed and the tap does nothing.
                        ListItem listItem = (ListItem) genreList.getAdapter().getItem(position);
                        Genre genre = (Genre) listItem.getData();
                        Intent details = new Intent(getActivity(), ActivityGenre.class);
                        // The Genre goes into the intent under "genre_key", so the receiving
                        // screen has to use the same key.
                        details.putExtra("genre_key", genre);
                        startActivity(details);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rayMenu = v.findViewById(R.id.ray);
        v.findViewById(R.id.bRSearchBack).setOnClickListener(this);
        v.findViewById(R.id.bRBack).setOnClickListener(this);
        v.findViewById(R.id.bRPlay).setOnClickListener(this);
        v.findViewById(R.id.bRAdd).setOnClickListener(this);
        v.findViewById(R.id.bRDelete).setOnClickListener(this);

        EditText search = v.findViewById(R.id.search_box);
        search.addTextChangedListener(this);
        registerForContextMenu(genreList);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Genres arrive asynchronously in onGenres or onError; the view must exist first because
        // refreshGenres uses genreList.
        GenreLoader loader = new GenreLoader(getActivity());
        loader.setListener(this).start();
        addIconButtons();

    }

    /**
     * Each icon's drawable id also becomes the view id, so onClick tells the menu items apart by
     * the same R.drawable constants; for example, the search icon's view has id
     * R.drawable.composer_icn_search and leads to showSearch.
     */
    private void addIconButtons() {
        int[] icons = getRayMenuIcons();
        for (int icon : icons) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setId(icon);
            imageView.setImageResource(icon);
            rayMenu.addItem(imageView, this);
            Log.d(TAG, "Item Id: " + imageView.getId());
        }
    }

    /**
     * Protected so a subclass can supply a different set; the sort case in onClick fires only for
     * a view with that id, and this list does not add one.
     */
    protected int[] getRayMenuIcons() {
        return new int[]{
                R.drawable.composer_icn_search,
                R.drawable.composer_button_multiselect,
                R.drawable.composer_icn_settings
        };
    }


    /**
     * The first delivery builds the adapter and registers for native ads, so ads never arrive
     * before there is an adapter to hold them; later deliveries only swap the wrapped items into
     * the existing adapter.
     */
    private void refreshGenres() {
        if (genreList.getAdapter() == null) {
            adapter = new NativeAdSongAdapter(getActivity(), MediaListUtils.wrapGenres(genres));
            genreList.setAdapter(adapter);
            NativeAdController.getInstance(getActivity()).registerListener(getActivity(), this);
        } else {
            adapter.setItems(MediaListUtils.wrapGenres(genres));
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in refreshGenres; the unregister call is made even if no
        // genres ever arrived.
        NativeAdController.getInstance(getActivity()).unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes, the ray menu is expanded if it is collapsed; the null
        // check skips this when rayMenu was never set.
        if (rayMenu != null && !rayMenu.rayLayout.isExpanded()) {
            toggleRayMenu();
        }
    }

    @Override
    public void onGenres(List<Genre> genres) {
        // Loader results can arrive after the fragment is detached; they are then dropped, and
        // genres and the adapter stay as they were.
        if (isAdded()) {
            this.genres = genres;
            refreshGenres();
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

    @Override
    protected SortDialog.Listener getSortListener() {
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            // Each keystroke re-filters the adapter with the whole current text; typing before the
            // genres load has no effect.
            adapter.getFilter().filter(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick " + v.getId());
        // Ray-menu items are matched by drawable id, set in addIconButtons, and the layout buttons
        // by view id, so both kinds of id share one switch.
        switch (v.getId()) {

            case R.drawable.composer_button_sort:
                showSortDialog();
                break;
            case R.drawable.composer_icn_search:
                showSearch();
                break;
            case R.drawable.composer_button_multiselect:
                startMultiSelection();
                break;
            case R.drawable.composer_icn_settings:
                Log.d(TAG, "Setting icon clicked.");
                openSettings();
                break;
            case R.id.bRBack:
            case R.id.bRSearchBack:
                // Leaving multi-selection: onRayMenuShown clears it, then the ray menu is brought
                // back.
                onRayMenuShown();
                toggleRayMenu();
                break;
            case R.id.bRPlay:
                // The selected genres are read inside loadAlbumsForAction before onRayMenuShown
                // clears the selection on the next line.
                loadAlbumsForAction(1);
                onRayMenuShown();
                toggleRayMenu();
                break;
            case R.id.bRAdd:
                loadAlbumsForAction(2);
                onRayMenuShown();
                toggleRayMenu();
                break;
            case R.id.bRDelete:
                loadAlbumsForAction(3);
                onRayMenuShown();
                toggleRayMenu();
                break;

        }
    }

    // action: 1 = play, 2 = add to playlist, 3 = delete
    private void loadAlbumsForAction(final int action) {
        // A raw List as the adapter returns it; with nothing selected, or a null result, only a
        // log line is written and no task starts.
        List genres = adapter.getSelectedGenres();
        if (genres != null && genres.size() > 0) {
            Log.d(TAG, "Loading albums for " + genres.size() + " genres");

            // Albums are fetched for the selected genres using the saved duration filter; the
            // action code is carried through both loaders as a final parameter.
            AlbumFetchTask task = new AlbumFetchTask(getActivity(), AppPrefs.getDurationFilter(getActivity()));
            task.withListener(new AlbumFetchTask.AlbumListener() {
                @Override
                public void onAlbums(List<Album> albums) {
                    Log.d(TAG, "Loaded " + albums.size());
                    // An empty album result ends the chain silently, with nothing shown to the
                    // user.
                    if (albums.size() > 0) {
                        loadSongsForAction(albums, action);
                    }
                }

                @Override
                public void onAlbumsError(String message) {
                    Log.d(TAG, "Failed to load " + message);
                }
            }).withGenres(genres).start();
        } else {
            Log.d(TAG, "Loading albums for 0 genres");
        }
    }

    /**
     * Second stage: loads every song of the given albums and applies the action to the combined
     * list in onAlbumsSongsLoaded; the other two song callbacks are empty.
     */
    private void loadSongsForAction(final List<Album> albums, final int action) {
        SongLoader songLoader = new SongLoader(getActivity());
        songLoader.setListener(new SongLoader.SongLoadListener() {
            @Override
            public void onSongsLoaded(List<MediaTrack> songs, long count) {

            }

            @Override
            public void onAlbumSongsLoaded(Album album, List<MediaTrack> songs, long count) {

            }

            @Override
            public void onAlbumsSongsLoaded(List<Album> albums, List<MediaTrack> songs, long count) {
                Log.d(TAG, "Loaded " + songs.size() + " for " + albums.size() + " albums");
                try {
                    if (action == 1) {
                        // Play replaces the current queue with these songs under the GENRE
                        // category and starts the first one, then opens the player screen only if
                        // that preference is on.
                        PlayListManager.getInstance(getActivity()).replacePlayList(songs, MediaCategory.GENRE).playFirst();
                        if (AppPrefs.isOpenPlayerScreen(getActivity())) {
                            startActivity(new Intent(getActivity(), MediaPlayerActivity.class));
                        }
                    } else if (action == 2) {
                        addSongsToPlaylist(songs);
                    } else if (action == 3) {
                        deleteSongs(songs);
                    }
                } catch (Exception e) {
                    // Any exception while acting is printed and swallowed, so a failed play, add
                    // or delete shows the user no message.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "Failed to load songs " + message);
            }
        });
        songLoader.setAlbums(albums);
    }

    private void deleteSongs(List<MediaTrack> songs) {

        // SongDeleteDialog handles confirming and deleting; this fragment only reports the outcome
        // and ignores the per-track callback.
        new SongDeleteDialog(songs).setListener(new SongDeleteDialog.SongDeleteListener() {
            @Override
            public void onDeleted(MediaTrack mediaTrack) {

            }

            @Override
            public void onDeletedCount(int count) {
                // The count is added after a space, so 4 deleted songs show the delete_successful
                // text followed by " 4".
                showMessage(getString(R.string.delete_successful) + " " + count);
            }

            @Override
            public void onFailed() {
                showMessage(getResources().getString(R.string.song_not_deleted));
            }
        }).show(getActivity());
    }

    private void addSongsToPlaylist(final List<MediaTrack> songs) {
        // The playlist is chosen in the dialog; only the bulk result and the per-track error
        // produce a message.
        new PlaylistChooserDialog(songs).setListener(new PlaylistChooserDialog.PlaylistChooserListener() {
            @Override
            public void onSongAddedToPlaylist(Playlist playlist, MediaTrack mediaTrack) {
            }

            @Override
            public void onSongsAddedToPlaylist(Playlist playlist, List<MediaTrack> songs) {
                showMessage(String.format(getActivity().getResources().getString(R.string.f_songs_added_to_the_playlist_named), playlist.getPlaylistName()));
            }

            @Override
            public void onNewPlaylistSong(String message, MediaTrack mediaTrack) {
                // The an_error_occurred format string receives the title of the failing track.
                showMessage(String.format(getActivity().getResources().getString(R.string.an_error_occurred), mediaTrack.getTitle()));
            }
        }).show(getActivity());
    }

    protected void startMultiSelection() {
        Log.d(TAG, "starting multiselection");
        showMessage(getString(R.string.multi_select_initiated));
        // The switch to multi-selection runs later, in a Runnable passed to runAfterFade with
        // 1000, after the message is shown.
        runAfterFade(1000, new Runnable() {
            @Override
            public void run() {
                View fragmentView = getView();
                // By the time the Runnable runs, the view may be gone; in that case nothing
                // changes.
                if (fragmentView != null) {
                    genreList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    // The genres may not have arrived yet; the choice mode alone holds then.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        adapter.setSelectionMode(true);
                    }

                    // Shows the second-layer container, if the layout has one, with a 500 fade-in.
                    View secondLayer = fragmentView.findViewById(R.id.raySecondLayerContainer);
                    if (secondLayer != null) {
                        secondLayer.setVisibility(View.VISIBLE);
                        secondLayer.startAnimation(createFadeInAnimation(500));
                    }
                }

            }
        });


    }

    @Override
    protected void onRayMenuShown() {
        // Called by the back and action buttons: single choice makes taps open genres again, and
        // the adapter leaves selection mode with nothing selected.
        genreList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (adapter != null) {
            adapter.setSelectionMode(false);
            adapter.clearSelection();
        }
    }
}
