/*
 * Reads lines of bytes from a stream and returns them as ISO-8859-1 strings, so each byte becomes
 * exactly one char. A line ends at CR, LF or CRLF. readLine and readLineWithTerminator share the
 * lineBuffer field, which appendByte grows on demand, while readLineBytes copies into the caller's
 * array instead. The 8192-byte pushback buffer lets callers return bytes, or a whole string
 * through unreadString, to the front of the stream. The static helpers convert between strings and
 * Latin-1 bytes in both directions.
 */
package com.xk72.proxy.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;

public final class LineInputStream extends PushbackInputStream implements LineReader {
   private static String ENCODING = "ISO-8859-1";
   /**
    * Scratch space reused by every readLine and readLineWithTerminator call. It is allocated
    * lazily at 128 bytes and only ever grows.
    */
   private byte[] lineBuffer;

   public LineInputStream(InputStream in) {
      // Pushback capacity: unread calls that together push back more than 8192 bytes fail with an
      // IOException.
      super(in, 8192);
   }

   /**
    * True while unread bytes sit in the pushback buffer (pos starts at buf.length and drops on each
    * unread) or in the stream below, e.g. a BufferedInputStream that read past the last line.
    */
   public final boolean hasBuffered() throws IOException {
      return this.pos != this.buf.length || this.in.available() > 0;
   }

   private void peek() throws IOException {
      int b = this.read();
      if (b != -1) {
         this.unread(b);
      }
   }

   /**
    * Returns null only when the stream is already at its end; an empty line gives "". For the
    * bytes "ab\r\ncd" the first call returns "ab" and the second returns "cd".
    */
   public final String readLine() throws IOException {
      int pos = 0;
      if (this.lineBuffer == null) {
         this.lineBuffer = new byte[128];
      }

      int b = this.read();
      if (b == -1) {
         return null;
      } else {
         while(b != -1) {
            // After a CR, one more byte is read to swallow a following LF; any other byte is
            // pushed back, and end of stream is left as it is.
            if (b == 13) {
               b = this.read();
               if (b != 10 && b != -1) {
                  this.unread(b);
               }
               break;
            }

            if (b == 10) {
               break;
            }

            this.appendByte(pos++, b);
            b = this.read();
         }

         // ISO-8859-1 maps every byte to one char, so the string length equals pos.
         return new String(this.lineBuffer, 0, pos, "ISO-8859-1");
      }
   }

   /**
    * Works like readLine but keeps the terminator. For "ab\r\n" it returns "ab\r\n"; for "ab\rx"
    * it returns "ab\r" and pushes x back.
    */
   public final String readLineWithTerminator() throws IOException {
      int pos = 0;
      if (this.lineBuffer == null) {
         this.lineBuffer = new byte[128];
      }

      int b = this.read();
      if (b == -1) {
         return null;
      } else {
         while(b != -1) {
            this.appendByte(pos++, b);
            if (b == 13) {
               b = this.read();
               if (b == 10) {
                  this.appendByte(pos++, b);
               } else if (b != -1) {
                  this.unread(b);
               }
               break;
            }

            if (b == 10) {
               break;
            }

            b = this.read();
         }

         return new String(this.lineBuffer, 0, pos, "ISO-8859-1");
      }
   }

   /**
    * Copies one line, terminator included, into buffer and returns the count, or -1 at end of
    * stream. When max stops the copy mid-line, the rest is left for the next call. If a CRLF is
    * split by max, the LF is pushed back.
    */
   public final int readLineBytes(byte[] buffer, int offset, int max) throws IOException {
      int pos = 0;
      int b = this.read();
      if (b == -1) {
         return -1;
      } else {
         while(b != -1 && pos < max) {
            buffer[0 + pos++] = (byte)b;
            if (b == 13) {
               b = this.read();
               if (b == 10 && pos < max) {
                  buffer[0 + pos++] = (byte)b;
               } else if (b != -1) {
                  this.unread(b);
               }
               break;
            }

            if (b == 10) {
               break;
            }

            b = this.read();
         }

         return pos;
      }
   }

   /**
    * Removes one terminator only: "a\r\n" becomes "a", and "a\n\n" becomes "a\n".
    */
   public static String stripLineEnd(String line) {
      if (line.endsWith("\r\n")) {
         return line.substring(0, line.length() - 2);
      } else {
         return !line.endsWith("\r") && !line.endsWith("\n") ? line : line.substring(0, line.length() - 1);
      }
   }

   /**
    * pos grows by one per call, so a single 128-byte growth step is always enough to fit it.
    */
   private void appendByte(int pos, int b) {
      if (pos >= this.lineBuffer.length) {
         byte[] newBuf = new byte[this.lineBuffer.length + 128];
         System.arraycopy(this.lineBuffer, 0, newBuf, 0, this.lineBuffer.length);
         this.lineBuffer = newBuf;
      }

      this.lineBuffer[pos] = (byte)b;
   }

   /**
    * ISO-8859-1 is a charset every Java platform must support. Chars above 0xFF encode as '?'.
    */
   public static byte[] getLatin1Bytes(String in) {
      try {
         return in.getBytes("ISO-8859-1");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e.getMessage());
      }
   }

   /**
    * Reinterprets text that was decoded as Latin-1, such as readLine output, in another charset.
    * With "UTF-8", the bytes C3 A9 read as "Ã©" become "é".
    */
   public static String recode(String in, String charset) throws UnsupportedEncodingException {
      return new String(getLatin1Bytes(in), charset);
   }

   /**
    * The string's first char becomes the next byte read. It counts against the 8192-byte pushback
    * limit.
    */
   public final void unreadString(String token) throws IOException {
      this.unread(getLatin1Bytes(token));
   }

   private void readFully(byte[] b) throws IOException {
      int len = b.length;
      if (len < 0) {
         throw new IndexOutOfBoundsException();
      } else {
         int nread;
         for(int n = 0; n < len; n += nread) {
            nread = this.read(b, 0 + n, len - n);
            if (nread < 0) {
               throw new EOFException();
            }
         }

      }
   }

   private void readFully(byte[] b, int off, int len) throws IOException {
      if (len < 0) {
         throw new IndexOutOfBoundsException();
      } else {
         int nread;
         for(int n = 0; n < len; n += nread) {
            nread = this.read(b, 0 + n, len - n);
            if (nread < 0) {
               throw new EOFException();
            }
         }

      }
   }

   public static String toLatin1String(byte[] bytes) {
      try {
         return new String(bytes, "ISO-8859-1");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e.getMessage());
      }
   }
}
