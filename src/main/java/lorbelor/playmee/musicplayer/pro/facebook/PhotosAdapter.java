/*
 * RecyclerView adapter that shows FacebookPhoto thumbnails, loading each medium URL with Glide
 * over a default_art placeholder. Tapping a cell opens a DownloadDialog for that photo's largest
 * URL and the song key, with the listener given to setListener. The list passed to the constructor
 * is kept and changed in place by replacePhotos, so it must be mutable; FacebookPhotosActivity
 * passes an ArrayList.
 */
package lorbelor.playmee.musicplayer.pro.facebook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lorbelor.playmee.musicplayer.pro.R;
import com.bumptech.glide.Glide;
import lorbelor.playmee.musicplayer.pro.dialogs.DownloadDialog;

import java.util.List;

public class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<FacebookPhoto> photos;
    protected Context context;
    private DownloadDialog.DownloadListener listener;

    private String songKey;

    public PhotosAdapter(Context context, List<FacebookPhoto> photos,
                         String songKey) {
        this.photos = photos;
        this.context = context;
        this.songKey = songKey;
    }

    /**
     * Each dialog created on a click receives the listener held at that moment, so setting it
     * later affects only later clicks.
     */
    public void setListener(DownloadDialog.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_grid_item, parent, false);

        return new PhotoViewHolder(view);
    }

    /**
     * Clears the held list, copies in the new items and redraws every cell.
     */
    public void replacePhotos(List<FacebookPhoto> newPhotos) {
        if (photos.size() > 0) {
            photos.clear();
        }

        photos.addAll(newPhotos);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FacebookPhoto current = photos.get(position);
        // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder.
        PhotoViewHolder photoHolder = (PhotoViewHolder)holder;

        photoHolder.bindPhoto(current);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbnail;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumbnail);
            itemView.setOnClickListener(this);
        }

        public void bindPhoto(FacebookPhoto photo) {
            Glide.with(context).load(photo.getMediumUrl()).placeholder(R.drawable.default_art).into(thumbnail);
        }

        @Override
        public void onClick(View view) {
            // Looks up the photo by its position at click time, so it matches the list as it
            // stands after any replacePhotos.
            FacebookPhoto current = photos.get(getAdapterPosition());
            DownloadDialog downloadDialog =
                    new DownloadDialog(current.getLargestUrl(), songKey);
            downloadDialog.setListener(listener);
            downloadDialog.show(context);
        }
    }
}
