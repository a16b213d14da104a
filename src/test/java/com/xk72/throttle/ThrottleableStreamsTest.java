/*
 * Timing tests for the throttled stream wrappers: they copy a 48 KiB zero-filled buffer through
 * plain and throttled streams into one shared sink and compare wall-clock times.
 */
package com.xk72.throttle;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.jupiter.api.Assertions.*;

class ThrottleableStreamsTest {
   private static final byte[] DATA = new byte[48 * 1024];

   /**
    * Copies in 4 KiB chunks until read returns -1. Any throttling delay inside read or write is
    * counted in the elapsed nanoseconds.
    */
   private static long copyNanos(InputStream in, OutputStream out) throws IOException {
      long start = System.nanoTime();
      byte[] b = new byte[4096];
      for (int n; (n = in.read(b)) != -1; ) {
         out.write(b, 0, n);
      }
      return System.nanoTime() - start;
   }

   @Test
   void rateFollowsBandwidthAndUtilisation() throws IOException {
      ByteArrayOutputStream sink = new ByteArrayOutputStream();
      long plain = copyNanos(new ByteArrayInputStream(DATA), sink);
      // 1536 kbit/s at 100% is 192 KiB/s; at 50% it is half that.
      long full = copyNanos(new ThrottleableInputStream(new ByteArrayInputStream(DATA), 1536, 100, 0, 1500), sink);
      long half = copyNanos(new ByteArrayInputStream(DATA), new ThrottleableOutputStream(sink, 1536, 50, 0, 1500));
      // Three copies of 49152 bytes each must leave 147456 bytes in the shared sink, proving no
      // bytes were dropped or added.
      assertEquals(3 * DATA.length, sink.size());
      assertTrue(full > 20 * plain, "throttled " + full + "ns vs plain " + plain + "ns");
      double ratio = (double)half / full;
      // At 50% the expected ratio is 2; the accepted range of 1.6 to 2.5 allows for timing noise.
      assertTrue(ratio > 1.6 && ratio < 2.5, "50% utilisation took " + ratio + " times as long");
   }

   @Test
   void latencyIsPaidAgainAfterPause() throws IOException {
      ThrottleableInputStream in = new ThrottleableInputStream(new ByteArrayInputStream(new byte[3]), 0, 100, 150, 0);
      long first = System.nanoTime();
      in.read();
      first = System.nanoTime() - first;
      long second = System.nanoTime();
      in.read();
      second = System.nanoTime() - second;
      in.pause();
      long afterPause = System.nanoTime();
      in.read();
      afterPause = System.nanoTime() - afterPause;
      // Expects the first read and the first read after pause() each to take over ten times as
      // long as the second read.
      assertTrue(first > 10 * second && afterPause > 10 * second, first + " " + second + " " + afterPause);
   }
}
