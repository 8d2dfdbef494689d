/*
 * Plain FragmentActivity that only shows the activity_translation layout, without the screen setup
 * of the app's other activities.
 */
package lorbelor.playmee.musicplayer.pro.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lorbelor.playmee.musicplayer.pro.R;

public class TranslationActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation);
    }
}
