/*
 * Checks the byte-framing wrappers. A LimitedInputStream over a CountingInputStream must hand out
 * exactly its limit, then report end of stream without closing or over-reading the connection. A
 * CountingOutputStream must count bytes across all write forms and restart from zero on reset.
 */
package com.xk72.proxy.io;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class FramingStreamsTest {
   @Test
   void limitedStreamStopsAtLimitAndLeavesTheRest() throws IOException {
      boolean[] closed = {false};
      ByteArrayInputStream conn = new ByteArrayInputStream("0123456789NEXT".getBytes()) {
         public void close() {
            closed[0] = true;
         }
      };
      CountingInputStream counted = new CountingInputStream(conn);
      LimitedInputStream body = new LimitedInputStream(counted, 10);
      byte[] b = new byte[100];
      // Asks for 100 bytes but gets only the 10-byte limit, leaving NEXT unread.
      assertEquals(10, body.read(b, 0, b.length));
      assertEquals(-1, body.read(b, 0, b.length));
      assertEquals(-1, body.read());
      assertEquals(0, body.available());
      body.close();
      assertFalse(closed[0], "the body must not close the connection");
      // The count shows nothing past the limit was pulled from the connection.
      assertEquals(10, counted.getCount());
      assertEquals('N', conn.read());
   }

   @Test
   void countingOutputCountsEveryWriteAndResets() throws IOException {
      CountingOutputStream out = new CountingOutputStream(new ByteArrayOutputStream());
      out.write("header".getBytes());
      out.write('\n');
      out.write(new byte[10], 2, 5);
      // 6 for "header", 1 for the newline and 5 from the offset write make 12.
      assertEquals(12, out.getCount());
      out.resetCount();
      out.write(new byte[3]);
      assertEquals(3, out.getCount());
   }
}
