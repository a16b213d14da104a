package com.xk72.throttle;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream slowed to a bandwidth (kbit/s) at a utilisation (%), read in pieces of at most mtu
 * bytes, with a latency (ms) before the first read after a pause.
 */
public class ThrottleableInputStream extends FilterInputStream {
   private final Throttle throttle;

   public ThrottleableInputStream(InputStream in, double bandwidth, int utilisation, int latency, int mtu) {
      super(in);
      this.throttle = new Throttle(bandwidth, utilisation, latency, mtu);
   }

   public int read() throws IOException {
      int b = this.in.read();
      // End of stream is returned without waiting.
      if (b != -1) {
         this.throttle.pace(1);
      }
      return b;
   }

   public int read(byte[] b, int off, int len) throws IOException {
      // At most mtu bytes are asked for, and the wait comes after the read, so data arrives on
      // time but is handed on late.
      int n = this.in.read(b, off, this.throttle.limit(len));
      if (n > 0) {
         this.throttle.pace(n);
      }
      return n;
   }

   public void pause() {
      this.throttle.pause();
   }

   public void resume() {
      this.throttle.resume();
   }
}
