package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps a connection's stream for one message body: close() only flushes, so the connection stays
 * open for the next message.
 */
public class SocketOutputStream extends FilterOutputStream {
   public SocketOutputStream(OutputStream out) {
      super(out);
   }

   /**
    * Passes the whole range on in one call instead of writing byte by byte as FilterOutputStream
    * does.
    */
   public void write(byte[] b, int off, int len) throws IOException {
      this.out.write(b, off, len);
   }

   public void close() throws IOException {
      // Only buffered bytes are pushed out; the wrapped stream stays open.
      this.out.flush();
   }
}
