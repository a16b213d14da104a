// Stand-in for the outside SWF library (org.swfx.swf), which no package registry serves:
// only the members the program calls. A frame rectangle in twips.
package org.swfx.swf;

public class SwfRect {
    private final int width;
    private final int height;

    SwfRect(int[] rect) {
        width = rect[1] - rect[0];
        height = rect[3] - rect[2];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
