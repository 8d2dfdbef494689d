/*
 * Keeps one shared Equalizer, BassBoost and Virtualizer bound to a MediaPlayer's audio session and
 * restores their settings from the rows EqualizerDbHelper returns. The three effects live in
 * static fields. attachToPlayer creates each one only while its field is null, and release() frees
 * and nulls them, so a new session needs release() before the next attach. Band settings flow from
 * applyPresetBands into applyBandLevel, which turns a stored vertical position into one of a fixed
 * set of millibel levels. The preset index is kept in default SharedPreferences, and initScreen
 * derives a scale from the screen width against a 640 by 960 layout.
 */
package lorbelor.playmee.musicplayer.pro.equalizer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import lorbelor.playmee.musicplayer.pro.promo.AppConfig;

import java.util.List;

public class EqualizerManager {
    private static final String TAG = EqualizerManager.class.getSimpleName();
    /**
     * The private constructor assigns this field itself, which is why getInstance calls new
     * without storing the result.
     */
    private static EqualizerManager instance;  //singleton instance

    /**
     * Shared by every caller; null means the effect was never created, its constructor failed, or
     * it was released.
     */
    public static Equalizer equalizer = null;
    public static BassBoost bassBoost = null;
    public static Virtualizer virtualizer = null;
    /**
     * Loaded from the first Context passed to savePresetIndex or loadPresetIndex and reused after
     * that.
     */
    private SharedPreferences prefs = null;

    private String presetIndexKey = "PRESET_INDEX";

    private EqualizerManager() {
        instance = this;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static EqualizerManager getInstance() {
        if (instance == null) {
            synchronized (EqualizerManager.class) {
                if (instance == null) {
                    new EqualizerManager();
                }
            }

        }
        return instance;
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void savePresetIndex(int presetIndex, Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(presetIndexKey, presetIndex);
        // commit writes synchronously before returning; its success flag is not checked.
        editor.commit();
    }

    public int loadPresetIndex(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Returns 0 when no index has been saved yet.
        return prefs.getInt(presetIndexKey, 0);
    }

    public float scale = 0.0f;

    public int frameWidth = 0, frameHeight = 0, screenWidth = 0, screenHeight = 0, frameLeft = 0, frameTop = 0;

    public void initScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // For a 1080-pixel-wide screen the scale is 1.6875, so frameHeight becomes 1620.
        scale = screenWidth / 640.0f;

        frameWidth = screenWidth;
        frameHeight = (int) (scale * 960.0f);
        frameTop = 0;

        // frameWidth equals screenWidth, so frameLeft always comes out 0.
        frameLeft = (screenWidth - frameWidth) / 2;
        EqualizerManager.log("Singleton", "InitGUIFrame: frame:" + frameWidth + "x" + frameHeight + " Scale:" + scale);
    }

    /**
     * Rounds half up for positive input. With scale 1.6875, 10 gives 16.875 and returns 17, while
     * 3 gives 5.0625 and returns 5. For a negative product the fraction is zero or negative, so
     * the result is truncated toward zero.
     */
    public int scaleToFrame(int px) {
        float scaled = px * scale;
        float fraction = scaled - (int) scaled;
        if (fraction >= 0.5) {
            return ((int) scaled) + 1;
        } else {
            return (int) scaled;
        }
    }

    /**
     * Each effect is built at priority 500 on the player's session and enabled according to
     * AppConfig. An effect that already exists is left untouched, even if this player has a
     * different session. A failure in one constructor or apply step is printed, and the remaining
     * effects are still attempted. A failed constructor leaves its field null.
     */
    public void attachToPlayer(Context context,MediaPlayer player) {

        int audioSessionId = player.getAudioSessionId();
        AppConfig appConfig = new AppConfig(context);
        if (equalizer == null) {
            try {
                equalizer = new Equalizer(500, audioSessionId);
                equalizer.setEnabled(appConfig.isEqualizerEnabled());
                // applyBandLevel works on the static equalizer field, not on this argument, so the
                // field must already hold the new object, as it does here.
                applyPresetBands(context,equalizer);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (bassBoost == null) {
            try {
                bassBoost = new BassBoost(500, audioSessionId);
                bassBoost.setEnabled(appConfig.isEqualizerEnabled());
                applyBassBoost(context);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (virtualizer == null) {
            try {
                virtualizer = new Virtualizer(500, audioSessionId);
                virtualizer.setEnabled(appConfig.isEqualizerEnabled());
                applyVirtualizer(context);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Every stored effect row overwrites the strength, so only the last row counts. The strength
     * is the stored level times ten, so a stored 50 gives 500. With no rows, the strength is never
     * set.
     */
    private void applyBassBoost(Context context) {
        if (bassBoost != null) {
            EqualizerDbHelper equalizerDbHelper = new EqualizerDbHelper(context);
            List<EffectRow> effectRows = equalizerDbHelper.getEffects();
            int id,bassBoostLevel,presetLevel,virtualizerLevel;
            for (EffectRow effectRow : effectRows) {
                id=effectRow.getId();
                bassBoostLevel=effectRow.getBassBoost();
                presetLevel=effectRow.getPresetLevel();
                virtualizerLevel=effectRow.getVirtualizer();
                Log.d("buttonValue: ","ids"+id+bassBoostLevel+presetLevel+virtualizerLevel+"one"+effectRow.getValueOne()+"two"+effectRow.getValueTwo()+"three"+effectRow.getValueThree());
                bassBoost.setStrength((short) (bassBoostLevel*10));
            }
        }
    }

    /**
     * Same pattern as applyBassBoost, for the virtualizer strength: the last row wins, the level
     * is multiplied by ten, and nothing is set when there are no rows.
     */
    private void applyVirtualizer(Context context) {
        if (virtualizer != null) {
            EqualizerDbHelper equalizerDbHelper = new EqualizerDbHelper(context);
            List<EffectRow> effectRows = equalizerDbHelper.getEffects();
            int id,bassBoostLevel,presetLevel,virtualizerLevel;
            for (EffectRow effectRow : effectRows) {
                id=effectRow.getId();
                bassBoostLevel=effectRow.getBassBoost();
                presetLevel=effectRow.getPresetLevel();
                virtualizerLevel=effectRow.getVirtualizer();
                Log.d("buttonValue: ","ids"+id+bassBoostLevel+presetLevel+virtualizerLevel+"one"+effectRow.getValueOne()+"two"+effectRow.getValueTwo()+"three"+effectRow.getValueThree());
                virtualizer.setStrength((short) (virtualizerLevel*10));
            }
        }
    }

    private void applyPresetBands(Context context,Equalizer equalizer) {

            EqualizerDbHelper equalizerDbHelper = new EqualizerDbHelper(context);
            List<BandLevels> bandLevelsList = equalizerDbHelper.getBandLevels();
            // With no stored rows, all five stay 0. A Y of 0 falls below every range in
            // applyBandLevel, so the bands keep their current levels.
            int band_0,band_1,band_2,band_3,band_4;
            band_0=0;
            band_1=0;
            band_2=0;
            band_3=0;
            band_4=0;
            // Only the last stored row is applied
            for (BandLevels bandLevels : bandLevelsList) {
                band_0=bandLevels.getBand0();
                band_1=bandLevels.getBand1();
                band_2=bandLevels.getBand2();
                band_3=bandLevels.getBand3();
                band_4=bandLevels.getBand4();
            }
            int bandLevel=0;

            // Runs for every band the equalizer reports. bandLevel keeps its last value, so on an
            // equalizer with more than five bands each extra band reuses band_4.
            for (int band = 0; band < equalizer.getNumberOfBands(); band++) {
                 if(band==0){
                 bandLevel=band_0;
                } else if(band==1){
                    bandLevel=band_1;
                }else if(band==2){
                    bandLevel=band_2;
                }else if(band==3){
                    bandLevel=band_3;
                }else if(band==4){
                    bandLevel=band_4;
                }
                applyBandLevel(context, (short) band, bandLevel);
            }
        }


    // Maps a vertical position, measured against the screen height, to a fixed band level
    public void applyBandLevel(Context context, short band, int Y) {

        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        // Thresholds are percentages of the display height, truncated by integer division. For a
        // height of 2000: mid is 900, h1 to h5 run from 800 down to 400, and l1 to l5 run from
        // 1000 up to 1400. Then Y 850 sets 300, Y 900 sets 0, Y 950 sets -300, Y 450 sets 1500 and
        // Y 1350 sets -1500. Y below 400 or above 1400 changes nothing.
        int mid = size.y * 45 / 100;
        int h1 = size.y * 40 / 100;
        int h2 = size.y * 35 / 100;
        int h3 = size.y * 30 / 100;
        int h4 = size.y * 25 / 100;
        int h5 = size.y * 20 / 100;
        int l1 = size.y * 50 / 100;
        int l2 = size.y * 55 / 100;
        int l3 = size.y * 60 / 100;
        int l4 = size.y * 65 / 100;
        int l5 = size.y * 70 / 100;


        // Requires the static equalizer to be non-null. A smaller Y, which is higher on screen,
        // gives a larger boost.
        if (equalizer.getNumberOfBands() > 0) {
            Log.d(TAG, "Y: " + Y);
            Log.d(TAG, "mid: " + mid);
            Log.d(TAG, "h1: " + h1);
            Log.d(TAG, "h2: " + h2);
            Log.d(TAG, "h3: " + h3);
            Log.d(TAG, "h4: " + h4);
            Log.d(TAG, "h4: " + h5);
            Log.d(TAG, "l5: " + l5);
            Log.d(TAG, "l4:" + l4);
            Log.d(TAG, "l3:" + l3);
            Log.d(TAG, "l2:" + l2);
            Log.d(TAG, "l1:" + l1);
            if (Y < mid && Y >= h1) {
                equalizer.setBandLevel(band, (short) 300);
            }
            else if (Y < h1 && Y >= h2) {

                equalizer.setBandLevel(band, (short) 600);
            } else if (Y < h2 && Y >= h3) {
                Log.i("Equalizertest", "" + h2 + "  " + Y + "   " + h3);
                equalizer.setBandLevel(band, (short) 900);
            } else if (Y < h3 && Y >= h4) {
                equalizer.setBandLevel(band, (short) 1200);
            } else if (Y < h4 && Y >= h5) {
                equalizer.setBandLevel(band, (short) 1500);
            } else if (Y == mid) {
                equalizer.setBandLevel(band, (short) 0);
            } else if (Y > mid && Y <= l1) {
                equalizer.setBandLevel(band, (short) -300);
            } else if (Y > l1 && Y <= l2) {
                equalizer.setBandLevel(band, (short) -600);
            } else if (Y > l2 && Y <= l3) {
                equalizer.setBandLevel(band, (short) -900);
            } else if (Y > l3 && Y <= l4) {
                equalizer.setBandLevel(band, (short) -1200);
            } else if (Y > l4 && Y <= l5) {
                equalizer.setBandLevel(band, (short) -1500);
            }
        }
    }

    /**
     * Frees the virtualizer, then the bass boost, then the equalizer. Each field is nulled only
     * after its release returns, so a release that throws leaves that field set, and
     * attachToPlayer will then not recreate that effect.
     */
    public void release() {

        if (virtualizer != null) {
            try {
                virtualizer.release();
                virtualizer = null;
                Log.d(TAG, "theVirtualizer released");


            } catch (Throwable t) {

                t.printStackTrace();
            }
        }

        if (bassBoost != null) {
            try {
                bassBoost.release();
                bassBoost = null;
                Log.d(TAG, "theBooster released");

            } catch (Throwable t) {

                t.printStackTrace();
            }
        }

        if (equalizer != null) {

            try {
                equalizer.release();
                equalizer = null;
                Log.d(TAG, "theEqualizer released");

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }


    }

}
