/*
 * Passes every read and skip straight to the wrapped stream and adds only the bytes that actually
 * arrived to the total reported by getCount.
 */
package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it.
 */
public class CountingInputStream extends FilterInputStream {
   private long count;

   public CountingInputStream(InputStream in) {
      super(in);
   }

   public int read() throws IOException {
      int b = this.in.read();
      if (b != -1) {
         ++this.count;
      }
      return b;
   }

   public int read(byte[] b, int off, int len) throws IOException {
      int n = this.in.read(b, off, len);
      // The check keeps an end-of-stream -1 from lowering the total.
      if (n > 0) {
         this.count += n;
      }
      return n;
   }

   public long skip(long n) throws IOException {
      long skipped = this.in.skip(n);
      this.count += skipped;
      return skipped;
   }

   /**
    * With no mark support, no reset can replay bytes and count them twice.
    */
   public boolean markSupported() {
      return false;
   }

   public long getCount() {
      return this.count;
   }
}
