package com.xk72.throttle;

/**
 * Paces one direction of a connection: a byte rate of bandwidth (kbit/s) times utilisation (%),
 * transfers cut into pieces of at most mtu bytes, and a latency (ms) before the first transfer
 * after a pause. A bandwidth or mtu of 0 or less means no limit.
 */
final class Throttle {
   private final double bytesPerSecond;
   private final int latency;
   private final int mtu;
   /** System.nanoTime() by which the bytes moved so far are due. */
   private long clock;
   private boolean paused = true;

   Throttle(double bandwidth, int utilisation, int latency, int mtu) {
      // kbit/s to bytes/s: 64 kbit/s at 50% gives 64 * 1024 / 8 * 0.5 = 4096 bytes/s.
      this.bytesPerSecond = bandwidth * 1024.0 / 8.0 * utilisation / 100.0;
      this.latency = latency;
      this.mtu = mtu;
   }

   /** The most bytes to move in one go. */
   int limit(int len) {
      return this.mtu > 0 ? Math.min(len, this.mtu) : len;
   }

   /**
    * Waits until n more bytes may have moved. Oversleeping is made up on later transfers, but idle
    * time earns at most 50 ms of credit.
    */
   synchronized void pace(int n) throws java.io.InterruptedIOException {
      long now = System.nanoTime();
      if (this.paused) {
         this.paused = false;
         // After a pause, the first transfer waits the latency on top of its own time.
         this.clock = now + this.latency * 1000000L;
      } else if (this.clock < now - 50000000L) {
         // Caps idle credit: after 1 s idle, the clock moves to 50 ms ago rather than staying 1 s
         // behind.
         this.clock = now - 50000000L;
      }
      if (this.bytesPerSecond > 0.0) {
         // At 4096 bytes/s, 4096 bytes add 1e9 ns, one second.
         this.clock += (long)(n * 1.0E9 / this.bytesPerSecond);
      }
      long wait = this.clock - now;
      if (wait > 0L) {
         try {
            // Split into milliseconds and the leftover nanoseconds, as Thread.sleep takes them.
            Thread.sleep(wait / 1000000L, (int)(wait % 1000000L));
         } catch (InterruptedException e) {
            throw new java.io.InterruptedIOException();
         }
      }
   }

   /** A new exchange begins: the clock stops and the next transfer pays the latency again. */
   synchronized void pause() {
      this.paused = true;
   }

   /** The clock runs on from now, without a new latency. */
   synchronized void resume() {
      this.paused = false;
      this.clock = System.nanoTime();
   }
}
