package com.d.a.a.a;

/**
 * Stand-in (see com.d.a.a.a_2): the store the rating prompt sends the user to.
 */
public enum d_2 {
    GOOGLE_PLAY
}
