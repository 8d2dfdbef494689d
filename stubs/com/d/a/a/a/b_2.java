package com.d.a.a.a;

/**
 * Stand-in (see com.d.a.a.a_2): how the rating prompt is shown.
 */
public enum b_2 {
    DIALOG
}
