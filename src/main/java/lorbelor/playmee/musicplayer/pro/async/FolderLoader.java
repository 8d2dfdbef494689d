/*
 * Builds a folder tree of LibraryNode objects from a list of tracks on a background thread and
 * posts its root to a FolderListener on the main thread. run does nothing unless setSongs has
 * supplied a non-empty list. It then makes a root node keyed / and calls buildFolderTree, which
 * recurses into each first path segment and uses takeSongsUnder to move that folder's tracks into
 * a child list. The list given to setSongs is changed in place: each track that belongs to a
 * subfolder is removed from it.
 */
package lorbelor.playmee.musicplayer.pro.async;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import lorbelor.playmee.musicplayer.pro.classes.LibraryNode;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.promo.StringNormalizer;

import java.util.ArrayList;
import java.util.List;

public class FolderLoader implements Runnable {

    private FolderListener listener;
    private List<MediaTrack> songs;
    private String rootPath;
    private LibraryNode rootFolder;

    public interface FolderListener {
        void onFolder(LibraryNode folder);
    }

    public FolderLoader(String path) {
        rootPath = path;
    }

    public FolderLoader setSongs(List<MediaTrack> songs) {
        this.songs = songs;
        return this;
    }

    public FolderLoader setListener(FolderListener l) {
        listener = l;
        return this;
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {

        if (songs != null && songs.size() > 0) {
            // Sets rootPath from the first track's path; the tree itself is keyed from the / root
            // node made next.
            resolveRootPath(songs.get(0).getPath());

            // rootFolder starts as null, so the first run makes a fresh root keyed /.
            if (rootFolder == null) {
                rootFolder = new LibraryNode("/", "/", null, null);
            }

            buildFolderTree(rootFolder, songs);
            notifyListener();
        }

    }

    private void notifyListener() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFolder(rootFolder);
                }
            });
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    private void resolveRootPath(String defaultPath) {
        // Prefixes are tested from top to bottom and the first match wins; a blank path, or one
        // that matches none, falls back to the primary external storage directory plus a trailing
        // slash.
        if (StringNormalizer.isBlank(defaultPath)) {
            rootPath = Environment.getExternalStorageDirectory().getPath() + "/";
        } else {
            if (defaultPath.startsWith("/storage/")) {
                rootPath = "/storage/";
            } else if (defaultPath.startsWith("/sdcard/")) {
                rootPath = "/sdcard/";
            } else if (defaultPath.startsWith("/mnt/sdcard/")) {
                rootPath = "/mnt/sdcard/";
            } else if (defaultPath.startsWith("/storage/sdcard0/")) {
                rootPath = "/storage/sdcard0/";
            } else if (defaultPath.startsWith("/storage/sdcard1/")) {
                rootPath = "/storage/sdcard1/";
            } else if (defaultPath.startsWith("/sdcard/external_sd/")) {
                rootPath = "/sdcard/external_sd/";
            } else {
                rootPath = Environment.getExternalStorageDirectory().getPath() + "/";
            }
        }
    }

    /**
     * A node's song count ends up as the number of tracks placed beneath it. Tracks with blank paths
     * are skipped and not counted.
     */
    private void buildFolderTree(LibraryNode parent, List<MediaTrack> list) {

        if (list != null && list.size() > 0) {
            String name;
            String key = parent.getKey();

            List<MediaTrack> childList;
            LibraryNode child;

            int i = 0;
            int songCount = 0;

            while (i < list.size()) {

                String path = list.get(i).getPath();
                if (StringNormalizer.isBlank(path)){
                    ++i;
                    continue;
                }

                // Each path is taken to begin with the parent key: with key / and path
                // /storage/music/a.mp3 this gives storage/music/a.mp3, whose first segment storage
                // becomes a child keyed /storage/.
                String relativePath = path.substring(key.length());
                int slashIndex = relativePath.indexOf("/");
                if (slashIndex != -1) {

                    name = relativePath.substring(0, slashIndex);
                    child = new LibraryNode(name, key + name + "/", key, null);
                    parent.addChild(child);

                    // Moves every track whose path contains the child key out of list, so i is not
                    // advanced: the next unhandled track has slid into slot i.
                    childList = takeSongsUnder(key + name + "/", list);
                    if (childList != null) {
                        songCount += childList.size();
                    }
                    buildFolderTree(child, childList);
                } else {
                    // The track sits directly in this folder, so it becomes a leaf node holding
                    // the track, with a null name and a key built from that null.
                    name = null;
                    child = new LibraryNode(name, key + name + "/", key, list.get(i));
                    parent.addChild(child);
                    ++songCount;
                    ++i;

                }

                // Runs after each node is added and moves nodes without an item ahead of those
                // with one, keeping the order inside each group; F1, D1, F2, D2, where F holds an
                // item, ends as D1, D2, F1, F2.
                ArrayList<LibraryNode> children = parent.getChildren();
                if (children != null && children.size() > 0) {
                    // layout directories on top and files below

                    int destIndex = -1;
                    int srcIndex = 0;

                    // destIndex is the slot for the next folder, starting at the first node that
                    // holds an item; after a move srcIndex stays put because the next node has
                    // slid into its slot.
                    do {
                        if (!children.get(srcIndex).hasItem()) {
                            if (destIndex >= 0) {
                                LibraryNode folder = children.get(srcIndex);
                                children.remove(srcIndex);
                                children.add(destIndex, folder);
                                ++destIndex;
                            } else {
                                ++srcIndex;
                            }
                        } else {
                            if (destIndex == -1) {
                                destIndex = srcIndex;
                            }
                            ++srcIndex;
                        }
                    } while (srcIndex < children.size());
                }

            }

            parent.setSongCount(songCount);
        }
    }

    /**
     * Returns a new list, never null, of the tracks whose path contains prefix anywhere, and
     * removes them from list; tracks with null paths stay where they are.
     */
    private List<MediaTrack> takeSongsUnder(String prefix, List<MediaTrack> list) {
        int i = 0;
        ArrayList<MediaTrack> child = new ArrayList<>();
        while (i < list.size()) {
            if (list.get(i).getPath() != null && list.get(i).getPath().contains(prefix)) {
                child.add(list.get(i));
                list.remove(i);
            } else {
                ++i;
            }
        }
        return child;
    }



}
