/*
 * Backs the song list with ListItem entries, where type 1 items carry a MediaTrack and type 2
 * items carry a native ad. displayedItems is what the list draws and allItems is what the filter
 * searches. Both start as the same list, a filter result replaces only displayedItems, and
 * updateItems sets both again. Rows can be toggled into a selection map keyed by entry and are
 * drawn with a highlight color. insertNativeAds splices ads into displayedItems at widening gaps,
 * and getSongs returns the tracks currently shown.
 */
package lorbelor.playmee.musicplayer.pro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.ads.NativeAdController;
import lorbelor.playmee.musicplayer.pro.classes.ListItem;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.promo.LogUtil;
import lorbelor.playmee.musicplayer.pro.promo.StringNormalizer;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import com.appodeal.ads.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SongsAdapter extends ArrayAdapter implements Filterable {
    private static final String TAG = SongsAdapter.class.getSimpleName();
    private List<ListItem> displayedItems;
    private List<ListItem> allItems;
    private String sortBy;
    /**
     * Size of the list given to the constructor. Neither updateItems, filtering nor ad insertion
     * changes it.
     */
    private int originalCount;
    private Context context;
    private boolean multiSelect = false;
    /**
     * Maps each selected entry to its track, so selection follows the entry rather than its row
     * position.
     */
    private HashMap<ListItem, MediaTrack> selectedSongs;
    private int highlightColor;
    private int normalColor;
    private int nextAdPosition;
    private int adCount;

    public SongsAdapter(Context context, List<ListItem> entries, String sortBy) {
        // The resource id 0 is never inflated here, because getView builds every row itself.
        super(context, 0, entries);
        displayedItems = entries;
        allItems = entries;
        originalCount = displayedItems.size();
        this.sortBy = sortBy;
        selectedSongs = new HashMap<>();
        highlightColor = ContextCompat.getColor(context, R.color.multi_highlight);
        normalColor = Color.TRANSPARENT;
        // With the first gap of 8, starting at -6 puts the first ad at index 2.
        nextAdPosition = -6;
    }

    public void setSortBy(String sortBy) {
        // No notifyDataSetChanged here, so the new sort key shows only when rows are next bound.
        this.sortBy = sortBy;
    }

    /**
     * Selection and originalCount are left as they are when the list is replaced.
     */
    public void updateItems(List<ListItem> items, String sortBy) {
        allItems = items;
        displayedItems = items;
        this.sortBy = sortBy;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return displayedItems == null ? 0 : displayedItems.size();
    }

    public int getOriginalCount() {
        return originalCount;
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public ListItem getEntry(int position) {
        return displayedItems.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Sets multiselect mode
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Checks if the song is selected by multiselect
     */
    private boolean isSelected(int position) {
        // Selection is keyed by the row's entry, so it stays with the song when filtering or ads
        // move it to another position.
        return selectedSongs.containsKey(displayedItems.get(position));
    }

    /**
     * Toggles song selection
     */
    public void toggleSelection(int position) {
        // A second toggle on the same row deselects it. Only type 1 rows with a non-null
        // track can be selected, so ad rows are ignored.
        if (selectedSongs.containsKey(displayedItems.get(position))) {
            selectedSongs.remove(displayedItems.get(position));
        } else if (displayedItems.get(position).getType() == 1) {
            MediaTrack track = (MediaTrack) displayedItems.get(position).getData();
            if (track != null) {
                selectedSongs.put(displayedItems.get(position), track);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the selection of songs
     */
    public void clearSelection() {
        selectedSongs.clear();
        notifyDataSetChanged();
    }

    /**
     * The list of songs marked for selection
     */
    public List<MediaTrack> getSelectedSongs() {
        List<MediaTrack> tracks = new ArrayList<>();
        // The copy follows HashMap iteration order, not the order of the rows on screen.
        tracks.addAll(selectedSongs.values());
        return tracks;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void insertNativeAds(NativeAd nativeAd) {
        // Example with adCount 0: ads go at 2, 10, 18 and so on; with adCount 1 they go at 10, 26,
        // 42. Ads go into displayedItems only. After a filter they land in the filtered list, and
        // an empty query brings back allItems without them.
        nextAdPosition += computeAdSpacing();
        Log.d(TAG, "next ad position is: " + nextAdPosition);
        while (nextAdPosition < displayedItems.size()) {
            if (displayedItems.get(nextAdPosition).getType() == 2) {
                // An ad already at the slot is removed before the new one is inserted, so repeated
                // calls replace ads rather than stack them.
                displayedItems.remove(nextAdPosition);
            }
            displayedItems.add(nextAdPosition, new ListItem(NativeAdController.getInstance().nextAd(), 2));
            Log.d(TAG, "Added native ad at: " + nextAdPosition);
            // The size in the loop test is re-read, so each insertion extends the range the loop
            // covers.
            nextAdPosition += computeAdSpacing();
        }
        nextAdPosition = -6;
        adCount++;
        notifyDataSetChanged();
    }

    /**
     * Returns 8 * (adCount + 1): 8, then 16, then 24 on successive calls.
     */
    private int computeAdSpacing() {
        int delta = 8;
        for (int i = 0; i < adCount; i++) {
            delta += 8;
        }
        Log.d(TAG, "Delta: " + delta);
        return delta;
    }

    @Override
    public int getItemViewType(int position) {
        // Ads map to view type 0 and all other entries to 1, so recycled views only return to rows
        // of their own layout.
        return displayedItems.get(position).getType() == 2 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongViewHolder songHolder;
        if (getItemViewType(position) == 0) { // Set up the ad view holder
        NativeAd nativeAd = (NativeAd) displayedItems.get(position).getData();
            NativeAdHolder adHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_list_item, parent, false);
                adHolder = NativeAdHolder.bind(parent.getContext(), convertView);
                convertView.setTag(adHolder);
            } else {
                adHolder = (NativeAdHolder) convertView.getTag();
            }
            // An ad row without an ad keeps the ad layout, empty or as recycled.
            if (nativeAd != null) {
                adHolder.adTitle.setText(nativeAd.getTitle());
                adHolder.adRatingBar.setRating(nativeAd.getRating());
                adHolder.adImage.setImageBitmap(nativeAd.getIcon());
                adHolder.callToActionButton.setText(nativeAd.getCallToAction());
                nativeAd.registerViewForInteraction(adHolder.nativeItem);
        }
        } else {// songs view holder
            if (convertView == null) {
                // context is set only when a row is inflated, from the parent list view.
                context = parent.getContext();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_songs, parent, false);
                songHolder = new SongViewHolder();
            songHolder.title = convertView.findViewById(R.id.Song);
            songHolder.duration = convertView.findViewById(R.id.duration);
            songHolder.artist = convertView.findViewById(R.id.artistName);
                convertView.setTag(songHolder);
            } else {
                songHolder = (SongViewHolder) convertView.getTag();
                convertView.setTag(songHolder);
            }
            // The background is set on every bind, so a recycled view never keeps another song's
            // highlight.
            convertView.setBackgroundColor(isSelected(position) ? highlightColor : normalColor);
            try {
                MediaTrack entry = (MediaTrack) displayedItems.get(position).getData();
                if (entry != null) {
                    songHolder.title.setText(entry.getTitle());
                    // The duration view shows the track's index key.
                    songHolder.duration.setText(entry.getIndexKey());
                    // A sortBy of "album" shows the album in the artist view; every other value
                    // shows the artist. A null sortBy leaves whatever text the recycled view
                    // already held.
                    if (sortBy != null) {
                        switch (sortBy) {
                            case "artist":
                                songHolder.artist.setText(entry.getArtist());
                                break;
                            case "title":
                                songHolder.artist.setText(entry.getArtist());
                                break;
                            case "album":
                                songHolder.artist.setText(entry.getAlbum());
                                break;
                            default:
                                songHolder.artist.setText(entry.getArtist());
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while binding, such as data that is not a MediaTrack, is printed, and
                // the row keeps whatever text it already had.
                e.printStackTrace();
        }
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                displayedItems = (ArrayList<ListItem>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                LogUtil.debug("FragmentSongs", "performFiltering.................. " + constraint);
                FilterResults results = new FilterResults();
                // A null or empty query returns allItems itself, with no copying.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<ListItem> tempList = new ArrayList<ListItem>();
                    // match the query against song titles and artists
                    for (int i = 0; i < allItems.size(); i++) {
                        // Only type 1 entries are searched, so ad rows are dropped from every
                        // non-empty result.
                        if (allItems.get(i).getType() == 1) {
                            MediaTrack track = (MediaTrack) allItems.get(i).getData();
                            String normalizedInput = StringNormalizer.normalize(constraint.toString());
                            String normalizedInputLower = StringNormalizer.lowerCase(normalizedInput);
                            String normalizedTitleLower = StringNormalizer.lowerCase(StringNormalizer.normalize(track
                                    .getTitle()));
                            String normalizedArtistLower = StringNormalizer.lowerCase(StringNormalizer.normalize(track
                                    .getArtist()));
                            // A song matches if the normalized, lower-cased query occurs in either
                            // its title or its artist; the query "LOVE" keeps a song titled
                            // "Lovesong".
                            if (normalizedTitleLower.contains(normalizedInputLower)
                                    || normalizedArtistLower.contains(normalizedInputLower)) {
                                tempList.add(allItems.get(i));
                            }
                        }
                    }
                    results.values = tempList;
                    results.count = tempList.size();
                } else {
                    results.values = allItems;
                    results.count = allItems != null ? allItems.size() : 0;
                }

                return results;
            }
        };

        return filter;
    }
    class SongViewHolder {
        TypefaceTextView title;
        TypefaceTextView duration;
        TypefaceTextView artist;
    }

    /**
     * Works from displayedItems, so under a filter it returns only the matching tracks. Ad rows
     * are skipped, and type 1 data that is not a MediaTrack is printed and skipped. Null data
     * passes the cast and is added as null.
     */
    public List<MediaTrack> getSongs() {
        List<MediaTrack> mediaTracks = new ArrayList<>();
        for (ListItem l : displayedItems) {
            if (l.getType() == 1) {
                try {
                    mediaTracks.add((MediaTrack) l.getData());
                } catch (ClassCastException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return mediaTracks;
    }

}
