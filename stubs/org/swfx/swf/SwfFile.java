// Stand-in for the outside SWF library (org.swfx.swf), which no package registry serves:
// only the members the program calls. Reads a SWF file header.
package org.swfx.swf;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class SwfFile {
    int version;
    boolean compressed;
    long length;
    SwfRect frameSize;
    double frameRate;
    int frameCount;

    /** Whether the stream starts with a SWF signature (FWS, CWS or ZWS). */
    public static boolean isSwf(InputStream in) throws IOException {
        byte[] sig = new byte[3];
        String s = new String(sig, 0, in.readNBytes(sig, 0, 3), "ISO-8859-1");
        return s.equals("FWS") || s.equals("CWS") || s.equals("ZWS");
    }

    public void read(InputStream in) throws IOException {
        header(in);
    }

    /** Reads the header and returns the (inflated) stream positioned at the first tag. */
    DataInputStream header(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        int sig = d.readUnsignedByte();
        if (d.readUnsignedByte() != 'W' || d.readUnsignedByte() != 'S' || "FCZ".indexOf(sig) < 0) {
            throw new IOException("Not a SWF file");
        }
        compressed = sig != 'F';
        version = d.readUnsignedByte();
        length = u32(d);
        if (sig == 'Z') {
            throw new IOException("LZMA compressed SWF files are not supported");
        }
        if (compressed) {
            d = new DataInputStream(new InflaterInputStream(in));
        }
        frameSize = new SwfRect(readRect(d));
        frameRate = u16(d) / 256.0;
        frameCount = u16(d);
        return d;
    }

    public int getVersion() {
        return version;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public long getLength() {
        return length;
    }

    public SwfRect getFrameSize() {
        return frameSize;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public int getFrameCount() {
        return frameCount;
    }

    static int u16(DataInput d) throws IOException {
        return d.readUnsignedByte() | d.readUnsignedByte() << 8;
    }

    static long u32(DataInput d) throws IOException {
        return u16(d) | (long) u16(d) << 16;
    }

    /** A RECT: 5 bits of field size, then xmin, xmax, ymin, ymax as signed fields of that size. */
    static int[] readRect(DataInput d) throws IOException {
        int first = d.readUnsignedByte();
        int nbits = first >> 3;
        byte[] b = new byte[(5 + 4 * nbits + 7) / 8];
        b[0] = (byte) first;
        d.readFully(b, 1, b.length - 1);
        int[] r = new int[4];
        for (int i = 0, pos = 5; i < 4; i++) {
            int v = 0;
            for (int j = 0; j < nbits; j++, pos++) {
                v = v << 1 | (b[pos >> 3] >> (7 - (pos & 7)) & 1);
            }
            r[i] = nbits == 0 ? 0 : v << (32 - nbits) >> (32 - nbits);
        }
        return r;
    }
}
