package com.xk72.throttle;

import com.xk72.proxy.ProxySocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * A connection whose streams are throttled: downloads by the "down" values and the latency,
 * uploads by the "up" values. Bandwidths are in kbit/s, utilisations in %, latency in ms, mtu in
 * bytes. The same stream objects are returned on every call, so they can be paused.
 */
public class ThrottleableSocket extends ProxySocket {
   private final ThrottleableInputStream input;
   private final ThrottleableOutputStream output;

   public ThrottleableSocket(InetAddress address, int port, double bandwidthDown, double bandwidthUp, int utilisationDown, int utilisationUp, int latency, int mtu) throws IOException {
      // Connects here, before the streams are wrapped.
      super(address, port);
      // The latency is paid once per exchange, on the response side.
      this.input = new ThrottleableInputStream(super.getInputStream(), bandwidthDown, utilisationDown, latency, mtu);
      // Latency 0, so uploads never wait the latency.
      this.output = new ThrottleableOutputStream(super.getOutputStream(), bandwidthUp, utilisationUp, 0, mtu);
   }

   /**
    * The same object on every call, so pause() and resume() act on the stream in use.
    */
   public InputStream getInputStream() {
      return this.input;
   }

   public OutputStream getOutputStream() {
      return this.output;
   }
}
