/*
 * Builds the main tabbed screen and ties it to the playback service for the activity's lifetime.
 * onCreate connects PlayListManager's service, then walks the stored screen list. For each
 * selected entry it adds a title and a fragment from createFragment to two parallel lists, which
 * feed TitledFragmentAdapter. onDestroy disconnects the same service. closeScreen lets the visible
 * songs or folders tab consume back before the activity finishes.
 */
package lorbelor.playmee.musicplayer.pro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import lorbelor.playmee.musicplayer.pro.activities.AdBaseActivity;
import lorbelor.playmee.musicplayer.pro.adapters.TitledFragmentAdapter;
import lorbelor.playmee.musicplayer.pro.fragments.AlbumsFragment;
import lorbelor.playmee.musicplayer.pro.fragments.AllSongsFragment;
import lorbelor.playmee.musicplayer.pro.fragments.ArtistListFragment;
import lorbelor.playmee.musicplayer.pro.fragments.FolderFragment;
import lorbelor.playmee.musicplayer.pro.fragments.GenreFragment;
import lorbelor.playmee.musicplayer.pro.fragments.PlaylistsFragment;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.settings.SortItem;
import lorbelor.playmee.musicplayer.pro.settings.SortItemStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: one tab per screen selected in the tab order (SortItemStore), in that order,
 * opening on the default one.
 */
public class FragmentsHostActivity extends AdBaseActivity {
    /**
     * Kept as fields because closeScreen later needs them to find the fragment of the visible tab.
     */
    private ViewPager viewPager;
    private TitledFragmentAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the disconnect in onDestroy, both made with this activity, so the connection
        // spans exactly the screen's life.
        PlayListManager.getInstance(this).connectService(this);
        List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        // Stays 0 if no selected entry is marked default, so the first shown tab opens; if several
        // are marked, the last one wins because each overwrites it.
        int defaultTab = 0;
        for (SortItem item : new SortItemStore(this).loadSortItems()) {
            // Unselected entries are skipped entirely, so they take no index and the tab positions
            // stay contiguous.
            if (item.isSelected()) {
                if (item.isDefault()) {
                    // Read before the add below, so it equals the index the new fragment will get:
                    // with songs and albums already added, a default artists entry gets 2.
                    defaultTab = fragments.size();
                }
                titles.add(item.getName());
                fragments.add(createFragment(item.getId()));
            }
        }
        pagerAdapter = new TitledFragmentAdapter(getSupportFragmentManager(),
                titles.toArray(new String[0]), fragments);
        viewPager = findViewById(R.id.pager);
        // Asks the pager to keep every tab's page alive rather than only its neighbours, so
        // switching tabs does not tear fragments down.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        // Set after the adapter so the index refers to the adapter's pages.
        viewPager.setCurrentItem(defaultTab);
    }

    @Override
    protected void onDestroy() {
        PlayListManager.getInstance(this).disconnectService(this);
        super.onDestroy();
    }

    /**
     * The fragment of screen id: 1 songs, 2 albums, 3 artists, 4 playlists, 5 genres, 6 folders.
     */
    private Fragment createFragment(int id) {
        switch (id) {
            case 1:
                return new AllSongsFragment();
            case 6:
                return new FolderFragment();
            case 2:
                return new AlbumsFragment();
            case 3:
                return new ArtistListFragment();
            case 4:
                return new PlaylistsFragment();
            case 5:
                return new GenreFragment();
            // An unknown id still yields a page, an empty plain Fragment, so the title and
            // fragment lists always keep the same length.
            default:
                return new Fragment();
        }
    }

    /** Back goes to the current tab first, then leaves. */
    @Override
    public void closeScreen() {
        // The visible tab's fragment is looked up through the adapter by the pager's current
        // index.
        Fragment current = pagerAdapter.getItem(viewPager.getCurrentItem());
        // A true result from either handler means back was used inside the tab, such as folders
        // moving up a level, and the activity stays open; any other tab always finishes.
        if (current instanceof AllSongsFragment && ((AllSongsFragment) current).handleBackPressed()
                || current instanceof FolderFragment && ((FolderFragment) current).goUp()) {
            return;
        }
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragments_host;
    }

    @Override
    protected String getScreenTitle() {
        // The fixed title string this screen hands to the base class.
        return "FragmentsHost";
    }
}
