package lorbelor.playmee.musicplayer.pro.ui;

import android.content.Context;

/**
 * The support library's divider between list rows (orientation 1 = vertical).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
