/*
 * ItemTouchHelper callback that allows vertical drags, started only through the helper since long
 * press is off, and sideways swipes only when swipeEnabled. Each move and swipe is forwarded to
 * the TouchActionListener as adapter positions. Holders that implement ItemSelectionListener are
 * told when a drag or swipe picks them up, and again once the helper has finished with them.
 */
package lorbelor.playmee.musicplayer.pro.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drags rows up and down, and swipes them sideways when swipeEnabled, passing both to the adapter.
 * Drags start from the rows' handles (ItemTouchHelper.startDrag), not from a long press.
 */
public class TouchHelperCallback extends ItemTouchHelper.Callback {

    private final TouchActionListener adapter;
    private final boolean swipeEnabled;

    public TouchHelperCallback(TouchActionListener adapter, boolean swipeEnabled) {
        this.adapter = adapter;
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Swipe flags are zero when swipeEnabled is false, which matches isItemViewSwipeEnabled.
        int swipeFlags = swipeEnabled ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter's boolean decides whether the helper treats the move as done.
        return adapter.onMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onSwiped(viewHolder, viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state, whether drag or swipe, counts as picked up; the end of the gesture
        // is reported from clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemSelectionListener) {
            ((ItemSelectionListener) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The super call runs first, so the view is reset before onItemCleared runs.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemSelectionListener) {
            ((ItemSelectionListener) viewHolder).onItemCleared();
        }
    }
}
