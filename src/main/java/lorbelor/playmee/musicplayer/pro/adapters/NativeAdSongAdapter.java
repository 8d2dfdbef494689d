package lorbelor.playmee.musicplayer.pro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.ads.NativeAdController;
import lorbelor.playmee.musicplayer.pro.classes.Genre;
import lorbelor.playmee.musicplayer.pro.classes.ListItem;
import lorbelor.playmee.musicplayer.pro.promo.LogUtil;
import lorbelor.playmee.musicplayer.pro.promo.StringNormalizer;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import com.appodeal.ads.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// List item types: 2 marks a native ad entry, 5 a genre entry.
@SuppressWarnings("unchecked")
public class NativeAdSongAdapter extends BaseAdapter implements Filterable {
    private static final String logTag = NativeAdSongAdapter.class.getSimpleName();
    private List<ListItem> items;
    private List<ListItem> allItems;
    private int nextAdPosition;
    private int adRound;
    private int highlightColor;
    private int defaultColor;

    private HashMap<ListItem, Genre> selectedItems;
    private boolean selectionMode = false;

    @Override
    public Object getItem(int i) {
        return itemAt(i);
    }

    /**
     * Both fields start as the same list. Filters publish their result into items, while
     * allItems keeps the full list that every filter pass starts from.
     */
    public NativeAdSongAdapter(Context context, List<ListItem> items) {
        this.items = items;
        allItems = items;
        // Starting at -6 means the first step of round 0 places the first ad at index 2 (-6 + 8).
        nextAdPosition = -6;

        selectedItems = new HashMap<>();
        highlightColor = ContextCompat.getColor(context, R.color.multi_highlight);
        defaultColor = Color.TRANSPARENT;

    }

    /**
     * Replacing the list also resets the filter source, so any filter in effect is dropped.
     */
    public void setItems(List<ListItem> items) {
        this.items = items;
        allItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public ListItem itemAt(int location) {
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

    @Override
    public int getViewTypeCount() {
        // Must match the values returned by getItemViewType: 0 for ad rows, 1 for everything else.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only item type 2 uses the ad layout. Every other type, genre entries (5) included, uses
        // the song row layout.
        return items.get(position).getType() == 2 ? 0 : 1;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    private boolean isSelected(int position) {
        return selectedItems.containsKey(items.get(position));
    }

    /**
     * Selection is keyed by the row's entry, so it stays with the entry when a filter or an ad
     * moves it. Only genre entries (type 5) with non-null data can be selected.
     */
    public void toggleSelection(int position) {
        if (selectedItems.containsKey(items.get(position))) {
            selectedItems.remove(items.get(position));
        } else {
            if (items.get(position).getType() == 5) {
                Genre item = (Genre) items.get(position).getData();
                if (item != null) selectedItems.put(items.get(position), item);
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns a new list in HashMap iteration order, which need not match row order.
     */
    public List<Genre> getSelectedGenres() {
        List<Genre> genres = new ArrayList<>();
        genres.addAll(selectedItems.values());
        return genres;
    }

    /**
     * Inserts ads into items, which is the list passed in, so the holder of that list sees the ads
     * too. The loop bound is read again after every insert, so ads can be placed up to the growing
     * end of the list. Round 0 puts ads at 2, 10, 18 and so on; round 1 puts them at 10, 26, 42.
     */
    public void insertNativeAds(NativeAd nad) {

        nextAdPosition += computeAdStep();
        Log.d(logTag, "next ad position is: " + nextAdPosition);
        while (nextAdPosition < this.items.size()) {
            // An ad already sitting at the target index is replaced, so repeated rounds don't
            // stack two ads at one place.
            if (this.items.get(nextAdPosition).getType() == 2)
                this.items.remove(nextAdPosition);
            this.items.add(nextAdPosition, new ListItem(NativeAdController.getInstance().nextAd(), 2));
            Log.d(logTag, "Added native ad at: " + nextAdPosition);
            nextAdPosition += computeAdStep();
        }
        // Each call starts again from the top, with the spacing widened by the round counter.
        nextAdPosition = -6;
        adRound++;
        notifyDataSetChanged();
    }

    private int computeAdStep() {
        // the step grows by 8 with each round: 8, 16, 24, ...
        int delta = 8;
        for (int i = 0; i < adRound; i++) {
            delta += 8;
        }
        Log.d(logTag, "Delta: " + delta);
        return delta;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GenreViewHolder genreHolder;
        // Views are only recycled within the same view type, so the tag here is always a
        // NativeAdHolder.
        if (getItemViewType(position) == 0) {
            NativeAd nativeAd = (NativeAd) items.get(position).getData();
            NativeAdHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_list_item, parent, false);
                holder = NativeAdHolder.bind(parent.getContext(), convertView);
                convertView.setTag(holder);
            } else {
                holder = (NativeAdHolder) convertView.getTag();
            }
            // An ad row without an ad keeps the ad layout, empty or as recycled.
            if (nativeAd == null) {
                return convertView;
            }

            holder.adTitle.setText(nativeAd.getTitle());
            holder.adRatingBar.setRating(nativeAd.getRating());
            holder.adImage.setImageBitmap(nativeAd.getIcon());

            holder.callToActionButton.setText(nativeAd.getCallToAction());

            // Runs on every bind because a recycled ad row may now be showing a different ad.
            nativeAd.registerViewForInteraction(holder.nativeItem);
        } else {
            if (convertView == null) {
                genreHolder = new GenreViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_songs, parent, false);
                genreHolder.titleView = convertView.findViewById(R.id.Song);

                convertView.setTag(genreHolder);
            } else {
                genreHolder = (GenreViewHolder) convertView.getTag();
            }


            // Set on every bind so a recycled row doesn't keep the highlight of its earlier
            // position.
            convertView.setBackgroundColor(isSelected(position) ? highlightColor : defaultColor);
            try {
                Genre item = (Genre) items.get(position).getData();
                genreHolder.titleView.setText(item.getTitle());
            } catch (ArrayIndexOutOfBoundsException e) {
                return null;
            }
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(
                    CharSequence constraint) {
                LogUtil.debug("FragmentSongs", "performFiltering.................. " + constraint);
                FilterResults results = new FilterResults();
                // We implement here the filter logic
                if (constraint == null || constraint.length() == 0) {
                    // No filter implemented we return all the list
                    results.values = allItems;
                    results.count = allItems == null ? 0 : allItems.size();
                } else {
                    // We perform filtering operation
                    List<ListItem> filtered = new ArrayList<>();
                    // Each pass reads the full list, so a longer query doesn't narrow an earlier
                    // result. Only genre entries can match, so ads never appear in filtered
                    // results. The query and title go through the same normalize and toSearchKey
                    // steps so they compare like for like.
                    for (int x = 0; x < allItems.size(); x++) {
                        if (allItems.get(x).getType() == 5) {
                            Genre genre = (Genre) allItems.get(x).getData();
                            String search = StringNormalizer.toSearchKey(StringNormalizer.normalize(constraint.toString()));
                            String title = StringNormalizer.toSearchKey(StringNormalizer.normalize(genre.getTitle()));

                            if (title.contains(search)) {
                                filtered.add(allItems.get(x));
                            }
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
                items = (ArrayList<ListItem>) results.values;
                // Only items is swapped. Selection keys are the entries themselves, so they keep
                // to the same entries in whichever list is shown.
                notifyDataSetChanged();

            }
        };
    }

    class BaseViewHolder {

    }

    class GenreViewHolder extends BaseViewHolder {
        TypefaceTextView titleView;

    }

}
