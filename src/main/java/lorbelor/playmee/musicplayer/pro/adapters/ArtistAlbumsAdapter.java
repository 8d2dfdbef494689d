/*
 * Feeds a list view with album rows, each showing the album name and artwork that Glide loads from
 * a path chosen by getArtworkPath. That path is the cache file ArtworkFile returns for the
 * URL-encoded "name-artist" string. If that file does not exist and the album has album art,
 * ArtworkCache supplies the path instead. getView reuses inflated rows through a holder kept as
 * the view's tag, so the view lookups run once per row view.
 */
package lorbelor.playmee.musicplayer.pro.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkCache;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkFile;
import lorbelor.playmee.musicplayer.pro.classes.Album;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public class ArtistAlbumsAdapter extends BaseAdapter {
    private static final String TAG = ArtistAlbumsAdapter.class.getSimpleName();
    private List<Album> albums;
    private Context context;
    /**
     * Holds the holder of the row most recently bound in getView and is overwritten on every call,
     * so it is only meaningful inside that call.
     */
    private AlbumViewHolder viewHolder = null;
    /**
     * Starts at 300 and is replaced from the player_image_width dimension each time a row is
     * inflated.
     */
    private int artworkSize = 300;

    public ArtistAlbumsAdapter(List<Album> albums, Context context) {
        this.albums = albums;
        this.context = context;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    public Album getAlbum(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an album's id changes if the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new AlbumViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_artist_albums, parent, false);
            viewHolder.artwork = convertView.findViewById(R.id.albumart);

            viewHolder.title = convertView.findViewById(R.id.albumname);
            // getDimension returns a float in pixels, and the cast drops any fraction.
            artworkSize = (int) context.getResources().getDimension(R.dimen.player_image_width);
            convertView.setTag(viewHolder);

        }  else {
            viewHolder = (AlbumViewHolder) convertView.getTag();
        }

        Album album = albums.get(position);
        viewHolder.title.setText(album.getName());
        // The placeholder shows until the path resolves, and recycled rows get a fresh load for
        // their new album.
        Glide.with(parent.getContext()).load(getArtworkPath(album))
                .centerCrop()
                .placeholder(R.drawable.default_art)
                .into(viewHolder.artwork);
        return convertView;
    }

    class AlbumViewHolder {
        TypefaceTextView title;
        ImageView artwork;
    }

    private String getArtworkPath(Album album) {
        String artistAlbum;
        try {
            artistAlbum = album.getName()
                    + "-" + album.getArtistName();
            // Spaces and other reserved characters are escaped, so "Best Of-Various" becomes
            // "Best+Of-Various" before being used as the cache key.
            artistAlbum = URLEncoder.encode(artistAlbum, "UTF8");
        } catch (Exception ex) {
            // Any failure while building or encoding the key leaves it null, and that null is
            // still passed to fileFor.
            artistAlbum = null;
        }
        ArtworkFile file = new ArtworkFile(context);
        File albumCache = file
                .fileFor(artistAlbum);
        String imagePath = albumCache.getAbsolutePath();
        // An existing cache file always wins. The ArtworkCache lookup runs only when that file is
        // missing and the album reports album art; otherwise the path of the missing file is
        // returned unchanged.
        if (!albumCache.exists() && album.getAlbumArt() != null) {
            imagePath = ArtworkCache.getInstance(context)
                    .getSongArtwork(context, album);
        }
        Log.d(TAG, "loading artwork from: " + imagePath);
        return imagePath;
    }
}
