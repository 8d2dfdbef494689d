package lorbelor.playmee.musicplayer.pro.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;

import lorbelor.playmee.musicplayer.pro.R;

public class PagerTabStripCustom extends PagerTabStrip {

	int resourceId;

    public PagerTabStripCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    	// Reads the strip's text appearance as a resource id, or 0 when it is not set. The
    	// array must be recycled after reading and not used again.
    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerTitleStripCustom,0, 0);

		resourceId = a.getResourceId(R.styleable.PagerTitleStripCustom_stripTextAppearance, 0);
		  
		a.recycle();

    }

}
