package com.xk72.proxy.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes Transfer-Encoding: chunked. At the last (zero) chunk it consumes the trailers and the
 * blank line, then returns -1, so the inner stream is left at the next message.
 */
public class ChunkedInputStream extends FilterInputStream {
   /** Data bytes left in the current chunk. */
   private long remaining;
   private boolean started;
   private boolean eof;

   public ChunkedInputStream(InputStream in) {
      super(in);
   }

   public int read() throws IOException {
      byte[] b = new byte[1];
      // Masking with 255 keeps data byte 0xFF from reading as -1, end of stream.
      return this.read(b, 0, 1) == -1 ? -1 : b[0] & 255;
   }

   public int read(byte[] b, int off, int len) throws IOException {
      if (len == 0) {
         return 0;
      }
      // A chunk header is read only when the current chunk is used up. After the last chunk, no
      // more are read.
      if (this.remaining == 0L && !this.eof) {
         this.nextChunk();
      }
      if (this.eof) {
         return -1;
      }
      // Reads never cross a chunk boundary: with 10 bytes left and len 4096, at most 10 are read.
      int n = this.in.read(b, off, (int)Math.min((long)len, this.remaining));
      if (n == -1) {
         // End of stream inside chunk data is an error, not the end of the body.
         throw new EOFException("EOF in chunked body");
      }
      this.remaining -= n;
      return n;
   }

   public int available() throws IOException {
      // Counts only the current chunk's data, never the next size line.
      return this.eof ? 0 : (int)Math.min((long)this.in.available(), this.remaining);
   }

   public boolean markSupported() {
      return false;
   }

   private void nextChunk() throws IOException {
      // Every chunk but the first follows the CRLF that ends the previous chunk's data.
      if (this.started && this.readLine() == null) {
         throw new EOFException("EOF in chunked body");
      }
      this.started = true;
      String line = this.readLine();
      if (line == null) {
         throw new EOFException("EOF in chunked body");
      }
      // Chunk extensions after ';' are ignored: "1a;name=v" gives 26 bytes.
      int semi = line.indexOf(';');
      String size = (semi == -1 ? line : line.substring(0, semi)).trim();
      try {
         this.remaining = Long.parseLong(size, 16);
      } catch (NumberFormatException e) {
         throw new IOException("Invalid chunk size: " + line);
      }
      if (this.remaining == 0L) {
         // Trailer fields are read and dropped up to the blank line.
         do {
            line = this.readLine();
         } while (line != null && line.length() != 0);
         this.eof = true;
      }
   }

   /**
    * Reads one byte at a time up to LF, so nothing past the line is taken from the inner stream.
    */
   private String readLine() throws IOException {
      StringBuilder sb = new StringBuilder();
      int b;
      while ((b = this.in.read()) != -1 && b != 10) {
         sb.append((char)b);
      }
      // A last line without LF is still returned. Only an empty read at end of stream gives null.
      if (b == -1 && sb.length() == 0) {
         return null;
      }
      int end = sb.length();
      // A CR just before the LF is dropped, so both CRLF and bare LF endings work.
      if (end > 0 && sb.charAt(end - 1) == 13) {
         sb.setLength(end - 1);
      }
      return sb.toString();
   }
}
