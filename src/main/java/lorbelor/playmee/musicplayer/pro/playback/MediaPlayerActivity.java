/*
 * Shows a single player fragment: the layout offers one container, and onCreate fills it with a
 * new PlayerFragment through replaceFragment.
 */
package lorbelor.playmee.musicplayer.pro.playback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import lorbelor.playmee.musicplayer.pro.R;

public class MediaPlayerActivity extends FragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_single_fragment_activity);

        replaceFragment(R.id.mainFragmentContainer, PlayerFragment.newInstance());

    }


    /**
     * Removes whatever fragment sits in the container and adds the new one in one transaction.
     * When fragment is null the transaction is never committed, so the old fragment stays.
     */
    protected void replaceFragment(int container, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragmentToRemove = getSupportFragmentManager().findFragmentById(container);
        if (fragmentToRemove != null) {
            transaction.remove(fragmentToRemove);
        }
        if (fragment != null) {
            transaction.add(container, fragment);
            transaction.commit();
        }
    }




}
