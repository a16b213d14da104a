package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Chunk-encodes what is written: each write becomes one chunk. close() writes the last chunk and
 * closes the wrapped stream.
 */
public class ChunkedOutputStream extends FilterOutputStream {
   private boolean closed;

   public ChunkedOutputStream(OutputStream out) {
      super(out);
   }

   public void write(int b) throws IOException {
      this.write(new byte[]{(byte)b}, 0, 1);
   }

   public void write(byte[] b, int off, int len) throws IOException {
      if (len == 0) {
         // An empty write is skipped because a zero-size chunk would end the body.
         return;
      }
      // Size line, data and CRLF go out in one write, so they are not split into small packets.
      byte[] head = LineInputStream.getLatin1Bytes(Integer.toHexString(len) + "\r\n");
      byte[] chunk = new byte[head.length + len + 2];
      System.arraycopy(head, 0, chunk, 0, head.length);
      System.arraycopy(b, off, chunk, head.length, len);
      chunk[chunk.length - 2] = 13;
      chunk[chunk.length - 1] = 10;
      this.out.write(chunk, 0, chunk.length);
   }

   public void close() throws IOException {
      // The flag keeps a second close from writing another last chunk.
      if (!this.closed) {
         this.closed = true;
         // The zero-size last chunk, no trailers, then the blank line.
         this.out.write(LineInputStream.getLatin1Bytes("0\r\n\r\n"));
         this.out.flush();
         this.out.close();
      }
   }
}
