/*
 * Feeds an album RecyclerView from two lists. allItems is the full set given to the constructor or
 * updateItems, and shownItems is what gets bound and is replaced by the filter. Each bind fills
 * the holder's texts, highlights albums in selectedItems and has Glide load the cover path chosen
 * by getArtworkPath. A holder tap flips membership in selectedItems in selection mode or else
 * starts ActivityAlbum with the album id. The selection survives filtering but is emptied by
 * updateItems and clearSelection.
 */
package lorbelor.playmee.musicplayer.pro.adapters.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.ActivityAlbum;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkCache;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkFile;
import lorbelor.playmee.musicplayer.pro.classes.Album;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The album grid: cover, album name and artist. A tap opens the album, or toggles it in selection
 * mode; a long press goes to the listener. The filter matches album or artist names.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> implements Filterable {

    public interface OnItemLongClickListener {
        void onItemLongClick(View anchor, Album album);
    }

    private final Context context;
    /**
     * The filter always searches this full list, never the currently shown subset.
     */
    private List<Album> allItems;
    private List<Album> shownItems;
    /**
     * Membership is tested with contains and remove, so Album's equality decides what counts as
     * the same album.
     */
    private final List<Album> selectedItems = new ArrayList<>();
    private boolean selectionMode;
    private OnItemLongClickListener listener;
    /**
     * Resolved once from the color resource rather than on every bind.
     */
    private final int highlightColor;

    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        allItems = albums;
        shownItems = albums;
        highlightColor = ContextCompat.getColor(context, R.color.multi_highlight);
    }

    public void setListener(OnItemLongClickListener listener) {
        this.listener = listener;
    }

    public void updateItems(List<Album> albums) {
        allItems = albums;
        shownItems = albums;
        // New data drops any selection made against the old list.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public List<Album> getSelectedItems() {
        // Returns a copy, so callers cannot change the selection through it.
        return new ArrayList<>(selectedItems);
    }

    public void setSelectionMode(boolean selectionMode) {
        // Only changes how taps behave; it neither rebinds rows nor clears an existing selection.
        this.selectionMode = selectionMode;
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shownItems == null ? 0 : shownItems.size();
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(context).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        Album album = shownItems.get(position);
        holder.album = album;
        holder.name.setText(album.getAlbumName());
        holder.artist.setText(album.getArtistName());
        // Set on every bind, transparent included, so a recycled row never keeps another album's
        // highlight.
        holder.itemView.setBackgroundColor(selectedItems.contains(album) ? highlightColor : Color.TRANSPARENT);
        Glide.with(context).load(getArtworkPath(album)).placeholder(R.drawable.default_art).into(holder.cover);
    }

    /** The local file saved for "album-artist" first, else the library's art. */
    private String getArtworkPath(Album album) {
        String key;
        try {
            // The key is the URL-encoded "album-artist" text, so "Abbey Road-The Beatles" becomes
            // "Abbey+Road-The+Beatles".
            key = URLEncoder.encode(album.getAlbumName() + "-" + album.getArtistName(), "UTF8");
        } catch (Exception ex) {
            key = null;
        }
        File file = new ArtworkFile(context).fileFor(key);
        // The cache is used only when no local file exists and the album has art; otherwise the
        // local path is returned as is and Glide loads from it.
        if (!file.exists() && album.getAlbumArt() != null) {
            return ArtworkCache.getInstance(context).getSongArtwork(context, album);
        }
        return file.getAbsolutePath();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is trimmed and lowercased in the default locale; a null or empty
                // constraint keeps every album.
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                List<Album> found = new ArrayList<>();
                for (Album album : allItems) {
                    // Either field can match, so the query "bea" keeps an album whose artist is
                    // "The Beatles" even if its own name lacks it.
                    if (query.isEmpty() || contains(album.getAlbumName(), query) || contains(album.getArtistName(), query)) {
                        found.add(album);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the shown list is replaced; allItems is untouched, so a later, wider query
                // can bring albums back.
                shownItems = (List<Album>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String text, String query) {
        // A null name never matches.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }

    class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView cover;
        final TextView name;
        final TextView artist;
        Album album;

        AlbumHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.albumart);
            name = itemView.findViewById(R.id.albumname);
            artist = itemView.findViewById(R.id.artistname);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (selectionMode) {
                // remove returns false when the album was not selected, so one tap adds it and the
                // next removes it.
                if (!selectedItems.remove(album)) selectedItems.add(album);
                // Rebinds just this row so its highlight updates.
                notifyItemChanged(getAdapterPosition());
            } else {
                context.startActivity(new Intent(context, ActivityAlbum.class).putExtra("KEY_ALBUM_ID", album.getId()));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) listener.onItemLongClick(v, album);
            // Always consumes the long press, so it never also fires a click, even with no
            // listener set.
            return true;
        }
    }
}
