package lorbelor.playmee.musicplayer.pro.activities;

import android.support.v4.app.Fragment;

import lorbelor.playmee.musicplayer.pro.fragment.BaseSingleFragmentActivity;
import lorbelor.playmee.musicplayer.pro.fragments.AlbumFragment;

/**
 * Shows the songs of the album whose id is passed as the "KEY_ALBUM_ID" extra (an album tap on the
 * albums tab).
 */
public class ActivityAlbum extends BaseSingleFragmentActivity {

    @Override
    public int getLayoutId() {
        return getDefaultLayoutId();
    }

    @Override
    protected Fragment createFragment() {
        return AlbumFragment.newInstance(getIntent().getLongExtra("KEY_ALBUM_ID", 0));
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    protected String getScreenTitle() {
        return "Album";
    }
}
