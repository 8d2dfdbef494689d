/*
 * Stand-in for the ID3 tag library that the code calls under the names org.a.a.* (no registry
 * serves it): the exception its writer throws. The tags are read and written by mp3agic.
 */
package org.a.a.b;

public class c extends Exception {
    public c(String message, Throwable cause) {
        super(message, cause);
    }
}
