package com.xk72.proxy.io;

import java.io.OutputStream;

/**
 * Discards everything written to it.
 */
public class NullOutputStream extends OutputStream {
   /**
    * Both writes drop the bytes without checking offset or length, so any arguments are accepted.
    */
   public void write(int b) {
   }

   public void write(byte[] b, int off, int len) {
   }
}
