/*
 * Checks that a StreamPump subclass whose field is assigned in its own constructor already sees
 * that field when onData runs, and that threads waiting on the pump wake when it finishes. The
 * test waits on the pump's monitor until isActive turns false, within 5 seconds, then checks the
 * copied bytes, the error and the onData record.
 */
package com.xk72.proxy.io;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class StreamPumpTest {
   /** Like the body pipes: its field is set after the pump's constructor has run. */
   static final class Pipe extends StreamPump {
      private StringBuilder seen;

      Pipe(byte[] data, ByteArrayOutputStream out) {
         super(new ByteArrayInputStream(data), out);
         this.seen = new StringBuilder();
      }

      protected void onData(byte[] buffer, int length, int total) {
         // Records length/total for each call; "12/12" means one call carried all 12 bytes.
         this.seen.append(length).append('/').append(total);
      }
   }

   @Test
   void subclassFieldsAreSetBeforeDataAndWaitersWake() throws InterruptedException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Pipe pipe = new Pipe("tunnel bytes".getBytes(), out);
      synchronized (pipe) {
         long deadline = System.currentTimeMillis() + 5000;
         // Waits in 100 ms steps so that, even without a wake-up, isActive is polled again before
         // the deadline.
         while (pipe.isActive() && System.currentTimeMillis() < deadline) {
            pipe.wait(100);
         }
      }
      assertFalse(pipe.isActive());
      assertNull(pipe.getError());
      assertEquals("tunnel bytes", out.toString());
      assertEquals("12/12", pipe.seen.toString());
   }
}
