package lorbelor.playmee.musicplayer.pro.promo;

/**
 * What DialogValidator reports back to the screen that asked it.
 */
public interface DialogCallback {

    /** A dialog is shown over the screen; true asks the screen not to move on by itself. */
    void onDialogShown(boolean shown);

    /** A StartDialog screen was started in place of the caller. */
    void onDialogLaunched();

    /** Nothing to show; which is 0 for the normal way on. */
    void onFallback(int which);

    void onPermissionDenied();

    /** The check is done and the caller may set up its ads. */
    void onSyncDone();
}
