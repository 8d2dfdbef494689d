package lorbelor.playmee.musicplayer.pro.touch;

/**
 * A view holder that wants to know when its row is picked up and let go by TouchHelperCallback.
 */
public interface ItemSelectionListener {

    void onItemSelected();

    void onItemCleared();
}
