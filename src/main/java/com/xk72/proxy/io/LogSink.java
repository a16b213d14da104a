package com.xk72.proxy.io;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Writes each line written to it to the error log (System.err).
 */
public class LogSink extends OutputStream {
   private final ByteArrayOutputStream line = new ByteArrayOutputStream();

   public void write(int b) {
      // LF ends a line. CR is dropped, so CRLF and LF input log alike.
      if (b == 10) {
         this.logLine();
      } else if (b != 13) {
         this.line.write(b);
      }
   }

   /** Logs any unfinished line. */
   public void close() {
      this.logLine();
   }

   private void logLine() {
      // Empty lines are not logged, so a close right after an LF prints nothing.
      if (this.line.size() > 0) {
         System.err.println(this.line.toString());
         this.line.reset();
      }
   }
}
