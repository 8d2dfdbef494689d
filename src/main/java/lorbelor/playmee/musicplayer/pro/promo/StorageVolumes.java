/*
 * Lists each storage volume that has an app-specific external folder, with a label and the free
 * space on that volume.
 */
package lorbelor.playmee.musicplayer.pro.promo;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import lorbelor.playmee.musicplayer.pro.classes.Section;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageVolumes {

    /**
     * Any exception ends the scan; the volumes collected so far are still returned. Each label is
     * a mount root, and each free space is given in bytes.
     */
    public static List<Section> listVolumes(Context context) {
        List<Section> sections = new ArrayList<>();

        try {
            // Passing null as the type returns the app's base files folder on each volume.
            File[] possibleRoots = ContextCompat.getExternalFilesDirs(context, null);

            for (File file : possibleRoots) {
                // Entries that are not directories, such as folders on unmounted volumes, are
                // skipped.
                if (!file.isDirectory()) {
                    continue;
                }

                Section volume = new Section();
                volume.setLabel(getMountRoot(file));
                volume.setFreeSpace(file.getFreeSpace());
                volume.setSelected(false);
                sections.add(volume);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sections;
    }



    /**
     * Climbs parent folders while they report the same total space as the start file; the first
     * parent with a different total belongs to another filesystem, so the last matching folder is
     * returned as the mount root. For example, if "/storage/card/Android/data/x/files" and
     * "/storage/card" share a total but "/storage" does not, the result is "/storage/card". A null
     * file gives null.
     */
    private static String getMountRoot(File file) {
        String result = null;

        if (file != null) {
            File parent = null;

            long storageSize = file.getTotalSpace();

            while ((parent = file.getParentFile()) != null && (parent.getTotalSpace() == storageSize)) {
                file = parent;
            }

            result = file.getAbsolutePath();
        }

        return (result);
    }
}
