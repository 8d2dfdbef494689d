/*
 * Saves and loads the list of screen entries as a JSON array in the file fragments_sort.json,
 * using JsonFileStore's readArray and writeArray. Loading turns each array element into a SortItem
 * in file order. If that fails at any point, the result becomes a built-in default of six screens,
 * which is also written back so the next load finds it.
 */
package lorbelor.playmee.musicplayer.pro.settings;

import android.content.Context;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.storage.JsonFileStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SortItemStore extends JsonFileStore {

    public SortItemStore(Context context) {
        super(context);
    }

    public List<SortItem> loadSortItems() {
        List<SortItem> list = new ArrayList<>();
        try {
            JSONArray ja = readArray("fragments_sort.json");
            for(int i=0; i<ja.length(); i++) {
                SortItem si = new SortItem(ja.getJSONObject(i));
                list.add(si);
            }
        } catch (Exception e) {
            // Any failure ends up here, whether a missing file or one bad element, so entries
            // parsed before the failure are dropped as well.
            e.printStackTrace();
            // fall back to the default screens alone and store them
            list.clear();
            list.addAll(defaultSortItems(context));
            saveSortItems(list);
        }
        return list;
    }

    public void saveSortItems(List<SortItem> list) {
        try {
            JSONArray ja = new JSONArray();
            for(SortItem si: list) {
                ja.put(si.toJson());
            }
            // Serialization and write errors are only printed; the caller is not told.
            writeArray("fragments_sort.json", ja);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<SortItem> defaultSortItems(Context context) {
        List<SortItem> list = new ArrayList<>();

        // Ids 1 to 6 are fixed per screen. Every default item starts selected, and only songs is
        // marked as default.
        SortItem s = new SortItem(1, context.getString(R.string.fragment_songs), true, true);
        SortItem al = new SortItem(2, context.getString(R.string.fragment_albums), true, false);
        SortItem a = new SortItem(3, context.getString(R.string.fragment_artists), true, false);
        SortItem p = new SortItem(4, context.getString(R.string.fragment_playlists), true, false);
        SortItem g = new SortItem(5, context.getString(R.string.fragment_genres), true, false);
        SortItem f = new SortItem(6, context.getString(R.string.fragment_folders), true, false);

        // List position, not id, sets the order: genres, playlists, songs, albums, artists,
        // folders.
        list.add(g);
        list.add(p);
        list.add(s);
        list.add(al);
        list.add(a);
        list.add(f);

        return list;
    }

}
