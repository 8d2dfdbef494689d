/*
 * Lays the adapter's views side by side in one horizontally scrolling row that is rebuilt whole on
 * every data change. fillRow creates the views and posts a selection step; setSelection dims the
 * other items to half opacity, centres the chosen one and reports it through the base class's
 * fireSelection. selectedPosition, kept in the base class, is the state shared by these steps.
 */
package lorbelor.playmee.musicplayer.pro.ecogallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A horizontal row of the adapter's views. The first item is selected when items arrive, a tap
 * selects another; the selected one is shown at full opacity and scrolled into view.
 */
public class EcoGallery extends EcoGalleryAdapterView<Adapter> {

    private final LinearLayout row;
    private Adapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change rebuilds every item view through the adapter.
            fillRow();
        }
    };

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        // Reset so the posted step in fillRow falls back to item 0 instead of keeping a position
        // from the previous adapter.
        selectedPosition = -1;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        fillRow();
    }

    private void fillRow() {
        row.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            // No convertView is passed, so each item view is made anew; the position is held in a
            // final local for the click listener.
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(position);
                }
            });
            row.addView(item);
        }
        // The listener may be set right after the adapter, so the first selection is posted.
        post(new Runnable() {
            @Override
            public void run() {
                int count = adapter == null ? 0 : adapter.getCount();
                // Keeps an earlier selection that is still in range, else item 0, else -1 when
                // empty: selected 4 with 3 items gives 0.
                setSelection(selectedPosition >= 0 && selectedPosition < count ? selectedPosition : (count > 0 ? 0 : -1));
            }
        });
    }

    public void setSelection(int position) {
        selectedPosition = position;
        // With -1, or a position past the last child, getChildAt gives no view, so every child is
        // dimmed and nothing is scrolled.
        View selected = position >= 0 ? row.getChildAt(position) : null;
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
        // Centres the selected view in the gallery: left 600, width 200, gallery width 1000 gives
        // scroll x 600 - 400 = 200.
        if (selected != null) smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        fireSelection(selected);
    }
}
