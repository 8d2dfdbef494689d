package lorbelor.playmee.musicplayer.pro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A picker over a list of strings.
 */
public class StringPicker extends NumberPicker {

    public StringPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(String[] values) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setWrapSelectorWheel(false);
    }

    /** The string shown as picked, null before setValues. */
    public String getCurrentValue() {
        String[] values = getDisplayedValues();
        return values == null ? null : values[getValue()];
    }
}
