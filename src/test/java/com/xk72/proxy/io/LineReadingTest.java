/*
 * Checks that LineInputStream splits lines on CRLF or a bare LF without reading past the line end.
 * It also checks TimedInputReader, which reads lines through it while counting bytes and recording
 * a start time. Each stream is built from ISO-8859-1 text, so each char is one byte.
 */
package com.xk72.proxy.io;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class LineReadingTest {
   private static LineInputStream stream(String s) throws IOException {
      return new LineInputStream(new ByteArrayInputStream(s.getBytes("ISO-8859-1")));
   }

   @Test
   void lineInputStreamSplitsCrlfAndLfWithoutOverRead() throws IOException {
      LineInputStream in = stream("GET / HTTP/1.1\r\nHost: a\n\r\nBODY");
      assertEquals("GET / HTTP/1.1", in.readLine());
      assertEquals("Host: a", in.readLine());
      // The blank line that ends the headers reads as an empty string, not null.
      assertEquals("", in.readLine());
      // The next byte is the body's first, so the line reads took nothing past their line ends.
      assertEquals('B', in.read());
   }

   @Test
   void lineInputStreamCrAtEndOfStreamIsNotADataByte() throws IOException {
      // A trailing CR with no LF still ends the line and is dropped, not returned as data.
      LineInputStream in = stream("last\r");
      assertEquals("last", in.readLine());
      assertNull(in.readLine());
      assertFalse(in.hasBuffered());
   }

   @Test
   void readLineBytesKeepsToMaxWhenCrlfStraddlesIt() throws IOException {
      LineInputStream in = stream("ab\r\nc");
      // With max 3, the bytes taken are a, b and CR; the LF that completes the CRLF must stay in
      // the stream rather than be consumed past the limit.
      assertEquals(3, in.readLineBytes(new byte[3], 0, 3));
      assertEquals('\n', in.read());
   }

   @Test
   void timedReaderCountsHeaderBytesAndLeavesBody() throws IOException {
      LineInputStream in = stream("HTTP/1.1 200 OK\r\nA: b\n\r\nbody");
      TimedInputReader reader = new TimedInputReader(in);
      // The start time stays 0 until the first line is read.
      assertEquals(0L, reader.getStartTime());
      assertEquals("HTTP/1.1 200 OK", reader.readLine());
      assertEquals("A: b", reader.readLine());
      assertEquals("", reader.readLine());
      // 17 bytes for the status line with CRLF, 5 for "A: b" with LF and 2 for the blank CRLF make
      // 24.
      assertEquals(24, reader.getByteCount());
      assertTrue(reader.getStartTime() > 0L);
      assertEquals('b', in.read());
      // The body's first byte was read straight from the stream, so after the reset getCount
      // reports only the 3 bytes of "ody".
      reader.resetCount();
      reader.restartTimer();
      assertEquals("ody", reader.readLine());
      assertNull(reader.readLine());
      assertEquals(3, reader.getCount());
   }
}
