/*
 * Shows the device's songs in a searchable list under a header that shows either the song total or
 * the current track with play and pause buttons. onViewCreated registers a local broadcast
 * receiver and calls onSongsChanged, which starts a SongLoader built from the duration, folder and
 * sort preferences. onSongsLoaded wraps the results as ListItems, builds or refreshes the adapter
 * and then refreshes the header. The header is driven by updatePlaybackState, which reads the
 * shared PlayListManager player and picks the playing, paused or stopped layout, while currentSong
 * remembers what the labels show so unchanged text is not rewritten. Header buttons send actions
 * to the player service, and the search box drives the adapter's filter.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.ActivitySettings;
import lorbelor.playmee.musicplayer.pro.ads.NativeAdController;
import lorbelor.playmee.musicplayer.pro.async.SongLoader;
import lorbelor.playmee.musicplayer.pro.adapters.SongsAdapter;
import lorbelor.playmee.musicplayer.pro.classes.Album;
import lorbelor.playmee.musicplayer.pro.classes.ListItem;
import lorbelor.playmee.musicplayer.pro.classes.MediaCategory;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.playback.MediaPlayback;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.promo.ViewUtils;
import lorbelor.playmee.musicplayer.pro.service.AudioPlayerService;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

public class AllSongsFragment extends SongsFragment implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener,SongLoader.SongLoadListener
{
    /**
     * Backing list for the adapter. Each later load clears and refills this same list rather than
     * replacing it.
     */
    protected List<ListItem> songs;
	private static final String TAG = AllSongsFragment.class.getSimpleName();
	  private TypefaceTextView headerTitle;
	  private TypefaceTextView headerSubtitle ;
	  private ImageView playButton ;
	  private ImageView pauseButton;
	  private ProgressBar progressBar;
	
	  
	  private UiUpdateReceiver receiver;
	  /**
	   * Track the header labels currently show. Null means they show the song total, which makes
	   * updateHeader write both labels.
	   */
	  protected MediaTrack currentSong;


	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        // sortMode 100 makes QuickActionFragment build the full song menu, including the send
	        // item that only mode 100 gets.
	        sortMode = 100;
	        songs = new ArrayList<>();       
	        receiver = new UiUpdateReceiver();
	           currentSong = null;
	       
	       promptForRating();
	       
	    }
	    
	    public void promptForRating(){
	        com.d.a.a.a_2 rate = new com.d.a.a.a_2(getActivity());
	        rate.a(com.d.a.a.a.d_2.GOOGLE_PLAY)
	        .a(com.d.a.a.a.b_2.DIALOG);
	        rate.a();

	    }
	  
	    @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);
	        
	        IntentFilter intentFilter = new IntentFilter("RESET_UI");
	        intentFilter.addAction("UI_UPDATE");
	        intentFilter.addAction("ACTION_DURATION_UPDATED");
	        intentFilter.addAction("ACTION_FOLDER_FILTER_UPDATED");
	 
	        // The receiver stays registered until onDestroyView, so each view registers it once.
	        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
	        // Starts the first load once the views are bound. onSongsLoaded fills the list and the
	        // header later.
	        onSongsChanged();
	    }

	    @Override
	    public void onResume() {
	        super.onResume();

	        // Brings the header in line with the player each time the fragment resumes, without
	        // waiting for a broadcast.
	        updatePlaybackState();
	    }
	    @Override
	    public void onPause(){
	    	super.onPause();
	    }
	    
	    @Override
	    protected int[] getRayMenuIcons() {
	        // Five icons in this order: search, multiselect, sort, shuffle, settings.
	        return new int[]{
	        		R.drawable.composer_icn_search,
	                R.drawable.composer_button_multiselect,
	                R.drawable.composer_button_sort,
	                R.drawable.composer_button_shuffle,
	                R.drawable.composer_icn_settings
	        };
	    }
	    /**
	     * Picks the header layout from the shared player. Playing shows pause, paused shows play,
	     * and anything else, including no player, falls back to the song total with both buttons
	     * hidden.
	     */
	    private void updatePlaybackState() {
	        // Get current playback state
	        MediaPlayback player = PlayListManager.getInstance(getActivity()).getPlayer();
	        if (player != null) {
	            if (player.isPlaying()) {
	                Log.d(TAG, "Player is in PLAY state");
	                handlePlaying(player);
	            } else if (player.isPaused()) {
	                Log.d(TAG, "Player is in PAUSED state");
	                handlePaused(player);
	            } else {
	                Log.d(TAG, "Player is in STOPPED state");
	                handleStopped(player);
	            }
	        } else {
	            // no player yet
	          
	            resetHeader();
	          
	        }
	    }


	    private void handleStopped(MediaPlayback player) {
	    	
	        resetHeader();
	    }



	    private void handlePaused(MediaPlayback player) {
	    	
	        ViewUtils.enableViews(playButton, pauseButton);
	        
	        ViewUtils.showViews(playButton);
	        ViewUtils.hideViews(pauseButton);
	        updateHeader(player);
	    }
	    /**
	     * Writes only the labels whose text differs from currentSong, then records the new track.
	     * For example, going from "A" by X to "B" by X rewrites only the title.
	     */
	    private void updateHeader(MediaPlayback player){
	    	// Here the labels show the total, so both are written whatever the new track is.
	    	if (currentSong == null) {
                currentSong = player.getCurrentSong();
                headerTitle.updateText(player.getCurrentSong().getTitle());
                headerSubtitle.updateText(player.getCurrentSong().getArtist());
                
            } else {
                if (!currentSong.getTitle().equals(player.getCurrentSong().getTitle())) {
                	headerTitle.updateText(player.getCurrentSong().getTitle());
                	
                }
                if (!currentSong.getArtist().equals(player.getCurrentSong().getArtist())) {
                	headerSubtitle.updateText(player.getCurrentSong().getArtist());
            
                   
                }
                currentSong = player.getCurrentSong();
            }
	   }

	    private void handlePlaying(MediaPlayback player) {
	    	
	        ViewUtils.enableViews(playButton, pauseButton);
	        ViewUtils.showViews(pauseButton);
	        ViewUtils.hideViews(playButton);   
	        updateHeader(player);
	    }
	    
	    /**
	     * Shows the total-songs heading and the count, e.g. "42" for 42 songs, and disables and
	     * hides both buttons.
	     */
	    private void resetHeader() {
	        // The labels no longer show a track, so the next updateHeader writes both again.
	        currentSong = null;
	        ViewUtils.disableViews(pauseButton, playButton);
	        ViewUtils.hideViews(pauseButton, playButton);
	        String songTotal = getString(R.string.total_songs);
	        // songs.size() is used only until the adapter exists. After that, the adapter's
	        // current songs are counted.
	        String count = String.valueOf(songs.size());
           if(adapter != null){
        	   count = String.valueOf(adapter.getSongs().size());
           }
	        
	        // Compares with the label's current text so that updateText is not called when nothing
	        // changed.
	        if (!songTotal.equals(headerTitle.getText().toString())) {
	        	headerTitle.updateText(songTotal);
	            Log.d(TAG, "resetHeader updated total songs heading label");
	        }
	        if (!count.equals(headerSubtitle.getText().toString())) {
	        	headerSubtitle.updateText(count);
	            Log.d(TAG, "resetHeader updated total songs count label");
	        }
	    }
	    
	    @Override
	    protected void onSongsChanged() {
	        // Builds the loader query from preferences. With a duration preference of 30000 the
	        // selection is "duration>=30000".
	        int duration = AppPrefs.getDurationFilter(getActivity());
	        String sort = AppPrefs.getSongSortQuery(getActivity());

	        // The default sort puts a marker before every title and strips a following "The ", so
	        // "The Wall" sorts as "Wall" while "Theater" is untouched. The marker is the same on
	        // every row, so it does not change the order.
	        if (sort == null || sort.length() == 0) {
	            sort = "REPLACE ('<BEGIN>' || title, '<BEGIN>The ', '<BEGIN>') COLLATE NOCASE ASC";
	        }
	        Log.d(TAG, "sortOrder: " + sort);
	        // With the folder filter on, the selected folders are passed as keywords in addition
	        // to the duration selection. Otherwise only the duration limits the result.
	        if (AppPrefs.isFolderFilterOn(getActivity())) {
	            new SongLoader(getActivity())
	                    .setSelection("duration>=" + duration)
	                    .setKeywords(AppPrefs.getSelectedFolders(getActivity()))
	                    .setSortOrder(sort)
	                    .setListener(this)
	                    .start();

	        } else {

	            new SongLoader(getActivity())
	                    .setSelection("duration>=" + duration)
	                    .setSortOrder(sort)
	                    .setListener(this)
	                    .start();
	        }
	    }

		@Override
		protected void bindViews(View v){	
			// The search box and all four clickable header parts report back to this fragment's
			// TextWatcher and onClick.
			super.bindViews(v);
			headerTitle = v.findViewById(R.id.header_title_label);
			headerSubtitle  = v.findViewById(R.id.header_subtitle_label);
			playButton = v.findViewById(R.id.header_play_button);
			 pauseButton = v.findViewById(R.id.header_pause_button);
			 progressBar = v.findViewById(R.id.header_progressBar);
			 EditText edt = v.findViewById(R.id.search_box);
			 edt.addTextChangedListener(this);
			 v.findViewById(R.id.header_container).setOnClickListener(this);
			 v.findViewById(R.id.bRSearchBack).setOnClickListener(this);
			 playButton.setOnClickListener(this);
			 pauseButton.setOnClickListener(this);

			
		}
		 /**
		  * The first call creates the adapter over songs and registers for native ads. Later calls
		  * only re-apply the sort column and notify, relying on songs having been refilled in
		  * place.
		  */
		 private void setupAdapter() {
		        if (listView.getAdapter() == null) {
		            adapter = new SongsAdapter(getActivity(), songs,
		                    AppPrefs.getSongSortColumn(getActivity()));
		            listView.setAdapter(adapter);
		            listView.setOnItemClickListener(this);
		                NativeAdController.getInstance(getActivity()).registerListener(getActivity(), this);
		        } else {
		            SongsAdapter adapter = (SongsAdapter) listView.getAdapter();
		            adapter.setSortBy(AppPrefs.getSongSortColumn(getActivity()));
		            adapter.notifyDataSetChanged();
		        }

		    }
		 @Override
		    public void onDestroyView() {
		    	 // Pairs with the registration in onViewCreated, so a recreated view does not
		    	 // leave a second receiver registered.
		    	 LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		    	super.onDestroyView();
		    }

		 @Override
		    public void onDestroy() {
		    	 // Undoes the ad registration made in setupAdapter, at fragment destruction rather
		    	 // than when the view goes.
		    	 NativeAdController.getInstance(getActivity()).unregisterListener(this);
		    	super.onDestroy();
		    }
		
		/**
		 * Disables both buttons until the next updatePlaybackState re-enables them, e.g. on a
		 * UI_UPDATE broadcast, so repeated taps in between send no extra requests.
		 */
		public void pausePlayback() {
	        ViewUtils.disableViews(pauseButton, playButton);
	        sendServiceAction(getActivity(), "lorbelor.playmee.musicplayer.PAUSE");
	    }
	    /**
	     * Delivers the action string as the Intent action to AudioPlayerService through
	     * startService.
	     */
	    private void sendServiceAction(Context context, String action) {
	        context.startService(new Intent(context, AudioPlayerService.class).setAction(action));
	    }
		 
		@Override
		protected void openSettings() {
			// Settings open from the Runnable that is handed to runAfterFade together with 1000L.
			runAfterFade(1000L, new Runnable() {
	            @Override
	            public void run() {
	        		 Intent intent = new Intent(getActivity(), ActivitySettings.class);
	 	 	        startActivity(intent);
	            }
	        });
			
		}
		
		 public void resumePlayback() {
		        ViewUtils.disableViews(pauseButton, playButton);
		        sendServiceAction(getActivity(), "lorbelor.playmee.musicplayer.PLAY");
		    }

		    /**
		     * This fragment does not use the album callbacks. Only onSongsLoaded handles results.
		     */
		    @Override
		public void onAlbumSongsLoaded(Album album, List<MediaTrack> songs,
				long duration) {
			
		}

		@Override
		public void onAlbumsSongsLoaded(List<Album> albums, List<MediaTrack> songs,
				long duration) {
			
		}

		@Override
		public void onSongsLoaded(List<MediaTrack> songs, long duration) {
			// Drops results that arrive after detach, when the activity and the views are no
			// longer usable.
			if (!isAdded())
				return;
			if(this.songs.size() >0)
					this.songs.clear();
			 // Each track is wrapped as a ListItem of type 1 in the existing list.
			 for (MediaTrack song : songs) {
				 		this.songs.add(new ListItem(song, 1));
			}
			
			 setupAdapter();
			 ViewUtils.hideViews(progressBar);
			 // Runs after the adapter exists, so resetHeader counts the adapter's songs.
			 updatePlaybackState();
			 Log.d(TAG, "onSongListLoaded updated total songs label " + this.songs.size());
	         PlayListManager manager = PlayListManager.getInstance(getActivity());
	         // If the current playlist came from the songs view, it is replaced with the freshly
	         // loaded tracks (the parameter, not the ListItem field), and the current index is
	         // updated against the new list.
	         if (manager.getPlayListSource() == MediaCategory.SONGS) {
	                manager.replacePlayList(songs,MediaCategory.SONGS);
                manager.updateCurrentIndex();
	            }
			
		}

		@Override
		public void onError(String error) {
			 // Loader errors are shown as a short toast.
			 Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onClick(View v) {
			Log.d(TAG, "onClick " + v.getId());
			switch (v.getId()) {
            case R.drawable.composer_icn_search:
                showSearch();
                break;
            case R.drawable.composer_icn_settings: {
                Log.d(TAG, "Setting icon clicked.");
                openSettings();
                break;
            }
            // Tapping the header outside the buttons opens the player.
            case R.id.header_container: {
                openPlayer();
                break;
            }
			case R.id.header_pause_button:
                pausePlayback();
					break;
				case R.id.header_play_button:
					resumePlayback();
					break;
            // Other ids go to the base class handler.
            default:
                super.onClick(v);
                break;
        }
		}
		
        /**
         * Only delegates to the base class.
         */
        @Override
        protected void playSongAt(int position) {
            super.playSongAt(position);
        }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			 // Filters the adapter on every keystroke. Before the first load there is no adapter,
			 // so typing does nothing.
			 SongsAdapter adapter = (SongsAdapter) listView.getAdapter();
		        if (adapter != null) {
		            adapter.getFilter().filter(s);
		        }
			
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		 /**
		  * Returns true when it handled the back press. With search open it clears the filter so
		  * the full list returns, then toggles the menu. In multi-select mode it only toggles the
		  * menu.
		  */
		 public boolean handleBackPressed() {
		        View view = getView();
		        if (view != null) {
		            if (view.findViewById(R.id.raySearchContainer).getVisibility() == View.VISIBLE) {
		            	  SongsAdapter adapter = (SongsAdapter) listView.getAdapter();
					       adapter.getFilter().filter("");
		                 toggleRayMenu();
		                return true;
		            } else if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
		                toggleRayMenu();
		                return true;
		            }
		        }
		        return false;
		    }
		
		 /**
		  * Receives the local broadcasts registered in onViewCreated and ignores them once the
		  * fragment is detached.
		  */
		 private class UiUpdateReceiver extends BroadcastReceiver {

			        @Override
			        public void onReceive(Context context, Intent intent) {
			        	  String action = intent.getAction();
			            if (!isAdded())
					return;
			            switch (action) {
			                case "UI_UPDATE":
			                    Log.d(TAG, "Received Broadcast to update UI");
			                    updatePlaybackState();
			                    break;

			                case "RESET_UI":
			                    Log.d(TAG, "Received Broadcast to reset UI");
			                    resetHeader();
			                    break;
			                // Both filter changes rerun the full load with the new preferences.
			                case "ACTION_DURATION_UPDATED":
			                case "ACTION_FOLDER_FILTER_UPDATED":
			                    onSongsChanged();
			                    break;

			            }
			        }
			    }
}
