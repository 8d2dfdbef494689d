/*
 * Supplies a view pager with the fragments in a given list, one page per entry in list order.
 * getItem hands back the stored instance, so when the state pager adapter asks for a page again it
 * gets the same fragment object.
 */
package lorbelor.playmee.musicplayer.pro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import lorbelor.playmee.musicplayer.pro.fragments.BaseRayMenuFragment;

import java.util.List;

public class PagerFragmentAdapter extends FragmentStatePagerAdapter {
    private List<BaseRayMenuFragment> pages;

    public PagerFragmentAdapter(FragmentManager fragmentManager,
                                List<BaseRayMenuFragment> fragments) {
        super(fragmentManager);
        this.pages = fragments;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance from the list rather than creating a new fragment.
        return pages.get(position);
    }

}
