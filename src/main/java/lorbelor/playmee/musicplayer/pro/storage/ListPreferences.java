/*
 * Stores lists of strings or integers in the default shared preferences as a single string per
 * key, with items joined by a fixed separator and split back on read.
 */
package lorbelor.playmee.musicplayer.pro.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ListPreferences
{
    private SharedPreferences preferences;
    private String defaultValue = "";

    public ListPreferences(Context context)
    {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public ArrayList<Integer> getIntList(String key)
    {
        String encodedList = preferences.getString(key, this.defaultValue);
        ArrayList<String> items = new ArrayList<>(Arrays.asList(TextUtils.split(encodedList,"‚‗‚")));
        ArrayList<Integer> list = new ArrayList<>();

        for(String x : items)
        {
            // Each item is parsed back with Integer.parseInt; an item that is not a number throws
            // NumberFormatException.
            list.add(Integer.parseInt(x));
        }
        return list;
    }

    public ArrayList<String> getStringList(String key)
    {
        String encodedList = preferences.getString(key, this.defaultValue);
        // Items that contain the separator come back split into several items.
        ArrayList<String> items = new ArrayList<>(Arrays.asList(TextUtils.split(encodedList, "‚‗‚")));
        return items;
    }

    public void putIntList(String key, ArrayList<Integer> lst)
    {
        checkKey(key);
        // Example: [3, 7] is stored as 3, then the separator, then 7.
        String encodedList = TextUtils.join("‚‗‚", lst.toArray(new Integer[lst.size()]));
        // apply() updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, encodedList).apply();
    }

    public void putStringList(String key, ArrayList<String> lst)
    {
        checkKey(key);
        String encodedList = TextUtils.join("‚‗‚", lst.toArray(new String[lst.size()]));
        preferences.edit().putString(key, encodedList).apply();
    }

    /**
     * Only the put methods check the key, failing early on null.
     */
    public void checkKey(String key)
    {
        if (key == null) throw new NullPointerException();
    }
}
