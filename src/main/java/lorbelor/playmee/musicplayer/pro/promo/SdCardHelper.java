/*
 * Resolves a file on a removable volume into a DocumentFile under the SD card tree URI saved in
 * AppPrefs, creating any missing folders and the file itself along the way. getExtSdCardPaths
 * finds the secondary volume roots, getStorageRoot picks the one that contains the file, and
 * getDocumentFile walks the tree from that root. For example, with root "/storage/card" and file
 * "/storage/card/Music/a.mp3", the walk visits "Music", then "a.mp3". Null means the file lies on
 * no secondary volume, its canonical path failed, or the saved URI couldn't be parsed.
 */
package lorbelor.playmee.musicplayer.pro.promo;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SdCardHelper {

    public static DocumentFile getDocumentFile(Context context, final File file, final boolean isDirectory) {

        String baseFolder = getStorageRoot(context, file);
        Log.d("FileDelete" , "Exeption baseFolder " + baseFolder);

        if (baseFolder == null) {
            return null;
        }

        String relativePath = null;
        try {
            String fullPath = file.getCanonicalPath();
            // The +1 skips the separator after the root, so the relative path has no leading
            // slash.
            relativePath = fullPath.substring(baseFolder.length() + 1);
            Log.d("FileDelete" , "Exeption fullPath " + fullPath);

        } catch (IOException e) {
            return null;
        }

        Log.d("FileDelete" , "Exeption relativePath " + relativePath);

        Uri treeUri = null;
        try {
            treeUri = Uri.parse(AppPrefs.getSdcardTreeUri(context));

        } catch (Exception x) {
            x.printStackTrace();
        }
        Log.d("FileDelete" , "Exeption treeUri " + treeUri);

        if (treeUri == null) {
            return null;
        }

        // start with root of SD card and then parse through document tree.
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        // The regex escapes the slash; the result splits into plain path segments such as
        // ["Music", "a.mp3"].
        String[] parts = relativePath.split("\\/");
        for (int i = 0; i < parts.length; i++) {
            DocumentFile nextDocument = document.findFile(parts[i]);

            if (nextDocument == null) {
                // Every segment except the last becomes a directory; the last one does too when
                // isDirectory is true.
                if ((i < (parts.length - 1)) || isDirectory) {
                    nextDocument = document.createDirectory(parts[i]);
                } else {
                    // The new file gets the MIME type "image" whatever its real content is.
                    nextDocument = document.createFile("image", parts[i]);
                }
            }
            document = nextDocument;
        }

        return document;
    }

    /**
     * Returns the first volume root that the file's canonical path starts with, or null when none
     * matches or canonicalizing throws.
     */
    public static String getStorageRoot(Context context, File file) {
        // Final set of paths
        final String[] extSdPaths = getExtSdCardPaths(context);
        Log.d("FileDelete" , "Exeption extSdPaths " +  Arrays.toString(extSdPaths));

        try {
            for (int i = 0; i < extSdPaths.length; i++) {
                if (file.getCanonicalPath().startsWith(extSdPaths[i])) {
                    return extSdPaths[i];
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * getExternalFilesDirs returns this app's folder on every volume; the primary one (equal to
     * getExternalFilesDir) and null entries for unavailable volumes are skipped. Each remaining
     * folder is cut before "/Android/data" to get its volume root, canonicalized when possible.
     */
    private static String[] getExtSdCardPaths(Context context) {
        List<String> paths = new ArrayList<>();
        Log.d("FileDelete" , "Exeption getExtSdCardPaths ");


        for (File file : context.getExternalFilesDirs("emulated")) {
            Log.d("FileDelete" , "Exeption getExtSdCardPaths " + (file != null ? file.getAbsolutePath() : null));

            if (file != null && !file.equals(context.getExternalFilesDir("emulated"))) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.d("FileDelete" , "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    String path = file.getAbsolutePath().substring(0, index);
                    Log.d("FileDelete" , "Exeption getExtSdCardPaths " + path);

                    try {
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        Log.d("FileDelete" , "Exeption IOException " + e.getLocalizedMessage());
                        // Keep non-canonical path.
                    }
                    Log.d("FileDelete" , "Exeption getExtSdCardPaths path 11 " + path);

                    paths.add(path);
                }
            }
        }
        Log.d("FileDelete" , "Exeption paths " + paths.size());
        return paths.toArray(new String[paths.size()]);
    }

}
