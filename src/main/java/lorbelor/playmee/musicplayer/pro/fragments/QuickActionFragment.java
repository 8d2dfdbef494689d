/*
 * Gives list fragments a long-press popup of actions whose items depend on sortMode, and routes
 * each chosen action to an abstract method together with the remembered row. onViewCreated builds
 * the menu once per view, so subclasses must set sortMode in onCreate. A sortMode of zero or less
 * leaves no menu, and showQuickActions then does nothing. showQuickActions stores the row position
 * before showing the popup, and onItemClick dispatches on the action id using that stored
 * position.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.menu.ActionItem;
import lorbelor.playmee.musicplayer.pro.menu.QuickAction;

public abstract class QuickActionFragment extends BaseRayMenuFragment implements QuickAction.ItemClickListener
{

    protected QuickAction quickActionMenu;

    // Used to determine what to do when a menu item was clicked.
    private int selectedPosition;
	private static final String TAG = QuickActionFragment.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means no row has been chosen yet. onItemClick ignores clicks until showQuickActions
        // sets a position.
        selectedPosition = -1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupQuickActions();
    }

    private void setupQuickActions() {
        // Subclasses set sortMode in onCreate, which runs before onViewCreated.
        if (sortMode <= 0) {
            Log.d(TAG, "mViewType needs to be set to use the quick action.");
            return;
        }

        // Action ids in menu order: mode 100 gives 1, 8, 2, 7, 3, 4, 6, 5; mode 95 gives 1, 3, 6;
        // mode 96 gives 1, 8, 2, 7, 9, 3, 4, 6.
        quickActionMenu = new QuickAction(getActivity());
    
        // create menu items
        // play
        ActionItem playItem = new ActionItem(1,
                getActivity().getResources().getString(R.string.play),
                ContextCompat.getDrawable(getActivity(), R.drawable.menu_play));
       
        quickActionMenu.addActionItem(playItem);
   
        if (sortMode != 95) {
            // play next
            ActionItem playNext = new ActionItem(8,
                    getActivity().getResources().getString(R.string.play_next),
                    ContextCompat.getDrawable(getActivity(), R.drawable.menu_play));
           
            quickActionMenu.addActionItem(playNext);
            
            // add to playlist
            ActionItem addToPlaylist = new ActionItem(2,
                    getActivity().getResources().getString(R.string.add_to_playlist),
                    ContextCompat.getDrawable(getActivity(), R.drawable.menu_queue));
        
            quickActionMenu.addActionItem(addToPlaylist);
            ActionItem createPlaylist = new ActionItem(7,
                    getActivity().getResources().getString(R.string.create_playlist),
                    ContextCompat.getDrawable(getActivity(), R.drawable.menu_queue));
           
            quickActionMenu.addActionItem(createPlaylist);
        }

        if (sortMode == 96) {
            ActionItem removeFromPlaylist = new ActionItem(9,
                    getActivity().getResources().getString(R.string.remove_from_playlist),
                    ContextCompat.getDrawable(getActivity(), R.drawable.menu_remove));
            quickActionMenu.addActionItem(removeFromPlaylist);
        }

        String strEdit = getActivity().getResources().getString(R.string.edit_tags);
        // Action id 3 stays the same while its label changes, so onItemClick still routes it to
        // editItem.
        if (sortMode == 95) {
            // rename is not edit tags
            strEdit = getActivity().getResources().getString(R.string.rename);
        }
        ActionItem editItem = new ActionItem(3, strEdit,
                ContextCompat.getDrawable(getActivity(), R.drawable.menu_tags));
       
        quickActionMenu.addActionItem(editItem);
  
        if (sortMode != 95) {
            // set as RINGTONE
            ActionItem setAsRingtone = new ActionItem(4,
                    getActivity().getResources().getString(R.string.set_as_ringtone),
                    ContextCompat.getDrawable(getActivity(), R.drawable.menu_ring));
           
            quickActionMenu.addActionItem(setAsRingtone);
        }

        ActionItem delete = new ActionItem(6,
                getActivity().getResources().getString(R.string.delete),
                ContextCompat.getDrawable(getActivity(), R.drawable.menu_delete));
        quickActionMenu.addActionItem(delete);
        // Only mode 100 gets the send item.
        if (sortMode == 100) {
            ActionItem shareItem = new ActionItem(5,
                    getActivity().getResources().getString(R.string.send),
                    ContextCompat.getDrawable(getActivity(), R.drawable.share));

            quickActionMenu.addActionItem(shareItem);
        }

        quickActionMenu.setItemClickListener(this);
    }


    protected void showQuickActions(View view, int position) {
        if (quickActionMenu != null) {
            // Stored before the popup shows so that the later click acts on this row. It is never
            // cleared, so it keeps the last row shown.
            selectedPosition = position;
            quickActionMenu.showFromView(view);
        }
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        // Dispatch uses actionId, not pos, so it does not depend on where an item sits in the
        // menu.
        if (selectedPosition < 0) {
            return;
        }
        switch (actionId) {
            case 2:
                addToPlaylist(selectedPosition);
                break;
            case 6:
                deleteItem(selectedPosition);
                break;
            case 7:
                createPlaylist(selectedPosition);
                break;
            case 1:
                playItem(selectedPosition);
                break;
            case 8:
                playNext(selectedPosition);
                break;
            case 9:
                removeFromPlaylist(selectedPosition);
                break;
            case 3:
                editItem(selectedPosition);
                break;
            case 4:
                setAsRingtone(selectedPosition);
                break;
            case 5:
                shareItem(selectedPosition);
                break;
        }
    }

    /**
     * Each hook receives the adapter position that was passed to showQuickActions.
     */
    protected abstract void playItem(int position) ;

    protected abstract void editItem(int position);

    protected abstract void setAsRingtone(int position);

    protected abstract void shareItem(int position);

    protected abstract void deleteItem(int position);

    protected abstract void createPlaylist(int position);

    protected abstract void playNext(int position);

    protected abstract void removeFromPlaylist(int position);

    protected abstract void addToPlaylist(int position);
}
