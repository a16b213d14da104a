package com.xk72.charles.lib.pathinfo;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * LineLimitedInputStream adds a readLine method that extracts one line
 * up to a maximum number of bytes per line
 *
 */
public final class LineLimitedInputStream extends FilterInputStream {
  public LineLimitedInputStream(InputStream i) {
    super(i);
  }
  
  /**
   * Reads a byte at a time so nothing after the newline is taken from the stream. The count
   * includes the '\n', stops at len bytes, and is -1 only when the stream ends before any byte; b
   * needs room for len bytes from off.
   */
  public final int readLine(byte[] b, int off, int len) throws IOException {
    if (len <= 0) {
      return 0;
    }
    int c;
    int count = 0;
    while ((c = read()) != -1) {
      b[off++] = (byte)c;
      count++;
      if ((c == '\n') || (count == len)) {
        break;
      }
    }
    return (count > 0) ? count : -1;
  }
}
