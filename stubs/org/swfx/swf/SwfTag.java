// Stand-in for the outside SWF library (org.swfx.swf), which no package registry serves:
// only the members the program calls. A tag of a movie.
package org.swfx.swf;

public class SwfTag {
    private final int size;

    SwfTag(int size) {
        this.size = size;
    }

    /** Size of the tag in bytes, header included. */
    public int getSize() {
        return size;
    }
}
