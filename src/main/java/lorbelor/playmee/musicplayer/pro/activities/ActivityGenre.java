/*
 * Opens a single-fragment screen for one genre: createFragment reads the serialized genre from the
 * launching intent and wraps it in a GenreDetailFragment.
 */
package lorbelor.playmee.musicplayer.pro.activities;

import android.support.v4.app.Fragment;

import lorbelor.playmee.musicplayer.pro.classes.Genre;
import lorbelor.playmee.musicplayer.pro.fragment.BaseSingleFragmentActivity;
import lorbelor.playmee.musicplayer.pro.fragments.GenreDetailFragment;

/**
 * Shows the genre passed as the "genre_key" extra in a GenreDetailFragment.
 */
public class ActivityGenre extends BaseSingleFragmentActivity {

    @Override
    public int getLayoutId() {
        return getDefaultLayoutId();
    }

    @Override
    protected Fragment createFragment() {
        Genre genre = (Genre) getIntent().getSerializableExtra("genre_key");
        // A missing extra yields null rather than a fragment.
        return genre == null ? null : GenreDetailFragment.newInstance(genre);
    }

    @Override
    public void closeScreen() {
        // Back simply closes the screen, with no handling inside the fragment.
        finish();
    }

    @Override
    protected String getScreenTitle() {
        return "Genre";
    }
}
