/*
 * Adapter for the screen-order list. Each row shows a SortItem's name and a check box bound to its
 * selected flag, and touching the row's handle asks the DragStartListener to start a drag. Drags
 * then arrive through onMove, and both moves and toggles edit the caller's list in place and set
 * the changed flag.
 */
package lorbelor.playmee.musicplayer.pro.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.touch.DragStartListener;
import lorbelor.playmee.musicplayer.pro.touch.TouchActionListener;

import java.util.Collections;
import java.util.List;

/**
 * The screens in their tab order: the handle drags a row to a new place, the box shows or hides the
 * screen. It edits the list it was given, and isChanged tells whether anything was moved or toggled.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortViewHolder> implements TouchActionListener {

    private final Context context;
    /**
     * This holds the caller's own list reference, so the caller sees every move and toggle without
     * calling getItems.
     */
    private final List<SortItem> items;
    private final DragStartListener dragListener;
    /**
     * Any move or toggle sets this, and nothing resets it, so it stays true even when a row is
     * dragged back to its old place.
     */
    private boolean changed;

    public SortAdapter(Context context, List<SortItem> items, DragStartListener dragListener) {
        this.context = context;
        this.items = items;
        this.dragListener = dragListener;
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sort_list_item, parent, false);
        return new SortViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, int position) {
        SortItem item = items.get(position);
        holder.nameView.setText(item.getName());
        // The listener is detached before setChecked so that rebinding a recycled holder does not
        // count as a user toggle, which would set changed and write the wrong item.
        holder.selectedBox.setOnCheckedChangeListener(null);
        holder.selectedBox.setChecked(item.isSelected());
        holder.selectedBox.setOnCheckedChangeListener(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        // This swaps the two entries, so for neighbours it is a move: onMove(3, 2) exchanges items
        // 3 and 2.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        changed = true;
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {
        // rows are not swiped away: ScreensSortActivity enables drags only
    }

    public List<SortItem> getItems() {
        return items;
    }

    public boolean isChanged() {
        return changed;
    }

    class SortViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        TextView nameView;
        CheckBox selectedBox;

        SortViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            selectedBox = itemView.findViewById(R.id.selected);
            itemView.findViewById(R.id.drag_handle).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN starts the drag and consumes the event; any other event
                    // returns false and is left to the view.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        dragListener.onStartDrag(SortViewHolder.this);
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The item is looked up by the holder's current adapter position, which follows the
            // row after notifyItemMoved.
            items.get(getAdapterPosition()).setSelected(isChecked);
            changed = true;
        }
    }
}
