/*
 * Lists every Language constant as one text row showing its label, in the order Language.values()
 * returns them. getItem returns null and every id is 0, so a click handler can only map a row back
 * through its position in that same order.
 */
package lorbelor.playmee.musicplayer.pro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.Language;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

public class EnumListAdapter extends BaseAdapter {
    private Context context;
    private Language[] options;

    public EnumListAdapter(final Context context) {
        this.context = context;
        options = Language.values();
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);
            holder = new ViewHolder();
            // The listview_item layout's root view must be a TypefaceTextView for this cast to
            // work.
            holder.label = (TypefaceTextView) view;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The position indexes values() directly, so row n is the constant with ordinal n.
        holder.label.setText(options[position].getLabel());
        return view;
    }

    class ViewHolder {
        TypefaceTextView label;
    }
}
