/*
 * Shows the device's songs in a list and turns taps, long presses and a radial ray menu into
 * playback, multi-select, sorting, tag editing, deletion, sharing, playlist and ringtone actions.
 * A tap plays the tapped song through PlayListManager, or toggles its selection when the list is
 * in multiple-choice mode. Long presses open quick actions whose handlers look the song up with
 * getSongAt. On Lollipop and later, actions on files outside emulated internal storage first check
 * canWriteTo; without access they park the song in a pending field, ask for SD card access and
 * resume in onActivityResult. Dialog callbacks report results as messages and call onSongsChanged,
 * which a ContentObserver on the external audio table also calls; here that method is an empty
 * hook that subclasses fill in to reload.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.adapters.SongsAdapter;
import lorbelor.playmee.musicplayer.pro.ads.NativeAdController;
import lorbelor.playmee.musicplayer.pro.classes.ListItem;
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
import lorbelor.playmee.musicplayer.pro.playback.MediaPlayerActivity;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import com.appodeal.ads.NativeAd;

import java.io.File;
import java.util.List;

/**
 * Acts as the listener for its own buttons, its list, the ad controller and every dialog it opens,
 * so each dialog result comes back to a method of this class.
 */
public class SongsFragment extends QuickActionFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        NativeAdController.AdListener,
        PlaylistChooserDialog.PlaylistChooserListener,
        SongDeleteDialog.SongDeleteListener,
        EditTagsDialog.EditTagsListener,
        PlaylistCreateDialog.PlaylistCreateListener,
        SortDialog.Listener
         {

    /**
     * Log tag used by every Log.d call here except the quick-action and song-removal logs, which
     * use their own tags.
     */
    public static final String TAG = SongsFragment.class.getSimpleName();

    /**
     * Bound in bindViews; most methods read the adapter back from this list through getAdapter
     * rather than from the adapter field.
     */
    protected ListView listView;
    /**
     * Read by getSongAt and onNewAd; onNewAd checks it for null, and getSongAt catches the failure
     * when it is missing.
     */
    protected SongsAdapter adapter;
    /**
     * Passed to replacePlayList on every playback path here; onCreate sets it to SONGS.
     */
    protected MediaCategory mediaType;
    /**
     * Request code for the system write-settings screen, matched in onActivityResult to resume a
     * parked ringtone.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 333;
    /**
     * The storage-access paths (deleteWithPermission, showTagEditor, deleteSong) each set one of
     * pendingSongs, pendingSong and pendingDeleteSong and null the other two. When the grant arrives,
     * onActivityResult checks pendingDeleteSong first, then pendingSong, then pendingSongs.
     */
    protected List<MediaTrack> pendingSongs;
    /**
     * Song waiting for the write-settings grant; setAsRingtone stores it before leaving, and
     * applyRingtone clears it once the ringtone is set.
     */
    private MediaTrack ringtoneSong;
    /**
     * Song waiting for tag editing; set by showTagEditor and also by editItem when the storage
     * permission is missing, where the other two pending fields are left as they are.
     */
    private MediaTrack pendingSong;
    /**
     * Single song waiting for deletion; onDeleted and onFailed clear it.
     */
    private MediaTrack pendingDeleteSong;
    /**
     * Kept so that onDestroyView unregisters the same instance that onViewCreated registered.
     */
    private SongsObserver songsObserver;

    /**
     * Subclasses override this to inflate another layout; bindViews then requires a view with the
     * id list, while the ray menu and the four buttons may be absent.
     */
    protected int getLayoutId() {
        return R.layout.songs_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sort callback this class acts on is onSortSavedScreen100; onSortSavedScreen97, 98
        // and 99 reload through it, and 93 and 94 are empty.
        sortMode = 100;
        mediaType = MediaCategory.SONGS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, because the framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        bindViews(view);
        return  view;
    }

    protected void bindViews(View view) {
        listView = view.findViewById(R.id.list);
        rayMenu = view.findViewById(R.id.ray);
        Button bRPlay = view.findViewById(R.id.bRPlay);
        Button bRAdd = view.findViewById(R.id.bRAdd);
        Button bRBack = view.findViewById(R.id.bRBack);
        Button bRDelete = view.findViewById(R.id.bRDelete);

        // Each button is null-checked because a layout from getLayoutId may leave it out.
        if(bRPlay != null) {
            bRPlay.setOnClickListener(this);
        }

        if(bRAdd != null) {
            bRAdd.setOnClickListener(this);
        }

        if(bRBack != null) {
            bRBack.setOnClickListener(this);
        }

        if(bRDelete != null) {
            bRDelete.setOnClickListener(this);
        }

        // Taps and long presses both go to this fragment; onItemLongClick consumes its event, so a
        // long press does not also count as a tap.
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Must run after rayMenu is assigned above; items are added only when the layout has a ray
        // menu.
        addRayMenuItems();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered per view so that it pairs with the unregister in onDestroyView.
        registerMediaObserver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each resume with a collapsed ray menu, toggleRayMenu first closes an open search or
        // selection layer; otherwise it fades the menu in and expands it.
        if (rayMenu != null && !rayMenu.rayLayout.isExpanded()) {
            toggleRayMenu();
        }

    }

    /**
     * notifyForDescendants is false, so only notifications on the exact external audio Uri reach
     * the observer. The Handler is created on the thread calling onViewCreated, so onChange is
     * delivered there. Each view registers its own observer, and onDestroyView unregisters it.
     */
    private void registerMediaObserver() {
        songsObserver = new SongsObserver(new Handler());
        getActivity().getContentResolver()
                .registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, songsObserver);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration from onViewCreated; without this, each recreated view would add
        // another observer that keeps calling onSongsChanged.
        getActivity().getContentResolver().unregisterContentObserver(songsObserver);
        super.onDestroyView();
    }

    /**
     * Adds one clickable image per id from getRayMenuIcons, in array order, with this fragment as
     * the click listener.
     */
    private void addRayMenuItems() {
        if(rayMenu != null) {

            // the drawable id doubles as the view id so onClick can tell the items apart
            for (int id : getRayMenuIcons()) {
                ImageView item = new ImageView(getActivity());
                item.setId(id);
                item.setImageResource(id);
                rayMenu.addItem(item, this);
                Log.d(TAG, "Item Id: " + item.getId());
            }
        }
    }

    /**
     * Subclasses override this to change the menu; an id with no matching case in onClick falls to
     * the default branch and only logs.
     */
    protected int[] getRayMenuIcons() {
        return new int[] {
                R.drawable.composer_button_multiselect,
                R.drawable.composer_button_sort,
                R.drawable.composer_button_shuffle
        };
    }

    /**
     * Empty hook called after tag edits, deletions, saved sorts and media store changes;
     * subclasses override it to reload the list.
     */
    protected void onSongsChanged() {

    }

    /**
     * Opens the player screen; playSongAt calls it only when the open-player preference is on.
     */
    protected void openPlayer() {
        Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
        startActivity(intent);
    }

    /**
     * Closes one layer per call, in order: a visible search box first, then the multi-select
     * layer; only when neither is showing does it fade the ray menu in. hideView ends by calling
     * fadeInRayMenu, so closing a layer also brings the menu back. Does nothing before the
     * fragment has a view.
     */
    @Override
    protected void toggleRayMenu() {

        Log.d(TAG, "showRayMenu");

        View rootView = getView();

        if(rootView != null ) {

            View searchLayout = rootView.findViewById(R.id.raySearchContainer);

            if(searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
                hideView(searchLayout);
                return;
            }

            View secondLayer = rootView.findViewById(R.id.raySecondLayerContainer);

            if(secondLayer != null && secondLayer.getVisibility() == View.VISIBLE) {
                hideView(secondLayer);
            } else {
                fadeInRayMenu();
            }
        }
    }

    /**
     * Fades the ray menu in; when the fade ends, it expands the menu if it is collapsed and always
     * leaves multi-select, so the list returns to single choice with no selection.
     */
    private void fadeInRayMenu() {

        Log.d(TAG, "Fading in ray menu");
        rayMenu.startAnimation(createFadeInAnimation(800));
        // The listener is attached to the animation just started; it still receives the end
        // callback because the animation runs only when the view draws, after this method returns.
        rayMenu.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if(!rayMenu.rayLayout.isExpanded()) {
                    // The hint animation receives the state before the switch, which is always
                    // false inside this branch, and then the layout is expanded.
                    rayMenu.hintView.startAnimation(rayMenu.createHintAnimation(rayMenu.rayLayout.isExpanded()));
                    rayMenu.rayLayout.switchState(true);
                }

                // Runs after every fade-in, so any path back to the menu ends multi-select.
                exitMultiSelect(listView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Fades a layer out, sets it to GONE so it stops taking space and touches, and then fades the
     * ray menu back in.
     */
    private void hideView(final View view) {

        view.startAnimation(createFadeOutAnimation(500));
        view.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                view.clearAnimation();

                // Closing the search box also runs the adapter filter with an empty query and
                // hides the soft keyboard tied to the search field's window.
                if(view.getId() == R.id.raySearchContainer) {
                    SongsAdapter adapter = (SongsAdapter) listView.getAdapter();
                    adapter.getFilter().filter("");

                    EditText input = view.findViewById(R.id.search_box);
                    if(input != null) {
                        input.clearFocus();
                        input.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                }

                fadeInRayMenu();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Fades the ray menu out and runs the action once the fade ends; posting through a new Handler
     * runs it on a later pass of the current looper instead of inside the animation callback.
     */
    @Override
    protected void runAfterFade(long duration, final Runnable action) {
        rayMenu.startAnimation(createFadeOutAnimation(duration));
        rayMenu.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().post(action);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Returned as the sort listener, so the onSortSavedScreen methods and onCancel below receive
     * the sort dialog's results.
     */
    @Override
    protected SortDialog.Listener getSortListener() {
        return this;
    }

    /**
     * Deletes the selection only while the list is in multiple-choice mode. On Lollipop and later,
     * one path with neither marker is enough to send the whole batch through deleteWithPermission.
     * For example, two paths containing emulated plus one containing neither emulated nor storage0
     * set showDialog to true. Earlier versions, and selections made only of internal paths, go
     * straight to the confirmation dialog.
     */
    protected void deleteSelected(ListView listView) {
        List<MediaTrack> songs = getSelectedSongs(listView);
        if(songs != null && songs.size() > 0 && listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            // any file outside the emulated internal storage needs removable storage access
            boolean showDialog = false;
            for (MediaTrack song : songs) {
                if (!song.getPath().contains("emulated") && !song.getPath().contains("storage0")) {
                    showDialog = true;
                    break;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && showDialog) {
                deleteWithPermission(songs);
            } else {
                new SongDeleteDialog(songs)
                        .setListener(this).show(getActivity());
            }
        }
    }

    /**
     * Checks write access for the first song only and uses that answer for the whole list; without
     * access, the list is parked in pendingSongs and onActivityResult reopens the dialog after the
     * grant.
     */
    private void deleteWithPermission(List<MediaTrack> songs) {
        if(canWriteTo(songs.get(0))) {
            new SongDeleteDialog(songs)
                    .setListener(this)
                    .show(getActivity());
        } else {
            pendingDeleteSong = null;
            pendingSong = null;
            pendingSongs = songs;
            showSdCardPermissionDialog();
        }
    }

    /**
     * Replaces the queue with the selected songs and starts at the first of them; does nothing
     * outside multiple-choice mode or when the selection is null or empty.
     */
    protected void playSelected(ListView listView) {
        if(listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            List<MediaTrack> songs = getSelectedSongs(listView);
            if(songs != null && songs.size() > 0) {
                PlayListManager.getInstance(getActivity())
                        .replacePlayList(songs, mediaType)
                        .playFirst();
            }
        }
    }

    /**
     * Shows the message at once; after the menu fades out, it switches the list to multiple
     * choice, puts the adapter into selection mode and fades in the second layer. The root view is
     * checked again because the fragment can lose its view during the fade.
     */
    protected void enterMultiSelect() {
        showMessage(getString(R.string.multi_select_initiated));
        runAfterFade(1000, new Runnable() {
            @Override
            public void run() {
                View rootView = getView();
                if(rootView != null ) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    SongsAdapter adapter = (SongsAdapter) listView.getAdapter();
                    if(adapter != null) {
                        adapter.setMultiSelect(true);
                    }

                    View secondLayer = rootView.findViewById(R.id.raySecondLayerContainer);

                    if(secondLayer != null ) {
                        secondLayer.setVisibility(View.VISIBLE);
                        secondLayer.startAnimation(createFadeInAnimation(500));
                    }
                }
            }
        });
    }

    /**
     * Returns the list to single choice and clears the adapter's selection; called after every
     * menu fade-in, so it must work when multi-select is already off.
     */
    protected void exitMultiSelect(ListView listView) {

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        SongsAdapter adapter = (SongsAdapter) this.listView.getAdapter();
        if(adapter != null) {
            adapter.setMultiSelect(false);
            adapter.clearSelection();
        }
    }


    /**
     * Returns null when the list has no adapter yet.
     */
    protected List<MediaTrack> getSelectedSongs(ListView listView) {
        SongsAdapter adapter = (SongsAdapter) this.listView.getAdapter();
        if(adapter != null) {
            return adapter.getSelectedSongs();
        }
        return null;
    }

    /**
     * Loads every song from the adapter into the queue, shuffles the queue and plays its first
     * entry.
     */
    protected void shuffleAll() {
        SongsAdapter adapter = (SongsAdapter) listView.getAdapter();
        if(adapter != null) {
            List<MediaTrack> songs = adapter.getSongs();
            PlayListManager.getInstance(getActivity())
                    .replacePlayList(songs, mediaType)
                    .shuffle();
            PlayListManager.getInstance(getActivity()).playFirst();
        }
    }

    /**
     * The queue is built from getSongs, so the tapped song is found there by track id instead of
     * reusing the list position. For example, a tap at list position 5 whose song sits at index 4
     * of getSongs starts the queue at index 4. Any exception is caught and printed, so a failed
     * play has no visible effect.
     */
    protected void playSongAt(int position) {
        try {
            final MediaTrack song = getSongAt(position);
            if(song != null) {

                Log.d(TAG, "Selected song id: " + song.getTrackId());

                List<MediaTrack> songs = ((SongsAdapter) listView.getAdapter()).getSongs();

                int pos = -1;
                for(MediaTrack v: songs) {
                    Log.d(TAG, "song id: " + v.getTrackId() + " selected id: " + song.getTrackId());
                    if(v.getTrackId() == song.getTrackId()) {
                        pos = songs.indexOf(v);
                        Log.d(TAG, "Found match: " + v.getTrackId());
                        break;
                    }
                }

                Log.d(TAG, "Total songs: " + songs.size());
                Log.d(TAG, "Position of selected song: " + pos);

                // pos stays at -1 when no song in the list has the tapped track id, and then
                // nothing plays.
                if(pos >= 0 && pos < songs.size()) {
                    Log.d(TAG, "Total songs: " + songs.size() + " playing: " + pos);
                    PlayListManager.getInstance(getActivity())
                            .replacePlayList(songs, mediaType)
                            .setCurrentIndex(pos)
                            .play();

                    if(AppPrefs.isOpenPlayerScreen(getActivity())) {
                        openPlayer();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A quick-action play takes the same path as a tap.
     */
    @Override
    protected void playItem(int position) {
        playSongAt(position);
    }

    /**
     * Copies the genre name into the composer field before editing, so the tag dialog gets the
     * genre through that field. Without the storage permission, the song is parked and request 443
     * is raised. With the permission, Lollipop and later send files outside emulated storage
     * through showTagEditor, which checks SD card access first.
     */
    @Override
    protected void editItem(int position) {
        final MediaTrack song = getSongAt(position);
        if(song != null) {
            String genre = MediaListUtils.getGenreName(getActivity(), song);
            song.setComposer(genre);

            int writePermission =  ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if(writePermission != PackageManager.PERMISSION_GRANTED) {
                pendingSong = song;
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 443);
            } else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !song.getPath().contains("emulated") && !song.getPath().contains("storage0")) {
                    showTagEditor(song);
                } else {
                    EditTagsDialog dialog = new EditTagsDialog(song);
                    dialog.setListener(this);
                    dialog.show(getFragmentManager(), null);
                }
            }
        }
    }

    /**
     * Opens the tag editor when canWriteTo allows it; otherwise it parks the song as the only
     * pending item and asks for SD card access, which onActivityResult picks up.
     */
    private void showTagEditor(MediaTrack song) {
        if(canWriteTo(song)) {
            EditTagsDialog dialog = new EditTagsDialog(song);
            dialog.setListener(this);
            dialog.show(getFragmentManager(), null);
        } else {
            pendingDeleteSong = null;
            pendingSongs = null;
            pendingSong = song;
            showSdCardPermissionDialog();
        }
    }

    /**
     * Opens the delete confirmation when canWriteTo allows it; otherwise it parks the song as the
     * only pending deletion and asks for SD card access.
     */
    private void deleteSong(MediaTrack song) {

        if(canWriteTo(song)) {
            new SongDeleteDialog(song)
                    .setListener(this)
                    .show(getActivity());
        } else {
            pendingSongs = null;
            pendingSong = null;
            pendingDeleteSong = song;
            showSdCardPermissionDialog();
        }

    }

    /**
     * Handles only request 443, raised by editItem. An empty grant array, which the platform
     * returns when the request is interrupted, only logs. A grant opens the tag editor for
     * pendingSong, and a refusal shows a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == 443) {
            if (grantResults.length > 0) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingSong != null) {
                        EditTagsDialog dialog = new EditTagsDialog(pendingSong);
                        dialog.setListener(this);
                        dialog.show(getFragmentManager(), null);
                    }
                } else {
                    showMessage("Permission denied");
                }
            } else {
                Log.d(TAG, "no result");
            }
        }
    }

    /**
     * From Marshmallow on, changing the default ringtone needs write-settings access. With that
     * access the ringtone is applied at once. Without it, the song is kept in ringtoneSong and the
     * settings screen for this package opens, to resume in onActivityResult. Older versions apply
     * the ringtone directly.
     */
    @Override
    protected void setAsRingtone(int position) {
        final MediaTrack song = getSongAt(position);
        if(song != null) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canWriteSettings = Settings.System.canWrite(getActivity());
                if(canWriteSettings) {
                    applyRingtone(song);
                } else {
                    ringtoneSong = song;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                }
                return;
            }

            applyRingtone(song);

        }
    }

    /**
     * Writes the song's title, album, artist and duration with ringtone-only flags to the media
     * store, then sets the resulting Uri as the default ringtone. An SQLiteException is reported
     * as ringtone not supported; other exceptions are not caught here.
     */
    private void applyRingtone(MediaTrack song) {
        try {
            File file = new File(song.getPath());
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
            values.put(MediaStore.Audio.Media.ALBUM, song.getAlbum());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.ARTIST, song.getArtist());
            values.put(MediaStore.Audio.Media.DURATION, song.getDuration());
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // The song's own media entry is flagged in place (deleting it would delete the file
            // too); a file with no entry gets a new one.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // This Uri is built from the song's track id and is used when the update matches a row
            // by file path; when no row matches, it is replaced by the Uri of the inserted row.
            Uri newUri = ContentUris.withAppendedId(uri, song.getTrackId());
            if (getActivity().getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()}) == 0) {
                newUri = getActivity().getContentResolver().insert(uri, values);
            }

            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);

            showMessage(String.format(getActivity().getResources().getString(R.string.set_as_ringtone), song.getTitle()));
            // Clears a ringtone parked for the write-settings grant; after a direct apply it is
            // already null.
            if(ringtoneSong != null) {
                ringtoneSong = null;
            }

        } catch (SQLiteException e) {
            showMessage(String.format(getActivity().getResources().getString(R.string.ringtone_not_supported), song.getTitle()));
        }
    }


    /**
     * Shares the file through an ACTION_SEND intent using the Uri from ShareDialog.songUri; the
     * read-grant flag lets the receiving app open that Uri.
     */
    @Override
    protected void shareItem(int position) {
        final MediaTrack song = getSongAt(position);
        if(song != null) {
            Uri uri = ShareDialog.songUri(getActivity(), song.getPath());
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(share);
        }
    }

    /**
     * On Lollipop and later, a path containing neither emulated nor storage0 goes through
     * deleteSong's write check; otherwise the confirmation dialog opens directly. A null song only
     * logs.
     */
    @Override
    protected void deleteItem(int position) {
        final MediaTrack song = getSongAt(position);
        if(song != null) {
            Log.d(TAG, "deleting " + song.getTitle());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !song.getPath().contains("emulated") && !song.getPath().contains("storage0")) {
                deleteSong(song);
            } else {
                new SongDeleteDialog(song)
                        .setListener(this)
                        .show(getActivity());
            }
        } else {
            Log.d(TAG, "No selected song skip");
        }
    }

    /**
     * Opens the create dialog for this song, with this fragment receiving its result.
     */
    @Override
    protected void createPlaylist(int position) {
        final MediaTrack song = getSongAt(position);
        if(song != null) {
            new PlaylistCreateDialog(song)
                    .setListener(this)
                    .show(getActivity());
        }
    }

    /**
     * With nothing playing, the song starts just as a tap would. If a different song is playing,
     * this one is queued after it. If the playing song has the same track id, only a message
     * appears.
     */
    @Override
    protected void playNext(int position) {
        final MediaTrack song = getSongAt(position);
        if(song != null) {
            PlayListManager manager = PlayListManager.getInstance(getActivity());
            if(manager.getCurrentSong() == null) {
                playSongAt(position);
            } else if(manager.getCurrentSong().getTrackId() != song.getTrackId()) {
                manager.playNext(song);
                showMessage("Song queued to be played next.");
            } else {
                showMessage("Same song is already playing");
            }
        }
    }

    /**
     * Only logs in this class; nothing is removed.
     */
    @Override
    protected void removeFromPlaylist(int position) {

        Log.d("SongRemove", "Call BaseSongFragment");


    }

    /**
     * Opens the playlist chooser for one song; the result arrives in onSongAddedToPlaylist.
     */
    @Override
    protected void addToPlaylist(int position) {
        final MediaTrack song = getSongAt(position);
        if(song != null) {
            new PlaylistChooserDialog(song)
                    .setListener(this)
                    .show(getActivity());
        }
    }

    /**
     * Returns null when the adapter has no entry at the position. Any exception, such as a missing
     * adapter or an entry whose value is not a MediaTrack, is printed and also yields null. Each
     * quick action that looks up a song checks for this null.
     */
    private MediaTrack getSongAt(int position) {
        MediaTrack song = null;
        try {
            ListItem item = adapter.getEntry(position);
            if(item != null) {
                song = (MediaTrack) item.getValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return song;
    }

    /**
     * Resumes work parked before a system screen opened: the write-settings request for a
     * ringtone, and request 654, whose successful result is kept as the SD card tree Uri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult: requestCode: " + requestCode + " result code: " + resultCode);

        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            // The settings screen returns RESULT_CANCELED whether or not access was granted, so
            // the stored song is applied only when the grant now exists.
            if (Settings.System.canWrite(getActivity())) {
                if(ringtoneSong != null) {
                    applyRingtone(ringtoneSong);
                }
            }
        } else if(requestCode == 654 && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                // The write grant is taken as persistable so it survives process restarts, and the
                // tree Uri is saved in preferences for later writes.
                getActivity().getContentResolver().takePersistableUriPermission(data.getData(),
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                AppPrefs.setSdcardTreeUri(getActivity(), data.getData());

                if(pendingDeleteSong != null) {
                    new SongDeleteDialog(pendingDeleteSong)
                            .setListener(this)
                            .show(getActivity());
                } else if(pendingSong != null) {
                    EditTagsDialog dialog = new EditTagsDialog(pendingSong);
                    dialog.setListener(this);
                    dialog.show(getFragmentManager(), null);
                } else if(pendingSongs != null) {
                    new SongDeleteDialog(pendingSongs)
                            .setListener(this)
                            .show(getActivity());
                }
            }
        }
    }


    /**
     * Dispatches the ray menu items, whose view ids are their drawable ids from addRayMenuItems,
     * and the layout buttons by id. Play also calls toggleRayMenu after starting playback, and add
     * opens the playlist chooser with the current selection.
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick " + view.getId() + "   2131230969");

        switch (view.getId()) {
            case R.drawable.composer_button_multiselect:
                enterMultiSelect();
                break;
            case R.drawable.composer_button_shuffle:
                shuffleAll();
                break;
            case R.drawable.composer_button_sort:
                Log.d(TAG, "onClick " + view.getId() + "   2131230969");
                showSortDialog();
                break;

            case R.id.bRPlay:

                playSelected(listView);
                toggleRayMenu();
                break;

            case R.id.bRAdd:

                List<MediaTrack> selectiontrack = getSelectedSongs(listView);
                new PlaylistChooserDialog(selectiontrack)
                        .setListener(this)
                        .show(getActivity());
                break;


            // Both back buttons close whichever layer toggleRayMenu finds open.
            case R.id.bRBack:
            case R.id.bRSearchBack:
                toggleRayMenu();
                break;
            case R.id.bRDelete:
                deleteSelected(listView);
                break;
            default:
                Log.d(TAG, "onClick default get call");

        }
    }

    /**
     * In multiple-choice mode a tap only toggles that row's selection; otherwise it plays the
     * tapped song.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            ((SongsAdapter) listView.getAdapter()).toggleSelection(position);
        } else {
            playSongAt(position);
        }
    }

    /**
     * Returns true so the long press is consumed and does not also fire onItemClick.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        Log.d("quickAction",String.valueOf(view));
        showQuickActions(view,i);


        return true;
    }

    /**
     * Dialog callbacks check isAdded because they can arrive after the fragment is detached, when
     * getResources would throw.
     */
    @Override
    public void onTagsSaved(MediaTrack song, String oldTitle, String oldAlbum, String oldArtist) {
        if(isAdded()) {
            showMessage(getResources().getString(R.string.tags_edited));
            onSongsChanged();
        }
    }

    @Override
    public void onCancelled() {
        if(isAdded()) {
            showMessage(getResources().getString(R.string.tag_not_edited));
        }
    }

    /**
     * Clears the single pending deletion so that a later SD card grant does not reopen its dialog.
     */
    @Override
    public void onDeleted(MediaTrack song) {
        if(isAdded()) {
            pendingDeleteSong = null;
            showMessage(String.format(getResources().getString(R.string.f_delete_successful), song.getTitle()));
            onSongsChanged();
        }
    }

    /**
     * Clears the pending batch and shows how many songs were removed.
     */
    @Override
    public void onDeletedCount(int successful) {
        if(isAdded()) {
            pendingSongs = null;
            showMessage(getString(R.string.delete_successful) + " " +successful);
            onSongsChanged();
        }
    }

    /**
     * Clears both pending deletions but leaves pendingSong, which belongs to tag editing.
     */
    @Override
    public void onFailed() {
        if(isAdded()) {
            pendingDeleteSong = null;
            pendingSongs = null;
            showMessage(getResources().getString(R.string.song_not_deleted));
        }
    }

    @Override
    public void onSongAddedToPlaylist(Playlist playlist, MediaTrack songs) {
        if(isAdded()) {
            showMessage(String.format(getActivity().getResources()
                    .getString(R.string.f_song_added_to_the_playlist_named), playlist.getPlaylistName()));
        }
    }

    /**
     * Reports only the playlist name; the list of songs is not used.
     */
    @Override
    public void onSongsAddedToPlaylist(Playlist playlist, List<MediaTrack> songs) {
        if(isAdded()) {
            showMessage(String.format(getActivity().getResources()
                    .getString(R.string.f_songs_added_to_the_playlist_named), playlist.getPlaylistName()));
        }
    }

    /**
     * The error text is not shown; the message is formatted with the song's title.
     */
    @Override
    public void onNewPlaylistSong(String error, MediaTrack songs) {

        if(isAdded()) {
            showMessage(String.format(getActivity().getResources().getString(R.string.an_error_occurred), songs.getTitle()));
        }

    }

    @Override
    public void onPlaylistCreated(Playlist playlist) {

        if(isAdded()) {
            showMessage(getString(R.string.playlist_created));
        }

    }

    /**
     * The error text goes to the log only.
     */
    @Override
    public void onPlaylistCreateFailed(String error) {
        Log.d(TAG, error);
        if(isAdded()) {
            showMessage(getString(R.string.an_error_occurred));
        }

    }


    /**
     * Closes whatever layer is open, or brings the menu back, and then reloads through
     * onSongsChanged.
     */
    @Override
    public void onSortSavedScreen100() {

        if(isAdded()) {
            toggleRayMenu();
            onSongsChanged();
        }


    }

    /**
     * Implement methods for Sort Dialog: 98, 97 and 99 reload through onSortSavedScreen100.
     */
    @Override
    public void onSortSavedScreen98() {
        onSortSavedScreen100();
    }

    @Override
    public void onSortSavedScreen97() {
        onSortSavedScreen100();
    }

    @Override
    public void onSortSavedScreen99() {
        onSortSavedScreen100();
    }

    @Override
    public void onSortSavedScreen94() {
        
    }

    @Override
    public void onSortSavedScreen93() {
        
    }

    /**
     * A cancelled sort only restores the menu; nothing is reloaded.
     */
    @Override
    public void onCancel() {
        if(isAdded()) {
            toggleRayMenu();
        }

    }

    /**
     * Ads that arrive before the adapter exists or after the fragment detaches are dropped.
     */
    @Override
    public void onNewAd(NativeAd nativeAd) {
        if(isAdded() && adapter != null) {
            adapter.insertNativeAds(nativeAd);
        }
    }

    /**
     * Reloads through onSongsChanged on each change notification while the fragment is attached,
     * skipping changes flagged as self-caused. Exceptions from the reload are printed so they do
     * not escape the handler callback.
     */
    private class SongsObserver extends ContentObserver {

        SongsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if (isAdded() && !selfChange) {
                try {
                    Log.d(TAG, "songs changed, reloading...");
                    onSongsChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
