/*
 * Base of the horizontal gallery: subclasses keep the adapter, write selectedPosition and then
 * call fireSelection, which turns that position into a call on the optional listener.
 */
package lorbelor.playmee.musicplayer.pro.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * Base of the horizontal gallery: holds the adapter and reports the selected item to its listener.
 */
public abstract class EcoGalleryAdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemSelectedListener {
        void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(EcoGalleryAdapterView<?> parent);
    }

    private OnItemSelectedListener onItemSelectedListener;
    /**
     * -1 means no selection; subclasses write it directly before calling fireSelection.
     */
    protected int selectedPosition = -1;

    public EcoGalleryAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Tells the listener which item is selected now, or that none is. */
    protected void fireSelection(View view) {
        // With no listener set, selection changes are not reported at all.
        if (onItemSelectedListener == null) return;
        T adapter = getAdapter();
        // A position of -1, or one past the adapter's current count, is reported as nothing
        // selected; otherwise the id comes from the adapter's getItemId.
        if (adapter != null && selectedPosition >= 0 && selectedPosition < adapter.getCount()) {
            onItemSelectedListener.onItemSelected(this, view, selectedPosition, adapter.getItemId(selectedPosition));
        } else {
            onItemSelectedListener.onNothingSelected(this);
        }
    }
}
