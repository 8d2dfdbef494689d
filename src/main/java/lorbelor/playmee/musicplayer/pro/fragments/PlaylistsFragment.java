/*
 * Lists playlists loaded by PlaylistLoader with the recently added, last played and recently
 * played options turned on, and lets the user open, rename or delete them. onViewCreated starts
 * the loader, and its onPlaylists callback builds the adapter once per view and afterwards only
 * swaps the adapter's items. The first build also registers for native ads and registers a
 * MediaStore observer that reloads on any playlist change. Taps open PlaylistActivity and long
 * presses show the base class's QuickAction menu. The rename and delete dialogs report back
 * through listener callbacks that reload the list.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.PlaylistActivity;
import lorbelor.playmee.musicplayer.pro.adapters.PlaylistArtistAdapter;
import lorbelor.playmee.musicplayer.pro.ads.NativeAdController;
import lorbelor.playmee.musicplayer.pro.async.PlaylistLoader;
import lorbelor.playmee.musicplayer.pro.async.SongLoader;
import lorbelor.playmee.musicplayer.pro.classes.ListItem;
import lorbelor.playmee.musicplayer.pro.classes.MediaCategory;
import lorbelor.playmee.musicplayer.pro.classes.MediaListUtils;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;
import lorbelor.playmee.musicplayer.pro.dialogs.EditPlaylistDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.PlaylistDeleteDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.SortDialog;

import com.appodeal.ads.NativeAd;

import java.util.List;

public class PlaylistsFragment extends QuickActionFragment implements PlaylistLoader.PlaylistListener,NativeAdController.AdListener ,
		PlaylistDeleteDialog.PlaylistDeleteListener,
		EditPlaylistDialog.PlaylistEditListener
{
	
	private ListView playlistView;
    private PlaylistArtistAdapter adapter;
    private PlaylistObserver playlistObserver;
    
    private static final String TAG = PlaylistsFragment.class.getSimpleName();
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // sortMode 95 makes the base class menu hold only play, rename and delete.
        sortMode = 95;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l_playlists, container, false);
        playlistView = view.findViewById(R.id.PlayList);
        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception from the adapter lookup, the casts or starting the activity is
                // printed, and the tap is dropped.
                try {
                    Playlist list = (Playlist) ((ListItem) playlistView.getAdapter().getItem(position)).getData();
                    if (list != null) {
                        Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                        // The chosen playlist is passed to PlaylistActivity as the KEY_PLAYLIST
                        // extra.
                        intent.putExtra("KEY_PLAYLIST", list);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        playlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
                showQuickActions(v, position);
                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        });
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPlaylists();
    }
    private void loadPlaylists() {

        PlaylistLoader listLoader = new PlaylistLoader(getActivity());
        listLoader.setIncludeRecentlyAdded(true)
                .setIncludeLastPlayed(true)
                .setIncludeRecentlyPlayed(true)
                .setListener(this)
                .start();
    }
    
    private void showPlaylists(List<Playlist> playlist){
        // A new view brings a fresh ListView with no adapter, so each view builds one adapter and
        // registers the observer once. Later loads only replace the items.
        if (playlistView.getAdapter() == null) {
            adapter = new PlaylistArtistAdapter(MediaListUtils.wrapPlaylists(playlist),
                    PlaylistArtistAdapter.Mode.PLAYLIST);
            playlistView.setAdapter(adapter);
                NativeAdController.getInstance(getActivity()).registerListener(getActivity(), this);
            registerObserver();
        } else {
            adapter.setItems(MediaListUtils.wrapPlaylists(playlist));
        }
    }



    private void registerObserver() {
        // Watches the external playlists URI, not its descendants. Any change there triggers a
        // full reload. Each view registers once, and onDestroyView unregisters it.
        playlistObserver = new PlaylistObserver(new Handler());
        getActivity().getContentResolver().registerContentObserver(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, false,
                playlistObserver);
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before its first load finished, when no observer
        // was registered. Setting the field to null lets a later view register again.
        if (playlistObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(playlistObserver);
            playlistObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    protected SortDialog.Listener getSortListener() {
        return null;
    }
    
    @Override
    public void onDestroy() {
    	 // Undoes the ad registration made in showPlaylists, only when the fragment itself is
    	 // destroyed.
    	 NativeAdController.getInstance(getActivity()).unregisterListener(this);
    	super.onDestroy();
    }
    private class PlaylistObserver extends ContentObserver {

        PlaylistObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean self) {
            super.onChange(self);
            // Ignores changes after detach, because loadPlaylists needs the activity.
            if (!isAdded()) {
                return;
            }
            Log.d(TAG, "PlayLists changed, reloading...");
            loadPlaylists();
        }
    }



    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPlaylists(List<Playlist> playlist) {
        // Results that arrive after detach are discarded.
        if (!isAdded()) {
            return;
        }
        showPlaylists(playlist);
    }

    @Override
    public void onError(String error) {
        if (!isAdded()) {
            return;
        }
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

	@Override
	protected void playItem(int position) {
		 Playlist playlist = (Playlist) ((ListItem) playlistView.getAdapter().getItem(position)).getData();
	        if (playlist != null) {

	          	new SongLoader(getActivity())
                        .setPlaybackOptions(true, MediaCategory.PLAYLIST)
                        .setPlaylist(playlist);
	        }
		
	}

	@Override
	protected void setAsRingtone(int position) {
		
	}

	@Override
	protected void shareItem(int position) {	
	}
	
	 @Override
	    protected void editItem(int position) {
	        // Only ListItems of type 3 whose Playlist is also of type 3 get the rename dialog.
	        // Other rows ignore the action.
	        ListItem listItem = (ListItem) playlistView.getAdapter().getItem(position);
	        if (listItem.getType() == 3) {
	            Playlist playlist = (Playlist) listItem.getData();
	            if (playlist != null) {
	                if (playlist.getType() == 3) {
	                    new EditPlaylistDialog(playlist)
	                            .setListener(this).show(getActivity());
	                }

	            }
	        }
	    }

	@Override
	protected void addToPlaylist(int position) {
		
	}

	@Override
    protected void deleteItem(int position) {
        Playlist playlist = (Playlist) ((ListItem) playlistView.getAdapter().getItem(position)).getData();
        if (playlist != null) {
            // Only playlists of type 3 can be deleted. The dialog reports back through onDeleted
            // or onCancelled.
            if (playlist.getType() == 3) {
                new PlaylistDeleteDialog(playlist)
                        .setListener(this).show(getActivity());
            }

        }
    }

	@Override
	protected void createPlaylist(int position) {
		
	}

	@Override
	protected void playNext(int position) {
		
	}

	@Override
	protected void removeFromPlaylist(int position) {
		  Log.d("SongRemove", "Call FragmentPlayList");
	}

	 @Override
	    public void onPlaylistRenamed(Playlist playlist, String newName) {
	        // Dialog results can arrive after detach, when getString would throw, so they are
	        // dropped then.
	        if (!isAdded()) {
	            return;
	        }
	        showMessage(playlist.getPlaylistName() + " renamed to " + newName);
	        // Reloads so that the list shows the new name.
	        loadPlaylists();
	    }

	 @Override
	    public void onPlaylistRenameFailed(String error) {
	        if (!isAdded()) {
	            return;
	        }
	        showMessage(getString(R.string.an_error_occurred));
	    }


	@Override
	public void onDeleted(Playlist playlist) {
		if (!isAdded()) {
            return;
        }
        showMessage(getString(R.string.delete_successful));
        loadPlaylists();
	}


	@Override
	public void onCancelled() {
		if (!isAdded()) {
            return;
        }
        showMessage(getString(R.string.an_error_occurred));
	}

	@Override
	public void onNewAd(NativeAd nativeAd) {
		// Ads that arrive before the first load builds the adapter, or after detach, are dropped.
		if (!isAdded() || adapter == null) {
            return;
        }
        adapter.insertNativeAds(nativeAd);
	}
	
	

}
