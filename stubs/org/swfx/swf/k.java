// Stand-in for the outside SWF library (org.swfx.swf), which no package registry serves:
// only the members the program calls. The header reader under the library's short names.
package org.swfx.swf;

import java.io.IOException;
import java.io.InputStream;

public class k extends SwfFile {
    public static boolean a(InputStream in) throws IOException {
        return isSwf(in);
    }

    public void b(InputStream in) throws IOException {
        read(in);
    }

    public int a() {
        return version;
    }

    public boolean f() {
        return compressed;
    }

    public long b() {
        return length;
    }

    public SwfRect c() {
        return frameSize;
    }

    public double d() {
        return frameRate;
    }

    public int e() {
        return frameCount;
    }
}
