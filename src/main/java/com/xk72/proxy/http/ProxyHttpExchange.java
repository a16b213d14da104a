/*
 * Relays one HTTP request and its response between a client stream and a remote connection,
 * reporting progress to a listener and decoding the response body on the fly when asked.
 * processRequest drives the exchange in a fixed order. It first adjusts the proxy-specific request
 * headers. sendRequest then writes the header and body to the remote side, readResponseHeader
 * parses the reply header into the event, and forwardResponse streams or buffers the body back to
 * the client. The event object carries state across these steps: headers, sizes, the current data
 * buffer and flags set by listeners. Buffering stops once a body passes a fixed cap, and the
 * exchange falls back to streaming.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ContentEncoding;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyEventListener;
import com.xk72.proxy.ReusableConnection;
import com.xk72.proxy.RemoteConnection;
import com.xk72.proxy.server.ExternalProxyAware;
import com.xk72.proxy.io.ChunkedInputStream;
import com.xk72.proxy.io.ChunkedOutputStream;
import com.xk72.proxy.io.ClientOutputStream;
import com.xk72.proxy.io.CountingInputStream;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.LimitedInputStream;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.io.LzwInputStream;
import com.xk72.proxy.io.SocketOutputStream;
import com.xk72.proxy.io.TimedInputReader;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Performs on-the-fly decoding.
 */
final public class ProxyHttpExchange implements HttpExchange {
  /**
   * Size of each read from either side, and of the shared buffer array.
   */
  private final static int BUFFER_SIZE = 32 * 905;
  /**
   * Cap on a buffered body: 20 * 1024 * 1024 = 20,971,520 bytes. A Content-Length of 30,000,000,
   * for example, disables buffering before any byte is read.
   */
  private final static long MAX_BUFFERED_BYTES = 20 * (1024 * 1024);
  private final ProxyEventListener server;
  private final ProxyEvent event;
  /**
   * Not final because sendRequest clears it after one reconnect, so a request is retried at most
   * once.
   */
  private boolean canRetryConnection;
  private final LineInputStream clientInput;
  private final ClientOutputStream clientOutput;
  private final RemoteConnection remoteConnection;
  private final boolean externalProxy;
  /**
   * Reused by every read loop in both directions. Listeners receive this same array with a length,
   * and its contents are overwritten by the next read.
   */
  private final byte[] buffer;
  /**
   * When true, the client expects plain Connection headers instead of Proxy-Connection, and the
   * proxy request-header rewriting is skipped.
   */
  private final boolean tunnel;

  /**
   * Only stores collaborators and allocates the shared buffer; no I/O happens until
   * processRequest.
   */
  public ProxyHttpExchange(ProxyEventListener server, ProxyEvent event, boolean canRetryConnection,
                           LineInputStream clientInput, ClientOutputStream clientOutput, RemoteConnection remoteConnection, boolean externalProxy, boolean tunnel) {
    this.server = server;
    this.event = event;
    this.canRetryConnection = canRetryConnection;
    this.clientInput = clientInput;
    this.clientOutput = clientOutput;
    this.remoteConnection = remoteConnection;
    this.externalProxy = externalProxy;
    this.tunnel = tunnel;
    this.buffer = new byte[ProxyHttpExchange.BUFFER_SIZE];
  }

  /**
   * Returns 2 when the client connection must be closed after this exchange and 1 when it may be
   * kept. Any failure, checked or not, propagates unchanged through sneakyThrow, so the method
   * declares no exceptions.
   */
  public final int processRequest() {
    try {
      HttpFields requestHeader = (HttpFields)(this.event.getRequestHeader());
      boolean forceCloseConnection = false;
      if (!this.tunnel) {
        // Read before the header is removed below, so a client asking Proxy-Connection: Close
        // still forces a close even though the field is not forwarded.
        forceCloseConnection = (requestHeader.getField("Proxy-Connection") != null) && requestHeader.getField("Proxy-Connection").equalsIgnoreCase("Close");
        if (!this.externalProxy) {
          requestHeader.removeField("Proxy-Connection");
        }
        // NTLM or Negotiate credentials sent to the proxy are copied to Authorization so the
        // origin server receives them. The original is kept only when another proxy is next in
        // line.
        if ((requestHeader.getField("Proxy-Authorization") != null) ? AuthHeaders.isNtlmOrNegotiate(requestHeader.getField("Proxy-Authorization")) : false) {
          requestHeader.addField("Authorization", requestHeader.getField("Proxy-Authorization"));
          if (!this.externalProxy) {
            requestHeader.removeField("Proxy-Authorization");
          }
        }
      }
      if (this.externalProxy) {
        String hostToConnect = this.event.getHost();
        if (this.event.getRemoteAddress() != null) {
          hostToConnect = this.event.getRemoteAddress().getHostAddress();
        }
        requestHeader.setFirstLine(this.event.getMethod() + " " + this.event.getProtocol() + "://" + hostToConnect + ((this.event.getPort() != -1) ? (":" + this.event.getPort()) : "") + this.event.getFile() + " " + this.event.getProtocolVersion());
        if (this.server instanceof ExternalProxyAware) {
          ExternalProxyRouter.addProxyAuthorization((ExternalProxyAware)this.server, this.event.getProtocol(), requestHeader);
        }
        else {
          // A plain IOException here still reaches the caller as thrown, because the surrounding
          // catch rethrows it untouched.
          throw new IOException("Trying to apply an external proxy to a proxyServer that doesn't support it: " + this.server.getClass().getName());
        }
      }
      this.sendRequest();
      this.readResponseHeader();
      final boolean shouldCloseConnection = this.forwardResponse(forceCloseConnection);
      return (shouldCloseConnection ? 2 : 1);
    }
    catch (Throwable t) {
      throw ProxyHttpExchange.sneakyThrow(t);
    }
  }

  /**
   * Loops until the header has been written while the remote side still reports data available,
   * reconnecting at most once through ReusableConnection. It then copies the body, either straight
   * through or into memory so listeners can see and replace it before it is sent.
   */
  private void sendRequest() throws ProxyException, IOException {
    final ContentEncoding requestHeader = this.event.getRequestHeader();

    boolean chunked;
    boolean bufferBody;
    long remaining;
    InputStream inputStream;
    OutputStream outputStream;
    for (; ; ) {
      if ((this.remoteConnection instanceof ReusableConnection)) {
        final ReusableConnection rc = (ReusableConnection)this.remoteConnection;
        if (!rc.isActive()) {
          // An inactive reusable connection is reopened for this event before anything is written
          // to it.
          rc.handle(this.event);
        }
      }

      chunked = ((requestHeader.getField("Transfer-Encoding") != null) && requestHeader.getField("Transfer-Encoding").equalsIgnoreCase("chunked"));
      bufferBody = this.event.isBufferRequestBody();
      // A missing Content-Length reads as 0, which means no body unless the request is chunked.
      if ((remaining = requestHeader.getLongField("Content-Length", 0L)) > ProxyHttpExchange.MAX_BUFFERED_BYTES) {
        System.err.println("Requested to buffer request body but it is too large (" + remaining + ") for " + this.event);
        bufferBody = false;
      }

      if (chunked) {
        inputStream = new ChunkedInputStream(this.clientInput);
        outputStream = new ChunkedOutputStream(new SocketOutputStream(this.remoteConnection.getResponseWriter()));
        // A chunked body has no declared length, so this large bound lets the copy loop run until
        // the chunked stream reports end of input.
        remaining = Integer.MAX_VALUE;
      }
      else if (remaining > 0L) {
        inputStream = this.clientInput;
        outputStream = new SocketOutputStream(this.remoteConnection.getResponseWriter());
      }
      else {
        inputStream = null;
        outputStream = null;
      }

      // A false result is treated as the remote side having closed. Without a retry left, the
      // request fails instead of being written into a dead socket.
      if (!this.remoteConnection.isDataAvailable()) {
        if (!this.canRetryConnection) {
          throw new RemoteServerClosedConnectionException("Remote server closed the connection before receiving request header");
        }
        if ((this.remoteConnection instanceof ReusableConnection)) {
          ((ReusableConnection)this.remoteConnection).close();
          this.canRetryConnection = false;
          // The closed reusable connection is reopened by handle at the top of the next pass.
          continue;
        }
        else {
          throw new RemoteServerClosedConnectionException("Remote server closed the connection before receiving request header");
        }
      }

      // When buffering, the header is held back because Content-Length may be rewritten once
      // listeners have seen the body.
      if (bufferBody) {
        break;
      }

      final CountingOutputStream cos = new CountingOutputStream(this.remoteConnection.getResponseWriter());
      requestHeader.write(cos);
      cos.flush();

      this.event.setRequestHeaderSize((int)cos.getCount());

      if (this.remoteConnection.isDataAvailable()) {
        break;
      }

      if (!this.canRetryConnection) {
        throw new RemoteServerClosedConnectionException("Remote server closed the connection while receiving request header");
      }
      if ((this.remoteConnection instanceof ReusableConnection)) {
        ((ReusableConnection)this.remoteConnection).close();
        this.canRetryConnection = false;
      }
      else {
        throw new RemoteServerClosedConnectionException("Remote server closed the connection while receiving request header");
      }
    }

    if (inputStream != null) {
      OutputStream bufferOutputStream = null;

      if (bufferBody) {
        // The cast is in range because a non-chunked buffered body passed the size check above.
        // Chunked bodies start small and grow.
        bufferOutputStream = new ByteArrayOutputStream(chunked ? 1024 : (int)remaining);
      }

      long total = 0L;

      while (total < remaining) {
        // Reads at most what is still expected. With remaining 100 and total 0, at most 100 bytes
        // are read even though the buffer is larger.
        final int n = inputStream.read(this.buffer, 0, Math.min((int)Math.min(remaining - total, Integer.MAX_VALUE), ProxyHttpExchange.BUFFER_SIZE));
        if (n == -1) {
          break;
        }
        total += n;
        this.event.setReceivingBuffer(this.buffer);
        this.event.setReceivingBufferLength(n);
        this.event.setRequestSize(total);
        this.server.fireReceivingRequestBody(this.event);
        if (bufferBody) {
          bufferOutputStream.write(this.buffer, 0, n);
          // A chunked body can exceed the cap while streaming. When it does, the held header and
          // everything buffered so far are sent, and the rest of the body is copied directly.
          if (((ByteArrayOutputStream)bufferOutputStream).size() > ProxyHttpExchange.MAX_BUFFERED_BYTES) {
            System.err.println("Requested to buffer request body but it is too large (" + total + ") for " + this.event);
            final CountingOutputStream cos = new CountingOutputStream(this.remoteConnection.getResponseWriter());
            requestHeader.write(cos);
            cos.flush();
            this.event.setRequestHeaderSize((int)cos.getCount());
            ((ByteArrayOutputStream)bufferOutputStream).writeTo(outputStream);
            bufferBody = false;
          }
        }
        else {
          outputStream.write(this.buffer, 0, n);
        }
      }

      if (bufferBody) {
        bufferOutputStream.close();
        final byte[] b = ((ByteArrayOutputStream)bufferOutputStream).toByteArray();
        this.event.setReceivingBuffer(b);
        this.event.setReceivingBufferLength(b.length);
      }
      else {
        this.event.setReceivingBuffer(null);
        this.event.setReceivingBufferLength(0);
      }

      // Listeners are told the request is fully received only after the whole body has been read
      // or forwarded.
      this.event.setRequestSize(remaining);
      this.server.fireReceivedRequest(this.event);
    }
    else {
      this.event.setRequestSize(remaining);
      this.event.setReceivingBuffer(null);
      this.event.setReceivingBufferLength(0);
      this.server.fireReceivedRequest(this.event);
    }

    if (bufferBody) {
      final ContentEncoding ce = this.event.getRequestHeader();
      byte[] body;
      // A listener may shorten the body by lowering the length, so the array is trimmed to that
      // length before sending.
      if (((body = this.event.getReceivingBuffer()) != null) && body.length != this.event.getReceivingBufferLength()) {
        final byte[] c = new byte[this.event.getReceivingBufferLength()];
        System.arraycopy(body, 0, c, 0, this.event.getReceivingBufferLength());
        body = c;
      }

      // Only a non-chunked body gets a new Content-Length matching the possibly edited body.
      // Chunked bodies keep their Transfer-Encoding framing.
      if ((!chunked) && (body != null)) {
        remaining = body.length;
        ce.removeField("Content-Length");
        ce.addField("Content-Length", remaining + "");
      }

      final CountingOutputStream cos = new CountingOutputStream(this.remoteConnection.getResponseWriter());
      ce.write(cos);
      cos.flush();

      this.event.setRequestHeaderSize((int)cos.getCount());

      if (body != null) {
        cos.resetCount();
        outputStream.write(body, 0, body.length);

        this.event.setRequestSize((int)cos.getCount());
      }
      else {
        this.event.setRequestSize(0L);
      }
    }

    if (outputStream != null) {
      outputStream.close();
    }

    // Flushes the underlying writer as well, since closing a wrapper may not push the last bytes
    // to the socket.
    this.remoteConnection.getResponseWriter().flush();
  }

  /**
   * Reads header lines from the remote side through a timed reader. The timer restarts on each
   * line, and the reader's measured response time is stored on the event. A 100 Continue reply is
   * forwarded to the client at once, and the next header is read in its place.
   */
  public final void readResponseHeader() {
    try {
      final TimedInputReader in = new TimedInputReader(this.remoteConnection.getRequestReader());
      HttpFields responseHeader = new HttpFields();
      try {
        for (boolean atEnd = responseHeader.read(in); !atEnd; atEnd = responseHeader.read(in)) {
          in.restartTimer();
          in.resetCount();
        }
      }
      catch (EOFException eofe) {
        // An end of stream before the header is complete is reported with its own exception type
        // so callers can tell it apart from other I/O errors.
        throw new RemoteServerClosedConnectionException("Remote server closed the connection before sending response header");
      }
      // Several interim 100 responses may arrive in a row. The client receives each one, and the
      // final header records the last interim status line in an added field.
      while (responseHeader.getStatus() == 100) {
        responseHeader.write(this.clientOutput);
        this.clientOutput.flush();
        final String firstLine = responseHeader.getFirstLine();
        in.resetCount();
        responseHeader = new HttpFields();
        responseHeader.read(in);
        responseHeader.addField("X-Charles-Received-Continue", firstLine + "");
      }
      this.event.setResponseHeaderSize((int)in.getCount());
      this.event.setResponseHeader(responseHeader);
      this.event.setResponseTime(in.getResponseTime());
    }
    catch (Throwable t) {
      throw ProxyHttpExchange.sneakyThrow(t);
    }
  }

  /**
   * Decides whether the connection must close and how the body is framed for the client, then
   * copies the body. The copy is either buffered, so listeners see the whole body at once, or
   * streamed piece by piece. Leftover bytes from the remote side are drained or checked
   * afterwards, so a reused connection starts cleanly at the next response. Returns true when the
   * client connection must be closed.
   */
  public final boolean forwardResponse(final boolean forceClose) throws ProxyException, IOException {
    this.server.fireReceivedResponseHeader(this.event);
    final HttpFields requestHeader = (HttpFields)this.event.getRequestHeader();
    final HttpFields responseHeader = (HttpFields)this.event.getResponseHeader();
    // A value of -1 is treated below as an unknown length.
    long remaining = responseHeader.getLongField("Content-Length");
    boolean shouldCloseConnection;
    final CountingInputStream countingInput = new CountingInputStream(this.remoteConnection.getRequestReader());
    InputStream inputStream = countingInput;

    // Talking to the origin directly, only Connection counts. Behind another proxy,
    // Proxy-Connection takes precedence and Connection is the fallback.
    if (!this.externalProxy) {
      shouldCloseConnection = ((responseHeader.getField("Connection") != null) && responseHeader.getField("Connection").equalsIgnoreCase("Close"));
    }
    else if (responseHeader.getField("Proxy-Connection") != null) {
      shouldCloseConnection = responseHeader.getField("Proxy-Connection").equalsIgnoreCase("Close");
    }
    else if (responseHeader.getField("Connection") != null) {
      shouldCloseConnection = responseHeader.getField("Connection").equalsIgnoreCase("Close");
    }
    else {
      shouldCloseConnection = false;
    }

    // An HTTP/1.0 client outside a tunnel always has its connection closed.
    if ((!this.tunnel) && (!(requestHeader.getHttpVersion() >= 1.1))) {
      shouldCloseConnection = true;
    }
    else {
      // Persistence is the default only when both sides speak 1.1. Otherwise the remote side must
      // say Keep-alive explicitly, or the connection is closed.
      final boolean persistentByDefault = (requestHeader.getHttpVersion() >= 1.1) && (responseHeader.getHttpVersion() >= 1.1);

      if (!persistentByDefault) {
        boolean remoteWillKeepAlive;
        if (!this.externalProxy) {
          remoteWillKeepAlive = ((responseHeader.getField("Connection") != null) && responseHeader.getField("Connection").equalsIgnoreCase("Keep-alive"));
        }
        else {
          remoteWillKeepAlive = ((responseHeader.getField("Proxy-Connection") != null) && responseHeader.getField("Proxy-Connection").equalsIgnoreCase("Keep-alive"));
        }
        if (!remoteWillKeepAlive) {
          shouldCloseConnection = true;
        }
      }

    }

    boolean chunked = false;
    boolean chunkedInput = false;
    // Re-chunking for the client is possible only when both the request and the response are
    // HTTP/1.1.
    boolean canChunkResponse = (requestHeader.getHttpVersion() >= 1.1) && (responseHeader.getHttpVersion() >= 1.1);

    String transferEncoding;
    if (((transferEncoding = responseHeader.getField("Transfer-Encoding")) != null) && transferEncoding.equalsIgnoreCase("chunked")) {
      inputStream = new ChunkedInputStream(inputStream);
      chunked = true;
      chunkedInput = true;
    }

    // These responses carry no body by HTTP rules, whatever their headers say: 304, 204, 205, any
    // 1xx status, and any reply to HEAD.
    if ((responseHeader.getStatus() == 304) || (responseHeader.getStatus() == 204) || (responseHeader.getStatus() == 205) || (responseHeader.getStatus() / 100 == 1) || ((this.event.getMethod() != null) && this.event.getMethod().equalsIgnoreCase("HEAD"))) {
      remaining = 0L;
      canChunkResponse = false;
      chunked = false;
      chunkedInput = false;
    }

    if (chunkedInput) {
      remaining = -1L;
    }

    // With no length and no chunking, the body ends only when the remote side closes, so the
    // connection cannot be reused.
    if (remaining == -1L && !chunkedInput && !shouldCloseConnection) {
      shouldCloseConnection = true;
    }

    // Bounding the stream keeps reads from running into the next response on a reused connection.
    if (remaining != -1L) {
      inputStream = new LimitedInputStream(inputStream, remaining);
    }

    final String encoding = responseHeader.getField("Content-Encoding");

    // An HTTP/1.0 client outside a tunnel gets an encoded body decoded for it.
    if ((encoding != null) && (!this.tunnel) && (requestHeader.getHttpVersion() <= 1.0)) {
      this.event.setWantResponseBodyDecoded();
    }

    boolean bufferedResponse = this.event.isBufferResponseBody();
    boolean decode = false;
    if (bufferedResponse) {
      if (remaining > ProxyHttpExchange.MAX_BUFFERED_BYTES) {
        System.err.println("Requested to buffer response body but it is too large (" + remaining + ") for " + this.event);
        bufferedResponse = false;
      }
      else {
        // A buffered body may change in length, so it is marked for the same re-framing as a
        // decoded one.
        decode = true;
      }
    }

    // The undecoded stream is kept so any bytes left after the decoder stops can be drained from
    // the connection.
    final InputStream originalInput = inputStream;

    if ((encoding != null) && (remaining != 0L) && (this.event.isWantResponseBodyDecoded())) {
      if (encoding.equalsIgnoreCase("gzip") || encoding.equalsIgnoreCase("x-gzip")) {
        inputStream = new GZIPInputStream(inputStream);
        decode = true;
        this.event.setResponseBodyDecoded(true);
      }
      else if (encoding.equalsIgnoreCase("compress") || encoding.equalsIgnoreCase("x-compress")) {
        inputStream = new LzwInputStream(inputStream);
        decode = true;
        this.event.setResponseBodyDecoded(true);
      }
    }

    ByteArrayOutputStream partialBody = null;
    if (bufferedResponse) {
      // Buffering stops as soon as the in-memory body passes the cap. The bytes collected so far
      // become partialBody, and the streaming path below continues from the same stream position.
      final ByteArrayOutputStream bos = new ByteArrayOutputStream((remaining > 0L) ? ((int)remaining) : 1024);
      for (int n = inputStream.read(this.buffer, 0, ProxyHttpExchange.BUFFER_SIZE); n != -1; n = inputStream.read(this.buffer, 0, ProxyHttpExchange.BUFFER_SIZE)) {
        this.event.setReceivingBuffer(this.buffer);
        this.event.setReceivingBufferLength(n);
        this.event.setResponseSize((int)countingInput.getCount());
        this.server.fireReceivingResponseBody(this.event);
        bos.write(this.buffer, 0, n);
        if (bos.size() > ProxyHttpExchange.MAX_BUFFERED_BYTES) {
          System.err.println("Requested to buffer response body but it is too large (" + bos.size() + ") for " + this.event);
          partialBody = bos;
          bufferedResponse = false;
          break;
        }
      }
      if (bufferedResponse) {
        // Drains encoded bytes the decoder did not consume, so the connection is positioned at the
        // end of this response.
        for (int n = originalInput.read(this.buffer, 0, ProxyHttpExchange.BUFFER_SIZE); n != -1; n = originalInput.read(this.buffer, 0, ProxyHttpExchange.BUFFER_SIZE)) {
        }
        final byte[] b = bos.toByteArray();
        this.event.setReceivingBuffer(b);
        this.event.setReceivingBufferLength(bos.size());
        this.event.setResponseSize((int)countingInput.getCount());
        this.event.setEndTime(System.currentTimeMillis());
        this.server.fireReceivedResponse(this.event);
      }
    }

    // The client-facing header is built from a clone, so the edits below are made on that copy
    // rather than on the header the event holds.
    final HttpFields clientHeader = (HttpFields)this.event.getResponseHeader().clone();

    if (chunkedInput) {
      // Incoming chunk framing was removed by ChunkedInputStream, so the client must not see the
      // old Transfer-Encoding.
      clientHeader.removeField("Transfer-Encoding");
    }
    if (this.event.isResponseBodyDecoded()) {
      clientHeader.removeField("Content-Encoding");
    }

    if (!this.tunnel) {
      String[] wwwAuthHeaders;
      // An NTLM or Negotiate challenge from the origin is turned into a 407 with
      // Proxy-Authenticate, since the client is talking to a proxy. The connection is kept open
      // only when the stricter containsNtlmOrNegotiate check also matches.
      if ((clientHeader.getField("WWW-Authenticate") != null) && ((wwwAuthHeaders = clientHeader.getFieldValues("WWW-Authenticate")) != null) && AuthHeaders.containsNtlmOrNegotiatePrefix(wwwAuthHeaders)) {
        for (int i = 0; i < wwwAuthHeaders.length; ++i) {
          clientHeader.addField("Proxy-Authenticate", wwwAuthHeaders[i]);
        }
        clientHeader.removeField("WWW-Authenticate");
        if (this.event.getProtocolVersion() != null) {
          clientHeader.setFirstLine(this.event.getProtocolVersion() + " 407 Proxy Authentication Required");
        }
        else {
          clientHeader.setFirstLine("HTTP/1.0 407 Proxy Authentication Required");
        }
        if (AuthHeaders.containsNtlmOrNegotiate(wwwAuthHeaders)) {
          shouldCloseConnection = false;
        }
      }

      String[] proxyAuthHeaders;
      // The same keep-alive exception applies when the upstream proxy itself issues an NTLM or
      // Negotiate challenge.
      if (this.externalProxy && (clientHeader.getField("Proxy-Authenticate") != null) && ((proxyAuthHeaders = clientHeader.getFieldValues("Proxy-Authenticate")) != null) && AuthHeaders.containsNtlmOrNegotiate(proxyAuthHeaders)) {
        shouldCloseConnection = false;
      }
    }

    // A body whose length changed is re-chunked where the client speaks HTTP/1.1, otherwise delimited by closing
    if (decode) {
      if (canChunkResponse) {
        chunked = true;
      }
      else {
        // Without chunking, the new length is unknown, so Content-Length is dropped and closing
        // the connection marks the end of the body.
        if (remaining != -1L) {
          clientHeader.removeField("Content-Length");
        }
        shouldCloseConnection = true;
      }
    }

    if (chunked) {
      // Content-Length and chunked encoding must not both be sent, so the length is dropped
      // whenever chunking is added.
      if (remaining != -1L) {
        clientHeader.removeField("Content-Length");
      }
      clientHeader.addField("Transfer-Encoding", "chunked");
    }

    // A client-requested close overrides every earlier keep-alive decision.
    if (forceClose) {
      shouldCloseConnection = true;
    }

    // Both hop-by-hop headers are cleared before exactly one is added back, choosing the name the
    // client expects.
    clientHeader.removeField("Connection");
    clientHeader.removeField("Proxy-Connection");

    if (shouldCloseConnection) {
      if (this.tunnel) {
        clientHeader.addField("Connection", "Close");
      }
      else {
        clientHeader.addField("Proxy-Connection", "Close");
      }
    }
    else {
      if (this.tunnel) {
        clientHeader.addField("Connection", "Keep-alive");
      }
      else {
        clientHeader.addField("Proxy-Connection", "Keep-alive");
      }
    }

    OutputStream outputStream = new SocketOutputStream(this.clientOutput);
    if (chunked) {
      outputStream = new ChunkedOutputStream(outputStream);
    }

    boolean clientClosedEarly = false;
    if (!bufferedResponse) {
      // The header goes to clientOutput directly; only the body passes through the possibly
      // chunking wrapper.
      clientHeader.write(this.clientOutput);
      this.clientOutput.flush();

      if (partialBody != null) {
        try {
          // A write failure here means the client has gone, so the loop below is skipped.
          partialBody.writeTo(outputStream);
        }
        catch (IOException ioe) {
          clientClosedEarly = true;
        }
      }

      // Starting at -1 skips the copy entirely when the client already closed.
      for (int n = clientClosedEarly ? -1 : inputStream.read(this.buffer, 0, ProxyHttpExchange.BUFFER_SIZE); n != -1; n = inputStream.read(this.buffer, 0, ProxyHttpExchange.BUFFER_SIZE)) {
        this.event.setReceivingBuffer(this.buffer);
        this.event.setReceivingBufferLength(n);
        this.event.setResponseSize((int)countingInput.getCount());
        this.server.fireReceivingResponseBody(this.event);
        try {
          outputStream.write(this.buffer, 0, n);
          // Flushes after a short read or when nothing more is waiting, so the client sees data
          // promptly. Full buffers with more data pending are left unflushed.
          if ((n != ProxyHttpExchange.BUFFER_SIZE) || (inputStream.available() == 0)) {
            outputStream.flush();
          }
        }
        catch (IOException ioe) {
          // The error is rethrown only when nothing has yet been counted from the remote side.
          // Otherwise it is treated as the client leaving mid-response.
          if (countingInput.getCount() == 0L) {
            throw ioe;
          }
          else {
            clientClosedEarly = true;
            break;
          }
        }
      }

      if (!clientClosedEarly) {
        // Drains whatever the decoder or the limit did not consume, so the remote connection is
        // left at the end of the response.
        for (int n = originalInput.read(this.buffer, 0, ProxyHttpExchange.BUFFER_SIZE); n != -1; n = originalInput.read(this.buffer, 0, ProxyHttpExchange.BUFFER_SIZE)) {
        }
      }

      this.event.setReceivingBuffer(null);
      this.event.setReceivingBufferLength(0);
      this.event.setResponseSize((int)countingInput.getCount());
      this.event.setEndTime(System.currentTimeMillis());

      this.server.fireReceivedResponse(this.event);
    }
    else {
      clientHeader.write(this.clientOutput);
      this.clientOutput.flush();

      try {
        // The buffered body, possibly replaced by a listener, is sent as a whole using the stored
        // length.
        outputStream.write(this.event.getReceivingBuffer(), 0, this.event.getReceivingBufferLength());
      }
      catch (IOException ioe) {
        if (countingInput.getCount() == 0L) {
          throw ioe;
        }
        else {
          clientClosedEarly = true;
        }
      }
    }

    try {
      // Closing the output stream ends the body for the client. A failure here leaves the client
      // connection in an unknown state, so it is closed.
      outputStream.close();
    }
    catch (IOException ioe) {
      shouldCloseConnection = true;
    }

    if (clientClosedEarly) {
      shouldCloseConnection = true;
      // An early client close is reported to the listener and always forces the connection closed.
      this.event.setException(new ProxyException("Client closed connection before receiving entire response"));
      this.server.fireTransactionException(this.event);
    }

    InputStream in;
    if ((!clientClosedEarly) && ((in = this.remoteConnection.getRequestReader()).available() > 0)) {
      // Exactly two leftover bytes that are CR and LF are read and ignored as a stray line ending.
      // The connection stays usable only in that case.
      if (in.available() == 2) {
        final int read;
        if (((read = in.read(this.buffer, 0, this.buffer.length)) != 2) || (this.buffer[0] != 13) || (this.buffer[1] != 10)) {
          if (read > 0) {
            System.err.println("ProxyHttp: " + this.event + ": extra " + read + " bytes after response, closing: " + new String(this.buffer, 0, read));
          }
          shouldCloseConnection = true;
        }
      }
      else {
        final int read;
        // Any other amount of leftover data cannot be matched to a request, so it is logged and
        // the connection is closed.
        read = in.read(this.buffer, 0, this.buffer.length);
        System.err.println("ProxyHttp: " + this.event + ": extra data (" + read + ") after response, closing: " + new String(this.buffer, 0, read));
        shouldCloseConnection = true;
      }
    }

    // Fired on every path that reaches here, including an early client close, after the exception
    // event.
    this.server.fireTransactionComplete(this.event);
    return shouldCloseConnection;
  }

  /**
   * Rethrows any throwable, checked or not, without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // The cast is unchecked and erased at runtime, so a checked exception passes through without
    // wrapping. Callers write throw sneakyThrow(t) so the compiler sees the statement end.
    throw (T) thrown;
  }
}
