// Stand-in for the outside SWF library (org.swfx.swf), which no package registry serves:
// only the members the program calls. Reads the header, then walks the tags up to the End tag.
package org.swfx.swf;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SwfMovie extends SwfFile {
    private final SwfTagList tags = new SwfTagList();

    public void read(InputStream in) throws IOException {
        DataInputStream d = header(in);
        for (int code = -1; code != 0; ) {
            // tag header: 10 bits of code, 6 of length; length 0x3F means a 32-bit length follows
            int h = u16(d);
            code = h >> 6;
            long length = h & 0x3F;
            int size = 2;
            if (length == 0x3F) {
                length = u32(d);
                size = 6;
            }
            byte[] body = new byte[(int) length];
            d.readFully(body);
            size += body.length;
            tags.tags.add(code == 10 ? new DefineFontTag(size, body) : code == 48 || code == 75 ? new DefineFont2Tag(code, size, body) : new SwfTag(size));
        }
    }

    public SwfTagList getTagList() {
        return tags;
    }
}
