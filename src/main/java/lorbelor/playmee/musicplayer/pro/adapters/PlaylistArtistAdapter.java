/*
 * Backs a list of playlists or artists, each wrapped in a ListItem, and can splice native ad rows
 * into that same list. Type 2 items are drawn with the native ad layout. All other items use the
 * song row layout and show a playlist name or an artist name, depending on mode. insertNativeAds
 * writes ads into items at widening gaps. The filter builds a new list of matching type 4 items
 * from allItems, and publishResults swaps it in as items.
 */
package lorbelor.playmee.musicplayer.pro.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.ads.NativeAdController;
import lorbelor.playmee.musicplayer.pro.classes.Artist;
import lorbelor.playmee.musicplayer.pro.classes.ListItem;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;
import lorbelor.playmee.musicplayer.pro.promo.LogUtil;
import lorbelor.playmee.musicplayer.pro.promo.StringNormalizer;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import com.appodeal.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying playlists or artists in a list
 */
public class PlaylistArtistAdapter extends BaseAdapter implements Filterable {
    /**
     * items is what the list shows. allItems holds the list the filter searches and the list
     * an empty query restores.
     */
    private static final String TAG = PlaylistArtistAdapter.class.getSimpleName();
    private List<ListItem> items;
    private List<ListItem> allItems;
    private Mode mode;
    /**
     * Cursor used only inside insertNativeAds, and it is reset to -6 when each call ends.
     */
    private int nextAdPosition;
    /**
     * Counts completed insertNativeAds calls, and each call widens the gap between ads.
     */
    private int adCount;

    /**
     * Enum specifying the type of item handled by the adapter
     */
    public enum Mode {
        PLAYLIST, ARTIST
    }

    public PlaylistArtistAdapter(List<ListItem> items, Mode mode) {
        this.items = items;
        // Both fields share one list instance until a filter publishes a new list. Ads inserted
        // into items therefore also appear in allItems while the two are shared.
        this.allItems = items;
        this.mode = mode;
        // With the first gap of 8, starting at -6 puts the first ad at index 2.
        nextAdPosition = -6;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
        // Sets both fields to the new list, so they are shared again and any earlier filter result
        // is dropped.
        this.allItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Ads map to view type 0 and everything else to 1. With two view types, a recycled view
        // only comes back for a row of the same type.
        return items.get(position).getType() == 2 ? 0 : 1;
    }

    public void insertNativeAds(NativeAd nativeAd) {
        // Example with adCount 0: the gap is 8, so ads go at 2, 10, 18 and so on. On the next call
        // adCount is 1 and the gap is 16, giving 10, 26, 42.
        nextAdPosition += computeAdSpacing();
        Log.d(TAG, "next ad position is: " + nextAdPosition);
        // The size is re-read on each pass, so the list keeps growing by one with every insertion
        // while the loop runs.
        while (nextAdPosition < items.size()) {
            // An ad already sitting at the slot is removed first, so repeated calls replace ads
            // there instead of stacking them.
            if (items.get(nextAdPosition).getType() == 2) {
                items.remove(nextAdPosition);
            }
            // Inserting at the slot shifts the item that was there, and all later items, down by
            // one. Each slot draws its own ad from NativeAdController.
            items.add(nextAdPosition, new ListItem(NativeAdController.getInstance().nextAd(), 2));
            Log.d(TAG, "Added native ad at: " + nextAdPosition);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (getItemViewType(position) == 0) { // set up ad view
        NativeAd nativeAd = (NativeAd) items.get(position).getData();
            if (nativeAd != null) {
            NativeAdHolder adHolder;
            // A recycled view reaching this branch came from a type 0 row, so its tag is a
            // NativeAdHolder.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_list_item, parent, false);
                adHolder = NativeAdHolder.bind(parent.getContext(), convertView);
                convertView.setTag(adHolder);
            } else {
                adHolder = (NativeAdHolder) convertView.getTag();
            }
                adHolder.adTitle.setText(nativeAd.getTitle());
                adHolder.adRatingBar.setRating(nativeAd.getRating());
                adHolder.adImage.setImageBitmap(nativeAd.getIcon());
                adHolder.callToActionButton.setText(nativeAd.getCallToAction());
                // Binds this row's container to the ad object so the ad can handle interaction
                // with the row.
                nativeAd.registerViewForInteraction(adHolder.nativeItem);
        }
        } else { // set up the playlist or artist view
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_songs, parent, false);
                holder.title = convertView
                        .findViewById(R.id.Song);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The data must match the mode: in PLAYLIST mode every non-ad item must hold a
            // Playlist, or the cast throws.
            if (mode == Mode.PLAYLIST) {
                Playlist playlist = (Playlist) items.get(position).getData();
                holder.title
                        .setText(playlist.getPlaylistName());
            } else if (mode == Mode.ARTIST) {
                Artist artist = (Artist) items.get(position)
                        .getData();
                holder.title.setText(artist.getName());
            }
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call. Its filtering step reads allItems, and its publish
        // step replaces items.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Only items is replaced, and allItems keeps the full list for later queries.
                items = (ArrayList<ListItem>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                LogUtil.debug("FragmentSongs", "performFiltering.................. " + constraint);
                FilterResults results = new FilterResults();
                // A null or empty query returns allItems itself with no copying.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<ListItem> tempList = new ArrayList<>();
                    // match the query against artist names
                    for (int i = 0; i < allItems.size(); i++) {
                        // Only type 4 items are candidates, so ad rows never survive a non-empty
                        // query.
                        if (allItems.get(i).getType() == 4) {
                            Artist artist = (Artist) allItems.get(i).getData();
                            // Both the query and the name are normalized and lower-cased, giving a
                            // case-insensitive substring match; the query "ab" keeps an artist
                            // named "Cabaret".
                            String normalizedInput = StringNormalizer.normalize(constraint.toString());
                            String normalizedInputLower = StringNormalizer.lowerCase(normalizedInput);
                            String normalizedTitleLower = StringNormalizer.lowerCase(StringNormalizer.normalize(artist.getName()));
                            if (normalizedTitleLower.contains(normalizedInputLower)) {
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
    class ViewHolder {
        TypefaceTextView title;
    }
}
