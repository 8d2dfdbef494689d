package lorbelor.playmee.musicplayer.pro.touch;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter that TouchHelperCallback hands drags and swipes to.
 */
public interface TouchActionListener {

    /**
     * A row is dragged from one position to another; returning true keeps it following the finger.
     */
    boolean onMove(int fromPosition, int toPosition);

    /**
     * A row was swiped away at this position.
     */
    void onSwiped(RecyclerView.ViewHolder viewHolder, int position);
}
