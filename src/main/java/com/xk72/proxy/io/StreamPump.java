package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one stream to another on its own daemon thread until end of stream or an error, calling
 * onData for each chunk. At the end it calls notifyAll() on itself, so waiters wake. Its monitor is
 * not held while copying: callers wait while holding it.
 */
public class StreamPump {
   private final InputStream in;
   private final OutputStream out;
   private final Thread thread;
   private boolean started;
   /**
    * Starts true, so isActive() reports true until the copy ends, even before the thread has run.
    */
   private volatile boolean active = true;
   private volatile IOException error;

   public StreamPump(InputStream in, OutputStream out) {
      this.in = in;
      this.out = out;
      // The thread is only created here; it is started by the constructor or by the first
      // isActive() call.
      this.thread = new Thread(this::pump, "StreamPump");
      // Daemon, so a pump blocked in read does not keep the JVM running.
      this.thread.setDaemon(true);
      // A subclass sets its own fields after this constructor returns, so its thread starts on the
      // first isActive() call rather than here, where onData could run before those fields are set.
      if (this.getClass() == StreamPump.class) {
         this.start();
      }
   }

   /**
    * Starts the thread at most once, however often isActive() is called.
    */
   private void start() {
      if (!this.started) {
         this.started = true;
         this.thread.start();
      }
   }

   /**
    * Called after each chunk is written, with the chunk length and the running total.
    */
   protected void onData(byte[] buffer, int length, int total) {
   }

   public boolean isActive() {
      this.start();
      return this.active;
   }

   /** The error that stopped the copy, or null. */
   public IOException getError() {
      return this.error;
   }

   private void pump() {
      byte[] buffer = new byte[8192];
      int total = 0;
      try {
         int n;
         while ((n = this.in.read(buffer)) != -1) {
            this.out.write(buffer, 0, n);
            // Flushed after every chunk so relayed data reaches the other side at once.
            this.out.flush();
            total += n;
            this.onData(buffer, n, total);
         }
      } catch (IOException e) {
         this.error = e;
      } finally {
         // Cleared before notifyAll(), so a woken waiter already sees the copy as finished.
         this.active = false;
         synchronized (this) {
            this.notifyAll();
         }
      }
   }
}
