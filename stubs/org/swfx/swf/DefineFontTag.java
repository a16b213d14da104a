// Stand-in for the outside SWF library (org.swfx.swf), which no package registry serves:
// only the members the program calls. A DefineFont tag.
package org.swfx.swf;

public class DefineFontTag extends SwfTag {
    private final int glyphs;

    DefineFontTag(int size, byte[] body) {
        super(size);
        // FontID, then the offset table whose first offset is its own length (2 bytes per glyph)
        glyphs = body.length < 4 ? 0 : ((body[2] & 0xFF) | (body[3] & 0xFF) << 8) / 2;
    }

    /** Number of glyphs. */
    public int getGlyphCount() {
        return glyphs;
    }
}
