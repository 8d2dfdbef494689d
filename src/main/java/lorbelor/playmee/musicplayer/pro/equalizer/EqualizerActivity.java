/*
 * Builds the screen in onCreate from the last stored rows: knob positions from the last band row,
 * the spinner from the stored presets, the two strength bars from the last effect row. bandY is
 * the shared state: touches, presets and stored rows all write knob screen positions into it,
 * placeKnob draws from it and saveBands stores it. Effects are applied only when
 * EqualizerManager's static effects are non-null, while rows are stored either way.
 */
package lorbelor.playmee.musicplayer.pro.equalizer;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import lorbelor.playmee.musicplayer.pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The equalizer screen: a preset, five bands moved up and down on the screen, bass boost and
 * virtualizer. Each change reaches the playing session through EqualizerManager's effects when they
 * are attached, and is stored in EqualizerDbHelper for the next start. A band is stored as the screen
 * Y position of its knob, which EqualizerManager.applyBandLevel maps to a level.
 */
public class EqualizerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * bandY, bandViews, knobs, the stored band row and the preset values all assume exactly five
     * bands.
     */
    private static final int BANDS = 5;

    private EqualizerManager manager;
    private EqualizerDbHelper dbHelper;
    private List<PresetRow> presets;
    /**
     * Full display height in pixels, the scale that positionOf works from.
     */
    private int screenHeight;
    private int presetIndex;
    /**
     * Raw screen Y of each knob's centre, which is also what is stored per band.
     */
    private final int[] bandY = new int[BANDS];
    private final View[] bandViews = new View[BANDS];
    private final View[] knobs = new View[BANDS];
    private SeekBar bassBoostBar;
    private SeekBar virtualizerBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        manager = EqualizerManager.getInstance();
        manager.initScreen(this);
        dbHelper = new EqualizerDbHelper(this);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenHeight = size.y;
        // Read before the spinner is built so it can start on this preset and its first callback
        // can be told apart.
        presetIndex = manager.loadPresetIndex(this);

        List<BandLevels> saved = dbHelper.getBandLevels();
        for (int band = 0; band < BANDS; band++) {
            // Without a stored row every band sits at level 0, which is 45% of the screen height.
            bandY[band] = positionOf(0);
        }
        if (!saved.isEmpty()) {
            // Only the newest stored row is used.
            BandLevels last = saved.get(saved.size() - 1);
            int[] y = {last.getBand0(), last.getBand1(), last.getBand2(), last.getBand3(), last.getBand4()};
            System.arraycopy(y, 0, bandY, 0, BANDS);
        }
        // Built after bandY is filled, since the posted placeKnob calls read it.
        buildBands((LinearLayout) findViewById(R.id.bands));

        presets = dbHelper.getPresets();
        List<String> titles = new ArrayList<>();
        for (PresetRow preset : presets) {
            titles.add(preset.getTitle());
        }
        Spinner presetSpinner = findViewById(R.id.presets);
        presetSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, titles));
        presetSpinner.setSelection(presetIndex, false);
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first call only reports the selection made above
                if (position != presetIndex) {
                    applyPreset(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bassBoostBar = findViewById(R.id.bass_boost);
        virtualizerBar = findViewById(R.id.virtualizer);
        List<EffectRow> effects = dbHelper.getEffects();
        if (!effects.isEmpty()) {
            EffectRow last = effects.get(effects.size() - 1);
            // Restored before the listeners are attached, so setting them neither applies nor
            // saves the values again.
            bassBoostBar.setProgress(last.getBassBoost());
            virtualizerBar.setProgress(last.getVirtualizer());
        }
        bassBoostBar.setOnSeekBarChangeListener(this);
        virtualizerBar.setOnSeekBarChangeListener(this);
    }

    private void buildBands(final LinearLayout container) {
        int knobSize = manager.scaleToFrame(40);
        for (int band = 0; band < BANDS; band++) {
            FrameLayout strip = new FrameLayout(this);
            strip.setBackgroundColor(Color.DKGRAY);
            // Zero width with weight 1 shares the container's width equally among the five strips.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(8, 8, 8, 8);
            View knob = new View(this);
            knob.setBackgroundColor(Color.rgb(255, 152, 0));
            strip.addView(knob, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, knobSize));
            container.addView(strip, lp);
            final int index = band;
            strip.setOnTouchListener(new View.OnTouchListener() {
                // Raw screen Y is clamped between positionOf(1500) at the top and
                // positionOf(-1500) at the bottom: on a 2000-pixel screen, 400 to 1400.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // kept within the steps that applyBandLevel maps, so what is stored is what is heard
                    int y = Math.max(positionOf(1500), Math.min(positionOf(-1500), (int) event.getRawY()));
                    // Moves only follow the finger; the level is applied and the row stored when
                    // the finger lifts.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        setBand(index, y);
                        saveBands();
                    } else {
                        bandY[index] = y;
                        placeKnob(index);
                    }
                    // Consuming every event, including the first down, keeps the move and up
                    // events coming to this strip.
                    return true;
                }
            });
            bandViews[band] = strip;
            knobs[band] = knob;
        }
        // Posted because strip positions and knob heights are known only after layout.
        container.post(new Runnable() {
            @Override
            public void run() {
                for (int band = 0; band < BANDS; band++) {
                    placeKnob(band);
                }
            }
        });
    }

    private void placeKnob(int band) {
        int[] location = new int[2];
        bandViews[band].getLocationOnScreen(location);
        // Turns the screen Y into the strip's own coordinates and centres the knob on it: y 700,
        // strip top 300, knob height 40 gives 380.
        knobs[band].setTranslationY(bandY[band] - location[1] - knobs[band].getHeight() / 2);
    }

    /** The screen position that applyBandLevel maps to this level (300 millibels a step, at most 5 steps). */
    private int positionOf(int level) {
        // Integer division truncates toward zero, so 450 gives step 1, -450 gives -1 and 299 gives
        // 0; levels beyond 1500 either way stop at 5 steps.
        int steps = Math.max(-5, Math.min(5, level / 300));
        // Step 0 is 45% of the height and each step moves 5% up: level 600 is 2 steps, so on a
        // 2000-pixel screen 2000 * 35 / 100 = 700.
        return screenHeight * (45 - 5 * steps) / 100;
    }

    private void setBand(int band, int y) {
        bandY[band] = y;
        placeKnob(band);
        // The knob moves even with no equalizer attached; only the level change is skipped.
        if (EqualizerManager.equalizer != null) {
            // Passes the screen Y, not a level.
            manager.applyBandLevel(this, (short) band, y);
        }
    }

    private void applyPreset(int index) {
        // Set first so saveBands and saveEffects record the new preset index.
        presetIndex = index;
        manager.savePresetIndex(index, this);
        PresetRow preset = presets.get(index);
        // Preset values are levels; they become knob positions, so a preset is stored the same way
        // a touch is.
        int[] levels = {preset.getFirstValue(), preset.getSecondValue(), preset.getThirdValue(), preset.getFourthValue(), preset.getFifthValue()};
        for (int band = 0; band < BANDS; band++) {
            setBand(band, positionOf(levels[band]));
        }
        // Both rows are stored so the next start restores this preset's bands and the strengths
        // with its index.
        saveBands();
        saveEffects();
    }

    private void saveBands() {
        BandLevels row = new BandLevels();
        row.setPresetId(presetIndex);
        row.setBand0(bandY[0]);
        row.setBand1(bandY[1]);
        row.setBand2(bandY[2]);
        row.setBand3(bandY[3]);
        row.setBand4(bandY[4]);
        dbHelper.saveBandLevels(row);
    }

    private void saveEffects() {
        // The id and the three extra values are written as 0.
        dbHelper.saveEffects(new EffectRow(0, bassBoostBar.getProgress(), presetIndex, virtualizerBar.getProgress(), 0, 0, 0));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 50 gives strength 500.
        short strength = (short) (progress * 10);
        if (seekBar == bassBoostBar && EqualizerManager.bassBoost != null) {
            EqualizerManager.bassBoost.setStrength(strength);
        } else if (seekBar == virtualizerBar && EqualizerManager.virtualizer != null) {
            EqualizerManager.virtualizer.setStrength(strength);
        }
        // Stores on every change, including each step of a drag and changes not made by the user.
        saveEffects();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
