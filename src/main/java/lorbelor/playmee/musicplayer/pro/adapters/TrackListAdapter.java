/*
 * Shows tracks as rows of title, duration and artist, recycling row views through TrackRowHolder.
 * Each row's background follows the hosting ListView's checked state, except the first row, which
 * is always transparent.
 */
package lorbelor.playmee.musicplayer.pro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import java.util.ArrayList;

public class TrackListAdapter extends BaseAdapter {

    /**
     * Taken from the parent each time a new row is inflated.
     */
    Context context;
    /**
     * While this is null, getCount reports zero rows.
     */
    private ArrayList<MediaTrack> tracks;

    @Override
    public Object getItem(int i) {
        return itemAt(i);
    }

    @Override
    public int getCount() {
        return this.tracks == null ? 0 : this.tracks.size();
    }

    public MediaTrack itemAt(int location) {
        return tracks.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrackRowHolder holder;

        if (convertView == null) {
            context = parent.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_songs, parent, false);
            holder = new TrackRowHolder();
            holder.titleView = convertView.findViewById(R.id.Song);
            holder.durationView = convertView.findViewById(R.id.duration);
            holder.artistView = convertView.findViewById(R.id.artistname);

            convertView.setTag(holder);
        } else {
            holder = (TrackRowHolder) convertView.getTag();
        }
        MediaTrack track = tracks.get(position);
        // The parent must be a ListView, since its checked state decides the highlight.
        ListView listView = (ListView) parent;
        // Row 0 stays transparent even when checked. Other rows get the translucent highlight only
        // when the ListView reports them checked, and are reset to transparent otherwise, since a
        // recycled view may carry an old color.
        if (position == 0) {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            if (listView.isItemChecked(position)) {
                convertView.setBackgroundColor(Color.parseColor("#7033b5e5"));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        holder.titleView.setText(track.getTitle());
        // The duration is shown as its raw number, so a value of 215000 appears as "215000".
        holder.durationView.setText(String.valueOf(track.getDuration()));
        holder.artistView.setText(track.getArtist());

        return convertView;

    }

    static class TrackRowHolder {
        TypefaceTextView titleView;
        TypefaceTextView artistView;
        TextView durationView;

    }

}
