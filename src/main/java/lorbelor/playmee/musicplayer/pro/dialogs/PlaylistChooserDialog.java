/*
 * Lets the user send one track or a list of tracks to an entry picked from a list of playlists.
 * show opens the dialog and starts a PlaylistLoader whose result arrives in onPlaylists, which
 * fills the list view; onItemClick then routes the chosen entry by its type to queueing,
 * play-next, playlist creation or insertion into a MediaStore playlist. Each successful route
 * dismisses the dialog and calls notifyPlaylistChosen, while a failed insert or creation is
 * reported through notifyNewPlaylist instead.
 */
package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.adapters.PlaylistNameAdapter;
import lorbelor.playmee.musicplayer.pro.async.PlaylistLoader;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;

import java.util.List;

/**
 * Offers the stored playlists plus special entries, and adds the track or tracks to the one
 * picked. forSongList is true for the list constructor, whose tracks are in songs; otherwise the
 * one track is in song.
 */
public class PlaylistChooserDialog implements AdapterView.OnItemClickListener, PlaylistLoader.PlaylistListener {
    private MediaTrack song;
    private Dialog dialog;
    private PlaylistChooserListener listener;
    private List<MediaTrack> songs;
    /**
     * Chooses between songs and song in every branch below; the field the chosen constructor does
     * not set stays null.
     */
    private boolean forSongList;

    public interface PlaylistChooserListener {
        void onSongAddedToPlaylist(Playlist playlist, MediaTrack song);
        void onSongsAddedToPlaylist(Playlist playlist, List<MediaTrack> songs);
        void onNewPlaylistSong(String playlistName, MediaTrack song);
    }

    public PlaylistChooserDialog(MediaTrack song) {
        this.song = song;
        forSongList = false;
    }

    public PlaylistChooserDialog(List<MediaTrack> songs) {
        this.songs = songs;
        forSongList = true;
    }

    public PlaylistChooserDialog setListener(PlaylistChooserListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Context context) {
        dialog = new ThemedDialog(context, 400);
        dialog.setContentView(R.layout.dialog_queue);
        dialog.setTitle(context.getResources().getString(R.string.select_playlist));

        dialog.show();

        // The play-next entry is requested only when a single track is shown.
        new PlaylistLoader(context).setIncludeLastPlayed(false)
                                                     .setIncludeRecentlyAdded(false)
                                                     .setIncludePlayQueue(true)
                                                     .setIncludeCreateNew(true).setIncludePlayNext(!forSongList)
                                                     .setListener(this)
                                                     .start();
    }

    private void addSongsToPlaylist(Playlist playlist) {
        // Counts the playlist's current members so that new tracks are numbered after them: with 3
        // members the first added track gets play order 4, and a list of two gets 4 and 5.
        String[] projection = new String[]{"count(*)"};
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getPlaylistId());

        Cursor cursor = null;

        try {
            cursor = dialog.getContext().getContentResolver().query(uri, projection, null, null, null);

            // With a null or empty cursor nothing is inserted, the dialog stays open and no
            // listener is called.
            if (cursor != null && cursor.moveToFirst()) {
                int playOrder = cursor.getInt(0) + 1;

                if (forSongList) {
                    for (MediaTrack song: songs) {
                        insertMember(uri, playOrder, song);
                        playOrder++;
                    }
                } else {
                    insertMember(uri, playOrder, song);
                }

                dialog.dismiss();
                notifyPlaylistChosen(playlist);
            }
        } catch (Exception x) {
            x.printStackTrace();

            dialog.dismiss();
            notifyNewPlaylist(playlist.getPlaylistName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void insertMember(Uri uri, int playOrder, MediaTrack song) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);
        // Each row links the track id to the playlist at the given position; the insert result is
        // not checked.
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song.getTrackId());

        dialog.getContext().getContentResolver().insert(uri, values);
    }

    private void notifyPlaylistChosen(Playlist playlist) {
        if (listener != null) {
            if (forSongList) {
                listener.onSongsAddedToPlaylist(playlist, songs);
            } else {
                listener.onSongAddedToPlaylist(playlist, song);
            }
        }
    }

    private void notifyNewPlaylist(String name) {
        if (listener != null) {
            // Built from a list, the first of its tracks stands for them.
            listener.onNewPlaylistSong(name, forSongList ? songs.get(0) : song);
        }
    }

    @Override
    public void onPlaylists(List<Playlist> playlists) {
        // Playlists that arrive after the dialog closed are dropped; the adapter and click
        // listener are set again on each delivery.
        if (dialog.isShowing()) {
            ListView listView = dialog.findViewById(R.id.listView1);
            listView.setAdapter(new PlaylistNameAdapter(playlists));
            listView.setOnItemClickListener(this);
        }
    }

    /**
     * Loader errors are ignored, which leaves the list without an adapter.
     */
    @Override
    public void onError(String error) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (dialog.isShowing()) {
            ListView listView = dialog.findViewById(R.id.listView1);
            // The position maps back through the adapter; a null entry is ignored and the dialog
            // stays open.
            Playlist playlist = ((PlaylistNameAdapter)listView.getAdapter()).getPlaylist(position);

            if (playlist != null) {
                // Entry types 4, 7 and 6 are special list entries rather than stored playlists
                if (playlist.getType() == 4) {
                    playSongs(playlist);
                } else if (playlist.getType() == 7) {
                    // For a list nothing is queued here, yet the dialog still closes and the
                    // listener is still told that the entry was chosen.
                    if (!forSongList) {
                        PlayListManager.getInstance(dialog.getContext()).playNext(song);
                    }
                    dialog.dismiss();
                    notifyPlaylistChosen(playlist);
                } else if (playlist.getType() == 6) {
                    createPlaylist();
                } else {
                    // Every other type is treated as a stored playlist, and the tracks are
                    // inserted into it.
                    addSongsToPlaylist(playlist);
                }
            }
        }
    }

    private void playSongs(Playlist playlist) {
        // Each track is appended through PlayListManager.addSong with false as its flag; then the
        // dialog closes and the listener hears of the chosen entry.
        if (forSongList) {
            for (MediaTrack song: songs) {
                PlayListManager.getInstance(dialog.getContext()).addSong(dialog.getContext(), song, false);
            }
        } else {
            PlayListManager.getInstance(dialog.getContext()).addSong(dialog.getContext(), song, false);
        }

        dialog.dismiss();
        notifyPlaylistChosen(playlist);
    }

    private void createPlaylist() {
        // This local hides the field, so the chooser's own window is reached through
        // PlaylistChooserDialog.this.dialog and this.dialog below.
        PlaylistCreateDialog dialog;

        if (forSongList) {
            dialog = new PlaylistCreateDialog(songs);
        } else {
            dialog = new PlaylistCreateDialog(song);
        }

        PlaylistCreateDialog.PlaylistCreateListener listener = new PlaylistCreateDialog.PlaylistCreateListener() {
            @Override
            public void onPlaylistCreated(Playlist playlist) {
                // The chooser stays open while the create dialog runs and closes only on success;
                // on failure it stays up and the name goes to notifyNewPlaylist.
                PlaylistChooserDialog.this.dialog.dismiss();
                notifyPlaylistChosen(playlist);
            }

            @Override
            public void onPlaylistCreateFailed(String playlistName) {
                notifyNewPlaylist(playlistName);
            }
        };

        dialog.setListener(listener);
        dialog.show(this.dialog.getContext());
    }
}
