/*
 * Pages through a list of fragments and labels each page with the title at the same index in a
 * parallel array. The page count comes only from the fragment list and getTitle indexes the array
 * directly, so the array needs at least as many titles as there are fragments.
 */
package lorbelor.playmee.musicplayer.pro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.List;

public class TitledFragmentAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = TitledFragmentAdapter.class.getSimpleName();
	private String[] titles;
	private List<Fragment> fragments;

	public TitledFragmentAdapter(FragmentManager fragmentManager,
			String[] titles, List<Fragment> fragments) {
		super(fragmentManager);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		Log.d(TAG, "Pager Position: " + position);
		// Returns the stored instance, so a page asked for again gets the same fragment object.
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return getTitle(position);
	}

	public String getTitle(int position) {
		// A position past the end of the titles array throws.
		return titles[position];
	}

	public void noop() {

	}
}
