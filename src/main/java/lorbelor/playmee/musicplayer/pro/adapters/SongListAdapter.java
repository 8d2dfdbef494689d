package lorbelor.playmee.musicplayer.pro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.LibraryNode;
import lorbelor.playmee.musicplayer.pro.promo.LogUtil;
import lorbelor.playmee.musicplayer.pro.promo.StringNormalizer;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are LibraryNode entries. A node with an item is shown as a song; one without is shown by
 * name with a count from getSongCount.
 */
public class SongListAdapter extends BaseAdapter implements Filterable {
    private static final String logTag = SongListAdapter.class.getSimpleName();
    private ArrayList<LibraryNode> items;
    private ArrayList<LibraryNode> allItems;
    private Context context;
    private int highlightColor;
    private int defaultColor;

    private HashMap<LibraryNode, LibraryNode> selectedItems;
    private boolean selectionMode = false;

    @Override
    public Object getItem(int i) {
        return itemAt(i);
    }

    /**
     * items is what is shown. allItems keeps the full list that every filter pass starts
     * from.
     */
    public SongListAdapter(Context c, ArrayList<LibraryNode> items) {
        context = c;
        this.items = items;
        allItems = items;

        selectedItems = new HashMap<>();
        highlightColor = ContextCompat.getColor(context, R.color.multi_highlight);
        defaultColor = Color.TRANSPARENT;
    }

    /**
     * Resets the filter source as well, dropping any filter in effect.
     */
    public void setItems(ArrayList<LibraryNode> items) {
        this.items = items;
        allItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public LibraryNode itemAt(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    private boolean isSelected(int position) {
        return selectedItems.containsKey(items.get(position));
    }

    /**
     * Keyed by the node itself, so a filter that moves it keeps its selection. Any node can be
     * selected, with or without an item.
     */
    public void toggleSelection(int position) {
        if (selectedItems.containsKey(items.get(position))) {
            selectedItems.remove(items.get(position));
        } else {
            selectedItems.put(items.get(position), items.get(position));
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns a new list in HashMap iteration order, not row order.
     */
    public List<LibraryNode> getSelectedSongs() {
        List<LibraryNode> nodes = new ArrayList<>();
        nodes.addAll(selectedItems.values());
        return nodes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongRowHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_songs, parent, false);
            holder = new SongRowHolder();
            holder.titleView = convertView.findViewById(R.id.Song);
            holder.durationView = convertView.findViewById(R.id.duration);
            holder.artistView = convertView.findViewById(R.id.artistName);

            convertView.setTag(holder);
        } else {
            holder = (SongRowHolder) convertView.getTag();
        }
        // For songs the duration view shows getIndexKey. For other nodes it shows getSongCount
        // formatted through f_total_song.
        if (items.get(position).hasItem()) {
            holder.titleView.setText(items.get(position).getItem().getTitle());
            holder.durationView.setText(items.get(position).getItem().getIndexKey());
            holder.artistView.setText(items.get(position).getItem().getArtist());
        } else {
            holder.titleView.setText(items.get(position).getName());
            // Cleared so a recycled row doesn't keep an earlier song's artist.
            holder.artistView.setText("");
            holder.durationView.setText(String.format(context.getResources().getString(
                    R.string.f_total_song), items.get(position).getSongCount()));
        }
        // Set on every bind because recycled rows may carry another node's highlight.
        convertView.setBackgroundColor(isSelected(position) ? highlightColor : defaultColor);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(
                    CharSequence constraint) {
                LogUtil.debug(logTag, "performFiltering.................. " + constraint);
                FilterResults results = new FilterResults();
                // We implement here the filter logic
                if (constraint == null || constraint.length() == 0) {
                    // No filter implemented we return all the list
                    results.values = allItems;
                    results.count = allItems == null ? 0 : allItems.size();
                } else {
                    // We perform filtering operation
                    ArrayList<LibraryNode> filtered = new ArrayList<>();
                    // A node matches when either its item's title or its own name contains the
                    // query. A missing item or name is treated as an empty string rather than
                    // skipped.
                    for (int x = 0; x < allItems.size(); x++) {
                        final LibraryNode node = allItems.get(x);
                        // This gives the same result on every pass through the loop.
                        String testAgainst = StringNormalizer.toSearchKey(StringNormalizer.normalize(constraint.toString()));
                        String title = "";
                        if (node.getItem() != null) {
                            title = StringNormalizer.toSearchKey(StringNormalizer.normalize(node.getItem().getTitle()));
                        }
                        String name = (node.getName() != null) ?
                                (StringNormalizer.toSearchKey(StringNormalizer.normalize(node.getName()))) : "";

                        if (title.contains(testAgainst) || (name.contains(testAgainst))) {
                            filtered.add(allItems.get(x));
                        }
                    }
                    results.values = filtered;
                    results.count = filtered.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Now we have to inform the adapter about the new list
                // filtered
                items = (ArrayList<LibraryNode>) results.values;
                // allItems is left untouched, so clearing the query brings back the full
                // list.
                notifyDataSetChanged();

            }
        };
    }

    class SongRowHolder {
        TypefaceTextView titleView;
        TypefaceTextView artistView;
        TypefaceTextView durationView;

    }

}
