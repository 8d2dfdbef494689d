/*
 * Shows the now-playing queue as a list of track titles that the user can reorder, swipe away or
 * tap to play. A drag begins when the drag handle is touched, through DragStartListener. The
 * adapter's own onMove and onSwiped then apply each change to the PlayListManager playlist before
 * telling the list what changed. Each row highlights itself through onItemSelected, and
 * onItemCleared removes the highlight and has the manager push the updated playlist.
 */
package lorbelor.playmee.musicplayer.pro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.touch.DragStartListener;
import lorbelor.playmee.musicplayer.pro.touch.ItemSelectionListener;
import lorbelor.playmee.musicplayer.pro.touch.TouchActionListener;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import java.util.List;

public class NowPlayingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TouchActionListener {

    /**
     * Row count and titles come from this list, but moves and removals go through PlayListManager,
     * not through this field.
     */
    private List<MediaTrack> items;
    private Context context;
    private DragStartListener dragListener;
    private int highlightColor;

    public NowPlayingAdapter(Context context, List<MediaTrack> tracks, DragStartListener dragListener) {
        this.items = tracks;
        this.context = context;
        this.dragListener = dragListener;
        highlightColor = ContextCompat.getColor(context, R.color.multi_highlight);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_now_playing, parent, false);
        return new NowPlayingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaTrack track = items.get(position);
        NowPlayingViewHolder playingViewHolder = (NowPlayingViewHolder) holder;
        playingViewHolder.bind(track);
    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        // The playlist is reordered first, so the manager's order and the shown rows match once
        // the view is notified. Returning true accepts every move.
        PlayListManager.getInstance(this.context).moveSong(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * The row leaves the view only when removeSong reports success. On false, the row is bound
     * again so the swiped view comes back.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int position) {
        if (PlayListManager.getInstance(this.context).removeSong(position))
            notifyItemRemoved(position);
        else
            notifyItemChanged(position);
    }

    public class NowPlayingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemSelectionListener {

        public TypefaceTextView titleView;
        private ImageView dragHandle;

        public NowPlayingViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.Songs);
            dragHandle = itemView.findViewById(R.id.drag_handle);
            // Only ACTION_DOWN on the handle starts a drag, and that event is consumed. Other
            // actions return false and pass on.
            dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        dragListener.onStartDrag(NowPlayingViewHolder.this);
                        return true;
                    }
                    return false;
                }
            });
            itemView.setOnClickListener(this);
        }

        public void bind(MediaTrack track) {
            titleView.setText(track.getTitle());
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, so the index reflects drags made since the
            // row was bound.
            PlayListManager.getInstance(context).setCurrentIndex(getAdapterPosition()).play();
        }

        @Override
        public void onItemSelected() {
            // The highlight stays until onItemCleared resets it.
            itemView.setBackgroundColor(highlightColor);
        }

        @Override
        public void onItemCleared() {
            // Listeners are notified once here, when the row is released, not in onMove. The
            // background then returns to transparent.
            PlayListManager.getInstance(context).updateAndNotify();
            itemView.setBackgroundColor(Color.TRANSPARENT);

        }
    }

}
