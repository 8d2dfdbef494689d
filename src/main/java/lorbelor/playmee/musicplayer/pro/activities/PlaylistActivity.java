/*
 * Hosts one PlaylistFragment for the Playlist passed as the serializable "KEY_PLAYLIST" intent
 * extra, in the default layout from BaseSingleFragmentActivity; back press finishes it.
 */
package lorbelor.playmee.musicplayer.pro.activities;

import android.support.v4.app.Fragment;

import lorbelor.playmee.musicplayer.pro.fragment.BaseSingleFragmentActivity;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;
import lorbelor.playmee.musicplayer.pro.fragments.PlaylistFragment;

public class PlaylistActivity extends BaseSingleFragmentActivity {

    @Override
    public int getLayoutId() {
        return getDefaultLayoutId();
    }

    @Override
    protected Fragment createFragment() {
        // f stays null when the intent carries no "KEY_PLAYLIST" extra or its value is null.
        Fragment f = null;
        final Playlist playlist = (Playlist)getIntent().getSerializableExtra("KEY_PLAYLIST");
        if (playlist != null) {
            f = PlaylistFragment.newInstance(playlist);
        }
        return f;
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    protected String getScreenTitle() {
        return "Playlist";
    }
}
