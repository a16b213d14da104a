package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Makes a Socket whose streams are given streams, so bytes already buffered in them are read again,
 * e.g. by an SSLSocket layered over it.
 */
public class StreamBackedSocket {
   private final InputStream in;
   private final OutputStream out;

   /**
    * The streams are kept as given, so bytes already buffered in them are what the socket reads
    * first.
    */
   public StreamBackedSocket(LineInputStream in, ClientOutputStream out) {
      this.in = in;
      this.out = out;
   }

   /**
    * The socket reports itself connected; closing it closes both streams.
    */
   public Socket createSocket() throws IOException {
      // The socket is never connected itself; isConnected() reports true so code that needs a
      // connected socket, such as an SSLSocket layered over it, accepts it.
      return new Socket() {
         public InputStream getInputStream() {
            return StreamBackedSocket.this.in;
         }

         public OutputStream getOutputStream() {
            return StreamBackedSocket.this.out;
         }

         public boolean isConnected() {
            return true;
         }

         public synchronized void close() throws IOException {
            // super.close() still runs when closing a stream throws.
            try {
               StreamBackedSocket.this.in.close();
               StreamBackedSocket.this.out.close();
            } finally {
               super.close();
            }
         }
      };
   }
}
