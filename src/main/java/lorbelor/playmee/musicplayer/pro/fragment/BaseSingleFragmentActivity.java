package lorbelor.playmee.musicplayer.pro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.AdBaseActivity;

/**
 * A base activity that allows to set a simple Fragment as main with only minimal options.
 * Implement {@link #createFragment()} to supply the fragment.
 */
public abstract class BaseSingleFragmentActivity extends AdBaseActivity {

    /**
     * Allows to supply a custom layout to the fragment host activity.
     *
     * @return the resource id of the layout
     */
    protected int getDefaultLayoutId() {
        return R.layout.base_single_fragment_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getDefaultLayoutId());

        // Runs on every creation, including recreation after a configuration change. Any fragment
        // restored into the container is removed and replaced by a new one from createFragment().
        replaceFragment(R.id.mainFragmentContainer, createFragment());
    }

    /**
     * Replaces the content of a container view with a new Fragment.
     */
    protected void replaceFragment(int container, Fragment fragment) {
        //Replace the fragment in the container
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Removal and addition share one transaction, so they take effect together.
        final Fragment existingFragment = fragmentManager.findFragmentById(container);

        //Remove the existing fragment
        if (existingFragment != null) {
            transaction.remove(existingFragment);
        }

        // With a null fragment nothing is committed, so the existing fragment stays too.
        if (fragment != null) {
            transaction.add(container, fragment);
            transaction.commit();
        }
    }

    /**
     * Implement this method to supply your Fragment to this Activity.
     *
     * @return a specific subclass of Fragment that this Activity should show.
     */
    protected abstract Fragment createFragment();
}
