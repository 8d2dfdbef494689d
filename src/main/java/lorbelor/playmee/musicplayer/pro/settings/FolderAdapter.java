/*
 * Shows a list of folder paths in a RecyclerView, one text row per path, and lets the caller read
 * the edited list back. It keeps the list object passed to its constructor and changes it in
 * place: onSwiped removes an entry and addFolder appends one. Each change is followed by the
 * matching notify call, so only that row is updated. Moves are not applied, so the order changes
 * only by adding at the end or removing.
 */
package lorbelor.playmee.musicplayer.pro.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.touch.TouchActionListener;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter implements TouchActionListener {

    private static final String TAG = FolderAdapter.class.getSimpleName();
    /**
     * This is the same list instance the caller passed in, and getFolders returns it, so the
     * caller sees every edit without a copy.
     */
    private ArrayList<String> folders;
    private Context context;

    public FolderAdapter(Context context, ArrayList<String> folders) {
        this.folders = folders;
        this.context = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because inflateViewHolder creates every holder this adapter uses.
        bindFolder((FolderViewHolder) viewHolder, position);
    }

    public FolderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.folder_list_item, parent, false);
        return new FolderViewHolder(view);
    }

    public void bindFolder(FolderViewHolder holder, int position) {
        String item = folders.get(position);
        holder.setName(item);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        // Returns false and leaves the list in its order.
        return false;
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {
        // Removes by adapter position; notifyItemRemoved shifts the later rows down by one to
        // match.
        folders.remove(position);
        notifyItemRemoved(position);
    }

    public void addFolder(String folder) {
        folders.add(folder);
        // After the add, the new item's index is size - 1: a list of 3 becomes 4, and row 3 is
        // reported as inserted.
        notifyItemInserted(folders.size() - 1);
    }

    public ArrayList<String> getFolders() {
        return folders;
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {

        TypefaceTextView nameView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            // The row layout must contain a view with id R.id.name.
            nameView = itemView.findViewById(R.id.name);
        }

        public void setName(String text) {
            nameView.setText(text);
        }
    }

}
