/*
 * Shows the queue screen by placing a NowPlayingFragment in the shared single-fragment container
 * layout.
 */
package lorbelor.playmee.musicplayer.pro.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.fragments.NowPlayingFragment;

/**
 * The queue screen: hosts NowPlayingFragment, as MediaPlayerActivity hosts the player.
 */
public class ActivityNowPlaying extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_single_fragment_activity);
        // Added only on first creation; after a recreation the fragment manager restores the
        // existing fragment, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainFragmentContainer, NowPlayingFragment.newInstance())
                    .commit();
        }
    }
}
