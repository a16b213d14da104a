// Stand-in for the outside SWF library (org.swfx.swf), which no package registry serves:
// only the members the program calls. A DefineFont2 or DefineFont3 tag.
package org.swfx.swf;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DefineFont2Tag extends SwfTag {
    private static final String[] FLAGS = {"WideCodes", "WideOffsets", "ANSI", "SmallText", "ShiftJIS", "HasLayout"};

    private final String label;
    private final String name;
    private final String style;
    private final String flags;
    private final char[] chars;
    private int[][] kerning;

    DefineFont2Tag(int code, int size, byte[] body) throws IOException {
        super(size);
        label = code == 48 ? "DefineFont2" : "DefineFont3";
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(body));
        d.skipBytes(2); // FontID
        int f = d.readUnsignedByte();
        d.readUnsignedByte(); // language code
        byte[] n = new byte[d.readUnsignedByte()];
        d.readFully(n);
        name = new String(n, StandardCharsets.UTF_8).replace("\0", "");
        style = (f & 1) != 0 ? ((f & 2) != 0 ? "Bold Italic" : "Bold") : (f & 2) != 0 ? "Italic" : "Plain";
        StringBuilder s = new StringBuilder();
        for (int bit = 2; bit < 8; bit++) {
            if ((f >> bit & 1) != 0) {
                s.append(s.length() > 0 ? " " : "").append(FLAGS[bit - 2]);
            }
        }
        flags = s.toString();
        boolean wideOffsets = (f & 0x08) != 0, wideCodes = (f & 0x04) != 0;
        chars = new char[SwfFile.u16(d)];
        if (chars.length == 0) {
            return;
        }
        int table = 7 + n.length; // start of the offset table, which the code table offset counts from
        d.skipBytes(chars.length * (wideOffsets ? 4 : 2));
        long codeTable = wideOffsets ? SwfFile.u32(d) : SwfFile.u16(d);
        d = new DataInputStream(new ByteArrayInputStream(body, table + (int) codeTable, body.length));
        for (int c = 0; c < chars.length; c++) {
            chars[c] = (char) (wideCodes ? SwfFile.u16(d) : d.readUnsignedByte());
        }
        if ((f & 0x80) != 0) {
            // ascent, descent, leading, advance table, bounds table, then the kerning records
            d.skipBytes(6 + 2 * chars.length);
            for (int c = 0; c < chars.length; c++) {
                SwfFile.readRect(d);
            }
            kerning = new int[SwfFile.u16(d)][];
            for (int r = 0; r < kerning.length; r++) {
                int code1 = wideCodes ? SwfFile.u16(d) : d.readUnsignedByte();
                int code2 = wideCodes ? SwfFile.u16(d) : d.readUnsignedByte();
                kerning[r] = new int[] {code1, code2, (short) SwfFile.u16(d)};
            }
        }
    }

    public String getTagName() {
        return label;
    }

    public String getFontName() {
        return name;
    }

    public String getStyle() {
        return style;
    }

    public String getFlags() {
        return flags;
    }

    public int getCharCount() {
        return chars.length;
    }

    public char[] getChars() {
        return chars;
    }

    /** Kerning records (code 1, code 2, adjustment), or null without layout. */
    public int[][] getKerning() {
        return kerning;
    }
}
