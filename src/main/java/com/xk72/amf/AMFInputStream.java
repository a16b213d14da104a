package com.xk72.amf;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Big-endian AMF reads: UTF-8 strings and AMF3 variable-length integers.
 */
public class AMFInputStream extends DataInputStream {
    public AMFInputStream(InputStream in) {
        super(in);
    }

    /** A UTF-8 string with an unsigned 16-bit byte length. */
    public String readString() throws IOException {
        return readUTF8(readUnsignedShort());
    }

    /**
     * The length is in bytes, not characters. readFully throws EOFException if the stream ends
     * first.
     */
    public String readUTF8(int length) throws IOException {
        byte[] bytes = new byte[length];
        readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** An unsigned 29-bit integer: three bytes of 7 bits with a continuation bit, then one of 8 bits. */
    public int readU29() throws IOException {
        int value = 0;
        for (int i = 0; i < 3; i++) {
            int b = readUnsignedByte();
            // A clear high bit ends the number early, e.g. 0x81 0x00 gives 1 << 7 | 0 = 128.
            if (b < 0x80) {
                return value << 7 | b;
            }
            value = value << 7 | (b & 0x7F);
        }
        // The fourth byte supplies all 8 bits: 7 + 7 + 7 + 8 = 29.
        return value << 8 | readUnsignedByte();
    }
}
