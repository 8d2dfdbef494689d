/*
 * Drives the artwork cache's lookup order inside a Robolectric application. Each test builds songs
 * whose paths sit under the cache directory and places image files either beside them or under the
 * web fixture's data folder. It then asks the singleton cache for art and compares the bytes it
 * resolves with the expected image. Load events reach a listener that setUp registers and tearDown
 * removes, so the shared singleton does not carry it into the next test; request counts these
 * events while pumping the main looper. The last two tests check that the album-art stream is
 * closed after decoding and that saving endpoints to a full disk throws.
 */
package lorbelor.playmee.musicplayer.pro.cache;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorbelor.playmee.musicplayer.pro.WebServicesFixture;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.storage.Endpoint;
import lorbelor.playmee.musicplayer.pro.storage.EndpointStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Album art of a song: stored art first, else the cover file beside it, else (auto-download on)
 * the album-info service's image, else none, so the screens show the default art.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtworkCacheTest {

    private Context context;
    private WebServicesFixture web;
    /**
     * Keys of the endpoints the cache reports as loaded, in arrival order; request compares the
     * list's size before and after a call to count new events.
     */
    private final List<String> loaded = new ArrayList<>();
    /**
     * Held in a field so that tearDown removes the very instance setUp added.
     */
    private final ArtworkCache.ArtworkListener listener = new ArtworkCache.ArtworkListener() {
        @Override
        public void onArtworkLoaded(Endpoint endpoint) {
            loaded.add(endpoint.getKey());
        }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        web = new WebServicesFixture(context);
        // getInstance returns one cache shared by every test in the process, so the listener added
        // here must be removed before the next test adds its own.
        ArtworkCache.getInstance(context).addListener(listener);
    }

    @After
    public void tearDown() {
        ArtworkCache.getInstance(context).removeListener(listener);
        web.stop();
    }

    /**
     * Builds a track by a fixed artist whose path is song.mp3 inside the named cache subfolder.
     * The song file itself is never created, so in that folder only a cover file written by the
     * test can supply art.
     */
    private MediaTrack song(String folder, String album) {
        MediaTrack track = new MediaTrack();
        track.setArtist("The Band");
        track.setAlbum(album);
        track.setPath(new File(context.getCacheDir(), folder + "/song.mp3").getPath());
        return track;
    }

    /**
     * Requests art for a track and waits for the given number of load events, then returns the
     * bytes at the path getAlbumArt now resolves, or null when no file is there. The wait is
     * capped at 2 s when no event is expected, which only gives background work a chance to run,
     * and at 20 s otherwise.
     */
    private byte[] request(MediaTrack track, int events) throws Exception {
        // Flushes callbacks already queued on the main looper before the baseline is taken, so a
        // late event from an earlier call is not counted toward this one.
        shadowOf(Looper.getMainLooper()).idle();
        // Target count: with 3 keys already recorded and events set to 2, the loop waits until the
        // list holds 5.
        int wanted = loaded.size() + events;
        ArtworkCache.getInstance(context).requestArtwork(context, track);
        long end = System.currentTimeMillis() + (events == 0 ? 2000 : 20000);
        // Robolectric runs the main looper only when it is idled, so each 10 ms pass drains it to
        // let callbacks posted there reach the listener.
        while (loaded.size() < wanted && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final 200 ms pause and flush give work still running after the last counted event time
        // to settle before the path is read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        File art = new File(ArtworkCache.getInstance(context).getAlbumArt(context, track));
        return art.exists() ? Files.readAllBytes(art.toPath()) : null;
    }

    @Test
    public void storedArtComesFirstThenTheCoverFileThenTheAlbumInfoServiceThenNone() throws Exception {
        // Four images made with different colour arguments, so a byte comparison shows which
        // source the cache picked: a cover beside the first song, a stored file, an album image
        // and an artist image in the web fixture.
        File cover = WebServicesFixture.png(new File(context.getCacheDir(), "withCover/cover.jpg"), 8, 0x884400);
        File stored = WebServicesFixture.png(new File(context.getCacheDir(), "stored.png"), 8, 0x004488);
        File online = WebServicesFixture.png(new File(web.data, "albums/The Band - Online.png"), 8, 0x448800);
        File artist = WebServicesFixture.png(new File(web.data, "artists/The Band.png"), 8, 0x888888);

        // The nanoTime suffix makes the album name differ from any used before, so art stored
        // under that key earlier cannot be found first.
        MediaTrack withCover = song("withCover", "Covered " + System.nanoTime());
        // Stored art under the song's encoded album-artist key wins even though a cover file sits
        // beside the song.
        ArtworkCache.getInstance(context).putUrl(context,
                new Endpoint(withCover.getEncodedAlbumArtist(), stored.getPath()));
        assertEquals(stored.getPath(), ArtworkCache.getInstance(context).getAlbumArt(context, withCover));
        // Once the stored entry is removed, the cover file comes next, and one load event is
        // expected.
        ArtworkCache.getInstance(context).removeArtwork(context, withCover);
        assertArrayEquals(Files.readAllBytes(cover.toPath()), request(withCover, 1));

        // There is no cover in noCover, and auto-download is still on, so the image named after
        // the artist and album on the web fixture should be fetched.
        MediaTrack downloaded = song("noCover", "Online");
        // Two load events are awaited. The next assertion shows that the player artwork for this
        // song resolves to the artist image, not the album one.
        assertArrayEquals(Files.readAllBytes(online.toPath()), request(downloaded, 2));
        assertArrayEquals(Files.readAllBytes(artist.toPath()), Files.readAllBytes(new File(
                ArtworkCache.getInstance(context).getPlayerArtwork(context, downloaded)).toPath()));

        // With auto-download off and the album image renamed away, nothing resolves: request waits
        // only the short limit, returns null, and no load event names the song's key.
        AppPrefs.setAutoDownloadAlbumArt(context, false);
        online.renameTo(new File(web.data, "albums/The Band - Offline.png"));
        assertEquals(null, request(song("noCover", "Offline"), 0));
        // A fresh track with the same folder and album produces the same encoded key as the one
        // just requested.
        assertFalse(loaded.contains(song("noCover", "Offline").getEncodedAlbumArtist()));
    }

    @Test
    public void namesWithAnAmpersandOrAHashFindTheirArt() throws Exception {
        // The ampersand and the hash appear as-is in the fixture file names, so the art is found
        // only if both names reach the web fixture intact.
        File online = WebServicesFixture.png(new File(web.data, "albums/Salt & Pepper - Hits #1.png"), 8, 0x448800);
        File artist = WebServicesFixture.png(new File(web.data, "artists/Salt & Pepper.png"), 8, 0x888888);
        MediaTrack track = song("noCover", "Hits #1");
        track.setArtist("Salt & Pepper");
        assertArrayEquals(Files.readAllBytes(online.toPath()), request(track, 2));
        assertArrayEquals(Files.readAllBytes(artist.toPath()), Files.readAllBytes(new File(
                ArtworkCache.getInstance(context).getPlayerArtwork(context, track)).toPath()));
    }

    /**
     * The lock screen's art of a song: the art file is closed once decoded.
     */
    @Test
    public void albumArtFileClosedAfterDecoding() throws Exception {
        // Records each close of the stream that the shadow content resolver hands out for the
        // album-art URI.
        final List<String> closed = new ArrayList<>();
        Uri uri = Uri.parse("content://media/external/audio/albumart/1");
        File png = WebServicesFixture.png(new File(context.getCacheDir(), "art.png"), 8, 0x004488);
        // The overridden close still calls the real one, so the file handle is released as well as
        // counted.
        shadowOf(context.getContentResolver()).registerInputStream(uri, new FileInputStream(png) {
            @Override
            public void close() throws IOException {
                closed.add("closed");
                super.close();
            }
        });
        MediaTrack track = new MediaTrack();
        track.setAlbumArtUri(uri);
        // Exactly one close is expected, so a missing close and a second close both fail this
        // comparison.
        track.loadAlbumArt(context);
        assertEquals(Arrays.asList("closed"), closed);
    }

    /**
     * Stored art addresses that cannot be written (a full disk) end in an error, not a quiet loss.
     */
    @Test(expected = IOException.class)
    public void aStoreOnAFullDiskFails() throws Exception {
        // Every openFileOutput call returns a stream on /dev/full, where writes fail with a
        // no-space error just as on a full disk.
        Context full = new ContextWrapper(context) {
            @Override
            public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
                return new FileOutputStream("/dev/full");
            }
        };
        // The test passes only if saveAll lets the IOException escape rather than catching it.
        new EndpointStore(full).saveAll(Arrays.asList(new Endpoint("key", "/art.png")), "endpoints.json");
    }
}
