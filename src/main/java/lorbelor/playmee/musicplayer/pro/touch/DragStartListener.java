package lorbelor.playmee.musicplayer.pro.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Told by a row's drag handle that a drag should start for that row.
 */
public interface DragStartListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
