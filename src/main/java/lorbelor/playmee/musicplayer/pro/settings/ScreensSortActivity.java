/*
 * Lets the user arrange the app's main screens. The items come from SortItemStore into a
 * SortAdapter, which receives this activity as its DragStartListener and calls onStartDrag to hand
 * a row to the ItemTouchHelper. On close, the current items are always saved; if the adapter
 * reports a change, a restart dialog is shown before the screen leaves.
 */
package lorbelor.playmee.musicplayer.pro.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.AdBaseActivity;
import lorbelor.playmee.musicplayer.pro.dialogs.RestartDialog;
import lorbelor.playmee.musicplayer.pro.touch.DragStartListener;
import lorbelor.playmee.musicplayer.pro.touch.TouchHelperCallback;
import lorbelor.playmee.musicplayer.pro.ui.DividerItemDecoration;

import java.util.List;

public class ScreensSortActivity extends AdBaseActivity implements DragStartListener {

    /**
     * Kept as a field because onStartDrag needs it long after onCreate has returned.
     */
    private ItemTouchHelper touchHelper;
    private SortAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new SortAdapter(this, loadSortItems(), this);
        recyclerView.setAdapter(adapter);
        TouchHelperCallback touchHelperCallback = new TouchHelperCallback(adapter, false);
        touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private List<SortItem> loadSortItems() {
        return new SortItemStore(this).loadSortItems();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_screen_sort;
    }

    @Override
    protected String getScreenTitle() {
        return "Customize Screens";
    }

    @Override
    public void closeScreen() {
        // Items are written even when nothing changed; isChanged only decides whether the dialog
        // appears.
        new SortItemStore(this).saveSortItems(adapter.getItems());
        if(adapter.isChanged()) {
            new RestartDialog(3)
                    .setListener(new RestartDialog.Listener() {
                        @Override
                        public void onCancel() {
                            // Cancelling the dialog still closes the screen, and the new order has
                            // already been saved above.
                            ScreensSortActivity.this.finish();
                        }
                    })
                    .show(this);
        } else {
            finish();
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Drags start only when the adapter asks for one through this callback.
        touchHelper.startDrag(viewHolder);
    }
}
