package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that also writes strings, one Latin-1 byte per char, so a string's length is its
 * size in bytes.
 */
public class ClientOutputStream extends FilterOutputStream {
   public ClientOutputStream(OutputStream out) {
      super(out);
   }

   public void write(byte[] b, int off, int len) throws IOException {
      // Passes the array through whole, where FilterOutputStream would write it one byte at a
      // time.
      this.out.write(b, off, len);
   }

   public void writeString(String s) throws IOException {
      this.write(LineInputStream.getLatin1Bytes(s));
   }

   public void print(String s) throws IOException {
      // Same as writeString. No line ending is added.
      this.writeString(s);
   }
}
