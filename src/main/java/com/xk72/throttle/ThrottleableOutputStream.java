package com.xk72.throttle;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream slowed to a bandwidth (kbit/s) at a utilisation (%), written in pieces of at most
 * mtu bytes, with a latency (ms) before the first write after a pause.
 */
public class ThrottleableOutputStream extends FilterOutputStream {
   private final Throttle throttle;

   public ThrottleableOutputStream(OutputStream out, double bandwidth, int utilisation, int latency, int mtu) {
      super(out);
      this.throttle = new Throttle(bandwidth, utilisation, latency, mtu);
   }

   /**
    * A single byte is paced like a one-byte piece.
    */
   public void write(int b) throws IOException {
      this.throttle.pace(1);
      this.out.write(b);
   }

   public void write(byte[] b, int off, int len) throws IOException {
      // Each piece is paced before it is written: 3000 bytes with an mtu of 1500 go out as two
      // paced writes.
      while (len > 0) {
         int n = this.throttle.limit(len);
         this.throttle.pace(n);
         this.out.write(b, off, n);
         off += n;
         len -= n;
      }
   }

   public void pause() {
      this.throttle.pause();
   }

   public void resume() {
      this.throttle.resume();
   }
}
