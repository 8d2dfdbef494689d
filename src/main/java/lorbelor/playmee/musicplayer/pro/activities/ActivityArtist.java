/*
 * Opens a single-fragment screen for one artist: createFragment reads the serialized artist from
 * the launching intent and wraps it in an ArtistFragment.
 */
package lorbelor.playmee.musicplayer.pro.activities;

import android.support.v4.app.Fragment;

import lorbelor.playmee.musicplayer.pro.classes.Artist;
import lorbelor.playmee.musicplayer.pro.fragment.BaseSingleFragmentActivity;
import lorbelor.playmee.musicplayer.pro.fragments.ArtistFragment;

/**
 * Shows the artist passed as the "KEY_ARTIST" extra in a ArtistFragment.
 */
public class ActivityArtist extends BaseSingleFragmentActivity {

    @Override
    public int getLayoutId() {
        return getDefaultLayoutId();
    }

    @Override
    protected Fragment createFragment() {
        Artist artist = (Artist) getIntent().getSerializableExtra("KEY_ARTIST");
        // A missing or absent extra yields null rather than a fragment.
        return artist == null ? null : ArtistFragment.newInstance(artist);
    }

    @Override
    public void closeScreen() {
        // Back simply closes the screen, with no handling inside the fragment.
        finish();
    }

    @Override
    protected String getScreenTitle() {
        return "Artist";
    }
}
