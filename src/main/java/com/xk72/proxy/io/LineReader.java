package com.xk72.proxy.io;

import java.io.IOException;

/**
 * A source of header lines.
 */
public interface LineReader {
   /**
    * Returns the next line without its terminator, or null at end of stream.
    */
   String readLine() throws IOException;
}
