package lorbelor.playmee.musicplayer.pro.promo;

import android.support.v4.app.Fragment;

public class PermissionHelper {

    /**
     * Asks for one runtime permission; the answer comes to the fragment's
     * onRequestPermissionsResult with the same request code.
     */
    public static void requestPermission(Fragment fragment, String permission, int requestCode) {
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }
}
