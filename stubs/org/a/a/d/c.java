/*
 * Stand-in for the ID3 tag library that the code calls under the names org.a.a.* (no registry
 * serves it): the tags read from one audio file, held as mp3agic's parsed file.
 */
package org.a.a.d;

import com.mpatric.mp3agic.Mp3File;

public class c {
    public final Mp3File mp3;

    public c(Mp3File mp3) {
        this.mp3 = mp3;
    }
}
