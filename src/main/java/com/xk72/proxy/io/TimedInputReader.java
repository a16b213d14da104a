package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads header lines one byte at a time, so nothing past a line is consumed. It records when the
 * first byte arrived and counts the bytes read; both can be reset between messages.
 */
public class TimedInputReader implements LineReader {
   private final InputStream in;
   private long startTime;
   private long count;

   public TimedInputReader(InputStream in) {
      this.in = in;
   }

   /**
    * A line ends at LF; a CR just before the LF is dropped. Each byte becomes one Latin-1 char.
    */
   public String readLine() throws IOException {
      // Null only when no byte is left; a last line without LF is still returned.
      int b = this.in.read();
      if (b == -1) {
         return null;
      }
      // 0 means not started, so only the first line after a reset records the time.
      if (this.startTime == 0L) {
         this.startTime = System.currentTimeMillis();
      }
      StringBuilder sb = new StringBuilder();
      while (b != -1) {
         // Every byte taken from the stream is counted, the LF and any CR included.
         ++this.count;
         if (b == 10) {
            break;
         }
         // One char per byte, as in Latin-1.
         sb.append((char)b);
         b = this.in.read();
      }
      int end = sb.length();
      // Only one CR right before the end is dropped: "a\r\r\n" gives "a\r".
      if (end > 0 && sb.charAt(end - 1) == 13) {
         sb.setLength(end - 1);
      }
      return sb.toString();
   }

   /** The stream the lines are read from. */
   public InputStream getInputStream() {
      return this.in;
   }

   /** Time the first byte arrived since construction or the last reset, 0 if none yet. */
   public long getStartTime() {
      return this.startTime;
   }

   public long getResponseTime() {
      return this.startTime;
   }

   public void resetStartTime() {
      this.startTime = 0L;
   }

   /**
    * Same as resetStartTime().
    */
   public void restartTimer() {
      this.resetStartTime();
   }

   public long getByteCount() {
      return this.count;
   }

   public long getCount() {
      return this.count;
   }

   public void resetByteCount() {
      this.count = 0L;
   }

   /**
    * Same as resetByteCount().
    */
   public void resetCount() {
      this.resetByteCount();
   }
}
