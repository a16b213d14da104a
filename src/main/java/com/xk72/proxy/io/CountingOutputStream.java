/*
 * Forwards each write to the wrapped stream and adds its length to a total, which resetCount sets
 * back to zero.
 */
package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it.
 */
public class CountingOutputStream extends FilterOutputStream {
   private long count;

   public CountingOutputStream(OutputStream out) {
      super(out);
   }

   public void write(int b) throws IOException {
      this.out.write(b);
      ++this.count;
   }

   public void write(byte[] b, int off, int len) throws IOException {
      this.out.write(b, off, len);
      // The count is added after the write, so a write that throws is not counted.
      this.count += len;
   }

   public long getCount() {
      return this.count;
   }

   public void resetCount() {
      this.count = 0L;
   }
}
