/*
 * Round-trips data through ChunkedOutputStream and ChunkedInputStream over in-memory bytes. The
 * tests check the exact chunk framing, that closing the body leaves the underlying stream open,
 * and that reading stops at the terminating chunk and its trailers. Whatever follows the body on
 * the same LineInputStream must stay readable, and malformed sizes or short data must raise
 * IOException.
 */
package com.xk72.proxy.io;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.jupiter.api.Assertions.*;

class ChunkedStreamsTest {
   private static byte[] readAll(InputStream in) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // A 7-byte buffer splits the 13-byte second chunk over two reads, so reads that end inside a
      // chunk are exercised.
      byte[] b = new byte[7];
      for (int n; (n = in.read(b)) != -1; ) {
         out.write(b, 0, n);
      }
      return out.toByteArray();
   }

   @Test
   void roundTripKeepsConnectionOpenAndStopsAtTerminator() throws IOException {
      boolean[] closed = {false};
      ByteArrayOutputStream wire = new ByteArrayOutputStream() {
         public void close() {
            closed[0] = true;
         }
      };
      ChunkedOutputStream out = new ChunkedOutputStream(new SocketOutputStream(wire));
      out.write("Hello, ".getBytes("ISO-8859-1"));
      // An empty write must emit no chunk, since a zero-size chunk would end the body early; the
      // expected wire text has only two data chunks.
      out.write(new byte[0]);
      out.write("chunked world".getBytes("ISO-8859-1"));
      out.close();
      assertFalse(closed[0], "closing the body must not close the connection");
      // Sizes are hex: 7 for "Hello, " and d for the 13 bytes of "chunked world", then the 0 chunk
      // and a blank line.
      assertEquals("7\r\nHello, \r\nd\r\nchunked world\r\n0\r\n\r\n", wire.toString("ISO-8859-1"));

      wire.write("NEXT".getBytes("ISO-8859-1"));
      LineInputStream conn = new LineInputStream(new ByteArrayInputStream(wire.toByteArray()));
      assertEquals("Hello, chunked world", new String(readAll(new ChunkedInputStream(conn)), "ISO-8859-1"));
      assertEquals("NEXT", conn.readLine());
   }

   @Test
   void extensionsAndTrailersAreConsumed() throws IOException {
      // A chunk extension after ';', a chunk of hex A (10) bytes, and two trailer lines before the
      // blank line that ends the body.
      String wire = "5;name=v\r\nhello\r\nA\r\n0123456789\r\n0\r\nX-Trailer: 1\r\nX-Other: 2\r\n\r\nGET / HTTP/1.1\r\n";
      LineInputStream conn = new LineInputStream(new ByteArrayInputStream(wire.getBytes("ISO-8859-1")));
      ChunkedInputStream in = new ChunkedInputStream(conn);
      assertEquals("hello0123456789", new String(readAll(in), "ISO-8859-1"));
      // Once the body has ended, further reads keep returning -1.
      assertEquals(-1, in.read());
      assertEquals("GET / HTTP/1.1", conn.readLine());
   }

   @Test
   void badSizeAndTruncationAreErrors() {
      // "zz" is not hex; "a" declares 10 bytes but only the 5 of "short" follow before the input
      // ends.
      assertThrows(IOException.class, () -> readAll(new ChunkedInputStream(new ByteArrayInputStream("zz\r\n".getBytes()))));
      assertThrows(IOException.class, () -> readAll(new ChunkedInputStream(new ByteArrayInputStream("a\r\nshort".getBytes()))));
   }
}
