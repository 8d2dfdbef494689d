package lorbelor.playmee.musicplayer.pro;

import android.content.Context;
import android.preference.PreferenceManager;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import standin.WebStandIn;

/**
 * The local web services stand-in on a data folder of generated images and tunes, with the
 * program's service settings pointed at it; and the small MP3 and PNG files the tests use.
 */
public class WebServicesFixture {

    public final File data;
    public final WebStandIn server;

    public WebServicesFixture(Context context) throws Exception {
        this(context, new File(context.getCacheDir(), "web"));
    }

    public WebServicesFixture(Context context, File data) throws Exception {
        this.data = data;
        server = WebStandIn.start(data, 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(AppPrefs.KEY_FINGERPRINT_HOST, "127.0.0.1")
                .putInt(AppPrefs.KEY_FINGERPRINT_PORT, server.getListeningPort())
                .putString(AppPrefs.KEY_ALBUM_INFO_URL, server.baseUrl() + "2.0/")
                .putString(AppPrefs.KEY_INSTAGRAM_URL, server.baseUrl())
                .commit();
        System.setProperty("facebook.url", server.baseUrl());
    }

    public void stop() {
        server.stop();
    }

    /** A solid-colour PNG of the given size. */
    public static File png(File file, int size, int rgb) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * A ten-second MP3 (MPEG-1 layer III, 44.1 kHz mono) of pure tones picked by seed, so that
     * equal seeds sound alike and fpcalc tells different seeds apart; tagged when title is set.
     */
    public static File tune(File file, long seed, String title, String artist, String album) throws Exception {
        file.getParentFile().mkdirs();
        Bits w = new Bits();
        Random random = new Random(seed);
        int line = 0;
        for (int frame = 0; frame < 10 * 44100 / 1152; frame++) {
            if (frame % 12 == 0) {
                line = 6 + random.nextInt(50);
            }
            w.put(0xFFFB50C4, 32);               // MPEG-1 layer III, 64 kbit/s, 44.1 kHz, mono
            w.put(0, 18);                        // main_data_begin, private bits, scfsi
            int pairs = line / 2 + 1;            // spectral lines in pairs up to the tone's line
            int length = pairs + (line % 2 == 0 ? 2 : 3);
            for (int granule = 0; granule < 2; granule++) {
                w.put(length, 12);
                w.put(pairs, 9);
                w.put(200, 8);                   // global gain
                w.put(0, 5);                     // scalefac_compress, no window switching
                w.put(0x421, 15);                // Huffman table 1 in all three regions
                w.put(0, 10);
            }
            for (int granule = 0; granule < 2; granule++) {
                for (int p = 1; p < pairs; p++) {
                    w.put(1, 1);                                                // (0,0)
                }
                w.put(1, line % 2 == 0 ? 2 : 3);                                // (1,0) or (0,1)
                w.put(granule, 1);                                              // sign
            }
            w.pad(208);
        }
        File raw = new File(file.getPath() + ".raw");
        try (FileOutputStream out = new FileOutputStream(raw)) {
            out.write(w.bytes.toByteArray());
        }
        Mp3File mp3 = new Mp3File(raw);
        if (title != null) {
            ID3v24Tag tag = new ID3v24Tag();
            tag.setTitle(title);
            tag.setArtist(artist);
            tag.setAlbum(album);
            mp3.setId3v2Tag(tag);
        }
        mp3.save(file.getPath());
        raw.delete();
        return file;
    }

    private static class Bits {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int acc, count, frameStart;

        void put(int value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                acc = (acc << 1) | ((value >>> i) & 1);
                if (++count == 8) {
                    bytes.write(acc);
                    acc = 0;
                    count = 0;
                }
            }
        }

        /** Zero bits up to the end of a frame of the given size. */
        void pad(int frameSize) {
            while (count != 0 || bytes.size() - frameStart < frameSize) {
                put(0, 1);
            }
            frameStart = bytes.size();
        }
    }
}
