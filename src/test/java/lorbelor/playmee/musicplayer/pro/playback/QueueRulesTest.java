/*
 * Checks PlayListManager's queue rules on six rig songs, ids 100 to 105. The rules covered are
 * what follows the last song in each repeat mode, shuffle and unshuffle, changes made while
 * shuffled, removal, swaps, and playNext. Each test builds a new rig, so the manager singleton
 * starts clean. Results are read through getPlayList, getCurrentSong and getNextSong. Some tests
 * idle past a song's duration to see which song the player chains to.
 */
package lorbelor.playmee.musicplayer.pro.playback;

import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QueueRulesTest {
    private PlaybackRig rig;
    private PlayListManager manager;

    @Before
    public void setUp() throws Exception {
        rig = new PlaybackRig().songs(6).startService();
        manager = rig.manager();
    }

    /**
     * Collects titles in the manager's current queue order.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MediaTrack song : manager.getPlayList()) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void repeatModesDecideWhatFollowsTheLastSong() {
        // Index 5 is the last of the six songs.
        rig.play(5);
        manager.setRepeatMode(PlayListManager.RepeatMode.NONE);
        // NONE gives no next song, ONE gives the current song again, and ALL wraps to the first.
        assertFalse(manager.hasNext());
        assertNull(manager.getNextSong());
        manager.setRepeatMode(PlayListManager.RepeatMode.ONE);
        assertEquals("Song 5", manager.getNextSong().getTitle());
        manager.setRepeatMode(PlayListManager.RepeatMode.ALL);
        assertEquals("Song 0", manager.getNextSong().getTitle());
        manager.moveToNext();
        rig.idle();
        assertEquals("Song 0", rig.player().getCurrentSong().getTitle());

        // With ONE, after Song 0 ends the same song plays again and the index stays 0.
        manager.setRepeatMode(PlayListManager.RepeatMode.ONE);
        rig.idleFor(PlaybackRig.DURATION + 100);
        assertEquals("Song 0", rig.player().getCurrentSong().getTitle());
        assertEquals(0, manager.getCurrentIndex());
    }

    @Test
    public void shuffleKeepsTheCurrentSongAndChainsFromTheNewOrderAndUnshuffleRestores() {
        // Shuffling must keep Song 2 current; the song chained next must be the one getNextSong
        // reported just after shuffling.
        MediaPlayback player = rig.play(2);
        List<String> original = titles();
        assertTrue(manager.shuffle());
        assertEquals("Song 2", manager.getCurrentSong().getTitle());
        String next = manager.getNextSong().getTitle();
        rig.idleFor(PlaybackRig.DURATION + 100);
        assertEquals(next, player.getCurrentSong().getTitle());
        assertEquals(next, manager.getCurrentSong().getTitle());

        // Unshuffle restores the original order but keeps the song that is current now.
        assertTrue(manager.unshuffle());
        assertEquals(original, titles());
        assertEquals(next, manager.getCurrentSong().getTitle());
    }

    @Test
    public void songsAddedOrRemovedWhileShuffledStaySoAfterUnshuffle() {
        rig.play(0);
        assertTrue(manager.shuffle());
        manager.addSong(rig.app, extra(998, "Added"), false);
        manager.playNext(extra(999, "Next"));
        manager.removeSong(manager.getPlayList().indexOf(rig.songs.get(5)));
        assertTrue(manager.unshuffle());
        // Next sits right after the current Song 0, Added goes to the end, Song 5 is gone, and the
        // rest keep their original order.
        assertEquals(java.util.Arrays.asList("Song 0", "Next", "Song 1", "Song 2", "Song 3", "Song 4", "Added"),
                titles());
    }

    private MediaTrack extra(int id, String title) {
        MediaTrack extra = new MediaTrack();
        extra.setTrackId(id);
        extra.setTitle(title);
        // Reuses Song 5's file so the added track is playable.
        extra.setPath(rig.songs.get(5).getPath());
        return extra;
    }

    @Test
    public void removingASongBeforeTheCurrentKeepsTheCurrentSong() {
        rig.play(3);
        // Removing index 0 shifts the current index from 3 to 2, while the current song stays Song
        // 3.
        manager.removeSong(0);
        assertEquals("Song 3", manager.getCurrentSong().getTitle());
        assertEquals("Song 4", manager.getNextSong().getTitle());

        // Removing the current song makes the song that followed it play.
        manager.removeSong(manager.getCurrentIndex());
        rig.idle();
        assertEquals("Song 4", rig.player().getCurrentSong().getTitle());
    }

    @Test
    public void moveSwapsTwoSongsAndPlayNextQueuesAfterTheCurrent() {
        rig.play(0);
        // moveSong swaps two positions: the order becomes 0, 3, 2, 1, 4, 5.
        manager.moveSong(1, 3);
        assertEquals("Song 3", manager.getPlayList().get(1).getTitle());
        assertEquals("Song 1", manager.getPlayList().get(3).getTitle());
        // moving the current song: it stays current
        manager.moveSong(0, 2);
        assertEquals("Song 0", manager.getCurrentSong().getTitle());
        assertEquals("Song 1", manager.getNextSong().getTitle());
        // Swapping back restores the order 0, 3, 2, 1, 4, 5 with Song 0 current.
        manager.moveSong(2, 0);

        MediaTrack extra = new MediaTrack();
        extra.setTrackId(999);
        extra.setTitle("Extra");
        extra.setPath(manager.getPlayList().get(5).getPath());
        // playNext inserts Extra after the current song, giving the order 0, Extra, 3, 2, 1, 4, 5.
        manager.playNext(extra);
        assertEquals("Song 0", manager.getCurrentSong().getTitle());
        assertEquals("Extra", manager.getNextSong().getTitle());

        // Index 4 now holds Song 1, which moves to right after the current song: 0, 1, Extra, 3,
        // 2, 4, 5.
        manager.playNext(manager.getPlayList().get(4));
        assertEquals("Song 0", manager.getCurrentSong().getTitle());
        assertEquals("Song 1", manager.getNextSong().getTitle());
        rig.idleFor(PlaybackRig.DURATION + 100);
        assertEquals("Song 1", rig.player().getCurrentSong().getTitle());

        // with the last song current, a queued song moves to the end, after it
        manager.setCurrentIndex(manager.getPlayList().size() - 1).play();
        rig.idle();
        String last = manager.getCurrentSong().getTitle();
        // With Song 5 current at the end, queuing Song 0 from index 0 moves it after Song 5,
        // giving 1, Extra, 3, 2, 4, 5, 0.
        manager.playNext(manager.getPlayList().get(0));
        assertEquals(last, manager.getCurrentSong().getTitle());
        assertEquals("Song 0", manager.getNextSong().getTitle());
    }
}
