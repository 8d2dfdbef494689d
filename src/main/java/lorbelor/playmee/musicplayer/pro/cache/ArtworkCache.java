package lorbelor.playmee.musicplayer.pro.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import lorbelor.playmee.musicplayer.pro.adapters.common.StreamUtils;
import lorbelor.playmee.musicplayer.pro.async.LastFmUrls;
import lorbelor.playmee.musicplayer.pro.classes.Album;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.glide.CoverModel;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.storage.Endpoint;
import lorbelor.playmee.musicplayer.pro.storage.EndpointStore;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide lookup of the artwork stored for a track, told to listeners when it changes.
 * Artwork is kept as files (ArtworkFile) under a key: the encoded album-artist for album art, the
 * encoded artist for artist art; the key-to-file table is persisted through EndpointStore.
 * Getters return the path of the stored file, or the path where it would be stored.
 */
public class ArtworkCache {

    private static final String TAG = ArtworkCache.class.getSimpleName();
    private static final String STORE_FILE = "artwork_endpoints.json";

    private static ArtworkCache instance;
    private final Context context;
    private final List<ArtworkListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, String> urls = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ArtworkCache(Context context) {
        this.context = context.getApplicationContext();
        try {
            for (Endpoint endpoint : new EndpointStore(this.context).loadAll(STORE_FILE)) {
                urls.put(endpoint.getKey(), endpoint.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized ArtworkCache getInstance(Context context) {
        if (instance == null) {
            instance = new ArtworkCache(context);
        }
        return instance;
    }

    public void addListener(ArtworkListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Stops telling the listener (screens call it when they pause or go).
     */
    public void removeListener(ArtworkListener listener) {
        listeners.remove(listener);
    }

    private String stored(Context context, String key) {
        String url = key == null ? null : urls.get(key);
        if (url != null && new File(url).isFile()) {
            return url;
        }
        File file = new ArtworkFile(context).fileFor(key);
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    private String storedOrFile(Context context, String key) {
        String url = stored(context, key);
        return url != null ? url : new ArtworkFile(context).fileFor(key).getAbsolutePath();
    }

    public String getAlbumArt(Context context, MediaTrack track) {
        return storedOrFile(context, track.getEncodedAlbumArtist());
    }

    /**
     * The album's stored art, else the media library's art file for it.
     */
    public String getSongArtwork(Context context, Album album) {
        String key = null;
        try {
            key = URLEncoder.encode(album.getAlbumName() + "-" + album.getArtistName(), "UTF8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = stored(context, key);
        return url != null ? url : album.getAlbumArt();
    }

    /**
     * The artist's stored art, else the album art.
     */
    public String getPlayerArtwork(Context context, MediaTrack track) {
        String url = stored(context, track.getEncodedArtist());
        return url != null ? url : getAlbumArt(context, track);
    }

    public String getArtworkForBackground(Context context, MediaTrack track) {
        return getPlayerArtwork(context, track);
    }

    /**
     * Forgets the track's album art; true when there was some.
     */
    public boolean removeArtwork(Context context, MediaTrack track) {
        String key = track.getEncodedAlbumArtist();
        boolean removed = urls.remove(key) != null;
        removed |= new ArtworkFile(context).fileFor(key).delete();
        save();
        return removed;
    }

    /**
     * Records new artwork for the endpoint's key and tells the listeners it was added.
     */
    public void putUrl(Context context, Endpoint endpoint) {
        store(endpoint, true);
    }

    /**
     * Records replaced artwork for the endpoint's key and tells the listeners it changed.
     */
    public void updateUrl(Context context, Endpoint endpoint) {
        store(endpoint, false);
    }

    /**
     * Records the endpoint and tells the listeners on the main thread: onArtworkLoaded when it was
     * added, onArtworkUpdated when it replaced artwork, then onArtistArtworkLoaded.
     */
    private void store(final Endpoint endpoint, final boolean added) {
        urls.put(endpoint.getKey(), endpoint.getUrl());
        save();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ArtworkListener listener : listeners) {
                    if (added) {
                        listener.onArtworkLoaded(endpoint);
                    } else {
                        listener.onArtworkUpdated(endpoint);
                    }
                    listener.onArtistArtworkLoaded(endpoint);
                }
            }
        });
    }

    private synchronized void save() {
        List<Endpoint> endpoints = new ArrayList<>();
        for (Map.Entry<String, String> entry : urls.entrySet()) {
            endpoints.add(new Endpoint(entry.getKey(), entry.getValue()));
        }
        try {
            new EndpointStore(context).saveAll(endpoints, STORE_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for the track's art off the main thread. Without stored album art, the picture
     * embedded in the file or a cover file beside it is taken (Glide's CoverModel). Otherwise, when
     * the auto-download preference is on, the album and artist art of the album-info service are
     * downloaded. What is found is stored and told to the listeners.
     */
    public void requestArtwork(Context context, final MediaTrack track) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String albumKey = track.getEncodedAlbumArtist();
                if (stored(app, albumKey) == null && copyCover(app, track, albumKey)) {
                    return;
                }
                if (!AppPrefs.isAutoDownloadAlbumArt(app)) {
                    return;
                }
                LastFmUrls.baseUrl = AppPrefs.getAlbumInfoUrl(app);
                download(app, LastFmUrls.albumInfoUrl(track.getAlbum(), track.getArtist()), albumKey);
                if (!download(app, LastFmUrls.artistInfoUrl(track.getArtist()), track.getEncodedArtist())) {
                    final Endpoint failed = new Endpoint(track.getEncodedArtist(), null);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (ArtworkListener listener : listeners) {
                                listener.onArtistArtworkFailed(failed);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private boolean copyCover(Context context, MediaTrack track, String key) {
        DataFetcher<InputStream> fetcher = Glide.buildStreamModelLoader(CoverModel.class, context)
                .getResourceFetcher(new CoverModel(track.getPath()), 0, 0);
        try {
            InputStream cover = fetcher.loadData(Priority.NORMAL);
            if (cover == null) {
                return false;
            }
            File file = new ArtworkFile(context).fileFor(key);
            copy(cover, file);
            putUrl(context, new Endpoint(key, file.getAbsolutePath()));
            return true;
        } catch (Exception e) {
            Log.d(TAG, "No embedded or cover art for " + track.getPath() + ": " + e);
            return false;
        } finally {
            fetcher.cleanup();
        }
    }

    /**
     * Reads the info page at infoUrl (the service's XML), downloads its largest image and stores
     * it under key.
     */
    private boolean download(Context context, String infoUrl, String key) {
        if (infoUrl == null) {
            return false;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(StreamUtils.get(infoUrl), "UTF-8");
            String image = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("image")) {
                    String text = parser.nextText().trim();
                    if (!text.isEmpty()) {
                        image = text;
                    }
                }
            }
            if (image == null) {
                return false;
            }
            File file = new ArtworkFile(context).fileFor(key);
            copy(StreamUtils.get(image), file);
            putUrl(context, new Endpoint(key, file.getAbsolutePath()));
            return true;
        } catch (Exception e) {
            Log.d(TAG, "No artwork from " + infoUrl + ": " + e);
            return false;
        }
    }

    /**
     * Copies in to a new file that then replaces file, so a failed copy leaves file as it was.
     */
    private static void copy(InputStream in, File file) throws IOException {
        File part = new File(file.getPath() + ".part");
        OutputStream out = new FileOutputStream(part);
        try {
            StreamUtils.copy(in, out);
        } finally {
            out.close();
        }
        if (!part.renameTo(file)) {
            throw new IOException("Cannot store " + file);
        }
    }

    /**
     * Screens and the playback controller implement only the methods they need.
     */
    public interface ArtworkListener {
        default void onArtworkLoaded(Endpoint endpoint) {
        }

        default void onArtworkUpdated(Endpoint endpoint) {
        }

        default void onArtistArtworkLoaded(Endpoint endpoint) {
        }

        default void onArtistArtworkFailed(Endpoint endpoint) {
        }

        default void onArtworkFound(String artworkPath) {
        }
    }
}
