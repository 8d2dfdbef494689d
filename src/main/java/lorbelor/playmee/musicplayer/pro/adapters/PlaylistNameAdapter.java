/*
 * Adapts a list of Playlist objects to single-line rows for an AdapterView. getCount reads the
 * list size. getView inflates or reuses a row and writes the playlist name into its cached label.
 * getPlaylist gives callers the typed item at a position.
 */
package lorbelor.playmee.musicplayer.pro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;

import java.util.List;

/**
 * Text-only list of playlist names. A null list shows no rows.
 */
public class PlaylistNameAdapter extends BaseAdapter {
    private List<Playlist> items;

    public PlaylistNameAdapter(List<Playlist> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view requests no positions from it.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPlaylist(position);
    }

    public Playlist getPlaylist(int position) {
        // Valid only for positions from 0 up to getCount() minus 1.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View v, ViewGroup container) {
        ViewHolder rowViewHolder;
        View view = v;
        // A null convertView means no row to recycle: a new one is inflated and its label cached
        // in a ViewHolder tag, so later binds skip findViewById.
        if (view == null) {
            rowViewHolder = new ViewHolder();
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.listview_item, container, false);
            rowViewHolder.label = view.findViewById(R.id.textview);
            view.setTag(rowViewHolder);
        } else {
            rowViewHolder = (ViewHolder) view.getTag();
        }
        // Every bind sets the label, so a recycled row never keeps a previous playlist's name.
        rowViewHolder.label.setText(items.get(position).getPlaylistName());
        return view;
    }

    /**
     * Holds the row's label lookup so a recycled view reuses it.
     */
    class ViewHolder {
        TextView label;
    }
}
