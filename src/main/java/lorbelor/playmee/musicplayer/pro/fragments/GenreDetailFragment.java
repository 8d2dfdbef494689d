/*
 * Shows one genre's albums in a horizontal gallery and the songs of the album selected in it, and
 * plays a song by index within a queue tied to that genre and album. The genre comes from the
 * fragment arguments. After the base view setup, loadAlbums fetches its albums, and the gallery's
 * selection sets selectedAlbum. Song results are accepted only for the album still selected. The
 * song adapter and ad subscription are created on the first song result, and later results replace
 * the items and replay a list animation.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.adapters.ArtistAlbumsAdapter;
import lorbelor.playmee.musicplayer.pro.adapters.SongsAdapter;
import lorbelor.playmee.musicplayer.pro.async.AlbumFetchTask;
import lorbelor.playmee.musicplayer.pro.async.SongLoader;
import lorbelor.playmee.musicplayer.pro.ads.NativeAdController;
import lorbelor.playmee.musicplayer.pro.classes.Album;
import lorbelor.playmee.musicplayer.pro.classes.Genre;
import lorbelor.playmee.musicplayer.pro.classes.MediaCategory;
import lorbelor.playmee.musicplayer.pro.classes.MediaListUtils;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.ecogallery.EcoGallery;
import lorbelor.playmee.musicplayer.pro.ecogallery.EcoGalleryAdapterView;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import java.util.List;

public class GenreDetailFragment extends SongsFragment implements View.OnClickListener,AlbumFetchTask.AlbumListener,
        SongLoader.SongLoadListener,EcoGalleryAdapterView.OnItemSelectedListener
{
    private static final String TAG = GenreDetailFragment.class.getSimpleName();
    protected EcoGallery gallery;
    protected TypefaceTextView genreTitle;
    /**
     * Null until the gallery first reports a selection; playSongAt and onAlbumSongsLoaded both
     * read its id.
     */
    protected Album selectedAlbum;

    /**
     * The fragment must be created here, because loadAlbums reads "genre_key" from
     * getArguments() without a null check.
     */
    public static GenreDetailFragment newInstance(Genre genre) {
        Bundle b = new Bundle();
        b.putSerializable("genre_key", genre);
        GenreDetailFragment fragment = new GenreDetailFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int getLayoutId(){
        return R.layout.artist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 99 is this screen's sort mode, and mediaType is set to GENRE for this view.
        sortMode = 99;
        mediaType = MediaCategory.GENRE;
    }

    @Override
    protected void bindViews(View v){
        // After super's setup, this also binds the gallery and the title, which showAlbums and
        // loadAlbums use.
        super.bindViews(v);
        gallery = v.findViewById(R.id.gallery);
        genreTitle = v.findViewById(R.id.tV1);
    }

    private void showAlbums(List<Album> albums)
    {
        // An absent gallery adapter marks the first album result, and only then is the selection
        // listener attached. Later results swap the album list in place.
        if(gallery.getAdapter() == null)
        {
            gallery.setAdapter(new ArtistAlbumsAdapter(albums , getActivity()));
            gallery.setOnItemSelectedListener(this);
        }
        else{
            ((ArtistAlbumsAdapter)gallery.getAdapter()).setAlbums(albums);
        }
    }

    private void showSongs(List<MediaTrack> mediaTracks)
    {
        // The first result creates the adapter with the album sort column and subscribes to native
        // ads. Later results call updateItems with the genre sort query instead. Both paths replay
        // the list animation.
        if(listView.getAdapter() == null)
        {
            adapter = new SongsAdapter(getActivity(), MediaListUtils.wrapSongs(mediaTracks) , AppPrefs.getAlbumSortColumn(getActivity()));
            listView.setAdapter(adapter);
            setListAnimation();
            NativeAdController.getInstance(getActivity()).registerListener(getActivity(),this);
        }
        else{
            ((SongsAdapter)listView.getAdapter()).updateItems(MediaListUtils.wrapSongs(mediaTracks), getSortQuery());
            setListAnimation();
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration made in showSongs.
        NativeAdController.getInstance(getActivity()).unregisterListener(this);
        super.onDestroy();
    }

    @Override
    protected void playSongAt(int i)
    {
        PlayListManager playListManager = PlayListManager.getInstance(getActivity());
        // If the queue already comes from GENRE with this album's id stored as its sort order and
        // holds this screen's songs, it only jumps to the index, without rebuilding the queue.
        // selectedAlbum must be set first.
        if(playListManager.getPlayListSource() == MediaCategory.GENRE && playListManager.getPlayListSource().getSortOrder() == selectedAlbum.getId()
                && playListManager.getPlayList().equals(((SongsAdapter) listView.getAdapter()).getSongs()))
        {
            playListManager.setCurrentIndex(i).play();
        }
        else
        {
            // The album id set on the GENRE category here is what the check above reads back on
            // the next call.
            MediaCategory category = MediaCategory.GENRE;
            category.setSortOrder(selectedAlbum.getId());
            playListManager.replacePlayList(((SongsAdapter) listView.getAdapter()).getSongs(), category);
            playListManager.setCurrentIndex(i).play();
            // The player screen opens only when a new queue was built and the preference asks for
            // it; jumping within the current queue never opens it.
            if (AppPrefs.isOpenPlayerScreen(getActivity())) {
                openPlayer();
            }
        }
    }

    protected LayoutAnimationController layoutAnimation;
    private void setListAnimation()
    {
        // Built once and reused. Each row fades in and slides down from one row height above, 600
        // ms for both. With a delay of 0.25, each row starts 0.25 × 600 = 150 ms after the one
        // before.
        if (layoutAnimation == null) {
            AnimationSet set = new AnimationSet(true);

            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(600);
            set.addAnimation(animation);

            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(600);
            set.addAnimation(animation);

            layoutAnimation = new LayoutAnimationController(set, 0.25f);
        }
        listView.setLayoutAnimation(layoutAnimation);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Albums load only after super.onViewCreated, since loadAlbums writes to genreTitle, which
        // bindViews sets.
        loadAlbums();
    }

    protected void loadAlbums()
    {
        Genre genre = (Genre) getArguments().getSerializable("genre_key");
        // A missing genre leaves the title unchanged and starts no fetch.
        if(genre != null) {
            genreTitle.setText(genre.getName());
            // With the folder filter on, the saved paths are passed through withPathFilters. The
            // fetch is otherwise the same.
            if(AppPrefs.isFolderFilterOn(getActivity())){
                AlbumFetchTask task = new AlbumFetchTask(getActivity(),AppPrefs.getDurationFilter(getActivity()));
                task
                        .withGenreId(genre.getId())
                        .withPathFilters(AppPrefs.getSelectedFolders(getActivity()))
                        .withListener(this)
                        .start();
            }
            else {
                AlbumFetchTask task = new AlbumFetchTask(getActivity(),AppPrefs.getDurationFilter(getActivity()));
                task
                        .withGenreId(genre.getId())
                        .withListener(this)
                        .start();
            }
        }
    }

    @Override
    public void onAlbums(List<Album> albums){
        Log.d(TAG, "albums list loaded " + albums.size());
        // Results can arrive after the fragment is detached; only an attached fragment touches the
        // gallery.
        if(isAdded()) {
            showAlbums(albums);
        }
    }

    @Override
    public void onAlbumsError(String s) {
    }

    @Override
    public void onItemSelected(EcoGalleryAdapterView<?> galleryAdapterView, View view, int i, long l) {
        Album album = (Album) gallery.getAdapter().getItem(i);
        // Reselecting the album already shown does nothing. A different album, or the first one
        // selected, becomes selectedAlbum and triggers onSongsChanged.
        if(album != null && (selectedAlbum == null || selectedAlbum.getId() != album.getId())) {
            selectedAlbum = album;
            onSongsChanged();
        }
    }

    @Override
    protected void onSongsChanged() {
        new SongLoader(getActivity()).setListener(this).setSortOrder(getSortQuery()).setAlbum(selectedAlbum);
    }

    /**
     * Used both for the song loader and for reordering items on later song results in showSongs.
     */
    protected String getSortQuery()
    {
        return AppPrefs.getGenreSortQuery(getActivity());
    }

    @Override
    public void onNothingSelected(EcoGalleryAdapterView<?> galleryAdapterView) {}

    @Override
    public void onAlbumSongsLoaded(Album album, List<MediaTrack> songs,long token) {
        // The id check drops results for an album that is no longer selected, since an earlier
        // load can finish after the gallery selection has moved on.
        if(isAdded()&&album.getId() == selectedAlbum.getId()) {
            showSongs(songs);
        }
    }

    @Override
    public void onAlbumsSongsLoaded(List<Album> albums, List<MediaTrack> songs,long token) {

    }

    @Override
    public void onSongsLoaded(List<MediaTrack> songs,long token) {

    }

    @Override
    public void onError(String s) {
        // Song loading errors show as a short toast only while attached; album errors in
        // onAlbumsError are ignored.
        if(isAdded()) {
            Toast.makeText(getActivity(),s,Toast.LENGTH_SHORT).show();
        }
    }
}
