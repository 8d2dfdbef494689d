/*
 * Text view that passes each of its three constructors straight to FacebookTextBase, answers 0 as
 * its default request code, and offers updateText as a plain setText.
 */
package lorbelor.playmee.musicplayer.pro.ui;

import android.content.Context;
import android.util.AttributeSet;

import lorbelor.playmee.musicplayer.pro.login.FacebookTextBase;

/**
 * TextView in the font named by its customTypeface attribute.
 */
public class TypefaceTextView extends FacebookTextBase {

    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getDefaultRequestCode() {
        return 0;
    }

    public void updateText(String text) {
        setText(text);
    }
}
