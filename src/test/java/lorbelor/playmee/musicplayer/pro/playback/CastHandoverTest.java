/*
 * Checks handing playback between the local player and a cast route through the support
 * MediaRouter. The service's current player changes with the selected route: CastPlayback while a
 * route is selected, CompatAudioPlayer after it is unselected. The position carries across in both
 * directions. The tests also cover a stopped cast player preparing another song, and removing a
 * song from the queue while casting has no song loaded.
 */
package lorbelor.playmee.musicplayer.pro.playback;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastHandoverTest {

    @Test
    public void castSessionPlaysTheSongThroughTheStreamingServerAndHandsBackAtTheSamePosition() throws Exception {
        PlaybackRig rig = new PlaybackRig().songs(2).startService();
        // Wi-Fi reports a connection on the loopback address before casting starts.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) rig.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Song 1 plays locally for 2000 ms, so the cast player must pick up at position 2000.
        rig.play(1);
        rig.idleFor(2000);

        MediaRouter router = MediaRouter.getInstance(rig.app);
        router.selectRoute(router.getRoutes().get(0));
        MediaPlayback cast = rig.player();
        assertTrue(cast instanceof CastPlayback);
        // the receiver fetches the song (its path has spaces) from the streaming server and plays it
        long deadline = System.currentTimeMillis() + 10000;
        // The receiver loads the song asynchronously: the loop polls for up to 10 s, sleeping 50
        // ms and idling the rig.
        while (!cast.isPlaying() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            rig.idle();
        }
        assertTrue(cast.isPlaying());
        // The cast duration must match PlaybackRig.DURATION within 100 ms.
        assertEquals(PlaybackRig.DURATION, cast.getDuration(), 100);
        assertEquals(2000, cast.getCurrentPosition());

        // 3000 ms more on the cast gives 2000 + 3000 = 5000, the position the local player must
        // resume from after the route is unselected.
        rig.idleFor(3000);
        cast.pause();
        router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        rig.idle();
        MediaPlayback local = rig.player();
        assertTrue(local instanceof CompatAudioPlayer);
        assertEquals("Song 1", local.getCurrentSong().getTitle());
        assertEquals(5000, local.getCurrentPosition());
        local.resume();
        assertTrue(local.isPlaying());

        // the stopped cast player prepares another song: its streaming server serves that one
        cast.prepareSong(rig.songs.get(0));
        // The remote client is read by reflection from the remoteClient field.
        RemoteMediaClient remote = ReflectionHelpers.getField(cast, "remoteClient");
        // The loop waits up to 10 s while the remote client buffers; the prepared song must then
        // be paused, not playing, with its full duration.
        for (deadline = System.currentTimeMillis() + 10000;
             remote.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
            rig.idle();
        }
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, remote.getPlayerState());
        assertEquals(PlaybackRig.DURATION, remote.getStreamDuration(), 100);
        cast.stop(false);
    }

    @Test
    public void aSongCanBeRemovedWhileTheCastPlayerHasNoSong() throws Exception {
        PlaybackRig rig = new PlaybackRig().songs(2).startService();
        rig.manager().setRepeatMode(PlayListManager.RepeatMode.NONE);
        rig.play(1);
        // Playing the last of two songs with repeat off and idling DURATION + 100 ms ends the
        // queue.
        rig.idleFor(PlaybackRig.DURATION + 100);
        // the queue has ended, so casting starts with no song
        MediaRouter router = MediaRouter.getInstance(rig.app);
        router.selectRoute(router.getRoutes().get(0));
        assertTrue(rig.player() instanceof CastPlayback);

        // Removing the song at index 0 must succeed. The current song then reads Song 1, so
        // removal does not change the current song.
        assertTrue(rig.manager().removeSong(0));
        assertEquals("Song 1", rig.manager().getCurrentSong().getTitle());
    }
}
