/*
 * Replays recorded HTTP and HTTPS transactions by sending them again through the local proxy's
 * active HTTP port. repeatAll repeats a lone transaction directly or starts a
 * SequentialRepeatThread, and each repeat runs on a TransactionRepeatThread whose count, kept in
 * activeCount under lock, caps how many run at once. A repeat rebuilds the request header,
 * connects a ProxySocket, lets subclasses tag it, and drives a ProxyHttpExchange whose client
 * output is discarded.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.charles.model.TransactionStartTimeComparator;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxySocket;
import com.xk72.proxy.RemoteConnection;
import com.xk72.proxy.server.DummyProxyServer;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.ProxyHttpExchange;
import com.xk72.proxy.io.ClientOutputStream;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.io.NullOutputStream;
import com.xk72.proxy.ssl.SslContexts;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TransactionRepeater {
   private static final int SOCKET_TIMEOUT_MS = 30000;
   static int MAX_CONCURRENT = 4;
   protected List transactions;
   /**
    * Repeats started but not finished; every shown read and write holds lock.
    */
   protected int activeCount;
   /**
    * Monitor shared with the dispatcher and repeat threads: dispatchers wait on it, repeat threads
    * notify on it as they finish.
    */
   protected Object lock = new Object();

   public TransactionRepeater(List transactions) {
      this.transactions = transactions;
   }

   public TransactionRepeater(Transaction t) {
      this(Collections.singletonList(t));
   }

   /**
    * Collects the transactions under the given nodes and sorts them by start time, so repeats go
    * out in recorded order.
    */
   public TransactionRepeater(ModelNode[] nodes) {
      TransactionCollector tc = new TransactionCollector();
      tc.collectNodes(nodes);
      List l = tc.getCollected();
      Collections.sort(l, new TransactionStartTimeComparator());
      this.transactions = l;
   }

   public void repeatAll() {
      // A lone transaction is repeated unthrottled with selected true, which adds the select meta
      // header; larger lists go to a dispatcher thread with selected false, and an empty list does
      // nothing.
      if (this.transactions.size() == 1) {
         this.repeatTransaction((Transaction)this.transactions.get(0), true);
      } else if (!this.transactions.isEmpty()) {
         SequentialRepeatThread t = new SequentialRepeatThread(this, "Repeat of " + this.transactions.size() + " transactions");
         t.start();
      }

   }

   protected final void repeatTransaction(Transaction transaction, boolean selected) {
      TransactionRepeatThread t = new TransactionRepeatThread(this, "Repeat of " + transaction.toString(), transaction, selected);
      synchronized(this.lock) {
         // Counted before the thread starts, so a dispatcher's next check already sees this repeat
         // and cannot start one past the limit; the repeat thread's finally undoes it.
         ++this.activeCount;
      }

      t.start();
   }

   /**
    * Hook called right after the proxy socket connects, before any request bytes are written; does
    * nothing here.
    */
   protected void onSocketConnected(Transaction transaction, Socket socket) {
   }

   void repeatHttp(Transaction t, boolean selected) {
      HttpFields requestHeader = (HttpFields)t.getRequestHeader().clone();
      byte[] requestBody = t.getRequestBody();
      requestHeader.setFirstLine(t.getMethod() + " " + t.getProtocol() + "://" + t.getHost() + (t.getPort() == -1 ? "" : ":" + t.getPort()) + t.getFile() + " " + (t.getProtocolVersion() != null ? t.getProtocolVersion() : "HTTP/1.1"));
      if (selected) {
         requestHeader.addField("X-Charles-Meta", "select=true");
      }

      ProxySocket socket = null;
      try {
         int dport = CharlesContext.getInstance().getProxyManager().getActiveHTTPPort();
         // -1 means no HTTP port is active, so nothing is repeated and the finally finds socket
         // null.
         if (dport == -1) {
            return;
         }

         socket = new ProxySocket(InetAddress.getByName(null), dport);
         this.onSocketConnected(t, socket);
         LineInputStream serverIn = new LineInputStream(socket.getInputStream());
         ClientOutputStream serverOut = new ClientOutputStream(socket.getOutputStream());
         // Set before any read, so a silent proxy makes the repeat fail with an IOException after
         // 30 seconds.
         socket.setSoTimeout(SOCKET_TIMEOUT_MS);
         DummyProxyServer requestContext = new DummyProxyServer();
         ProxyEvent pe = new ProxyEvent(requestContext);
         t.copyTo(pe);
         pe.setRequestHeader(requestHeader);
         // Body replayed from the recorded bytes, or null when there were none; output meant for a
         // client goes to a NullOutputStream.
         ProxyHttpExchange httpSessionHandler = new ProxyHttpExchange(requestContext, pe, false, requestBody != null ? new LineInputStream(new ByteArrayInputStream(requestBody)) : null, new ClientOutputStream(new NullOutputStream()), new RemoteConnection(socket, socket, serverIn, serverOut), false, false);
         httpSessionHandler.processRequest();
         serverIn.close();
         serverOut.close();
         socket.close();
      } catch (IOException e) {
         e.printStackTrace();
         return;
      } catch (Exception e) { // ProxyHttpExchange throws ProxyException undeclared
         e.printStackTrace();
      } finally {
         // A failure part way leaves the proxy socket open, so it is closed here as well.
         if (socket != null) {
            try {
               socket.close();
            } catch (IOException e) {
            }
         }
      }

   }

   void repeatHttps(Transaction t, boolean selected) {
      HttpFields requestHeader = (HttpFields)t.getRequestHeader().clone();
      byte[] requestBody = t.getRequestBody();
      // Origin-form line, since after the tunnel the request reaches the target server directly;
      // e.g. GET with file /a and no version gives GET /a HTTP/1.1.
      requestHeader.setFirstLine(t.getMethod() + " " + t.getFile() + " " + (t.getProtocolVersion() != null ? t.getProtocolVersion() : "HTTP/1.1"));
      if (selected) {
         requestHeader.addField("X-Charles-Meta", "select=true");
      }

      ProxySocket socket = null;
      try {
         int dport = CharlesContext.getInstance().getProxyManager().getActiveHTTPPort();
         if (dport == -1) {
            return;
         }

         socket = new ProxySocket(InetAddress.getByName(null), dport);
         this.onSocketConnected(t, socket);
         LineInputStream serverIn = new LineInputStream(socket.getInputStream());
         ClientOutputStream serverOut = new ClientOutputStream(socket.getOutputStream());
         // Open a tunnel through the local proxy, then speak TLS to the target host over it
         StringBuffer req = (new StringBuffer("CONNECT ")).append(t.getHost()).append(":").append(t.getPort() != -1 ? t.getPort() : 443).append(" HTTP/1.0\r\n\r\n");
         serverOut.writeString(req.toString());
         socket.setSoTimeout(SOCKET_TIMEOUT_MS);
         DummyProxyServer requestContext = new DummyProxyServer();
         ProxyEvent pe = new ProxyEvent(requestContext);
         t.copyTo(pe);
         pe.setRequestHeader(requestHeader);
         ProxyHttpExchange httpHandler = new ProxyHttpExchange(requestContext, pe, false, null, new ClientOutputStream(new NullOutputStream()), new RemoteConnection(socket, socket, serverIn, serverOut), false, false);
         // Reads only the proxy's reply to CONNECT over the raw socket; the next line takes it
         // from pe.
         httpHandler.readResponseHeader();
         HttpFields responseHeader = (HttpFields)pe.getResponseHeader();
         String response;
         // The tunnel counts as open only when the reply's first line contains 200 connection
         // established, ignoring case; any other reply, or none, closes the raw streams without
         // repeating.
         if ((response = responseHeader.getFirstLine()) != null && response.toLowerCase().indexOf("200 connection established") != -1) {
            SSLSocketFactory sslFactory = SslContexts.getDefaultContext().getSocketFactory();
            // Layers TLS over the connected proxy socket with autoClose true, naming the same host
            // and port as the CONNECT, so closing sslSocket also closes the socket beneath.
            SSLSocket sslSocket = (SSLSocket)sslFactory.createSocket(socket, t.getHost(), t.getPort() != -1 ? t.getPort() : 443, true);
            sslSocket.setUseClientMode(true);
            sslSocket.startHandshake();
            LineInputStream clientIn = new LineInputStream(sslSocket.getInputStream());
            ClientOutputStream clientOut = new ClientOutputStream(sslSocket.getOutputStream());
            ProxyHttpExchange httpsSessionHandler = new ProxyHttpExchange(requestContext, pe, false, requestBody != null ? new LineInputStream(new ByteArrayInputStream(requestBody)) : null, new ClientOutputStream(new NullOutputStream()), new RemoteConnection(sslSocket, socket, clientIn, clientOut), false, false);
            httpsSessionHandler.processRequest();
            clientIn.close();
            clientOut.close();
            sslSocket.close();
         } else {
            serverIn.close();
            serverOut.close();
            socket.close();
         }
      } catch (IOException e) {
         e.printStackTrace();
         return;
      } catch (Exception e) { // ProxyHttpExchange throws ProxyException undeclared
         e.printStackTrace();
      } finally {
         // A failure part way leaves the proxy socket open, so it is closed here as well.
         if (socket != null) {
            try {
               socket.close();
            } catch (IOException e) {
            }
         }
      }

   }
}
