/*
 * Reuses the genre detail screen to list one artist's albums. newInstance stores the Artist in the
 * fragment arguments, and loadAlbums reads it back, shows the name as the title and fetches only
 * that artist's albums with the duration filter. onCreate sets sort mode 98 and the artist media
 * type, and the sort query comes from the artist sort preference.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.os.Bundle;

import lorbelor.playmee.musicplayer.pro.async.AlbumFetchTask;
import lorbelor.playmee.musicplayer.pro.classes.Artist;
import lorbelor.playmee.musicplayer.pro.classes.MediaCategory;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

public class ArtistFragment extends GenreDetailFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sortMode = 98;
        mediaType = MediaCategory.ARTIST;
    }

    public static ArtistFragment newInstance(Artist artist) {
        Bundle args = new Bundle();
        // The key must match the one read in loadAlbums.
        args.putSerializable("KEY_ARTIST", artist);
        ArtistFragment fragment = new ArtistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadAlbums() {
        Artist artist = (Artist) getArguments().getSerializable("KEY_ARTIST");
        // Without an artist argument, nothing is fetched and the title is not set.
        if (artist != null) {
            genreTitle.setText(artist.getName());
            new AlbumFetchTask(getActivity(), AppPrefs.getDurationFilter(getActivity())).withArtistId(artist.getArtistId()).withListener(this).start();
        }
    }

    @Override
    protected String getSortQuery() {
        return AppPrefs.getArtistSortQuery(getContext());
    }
}
