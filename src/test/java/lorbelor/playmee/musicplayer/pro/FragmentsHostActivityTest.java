/*
 * Robolectric tests that build FragmentsHostActivity and check the pager's tab titles and starting
 * page. The first test uses nothing saved, and the second stores a reordered SortItem list through
 * SortItemStore beforehand. Before each test, PlaybackRig starts the playback service.
 */
package lorbelor.playmee.musicplayer.pro;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import lorbelor.playmee.musicplayer.pro.playback.PlaybackRig;
import lorbelor.playmee.musicplayer.pro.settings.SortItem;
import lorbelor.playmee.musicplayer.pro.settings.SortItemStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FragmentsHostActivityTest {

    @Before
    public void setUp() {
        new PlaybackRig().startService();
    }

    /**
     * Page titles are joined with commas and none before the first, so three pages read "A,B,C".
     */
    private static String titles(FragmentsHostActivity host) {
        PagerAdapter adapter = ((ViewPager) host.findViewById(R.id.pager)).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.append(i == 0 ? "" : ",").append(adapter.getPageTitle(i));
        }
        return titles.toString();
    }

    @Test
    public void defaultTabsInStoredOrderOpeningOnSongs() {
        FragmentsHostActivity host = Robolectric.setupActivity(FragmentsHostActivity.class);
        assertEquals("Genres,Playlists,Songs,Albums,Artists,Folders", titles(host));
        // Page 2 in the default order is Songs.
        assertEquals(2, ((ViewPager) host.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void reorderedTabsSkipUnselectedAndOpenOnTheDefault() {
        // Songs is stored with its third flag false and is missing from the titles. Artists alone
        // has its fourth flag true, and the pager opens on it at page 1.
        new SortItemStore(RuntimeEnvironment.getApplication()).saveSortItems(Arrays.asList(
                new SortItem(6, "Folders", true, false),
                new SortItem(1, "Songs", false, false),
                new SortItem(3, "Artists", true, true),
                new SortItem(2, "Albums", true, false)));
        FragmentsHostActivity host = Robolectric.setupActivity(FragmentsHostActivity.class);
        assertEquals("Folders,Artists,Albums", titles(host));
        assertEquals(1, ((ViewPager) host.findViewById(R.id.pager)).getCurrentItem());
    }
}
