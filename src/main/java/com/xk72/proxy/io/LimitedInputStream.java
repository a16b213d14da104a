/*
 * Keeps a budget of bytes left; each read, skip and available is capped by it, and reads return -1
 * once it is spent even while the inner stream holds more.
 */
package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Ends after a given number of bytes (Content-Length framing), leaving whatever follows in the
 * inner stream. Closing it does not close the inner stream.
 */
public class LimitedInputStream extends FilterInputStream {
   /**
    * Bytes still allowed; a limit of zero or less ends the stream at once.
    */
   private long remaining;

   public LimitedInputStream(InputStream in, long limit) {
      super(in);
      this.remaining = limit;
   }

   public int read() throws IOException {
      if (this.remaining <= 0L) {
         return -1;
      }
      int b = this.in.read();
      if (b != -1) {
         --this.remaining;
      }
      return b;
   }

   public int read(byte[] b, int off, int len) throws IOException {
      if (this.remaining <= 0L) {
         return -1;
      }
      // Capping len keeps a read from pulling bytes past the limit: with 5 left and len 8, only 5
      // are asked for.
      int n = this.in.read(b, off, (int)Math.min((long)len, this.remaining));
      if (n > 0) {
         this.remaining -= n;
      }
      return n;
   }

   public long skip(long n) throws IOException {
      long skipped = this.in.skip(Math.min(n, this.remaining));
      this.remaining -= skipped;
      return skipped;
   }

   public int available() throws IOException {
      return (int)Math.min((long)this.in.available(), this.remaining);
   }

   public boolean markSupported() {
      return false;
   }

   public void close() {
   }
}
