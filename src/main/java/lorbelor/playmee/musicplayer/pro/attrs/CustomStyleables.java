package lorbelor.playmee.musicplayer.pro.attrs;

import lorbelor.playmee.musicplayer.pro.R;

/**
 * The app's custom view attributes (res/values/attrs.xml), one holder for every custom view.
 */
public class CustomStyleables {
    /** 0: path of the font file in assets. */
    public static final int[] TypefaceTextView = R.styleable.TypefaceTextView;
    /** 0: text appearance of the tab titles. */
    public static final int[] PagerTitleStripCustom = R.styleable.PagerTitleStripCustom;
}
