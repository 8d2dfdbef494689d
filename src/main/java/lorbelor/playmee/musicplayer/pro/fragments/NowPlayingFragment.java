/*
 * Shows the current play queue from PlayListManager as a list the user can reorder, and lets the
 * user save it as a new playlist. bindViews connects a NowPlayingAdapter to an ItemTouchHelper;
 * the adapter gets this fragment as its DragStartListener, so a drag it reports through
 * onStartDrag is passed on to that helper. The save button opens PlaylistCreateDialog with the
 * queue as it stands when the button is tapped, and the result is shown only while the fragment is
 * still added.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.adapters.NowPlayingAdapter;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;
import lorbelor.playmee.musicplayer.pro.dialogs.PlaylistCreateDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.SortDialog;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.touch.DragStartListener;
import lorbelor.playmee.musicplayer.pro.touch.TouchHelperCallback;

import java.util.List;

public class NowPlayingFragment extends BaseRayMenuFragment implements View.OnClickListener, PlaylistCreateDialog.PlaylistCreateListener, DragStartListener {


    private static final String TAG = NowPlayingFragment.class.getSimpleName();

    protected NowPlayingAdapter songAdapter;

    protected RecyclerView recyclerView;

    private ItemTouchHelper itemTouchHelper;

    /**
     * @return A new instance of this fragment.
     */
    public static NowPlayingFragment newInstance() {
        return new NowPlayingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.now_playing, container, false);
        // bindViews builds the list and its touch handling; save_as must be in the inflated
        // layout.
        bindViews(v);
        return v;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        List<MediaTrack> songs = PlayListManager.getInstance(getActivity()).getPlayList();
        songAdapter = new NowPlayingAdapter(getActivity(), songs, this);
        recyclerView.setAdapter(songAdapter);
        // Starts the list at the track the queue manager reports as current, so the playing song
        // is in view.
        recyclerView.scrollToPosition(PlayListManager.getInstance(getActivity()).getCurrentIndex());
        // The same adapter backs both the list and the touch callback, so gestures act on the rows
        // that are shown.
        TouchHelperCallback callback = new TouchHelperCallback(songAdapter, true);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        view.findViewById(R.id.save_as).setOnClickListener(this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    private void loadData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_as:
                // The queue is fetched again when the button is tapped, not reused from bindViews,
                // so any reordering since then is included.
                List<MediaTrack> songs = PlayListManager.getInstance(getActivity()).getPlayList();
                new PlaylistCreateDialog(songs).setListener(this).show(getActivity());
                break;
        }
    }

    @Override
    public void onPlaylistCreated(Playlist playlist) {
        if (isAdded()) {
            showMessage(getString(R.string.playlist_created));
        }
    }

    @Override
    public void onPlaylistCreateFailed(String message) {
        // Failures are logged in detail, but the user sees only the generic error text.
        Log.d(TAG, message);
        if (isAdded()) {
            showMessage(getString(R.string.an_error_occurred));
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Relies on bindViews having set itemTouchHelper, which happens in onCreateView before any
        // row can be dragged.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected SortDialog.Listener getSortListener() {
        return null;
    }
}
