/*
 * Runs the equalizer screen under Robolectric against effects the manager attaches to a new
 * MediaPlayer, reading band levels and effect strengths straight from the manager's static fields.
 * The first test changes the preset, taps two bands and moves both sliders. It then releases and
 * reattaches the effects to check that the values come back from what was saved. The second test
 * calls applyBandLevel directly with screen heights to check the step mapping. Touch positions are
 * fractions of the display height, and tearDown releases the effects after each test.
 */
package lorbelor.playmee.musicplayer.pro.equalizer;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorbelor.playmee.musicplayer.pro.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The equalizer screen driving the playing session's effects, kept for the next start, and the
 * mapping of a band's screen position to its level.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        EqualizerManager.getInstance().release();
    }

    private int screenHeight() {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * Reads the levels of bands 0 to 4, so the tests assume the equalizer has at least five bands.
     */
    private static int[] levels(Equalizer equalizer) {
        int[] levels = new int[5];
        for (short band = 0; band < 5; band++) {
            levels[band] = equalizer.getBandLevel(band);
        }
        return levels;
    }

    @Test
    public void presetBandAndBassReachTheSessionAndTheNextStart() {
        EqualizerManager.getInstance().attachToPlayer(context, new MediaPlayer());
        EqualizerActivity activity = Robolectric.setupActivity(EqualizerActivity.class);

        ((Spinner) activity.findViewById(R.id.presets)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[600, 300, -300, 300, 900]", java.util.Arrays.toString(levels(EqualizerManager.equalizer)));
        // At 30% of the screen height: in the mapping checked below, 35% gives 600 and 20% gives
        // 1500 in steps of 300 per 5%, so 30% lands on 900 for band 2.
        int y = screenHeight() * 30 / 100;
        ((ViewGroup) activity.findViewById(R.id.bands)).getChildAt(2)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        assertEquals(900, EqualizerManager.equalizer.getBandLevel((short) 2));
        // above the top step: the band goes to the top step, and that is what is kept
        ((ViewGroup) activity.findViewById(R.id.bands)).getChildAt(0)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, screenHeight() / 10, 0));
        assertEquals(1500, EqualizerManager.equalizer.getBandLevel((short) 0));
        ((SeekBar) activity.findViewById(R.id.bass_boost)).setProgress(50);
        ((SeekBar) activity.findViewById(R.id.virtualizer)).setProgress(20);
        assertEquals(500, EqualizerManager.bassBoost.getRoundedStrength());

        // next start: new effects on a new session read what was saved
        EqualizerManager.getInstance().release();
        EqualizerManager.getInstance().attachToPlayer(context, new MediaPlayer());
        // Bands 0 and 2 keep the touched values 1500 and 900, while the other bands keep the
        // preset's levels.
        assertEquals("[1500, 300, 900, 300, 900]", java.util.Arrays.toString(levels(EqualizerManager.equalizer)));
        assertEquals(200, EqualizerManager.virtualizer.getRoundedStrength());
        EqualizerActivity reopened = Robolectric.setupActivity(EqualizerActivity.class);
        // The reopened screen shows the saved preset position and slider progress.
        assertEquals(4, ((Spinner) reopened.findViewById(R.id.presets)).getSelectedItemPosition());
        assertEquals(50, ((SeekBar) reopened.findViewById(R.id.bass_boost)).getProgress());
        assertEquals(20, ((SeekBar) reopened.findViewById(R.id.virtualizer)).getProgress());
    }

    @Test
    public void screenPositionMapsToLevelInSteps() {
        EqualizerManager manager = EqualizerManager.getInstance();
        // A fresh equalizer (priority 0, session 1) replaces the static one, so the cases start
        // from its default levels.
        EqualizerManager.equalizer = new Equalizer(0, 1);
        int h = screenHeight();
        // 45% of the height is level 0, and each 5% is one step of 300: 40% gives 300, 35% gives
        // 600 and 20% gives 1500, while 50% gives -300 and 70% gives -1500. One pixel either side
        // of 45% already moves a full step up or down.
        int[][] cases = {
                {h * 45 / 100, 0}, {h * 45 / 100 - 1, 300}, {h * 40 / 100, 300}, {h * 35 / 100, 600},
                {h * 20 / 100, 1500}, {h * 45 / 100 + 1, -300}, {h * 50 / 100, -300}, {h * 70 / 100, -1500},
        };
        for (int[] c : cases) {
            manager.applyBandLevel(context, (short) 1, c[0]);
            assertEquals("Y " + c[0], c[1], EqualizerManager.equalizer.getBandLevel((short) 1));
        }
        // above the top step or below the bottom one the band keeps its level
        manager.applyBandLevel(context, (short) 1, h * 20 / 100 - 1);
        manager.applyBandLevel(context, (short) 1, h * 70 / 100 + 1);
        // Both out-of-range calls leave the last in-range level, -1500 from the 70% case.
        assertEquals(-1500, EqualizerManager.equalizer.getBandLevel((short) 1));
    }
}
