/*
 * Shows the device's songs as a browsable folder tree and runs per-song and per-folder actions on
 * it. onViewCreated builds the quick-action menus, then starts a SongLoader filtered by the
 * duration preference. Its onSongsLoaded callback starts a FolderLoader rooted at rootPath, and
 * onFolder stores the tree and fills the list. Taps descend into folders or play songs. Long taps
 * record selectedPosition and open a quick-action menu whose handlers all read that position.
 * Deleting or tag-editing files outside emulated storage may first need SD card access, so the
 * song waits in a pending field until onActivityResult resumes the action.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.ActivitySettings;
import lorbelor.playmee.musicplayer.pro.adapters.SongListAdapter;
import lorbelor.playmee.musicplayer.pro.async.FolderLoader;
import lorbelor.playmee.musicplayer.pro.async.SongLoader;
import lorbelor.playmee.musicplayer.pro.classes.Album;
import lorbelor.playmee.musicplayer.pro.classes.LibraryNode;
import lorbelor.playmee.musicplayer.pro.classes.MediaCategory;
import lorbelor.playmee.musicplayer.pro.classes.MediaListUtils;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;
import lorbelor.playmee.musicplayer.pro.dialogs.EditTagsDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.PlaylistChooserDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.PlaylistCreateDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.ShareDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.SongDeleteDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.SortDialog;
import lorbelor.playmee.musicplayer.pro.menu.ActionItem;
import lorbelor.playmee.musicplayer.pro.menu.QuickAction;
import lorbelor.playmee.musicplayer.pro.playback.MediaPlayerActivity;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderFragment extends BaseRayMenuFragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
AdapterView.OnItemLongClickListener, FolderLoader.FolderListener, SongLoader.SongLoadListener, PlaylistChooserDialog.PlaylistChooserListener,
SongDeleteDialog.SongDeleteListener, EditTagsDialog.EditTagsListener, PlaylistCreateDialog.PlaylistCreateListener, QuickAction.ItemClickListener {
	private static final String TAG = FolderFragment.class.getSimpleName();
	/**
	 * Key of the tree's root, set to "/" in onCreate; passed to FolderLoader and compared against
	 * currentFolder's key in goUp.
	 */
	private String rootPath;

	private ListView listView;
	private TypefaceTextView pathText;

	private SongListAdapter adapter;
	/**
	 * Both stay null until onFolder delivers the tree; currentFolder is the node whose children
	 * the list shows.
	 */
	private LibraryNode rootFolder, currentFolder;

	protected QuickAction songMenu, folderMenu;
	/**
	 * Adapter position of the last long-clicked row; every quick-action handler reads it rather
	 * than the menu's own position argument.
	 */
	private int selectedPosition;

	/**
	 * Work waiting on SD card access; deleteSongs, deleteSong and editSongTags each set one of
	 * these three and clear the other two before showing the permission dialog.
	 */
	protected List<MediaTrack> pendingSongs;
	/**
	 * pendingRingtoneSong waits on the write-settings screen (request 333), and the other two wait
	 * on the SD card tree grant (request 654).
	 */
	private MediaTrack pendingRingtoneSong, pendingPermissionSong, pendingDeleteSong;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootPath = "/";
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.l_folder, container, false);
		initViews(layout);
		return layout;
	}

	/**
	 * rayMenu is inherited; the four ray buttons and the ray menu items all route to onClick, and
	 * typing in the search box routes to onTextChanged.
	 */
	private void initViews(View v) {
		pathText = v.findViewById(R.id.path);
		listView = v.findViewById(R.id.list);
		rayMenu = v.findViewById(R.id.ray);
		v.findViewById(R.id.bRSearchBack).setOnClickListener(this);
		v.findViewById(R.id.bRBack).setOnClickListener(this);
		v.findViewById(R.id.bRPlay).setOnClickListener(this);
		v.findViewById(R.id.bRAdd).setOnClickListener(this);
		v.findViewById(R.id.bRDelete).setOnClickListener(this);
		((EditText) v.findViewById(R.id.search_box)).addTextChangedListener(this);
	}


	/**
	 * Menus are built before loading starts, so they exist by the time the list can be
	 * long-clicked.
	 */
	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupMenus();
		loadSongs();
	}

	@Override public void onResume() {
		super.onResume();
		// Makes sure the ray menu is expanded whenever the fragment resumes.
		if (!rayMenu.rayLayout.isExpanded()) {
			toggleRayMenu();
		}
	}

	/**
	 * Each icon view's id is its drawable resource id, which is why onClick switches on R.drawable
	 * constants; updateList calls this only when it first creates the adapter.
	 */
	private void addMenuIcons() {
		for (int icn : getMenuIconIds()) {
			ImageView arItem = new ImageView(getActivity());
			arItem.setId(icn);
			arItem.setImageResource(icn);
			rayMenu.addItem(arItem, this);
			Log.d(TAG, "Item Id: " + arItem.getId());
		}
	}

	/**
	 * Drawable ids of the ray menu icons; each doubles as the view id matched in onClick.
	 */
	protected int[] getMenuIconIds() {
		return new int[] {R.drawable.composer_icn_search, R.drawable.composer_button_multiselect, R.drawable.composer_icn_settings};
	}

	/**
	 * The ActionItem ids 1 to 8 set here are the cases dispatched in onItemClick. The same
	 * item objects are added to both menus.
	 */
	private void setupMenus() {
		// init quick action menus
		songMenu = new QuickAction(getActivity());
		folderMenu = new QuickAction(getActivity());
		ActionItem playItem = createPlayItem();
		songMenu.addActionItem(playItem);
		folderMenu.addActionItem(playItem);

		// When sortMode is 95, play next, add to playlist, create playlist and set as ringtone are
		// left out, and item 3 is labelled rename instead of edit tags.
		if (sortMode != 95) {
			ActionItem playNextItem = new ActionItem(8, getActivity().getResources().getString(R.string.play_next), ContextCompat.getDrawable(getActivity(), R.drawable.menu_play));
			songMenu.addActionItem(playNextItem);
			ActionItem addToPlaylistItem = new ActionItem(2, getActivity().getResources().getString(R.string.add_to_playlist), ContextCompat.getDrawable(getActivity(), R.drawable.menu_queue));
			songMenu.addActionItem(addToPlaylistItem);
			folderMenu.addActionItem(addToPlaylistItem);

			ActionItem createPlaylistItem = new ActionItem(7, getActivity().getResources().getString(R.string.create_playlist), ContextCompat.getDrawable(getActivity(), R.drawable.menu_queue));
			songMenu.addActionItem(createPlaylistItem);
			folderMenu.addActionItem(createPlaylistItem);
		}


		String str;
		if (sortMode == 95) {
			str = getActivity().getResources().getString(R.string.rename);
		}else{
			str = getActivity().getResources().getString(R.string.edit_tags);
		}
		ActionItem editTagsItem = new ActionItem(3, str, ContextCompat.getDrawable(getActivity(), R.drawable.menu_tags));
		songMenu.addActionItem(editTagsItem);

		if (sortMode != 95) {
			ActionItem setRingtoneItem = new ActionItem(4, getActivity().getResources().getString(R.string.set_as_ringtone), ContextCompat.getDrawable(getActivity(), R.drawable.menu_ring));
			songMenu.addActionItem(setRingtoneItem);
		}

		// Delete is on both menus; for a folder row, onItemClick routes it through
		// deleteSongOrFolder to performMenuAction(986).
		ActionItem deleteItem = new ActionItem(6, getActivity().getResources().getString(R.string.delete), ContextCompat.getDrawable(getActivity(), R.drawable.menu_delete));
		songMenu.addActionItem(deleteItem);
		folderMenu.addActionItem(deleteItem);

		// Send (item 5) is offered only when sortMode is 100.
		if (sortMode == 100) {
			ActionItem shareItem = new ActionItem(5, getActivity().getResources().getString(R.string.send), ContextCompat.getDrawable(getActivity(), R.drawable.share));
			songMenu.addActionItem(shareItem);
		}

		songMenu.setItemClickListener(this);
		folderMenu.setItemClickListener(this);
	}

	private ActionItem createPlayItem() {
		return new ActionItem(1, getActivity().getResources().getString(R.string.play), ContextCompat.getDrawable(getActivity(), R.drawable.menu_play));
	}

	/**
	 * Searches the tree from rootFolder for a node whose key equals the current folder's title and
	 * shows it; returns false without moving when no tree is loaded yet or the current key already
	 * equals rootPath.
	 */
	public boolean goUp() {
		boolean didPop = false;
		if (currentFolder != null && !currentFolder.getKey().equals(rootPath)) {
			currentFolder = findFolder(rootFolder, currentFolder.getTitle());
			updateList(currentFolder);
			didPop = true;
		}
		return didPop;
	}

	/**
	 * Depth-first search that checks each child's key before descending, and descends only into
	 * nodes without an item (folders). Returns root itself on a match, otherwise the first match
	 * found, or null when none matches.
	 */
	private LibraryNode findFolder(LibraryNode root, String key) {
		if (!root.getKey().equals(key)) {
			ArrayList<LibraryNode> nodes = root.getChildren();
			for (int i = 0; i < nodes.size(); i++) {
				if (nodes.get(i).getKey().equals(key)) {
					root = nodes.get(i);
					return root;
				}if (!nodes.get(i).hasItem()) {
					root = findFolder(nodes.get(i), key);
					if (root != null) {
						return root;
					}
				}
			}
			return null;
		}
		return root;
	}

	@Override public void onClick(View v) {
		Log.d(TAG, "onClick " + v.getId());
		switch (v.getId()) {
			case R.id.bRDelete:
				// 987 makes performMenuAction delete the multi-selected songs and folders.
				performMenuAction(987);
				break;
			case R.id.bRBack:
			case R.id.bRSearchBack:
				toggleRayMenu();
				break;
			case R.id.bRPlay:
				playSelected();
				toggleRayMenu();
				break;
			case R.id.bRAdd:
				// Opens the playlist chooser only when the selection yields at least one song.
				List<MediaTrack> songs = getSelectedSongs();
				if (songs != null && songs.size() > 0) {
					new PlaylistChooserDialog(songs).setListener(this).show(getActivity());
				}
				break;
			case R.drawable.composer_button_multiselect:
				enableMultiSelect();
				break;
			case R.drawable.composer_icn_search:
				showSearch();
				break;
			case R.drawable.composer_icn_settings:
				Log.d(TAG, "Setting icon clicked.");
				openSettings();
				break;
			case R.drawable.composer_button_shuffle:
				shufflePlay();
				break;
			default:
				break;
		}
	}



	/**
	 * Uses only songs directly inside the current folder, not songs in its subfolders; the list is
	 * replaced, shuffled, then played from its first entry.
	 */
	protected void shufflePlay() {
		ArrayList<MediaTrack> songs = getCurrentSongs();
		PlayListManager.getInstance(getActivity()).replacePlayList(songs, MediaCategory.FOLDER).shuffle();
		PlayListManager.getInstance(getActivity()).playFirst();
	}


	/**
	 * 987 acts on the multi-selection and 986 acts on the folder at selectedPosition; any other
	 * code, or a null or empty song list, does nothing.
	 */
	protected void performMenuAction(int action) {
		List<MediaTrack> songs = null;
		if (action == 987) {
			songs = getSelectedSongs();
		}else if (action == 986) {
			songs = getSongsInFolder(adapter.itemAt(selectedPosition));
		}
		if (songs != null && songs.size() > 0) {
			boolean requireSdCardPermission = false;
			// One path containing neither "emulated" nor "storage0" is enough; for example, with
			// "/storage/emulated/0/a.mp3" and "/mnt/ext/b.mp3", the second sets the flag and ends
			// the loop.
			for (MediaTrack song : songs) {
				if (!song.getPath().contains("emulated") && !song.getPath().contains("storage0")) {
					requireSdCardPermission = true;
					break;
				}
			}
			// Below Lollipop, or when every path is on emulated storage, the delete dialog opens
			// directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requireSdCardPermission) {
				deleteSongs(songs);
			}else{
				new SongDeleteDialog(songs).setListener(this).show(getActivity());
			}
		}
	}


	private void deleteSongs(List<MediaTrack> songs) {
		// Only the first song is checked for write access; if it is writable, the whole list goes
		// to the delete dialog.
		if (canWriteTo(songs.get(0))) {
			new SongDeleteDialog(songs).setListener(this).show(getActivity());
		}else{
			pendingDeleteSong = null;
			pendingPermissionSong = null;
			pendingSongs = songs;
			showSdCardPermissionDialog();
		}
	}

	protected void playSelected() {
		List<MediaTrack> songs = getSelectedSongs();
		if (songs != null && songs.size() > 0) {
			PlayListManager.getInstance(getActivity()).replacePlayList(songs, MediaCategory.FOLDER).playFirst();
		}
	}

	/**
	 * Folder rows expand recursively to every song beneath them; a folder whose walk failed (null)
	 * adds nothing. Returns an empty list, not null, when there is no adapter.
	 */
	protected List<MediaTrack> getSelectedSongs() {
		List<MediaTrack> songs = new ArrayList<>();
		if (adapter != null) {
			for (LibraryNode node : adapter.getSelectedSongs()) {
				if (node.hasItem()) {
					songs.add(node.getItem());
				}else{
					List<MediaTrack> songsInFolder = getSongsInFolder(node);
					if (songsInFolder != null) {
						songs.addAll(songsInFolder);
					}
				}
			}
		}
		return songs;
	}

	protected void enableMultiSelect() {
		showMessage(getString(R.string.multi_select_initiated));
		// The view is looked up again inside the delayed runnable because the fragment may have
		// lost its view during the one-second delay.
		runAfterFade(1000, new Runnable() {
			@Override public void run() {
				View view = getView();
				if (view != null) {
					if (adapter != null) {
						adapter.setSelectionMode(true);
					}
					View secondLayer = view.findViewById(R.id.raySecondLayerContainer);
					if (secondLayer != null) {
						secondLayer.setVisibility(View.VISIBLE);
						Animation fadeIn = createFadeInAnimation(500);
						secondLayer.startAnimation(fadeIn);
					}
				}
			}
		});
	}

	/**
	 * Showing the ray menu ends multi-select: selections are cleared, and an empty filter restores
	 * the full list.
	 */
	@Override protected void onRayMenuShown() {
		if (adapter != null && adapter.isSelectionMode()) {
			adapter.clearSelection();
			adapter.setSelectionMode(false);
			adapter.getFilter().filter("");
		}
	}



	@Override protected void openSettings() {
		runAfterFade(1000, new Runnable() {
			@Override public void run() {
				Intent settings = new Intent(getActivity(), ActivitySettings.class);
				startActivity(settings);
			}
		});
	}

	/**
	 * No sort dialog listener is supplied for this screen.
	 */
	@Override protected SortDialog.Listener getSortListener() {
		return null;
	}

	/**
	 * The first call creates the adapter, attaches the item listeners and adds the ray menu icons;
	 * later calls only swap in the node's children.
	 */
	private void updateList(LibraryNode node) {
		pathText.setText(node.getKey());
		if (listView.getAdapter() == null) {
			adapter = new SongListAdapter(getActivity(), node.getChildren());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			addMenuIcons();
		}else{
			adapter.setItems(node.getChildren());
		}
	}

	/**
	 * Direct song children of currentFolder only, in tree order; subfolders are skipped.
	 */
	private ArrayList<MediaTrack> getCurrentSongs() {
		ArrayList<MediaTrack> songs = new ArrayList<>();
		ArrayList<LibraryNode> nodes = currentFolder.getChildren();
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i).hasItem()) {
				songs.add(nodes.get(i).getItem());
			}
		}
		return songs;
	}

	private void loadSongs() {
		int durationFilter = AppPrefs.getDurationFilter(getActivity());
		String sortOrder = AppPrefs.getSongSortQuery(getActivity());
		Log.d(TAG, "sortOrder: " + sortOrder);
		// The selection is built from the preference, so a filter of 30 produces "duration>=30".
		new SongLoader(getActivity())
		.setListener(this)
		.setSelection("duration>=" + durationFilter)
		.setSortOrder(sortOrder)
		.start();
	}

	/**
	 * Replaces the queue with songs, starts at index pos, and opens the player screen.
	 */
	private void playFrom(List<MediaTrack> songs, int pos) {
		PlayListManager.getInstance(getActivity())
				.replacePlayList(songs, MediaCategory.FOLDER).setCurrentIndex(pos).play();
		startActivity(new Intent(getActivity(), MediaPlayerActivity.class));
	}

	/**
	 * Asynchronous callback; the isAdded check stops a detached fragment from building the tree.
	 * The tree is built from the loaded songs under rootPath.
	 */
	@Override public void onSongsLoaded(List<MediaTrack> songs, long folderId) {
		if (isAdded()) {
			new FolderLoader(rootPath).setListener(this).setSongs(songs).start();
		}
	}

	/**
	 * Load errors are ignored here.
	 */
	@Override public void onError(String message) {

	}

	/**
	 * Album callbacks of SongLoadListener have no use on this screen.
	 */
	@Override public void onAlbumSongsLoaded(Album album, List<MediaTrack> songs, long id) {

	}

	@Override public void onAlbumsSongsLoaded(List<Album> albums, List<MediaTrack> songs, long id) {

	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult: requestCode: " + requestCode + " result code: " + resultCode);
		// 333 is the request code setRingtone uses for the write-settings screen.
		if (requestCode == 333) {
			// The settings screen returns RESULT_CANCELED whether or not access was granted, so
			// the grant itself is checked.
			if (Settings.System.canWrite(getActivity())) {
				if (pendingRingtoneSong != null) {
					writeRingtone(pendingRingtoneSong);
				}
			}
		}else if (requestCode == 654) {
			// 654 carries the chosen storage tree URI. Write access to it is kept across restarts
			// and stored in AppPrefs, and then the first pending action found, in the order single
			// delete, tag edit, multi delete, is resumed.
			if (resultCode == Activity.RESULT_OK && data != null) {
				getActivity().getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				AppPrefs.setSdcardTreeUri(getActivity(), data.getData());
				if (pendingDeleteSong != null) {
					new SongDeleteDialog(pendingDeleteSong).setListener(this).show(getActivity());
				}else if (pendingPermissionSong != null) {
					EditTagsDialog dialog = new EditTagsDialog(pendingPermissionSong);
					dialog.setListener(this);
					dialog.show(getFragmentManager(), null);
				}else if (pendingSongs != null) {
					new SongDeleteDialog(pendingSongs).setListener(this).show(getActivity());
				}
			}
		}
	}

	/**
	 * The new tree replaces any earlier one, and browsing restarts at its root.
	 */
	@Override public void onFolder(LibraryNode root) {
		rootFolder = root;
		currentFolder = rootFolder;
		pathText.setText(root.getKey());
		updateList(currentFolder);
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In multi-select a tap only toggles the row; otherwise song rows play and folder rows are
		// entered.
		if (adapter.isSelectionMode()) {
			adapter.toggleSelection(position);
		}else{
			if (adapter.itemAt(position).hasItem()) {
				playFromPosition(position);
			}else{
				currentFolder = (adapter.itemAt(position));
				updateList(currentFolder);
			}
		}
	}

	/**
	 * Returning true consumes the long click, so onItemClick does not also fire for the same
	 * press.
	 */
	@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		selectedPosition = position;
		if (adapter.itemAt(position).hasItem()) {
			Log.d(TAG, "Song item was long clicked");
			songMenu.showFromView(view);
		}else{
			Log.d(TAG, "Directory was long clicked");
			folderMenu.showFromView(view);
		}
		return true;
	}

	/**
	 * A song row opens the chooser for that song; a folder row opens it for every song beneath the
	 * folder, found recursively. The size check keeps selectedPosition within the current folder's
	 * child count.
	 */
	private void addToPlaylist(int position) {
		if (adapter.itemAt(position).hasItem()) {
			MediaTrack song = adapter.itemAt(position).getItem();
			new PlaylistChooserDialog(song).setListener(this).show(getActivity());
		}else{
			Log.d(TAG, "Directory was long clicked");
			List<LibraryNode> childFolders = currentFolder.getChildren();
			if (childFolders != null && selectedPosition < childFolders.size()) {
				LibraryNode node = adapter.itemAt(selectedPosition);
				if (node != null) {
					Log.d(TAG, "Current: " + node.getKey());
					List<MediaTrack> songsInFolder = getSongsInFolder(node);
					if (songsInFolder != null ) {
						Log.d(TAG, "Song in currently selected folder: " + songsInFolder.size());
						new PlaylistChooserDialog(songsInFolder).setListener(this).show(getActivity());
					}
				}
			}
		}
	}


	/**
	 * actionId is the id given to each ActionItem in setupMenus; pos is not used, and
	 * selectedPosition decides the target row.
	 */
	@Override public void onItemClick(QuickAction source, int pos, int actionId) {
		switch (actionId) {
			case 2:
				addToPlaylist(selectedPosition);
				break;
			case 7:
				createPlaylist(selectedPosition);
				break;
			case 6:
				deleteSongOrFolder(selectedPosition);
				break;
			case 1:
				if (adapter.itemAt(selectedPosition).hasItem()) {
					playFromPosition(selectedPosition);
				}else{
					// Playing a folder queues every song beneath it and starts playback without
					// opening the player screen, unlike a song row, which goes through playFrom.
					List<LibraryNode> childFolders = currentFolder.getChildren();
					if (childFolders != null && selectedPosition < childFolders.size()) {
						LibraryNode node = adapter.itemAt(selectedPosition);
						if (node != null) {
							Log.d(TAG, "Current: " + node.getKey());
							List<MediaTrack> songsInFolder = getSongsInFolder(node);
							if (songsInFolder != null ) {
								Log.d(TAG, "Song in currently selected folder: " + songsInFolder.size());
								PlayListManager.getInstance(getActivity()).replacePlayList(songsInFolder, MediaCategory.FOLDER).playFirst();
							}
						}
					}
				}
				break;
			case 8:
				playNext(selectedPosition);
				break;
			case 4:
				setRingtone(selectedPosition);
				break;
			case 3:
				editTags(selectedPosition);
				break;
			case 5:
				shareSong(selectedPosition);
				break;
			default:
				break;
		}
	}

	/**
	 * Same split as addToPlaylist: one song, or all songs under the folder, are passed to the
	 * create-playlist dialog.
	 */
	private void createPlaylist(int position) {
		if (adapter.itemAt(selectedPosition).hasItem()) {
			MediaTrack song = adapter.itemAt(position).getItem();
			if (song != null) {
				new PlaylistCreateDialog(song).setListener(this).show(getActivity());
			}
		}else{
			List<LibraryNode> childFolders = currentFolder.getChildren();
			if (childFolders != null && selectedPosition < childFolders.size()) {
				LibraryNode node = adapter.itemAt(selectedPosition);
				if (node != null) {
					Log.d(TAG, "Current: " + node.getKey());
					List<MediaTrack> songsInFolder = getSongsInFolder(node);
					if (songsInFolder != null ) {
						Log.d(TAG, "Song in currently selected folder: " + songsInFolder.size());
						new PlaylistCreateDialog(songsInFolder).setListener(this).show(getActivity());
					}
				}
			}
		}
	}

	/**
	 * If nothing is playing, this behaves like a tap on the row. Otherwise the song is queued next
	 * unless its track id matches the current song's id.
	 */
	private void playNext(int position) {
		MediaTrack song = adapter.itemAt(position).getItem();
		if (song != null) {
			PlayListManager listManager = PlayListManager.getInstance(getActivity());
			if (listManager.getCurrentSong() == null) {
				playFromPosition(position);
			}else{
				if (listManager.getCurrentSong().getTrackId() != song.getTrackId()) {
					listManager.playNext(song);
					showMessage("Song queued to be played next.");
				}else{
					showMessage("Same song is already playing");
				}
			}

		}
	}

	/**
	 * Song rows follow the same storage rule as performMenuAction; folder rows are handed to
	 * performMenuAction(986).
	 */
	private void deleteSongOrFolder(int position) {
		if (adapter.itemAt(position).hasItem()) {
			MediaTrack song = adapter.itemAt(position).getItem();
			if (song != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || song.getPath().contains("emulated") || song.getPath().contains("storage0")) {
					new SongDeleteDialog(song).setListener(this).show(getActivity());
				}else{
					deleteSong(song);
				}
			}
		}else{
			Log.d(TAG, "Directory was long clicked");
			performMenuAction(986);
		}
	}

	/**
	 * If the song cannot be written, it is parked in pendingDeleteSong, and the delete dialog
	 * opens from onActivityResult once the tree grant arrives.
	 */
	private void deleteSong(MediaTrack song) {
		if (canWriteTo(song)) {
			new SongDeleteDialog(song).setListener(this).show(getActivity());
		}else{
			pendingSongs = null;
			pendingPermissionSong = null;
			pendingDeleteSong = song;
			showSdCardPermissionDialog();
		}
	}

	/**
	 * The read grant flag lets the receiving app open the content URI built by
	 * ShareDialog.songUri.
	 */
	private void shareSong(int position) {
		MediaTrack song = adapter.itemAt(position).getItem();
		if (song != null) {
			Uri uri = ShareDialog.songUri(getActivity(), song.getPath());
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("audio/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(shareIntent);
		}
	}

	private void setRingtone(int position) {
		MediaTrack song = adapter.itemAt(position).getItem();
		if (song != null) {
			// before Android M the write-settings permission is granted at install time
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getActivity())) {
				writeRingtone(song);
			}else{
				// Kept so onActivityResult can finish the ringtone change after the user grants
				// write-settings access.
				pendingRingtoneSong = song;
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
				startActivityForResult(intent, 333);
			}
		}
	}

	/**
	 * The song's values are marked as ringtone only, not as notification, alarm or music. A
	 * SQLiteException from the media store shows the not-supported message; other exceptions are
	 * not caught here.
	 */
	private void writeRingtone(MediaTrack song) {
		try {
			File file = new File(song.getPath());
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
			values.put("album", song.getAlbum());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put("artist", song.getArtist());
			values.put("duration", song.getDuration());
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			// The song's own row is flagged as a ringtone in place (deleting it would delete the
			// file too); a file with no row gets a new one.
			Uri newUri = ContentUris.withAppendedId(uri, song.getTrackId());
			if (getActivity().getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()}) == 0) {
				newUri = getActivity().getContentResolver().insert(uri, values);
			}
			// The row's URI becomes the system default ringtone.
			RingtoneManager.setActualDefaultRingtoneUri(getActivity(),  RingtoneManager.TYPE_RINGTONE, newUri);
			showMessage(String.format(getActivity().getResources().getString(R.string.set_as_ringtone), song.getTitle()));
			// Clears the wait started in setRingtone, so a later settings result does not set this
			// song again.
			if (pendingRingtoneSong != null) {
				pendingRingtoneSong = null;
			}
		}catch (SQLiteException e) {
			showMessage(String.format(getActivity().getResources().getString(R.string.ringtone_not_supported), song.getTitle()));
		}
	}

	/**
	 * The song's composer field is overwritten with the genre name from MediaListUtils before any
	 * dialog opens.
	 */
	private void editTags(int position) {
		MediaTrack song = adapter.itemAt(position).getItem();
		if (song != null) {
			song.setComposer(MediaListUtils.getGenreName(getActivity(), song));
			// Without storage write permission, the song is held in pendingPermissionSong and
			// permission is requested with code 443, and the method stops there.
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				pendingPermissionSong = song;
				requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 443);
				return;
			}
			// Same storage rule as deletion: on Lollipop and later, paths outside "emulated" and
			// "storage0" go through the SD card write check first.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
					!song.getPath().contains("emulated") && !song.getPath().contains("storage0")) {
				editSongTags(song);
			}else{
				EditTagsDialog tagsDialog = new EditTagsDialog(song);
				tagsDialog.setListener(this);
				tagsDialog.show(getFragmentManager(), null);
			}
		}
	}

	/**
	 * If the song is writable the tag dialog opens now; otherwise it reopens from onActivityResult
	 * after the tree grant.
	 */
	private void editSongTags(MediaTrack song) {
		if (canWriteTo(song)) {
			EditTagsDialog tagsDialog = new EditTagsDialog(song);
			tagsDialog.setListener(this);
			tagsDialog.show(getFragmentManager(), null);
		}else{
			pendingDeleteSong = null;
			pendingSongs = null;
			pendingPermissionSong = song;
			showSdCardPermissionDialog();
		}
	}

	/**
	 * Example: a folder with two subfolders followed by three songs shows five rows. Tapping row
	 * 3, the second song, fails the size check (3 vs 5), so the path match turns position 3 into
	 * index 1. If no path matches, the original position is passed on unchanged.
	 */
	private void playFromPosition(int position) {
		ArrayList<MediaTrack> songs = getCurrentSongs();
		// When the rows shown are not just the folder's songs (subfolders, or a search), the
		// adapter position is turned into an index in the songs-only list by matching paths.
		if (songs.size() != adapter.getCount() || songs.size() != currentFolder.getChildren().size()) {
			MediaTrack clickedSong = adapter.itemAt(position).getItem();
			if (clickedSong != null) {
				for (int i = 0; i < songs.size(); i++) {
					if (songs.get(i).getPath().equals(clickedSong.getPath())) {
						position = i;
						break;
					}
				}
			}
		}
		playFrom(songs, position);
	}

	/**
	 * Recursive walk collecting every song beneath node. Any exception makes the result null. A
	 * null from a subfolder stops the walk at that point, and the songs gathered so far are
	 * returned.
	 */
	private List<MediaTrack> getSongsInFolder(LibraryNode node) {
		List<MediaTrack> songs = new ArrayList<>();
		try {
			for (LibraryNode nd : node.getChildren()) {
				if (nd.hasItem()) {
					songs.add(nd.getItem());
				}else{
					List<MediaTrack> mediaItems = getSongsInFolder(nd);
					if (mediaItems != null) {
						songs.addAll(mediaItems);
					}else{
						break;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			songs = null;
		}
		return songs;
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Every keystroke refilters the adapter with the full search text.
	 */
	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (adapter != null) {
			adapter.getFilter().filter(s);
		}
	}

	@Override public void afterTextChanged(Editable s) {

	}

	@Override public void onTagsSaved(MediaTrack song, String title, String artist, String album) {
		// isAdded guards the resource lookups, since dialog callbacks can arrive after the
		// fragment is detached.
		if (isAdded()) {
			showMessage(getResources().getString(R.string.tags_edited));
		}
	}

	@Override public void onCancelled() {
		if (isAdded()) {
			showMessage(getResources().getString(R.string.tag_not_edited));
		}
	}

	/**
	 * A successful single delete ends the wait on pendingDeleteSong.
	 */
	@Override public void onDeleted(MediaTrack song) {
		if (isAdded()) {
			pendingDeleteSong = null;
			showMessage(String.format(getResources().getString(R.string.f_delete_successful), song.getTitle()));
		}
	}

	/**
	 * A multi delete reports how many songs were removed and clears pendingSongs.
	 */
	@Override public void onDeletedCount(int count) {
		if (isAdded()) {
			pendingSongs = null;
			showMessage(getString(R.string.delete_successful) + " " + count);
		}
	}

	/**
	 * A failure clears both delete waits, so a later tree grant does not reopen the delete dialog.
	 */
	@Override public void onFailed() {
		if (isAdded()) {
			pendingDeleteSong = null;
			pendingSongs = null;
			showMessage(getResources().getString(R.string.song_not_deleted));
		}
	}

	@Override public void onPlaylistCreated(Playlist playlist) {
		if (isAdded()) {
			showMessage(getString(R.string.playlist_created));
		}
	}

	@Override public void onPlaylistCreateFailed(String reason) {
		Log.d(TAG, reason);
		if (isAdded()) {
			showMessage(getString(R.string.an_error_occurred));
		}
	}

	@Override public void onSongAddedToPlaylist(Playlist playList, MediaTrack song) {
		if (isAdded()) {
			showMessage(String.format(getActivity().getResources().getString(R.string.f_song_added_to_the_playlist_named), playList.getPlaylistName()));
		}
	}

	@Override public void onSongsAddedToPlaylist(Playlist playList, List<MediaTrack> songs) {
		if (isAdded()) {
			showMessage(String.format(getActivity().getResources().getString(R.string.f_songs_added_to_the_playlist_named), playList.getPlaylistName()));
		}
	}

	/**
	 * Shows the generic error string, formatted with the song's title.
	 */
	@Override public void onNewPlaylistSong(String name, MediaTrack song) {
		if (isAdded()) {
			showMessage(String.format(getActivity().getResources().getString(R.string.an_error_occurred), song.getTitle()));
		}
	}
}
