/*
 * Shows a list of NamedItem entries, one text row each, using each entry's name. The list can be
 * swapped through setEntries and read back through getEntries.
 */
package lorbelor.playmee.musicplayer.pro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.NamedItem;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import java.util.ArrayList;

public class TextListAdapter extends BaseAdapter {
    /**
     * Held by reference, so getEntries hands back this same list and a null list shows zero rows.
     */
    private ArrayList<NamedItem> entries;
    private Context context;

    @Override
    public Object getItem(int i) {
        return itemAt(i);
    }

    public TextListAdapter(Context c, ArrayList<NamedItem> entries) {
        context = c;
        this.entries = entries;
    }

    /**
     * Replaces the reference and redraws, with no copy of the new list.
     */
    public void setEntries(ArrayList<NamedItem> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.entries == null ? 0 : this.entries.size();
    }

    public NamedItem itemAt(int location) {
        return entries.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<NamedItem> getEntries(){
        return entries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextRowHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item, parent, false);
            holder = new TextRowHolder();
            holder.textView = convertView.findViewById(R.id.textview);
            convertView.setTag(holder);
        } else {
            holder = (TextRowHolder) convertView.getTag();
        }
        // A null entry leaves the text view as it was, so a recycled row keeps its previous text.
        if (entries.get(position) != null) {
            holder.textView.setText(entries.get(position).getName());
        }

        return convertView;
    }

    class TextRowHolder {
        TypefaceTextView textView;
    }

}
