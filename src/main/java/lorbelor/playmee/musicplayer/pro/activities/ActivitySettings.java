/*
 * Binds each settings control to its stored value and writes every change straight back. onCreate
 * loads the duration bar, the checkboxes through bindBox and the click targets, then shows the
 * sleep time. onCheckedChanged and onClick route each view id to an AppPrefs or appConfig setter,
 * a dialog or another activity. Background mode, blur, grayscale and the background image call
 * setBackgroundChanged so the caller receives a result. Sleep timer edits go through
 * sleepTimerChanged, which refreshes the label and starts the playback service.
 */
package lorbelor.playmee.musicplayer.pro.activities;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.adapters.BackgroundGridAdapter;
import lorbelor.playmee.musicplayer.pro.adapters.EnumListAdapter;
import lorbelor.playmee.musicplayer.pro.classes.Language;
import lorbelor.playmee.musicplayer.pro.classes.SleepTime;
import lorbelor.playmee.musicplayer.pro.dialogs.RestartDialog;
import lorbelor.playmee.musicplayer.pro.equalizer.EqualizerActivity;
import lorbelor.playmee.musicplayer.pro.mediascan.MediaScanActivity;
import lorbelor.playmee.musicplayer.pro.promo.PlayerIntents;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.settings.ChooseFoldersActivity;
import lorbelor.playmee.musicplayer.pro.settings.ScreensSortActivity;

import java.util.Calendar;

/**
 * The settings screen: what AppPrefs and AppConfig keep, the sleep timer, the screens of the folder
 * filter, tab order, media scan, equalizer and translation, and the earn-credits part (opened at once
 * by the extra "needCredits"). A change to the player's background is returned as "isChanged".
 */
public class ActivitySettings extends AdBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Images offered in the background picker; a tapped grid position indexes this array, so its
     * order is the order the grid shows.
     */
    private static final int[] BACKGROUNDS = {R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4,
            R.drawable.a5, R.drawable.a6, R.drawable.a7, R.drawable.a8};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView durationLabel = findViewById(R.id.duration_label);
        SeekBar duration = findViewById(R.id.duration_filter);
        // The preference is in milliseconds and the bar in seconds; integer division drops the
        // remainder, so a stored 30500 shows as 30.
        duration.setProgress(AppPrefs.getDurationFilter(this) / 1000);
        durationLabel.setText(getString(R.string.min_duration, duration.getProgress()));
        // Attached after the initial setProgress, so loading the stored value does not write it
        // back.
        duration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                durationLabel.setText(getString(R.string.min_duration, progress));
                // Saved on every change, dragging included, and converted back to milliseconds:
                // progress 45 stores 45000.
                AppPrefs.setDurationFilter(ActivitySettings.this, progress * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        bindBox(R.id.fullscreen, AppPrefs.isFullscreen(this));
        bindBox(R.id.auto_download_art, AppPrefs.isAutoDownloadAlbumArt(this));
        bindBox(R.id.open_player_screen, AppPrefs.isOpenPlayerScreen(this));
        bindBox(R.id.popup_player, AppPrefs.isOpenPopupPlayer(this));
        bindBox(R.id.pause_on_call, AppPrefs.isPauseOnCall(this));
        bindBox(R.id.pause_in_games, AppPrefs.isPauseInGames(this));
        // Only background mode 1 shows as checked; the first toggle then stores 1 or 0 in place of
        // any other stored mode.
        bindBox(R.id.background_album_art, appConfig.getBackgroundMode() == 1);
        bindBox(R.id.blur, appConfig.isBlurEnabled());
        bindBox(R.id.grayscale, appConfig.isGrayscaleEnabled());
        bindBox(R.id.gapless, appConfig.isGaplessEnabled());
        bindBox(R.id.equalizer_enabled, appConfig.isEqualizerEnabled());
        bindBox(R.id.lockscreen_art, appConfig.isLockscreenArtEnabled());
        bindBox(R.id.lockscreen_blur, appConfig.isLockscreenBlurEnabled());
        bindBox(R.id.lockscreen_grayscale, appConfig.isLockscreenGrayscaleEnabled());

        // Each id here must have a case in onClick; an id without one is clickable but does
        // nothing.
        int[] buttons = {R.id.language, R.id.background, R.id.sleep_timer, R.id.clear_sleep_timer, R.id.folders,
                R.id.screens, R.id.media_scan, R.id.equalizer, R.id.translation, R.id.earn_credits, R.id.open_offer_wall};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        showSleepTimer();
        // The credits part is opened only after the rest of the screen is set up.
        if (getIntent().getBooleanExtra("needCredits", false)) {
            openCredits();
        }
    }

    private void bindBox(int id, boolean checked) {
        CheckBox box = findViewById(id);
        // The state is set before the listener is attached, so loading a saved value does not fire
        // onCheckedChanged, which for fullscreen would save again and show a restart dialog.
        box.setChecked(checked);
        box.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        switch (box.getId()) {
            case R.id.fullscreen:
                AppPrefs.setFullscreen(this, checked);
                // Fullscreen needs a restart to take effect, so a RestartDialog is shown, as the
                // language choice also does with its own argument.
                new RestartDialog(1).show(this);
                break;
            case R.id.auto_download_art:
                AppPrefs.setAutoDownloadAlbumArt(this, checked);
                break;
            case R.id.open_player_screen:
                AppPrefs.setOpenPlayerScreen(this, checked);
                break;
            case R.id.popup_player:
                AppPrefs.setOpenPopupPlayer(this, checked);
                break;
            case R.id.pause_on_call:
                AppPrefs.setPauseOnCall(this, checked);
                break;
            case R.id.pause_in_games:
                AppPrefs.setPauseInGames(this, checked);
                break;
            case R.id.background_album_art:
                appConfig.setBackgroundMode(checked ? 1 : 0);
                // Background mode, blur and grayscale alter the player's background, so they also
                // flag the result; the other boxes only save.
                setBackgroundChanged();
                break;
            case R.id.blur:
                appConfig.setBlurEnabled(checked);
                setBackgroundChanged();
                break;
            case R.id.grayscale:
                appConfig.setGrayscaleEnabled(checked);
                setBackgroundChanged();
                break;
            case R.id.gapless:
                appConfig.setGaplessEnabled(checked);
                break;
            case R.id.equalizer_enabled:
                appConfig.setEqualizerEnabled(checked);
                break;
            case R.id.lockscreen_art:
                appConfig.setLockscreenArtEnabled(checked);
                break;
            case R.id.lockscreen_blur:
                appConfig.setLockscreenBlurEnabled(checked);
                break;
            case R.id.lockscreen_grayscale:
                appConfig.setLockscreenGrayscaleEnabled(checked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.language:
                chooseLanguage();
                break;
            case R.id.background:
                chooseBackground();
                break;
            case R.id.sleep_timer:
                // The picker starts at the current time in 24-hour form; confirming saves the
                // chosen hour and minute as the sleep time.
                Calendar now = Calendar.getInstance();
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        AppPrefs.saveSleepTimer(ActivitySettings.this, new SleepTime(hourOfDay, minute));
                        sleepTimerChanged();
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
                break;
            case R.id.clear_sleep_timer:
                // Clearing goes through the same refresh and service signal as setting a time.
                AppPrefs.clearSleepTimer(this);
                sleepTimerChanged();
                break;
            case R.id.folders:
                startActivity(new Intent(this, ChooseFoldersActivity.class));
                break;
            case R.id.screens:
                startActivity(new Intent(this, ScreensSortActivity.class));
                break;
            case R.id.media_scan:
                startActivity(new Intent(this, MediaScanActivity.class));
                break;
            case R.id.equalizer:
                startActivity(new Intent(this, EqualizerActivity.class));
                break;
            case R.id.translation:
                startActivity(new Intent(this, TranslationActivity.class));
                break;
            case R.id.earn_credits:
                openCredits();
                break;
            case R.id.open_offer_wall:
                // Opens the offer wall directly, without revealing the credits part as openCredits
                // does.
                offerWall.showOfferWall();
                break;
        }
    }

    private void chooseLanguage() {
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setAdapter(new EnumListAdapter(this), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row and indexes Language.values() directly, so the
                        // adapter's rows must follow the enum's order.
                        AppPrefs.setLanguage(ActivitySettings.this, Language.values()[which]);
                        new RestartDialog(2).show(ActivitySettings.this);
                    }
                }).show();
    }

    private void chooseBackground() {
        GridView grid = (GridView) LayoutInflater.from(this).inflate(R.layout.dialog_backgrounds, null);
        grid.setAdapter(new BackgroundGridAdapter(this, BACKGROUNDS));
        // The dialog is built and shown first so the item listener below can dismiss it after
        // saving.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(grid).show();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same BACKGROUNDS array the grid adapter was given.
                AppPrefs.setBgResId(ActivitySettings.this, BACKGROUNDS[position]);
                setBackgroundChanged();
                dialog.dismiss();
            }
        });
    }

    private void setBackgroundChanged() {
        // Always RESULT_OK with isChanged true; it reaches the caller only if this screen was
        // started for a result.
        setResult(RESULT_OK, new Intent().putExtra("isChanged", true));
    }

    private void showSleepTimer() {
        // A null sleep time shows the off text; otherwise the hour and minute fill the "at" text.
        SleepTime time = AppPrefs.getSleepTimer(this);
        ((TextView) findViewById(R.id.sleep_timer)).setText(time == null ? getString(R.string.sleep_timer_off)
                : getString(R.string.sleep_timer_at, time.getHour(), time.getMinute()));
    }

    /** The playback service arms or drops its timer for the new sleep time. */
    private void sleepTimerChanged() {
        showSleepTimer();
        // The new time is not passed here; it was saved to AppPrefs just before this call.
        startService(PlayerIntents.createServiceIntent(this, "lorbelor.playmee.musicplayer.SLEEP_TIMER"));
    }

    private void openCredits() {
        // Reveals the credits part, sets its status text and also opens the offer wall.
        findViewById(R.id.credits).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.credits_status)).setText(offerWall.a.d()
                ? R.string.credits_unlocked : R.string.credits_locked);
        offerWall.showOfferWall();
    }

    @Override
    public void closeScreen() {
        // Back simply closes the screen.
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected String getScreenTitle() {
        return "Settings";
    }
}
