/*
 * Lets the user switch the folder filter on or off and edit the list of selected folders. The list
 * is loaded once from ListPreferences into a FolderAdapter. It grows through a directory chooser
 * started for a result and shrinks through swipes that the adapter handles. The edited list is
 * written back and announced by a local broadcast only when closeScreen runs, whereas the enable
 * switch writes AppPrefs at once on each toggle. A folder can be added only while the filter is
 * on.
 */
package lorbelor.playmee.musicplayer.pro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.AdBaseActivity;
import lorbelor.playmee.musicplayer.pro.message.MessageHelper;
import lorbelor.playmee.musicplayer.pro.message.MessageStyle;
import lorbelor.playmee.musicplayer.pro.storage.ListPreferences;
import lorbelor.playmee.musicplayer.pro.touch.TouchHelperCallback;
import lorbelor.playmee.musicplayer.pro.ui.DividerItemDecoration;

import java.util.ArrayList;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class ChooseFoldersActivity extends AdBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the working folder list between loading in onCreate and saving in closeScreen.
     */
    private FolderAdapter adapter;
    private ItemTouchHelper touchHelper;

    /**
     * Shows the stored folder-filter flag; onClick checks both the switch and the stored flag.
     */
    private CheckBox enableSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new FolderAdapter(this, loadSelectedFolders());
        recyclerView.setAdapter(adapter);
        // The touch helper passes item gestures to the adapter, and the adapter's onSwiped removes
        // the swiped folder.
        TouchHelperCallback touchHelperCallback = new TouchHelperCallback(adapter, true);
        touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        enableSwitch = findViewById(R.id.enable_switch);
        // The switch state is set before the listener is attached, so showing the stored value
        // does not write it back or send a broadcast.
        enableSwitch.setChecked(AppPrefs.isFolderFilterOn(this));
        enableSwitch.setOnCheckedChangeListener(this);

        findViewById(R.id.add_new_folder).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choose_folders;
    }

    @Override
    protected String getScreenTitle() {
        return null;
    }

    @Override
    public void closeScreen() {
        // Saving comes before finish. This is the only place the edited list is persisted and its
        // change broadcast.
        saveSelectedFolders(adapter.getFolders());
        finish();
    }

    private ArrayList<String> loadSelectedFolders() {
        ListPreferences lp = new ListPreferences(this);
        return lp.getStringList(AppPrefs.KEY_SELECTED_FOLDERS_LIST);
    }

    private void showToast(String text) {
        MessageHelper.init();
        MessageHelper.make(this, text, MessageStyle.ALERT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_folder:
                // Both the switch and the stored flag must be on. Because onCheckedChanged writes
                // the flag on every toggle, the two normally agree.
                if(enableSwitch.isChecked() && AppPrefs.isFolderFilterOn(this)) {
                    openFolderChooser();
                } else {
                    showToast("Please enable folders filter first.");
                }
                break;
        }
    }

    private void openFolderChooser() {
        final Intent chooserIntent = new Intent(this, DirectoryChooserActivity.class);
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("Select Folder")
                .allowReadOnlyDirectory(true)
                .allowNewDirectoryNameModification(true)
                .build();
        chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
        // Request code 111 must match the check in onActivityResult.
        startActivityForResult(chooserIntent, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request with a directory chosen adds a folder. Any other result leaves the
        // list unchanged.
        if(requestCode == 111 && resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
            String folder = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
            // The chosen path is appended as it is, so choosing the same folder twice adds a
            // second entry.
            addFolder(folder);
        }
    }

    private void addFolder(String folder) {
        adapter.addFolder(folder);
    }

    private void saveSelectedFolders(ArrayList<String> stringList) {
        ListPreferences lp = new ListPreferences(this);
        lp.putStringList(AppPrefs.KEY_SELECTED_FOLDERS_LIST, stringList);
        // The broadcast is sent after the write, so receivers that read the list get the new one.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_FOLDER_FILTER_UPDATED"));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes and broadcasts immediately, independently of when the folder list is saved.
        AppPrefs.setFolderFilter(this, isChecked);
    }
}
