/*
 * Forwards every write, flush and close to first and then to second; an IOException from first
 * propagates before second is reached.
 */
package com.xk72.charles.lib;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes everything to two streams.
 */
public class TeeOutputStream extends OutputStream {
    private final OutputStream first;
    private final OutputStream second;

    public TeeOutputStream(OutputStream first, OutputStream second) {
        this.first = first;
        this.second = second;
    }

    public void write(int b) throws IOException {
        first.write(b);
        second.write(b);
    }

    /**
     * OutputStream's write(byte[]) delegates here, so whole-array writes are copied to both
     * streams as well.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        first.write(b, off, len);
        second.write(b, off, len);
    }

    public void flush() throws IOException {
        first.flush();
        second.flush();
    }

    public void close() throws IOException {
        first.close();
        second.close();
    }
}
