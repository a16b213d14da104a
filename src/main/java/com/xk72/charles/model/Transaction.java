/*
 * Records one proxied request and its response as a model node. The proxy callbacks, from
 * receivedRequestURL to afterTransaction, each call copyFrom to pull in the event's fields and
 * fire a model-changed event. Body chunks meanwhile accumulate in BodyBuffers, which the flush
 * methods turn into plain byte arrays when the data fits in memory. Body getters prefer a live
 * buffer over the array, and the decoded variants undo the Content-Encoding unless the body is
 * flagged as already decoded. The file string is kept split into transient path and query fields,
 * which readObject rebuilds, and serialization moves buffered bodies through the array fields.
 */
package com.xk72.charles.model;

import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.lib.ContentDecoder;
import com.xk72.proxy.ContentEncoding;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Represents the transmission of a single request and corresponding response
 */

// NB! The "file" field is actually more like the URN (so the whole rest of the URL
// *after* the authority component, including path and query string)
// NB! The "path" field is everything up until the "?"
public class Transaction extends ModelNode implements TimedEntity, Cloneable {
  private static final long serialVersionUID = -8299564089223892536L;

  /**
   * Holds the request method; getMethod and setMethod read and write it.
   */
  private String scheme;
  private String protocolVersion;
  private String protocol;
  private String host;
  /**
   * -1 means no explicit port: toString then omits the ":port" part, and toURL builds a URL
   * without one.
   */
  private int port = -1;
  /**
   * Taken from the event's getPortOrDefault; readObject copies port into it when it is still -1.
   */
  private int actualPort = -1;

  /**
   * Derived from file by setFile and not serialized, so readObject calls setFile to restore them.
   */
  private transient String path;
  private transient String query;

  /**
   * Path plus "?query" when a query is set; every setter of path, query or file ends in
   * rebuildFile to keep the three consistent.
   */
  private String file;
  private InetAddress remoteAddress;
  private InetAddress clientAddress;

  /**
   * Set by copyFrom from the event's start, end and response times; the first two back the
   * TimedEntity methods.
   */
  private long transactionStart;
  private long transactionEnd;
  private long transactionResponse;

  private ContentEncoding requestHeader;
  /**
   * In-memory body; while requestBuffer is non-null the body lives there instead, and this field
   * is null except during writeObject.
   */
  private byte[] requestBody;
  /**
   * Read only by readObject, which moves a nonzero value into requestSizeLong and zeroes it; the
   * size getters and setters use only the long field.
   */
  private int requestSize;
  private long requestSizeLong;
  private int requestHeaderSize;

  private ContentEncoding responseHeader;
  private byte[] responseBody;
  /**
   * Handled like requestSize, feeding responseSizeLong.
   */
  private int responseSize;
  private long responseSizeLong;
  private int responseHeaderSize;

  private Exception exception;
  private int status;
  private List referees;
  /**
   * When true, the decoded getters return the body as it is, even if the header names a
   * Content-Encoding.
   */
  private boolean requestBodyDecoded;
  private boolean responseBodyDecoded;
  private String notes;

  public Transaction() {
  }

  // ======================
  // Serialization
  // ======================

  // clear any large in memory buffers
  public void clear() {
    // Also clears the body buffers; bodies already moved into the byte arrays are left as they
    // are.
    super.clear();
    if (requestBuffer != null) {
      requestBuffer.clear();
    }
    if (responseBuffer != null) {
      responseBuffer.clear();
    }
  }

  /**
   * The buffers are transient, so their bytes are copied into the array fields for
   * defaultWriteObject to write.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    if (requestBuffer != null) {
      requestBody = requestBuffer.getBytes();
    }
    if (responseBuffer != null) {
      responseBody = responseBuffer.getBytes();
    }

    out.defaultWriteObject();

    // bodies held in buffers are only kept in the fields while writing
    if (requestBuffer != null) {
      requestBody = null;
    }
    if (responseBuffer != null) {
      responseBody = null;
    }
  }

  /**
   * After the default read, a body too large for memory is moved into a new BodyBuffer and its
   * array dropped, so only one of the two holds each body again.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    if (requestBody != null) {
      if (!BodyBuffer.fitsInMemory(requestBody)) {
        requestBuffer = new BodyBuffer(requestBody);
        requestBody = null;
      }
    }
    if (responseBody != null) {
      if (!BodyBuffer.fitsInMemory(responseBody)) {
        responseBuffer = new BodyBuffer(responseBody);
        responseBody = null;
      }
    }

    this.setFile(file); // recreate the path and query fields

    // default actualPort and move int sizes into their long fields
    if (actualPort == -1) {
      actualPort = port;
    }

    // Example: requestSize 512 with requestSizeLong 0 becomes requestSizeLong 512 and requestSize
    // 0; a value already in the long field is kept.
    if (requestSizeLong == 0 && requestSize != 0) {
      requestSizeLong = (long)requestSize;
      requestSize = 0;
    }

    if (responseSizeLong == 0 && responseSize != 0) {
      responseSizeLong = (long)responseSize;
      responseSize = 0;
    }

  }

  // ======================
  // ProxyEvent handling
  // ======================

  public void copyFrom(ProxyEvent e) {
    // Overwrites every mirrored field from the event on each call, so repeated calls during one
    // exchange leave the latest values. The headers are cloned so later changes to the event's
    // headers don't reach this transaction.
    this.setMethod(e.getMethod());
    this.setProtocol(e.getProtocol());
    this.setHost(e.getHost());
    this.setPort(e.getPort());
    this.setActualPort(e.getPortOrDefault());
    this.setFile(e.getFile());
    this.setProtocolVersion(e.getProtocolVersion());
    this.setStartTime(e.getStartTime());
    this.setEndTime(e.getEndTime());
    this.setResponseTime(e.getResponseTime());
    this.setRequestHeader(e.getRequestHeader() != null ? (ContentEncoding) e.getRequestHeader().clone() : null);
    this.setRequestSize(e.getRequestSize());
    this.setRequestHeaderSize(e.getRequestHeaderSize());
    this.setResponseHeader(e.getResponseHeader() != null ? (ContentEncoding) e.getResponseHeader().clone() : null);
    this.setResponseSize(e.getResponseSize());
    this.setResponseHeaderSize(e.getResponseHeaderSize());
    this.setException(e.getException());
    this.setStatus(e.getStatus());
    this.setResponseBodyDecoded(e.isResponseBodyDecoded());
    this.setRequestBodyDecoded(e.isRequestBodyDecoded());
    this.setRemoteAddress(e.getRemoteAddress());
    this.setClientAddress(e.getClientAddress());

    // Notes on the event are joined with newlines and appended to any existing notes, e.g.
    // existing "x" plus ["a","b"] gives "x\na\nb". The attribute is then removed so the next
    // copyFrom for the same event doesn't append them again.
    List msgs = e.getListAttribute(NOTES_KEY);
    if (msgs != null) {
      StringBuffer buf = new StringBuffer();
      Iterator msgIter = msgs.iterator();
      while (msgIter.hasNext()) {
        buf.append((String) msgIter.next());
        if (msgIter.hasNext()) {
          buf.append('\n');
        }
      }
      if (this.notes == null) {
        this.notes = buf.toString();
      } else {
        this.notes = this.notes + "\n" + buf;
      }
      e.removeAttribute(NOTES_KEY);
    }

    // Fired after all fields are set, so listeners read the updated state.
    fireModelListenerModelChanged(new ModelEvent(this));
  }

  /**
   * Writes this transaction's fields onto the event with cloned headers; actualPort and notes are
   * not set on the event.
   */
  public void copyTo(ProxyEvent e) {
    e.setMethod(this.getMethod());
    e.setProtocol(this.getProtocol());
    e.setHost(this.getHost());
    e.setPort(this.getPort());
    e.setFile(this.getFile());
    e.setProtocolVersion(this.getProtocolVersion());
    e.setStartTime(this.getStartTime());
    e.setEndTime(this.getEndTime());
    e.setResponseTime(this.getResponseTime());
    e.setRequestHeader(this.getRequestHeader() != null ? (ContentEncoding) this.getRequestHeader().clone() : null);
    e.setRequestSize(this.getRequestSize());
    e.setRequestHeaderSize(this.getRequestHeaderSize());
    e.setResponseHeader(this.getResponseHeader() != null ? (ContentEncoding) this.getResponseHeader().clone() : null);
    e.setResponseSize(this.getResponseSize());
    e.setResponseHeaderSize(this.getResponseHeaderSize());
    e.setException(this.getException());
    e.setStatus(this.getStatus());
    e.setResponseBodyDecoded(e.isResponseBodyDecoded());
    e.setRequestBodyDecoded(e.isRequestBodyDecoded());
    e.setRemoteAddress(this.getRemoteAddress());
    e.setClientAddress(this.getClientAddress());
  }

  /**
   * Non-null while a body is being received, or after flushing when it did not fit in memory;
   * getters read from it ahead of the array fields.
   */
  private transient BodyBuffer requestBuffer;
  private transient BodyBuffer responseBuffer;

  public void receivedRequestURL(ProxyEvent e) {
    copyFrom(e);
  }

  public void receivedRequestHeader(ProxyEvent e) {
    copyFrom(e);
  }

  /**
   * Shared by request and response streaming. Starting at 0 makes the first chunk trigger a
   * copyFrom, and later chunks do so at most about once a second.
   */
  private transient long lastProgressTime;

  /**
   * Creates the buffer on the first chunk and appends each later chunk in arrival order.
   */
  public void receivingRequestBody(ProxyEvent e) {
    if (requestBuffer == null) {
      requestBuffer = new BodyBuffer();
    }
    requestBuffer.write(e.getReceivingBuffer(), e.getReceivingBufferLength());

    if (System.currentTimeMillis() - lastProgressTime > 1000) { // update progress every second n.b. don't want to do this too often!
      copyFrom(e);
      lastProgressTime = System.currentTimeMillis();
    }
  }

  public void receivedRequest(ProxyEvent e) {
    // A receiving buffer on this final event replaces any chunked buffer with a new one holding
    // only these bytes.
    if (e.getReceivingBuffer() != null) {
      requestBuffer = new BodyBuffer();
      requestBuffer.write(e.getReceivingBuffer(), e.getReceivingBufferLength());
    }
    // Flushing before copyFrom means the model-changed event it fires already sees the finished
    // body.
    flushRequestBody();
    copyFrom(e);
  }

  public void receivedResponseHeader(ProxyEvent e) {
    copyFrom(e);
  }

  public void receivingResponseBody(ProxyEvent e) {
    if (responseBuffer == null) {
      responseBuffer = new BodyBuffer();
    }
    responseBuffer.write(e.getReceivingBuffer(), e.getReceivingBufferLength());

    if (System.currentTimeMillis() - lastProgressTime > 1000) { // update progress every second n.b. don't want to do this too often!
      copyFrom(e);
      lastProgressTime = System.currentTimeMillis();
    }
  }

  public void receivedResponse(ProxyEvent e) {
    if (e.getReceivingBuffer() != null) {
      responseBuffer = new BodyBuffer();
      responseBuffer.write(e.getReceivingBuffer(), e.getReceivingBufferLength());
    }
    flushResponseBody();
    copyFrom(e);
  }

  /**
   * Flushes both bodies so any buffer still open is finished before the final copyFrom.
   */
  public void afterTransaction(ProxyEvent e) {
    // finish any open body buffers
    flushRequestBody();
    flushResponseBody();
    copyFrom(e);
  }

  /**
   * Finishes the buffer. If the data stayed in memory, the bytes move to requestBody and the
   * buffer is dropped; otherwise the buffer remains the body's only holder.
   */
  private void flushRequestBody() {
    if (requestBuffer != null) {
      requestBuffer.finishWriting();
      if (requestBuffer.isInMemory()) {
        requestBody = requestBuffer.getBytes();
        requestBuffer = null;
      }
    }
  }

  private void flushResponseBody() {
    if (responseBuffer != null) {
      responseBuffer.finishWriting();
      if (responseBuffer.isInMemory()) {
        responseBody = responseBuffer.getBytes();
        responseBuffer = null;
      }
    }
  }

  /**
   * Returns the buffer's bytes when a buffer exists, else requestBody, which may be null.
   */
  public byte[] getRequestBody() {
    if (requestBuffer != null) {
      return requestBuffer.getBytes();
    } else {
      return requestBody;
    }
  }

  /**
   * Maps the gzip, compress and deflate spellings, including x- forms in any case, to lowercase
   * names, so "X-GZIP" gives "gzip". An unlisted value such as "br" is returned unchanged, and a
   * missing header or field gives null.
   */
  private static String contentEncodingOf(ContentEncoding header) {
    String encoding = null;
    if (header != null) {
      encoding = header.getField("Content-Encoding");
      if (encoding != null) {
        if (encoding.equalsIgnoreCase("gzip") || encoding.equalsIgnoreCase("x-gzip")) {
          encoding = "gzip";
        }
        else if (encoding.equalsIgnoreCase("compress") || encoding.equalsIgnoreCase("x-compress")) {
          encoding = "compress";
        }
        else if (encoding.equalsIgnoreCase("deflate") || encoding.equalsIgnoreCase("x-deflate")) {
          encoding = "deflate";
        }
      }
    }
    return encoding;
  }
  public String getRequestContentEncoding() {
    return contentEncodingOf(requestHeader);
  }

  /**
   * True only when an encoding is named and the body isn't flagged as decoded.
   */
  private boolean needsRequestDecoding() {
    return getRequestContentEncoding() != null && !requestBodyDecoded;
  }

  /**
   * Decodes the full body with ContentDecoder on every call, passing its IOException on; a null
   * body stays null.
   */
  public byte[] getDecodedRequestBody() throws java.io.IOException {
    if (!needsRequestDecoding()) {
      return getRequestBody();
    } else {
      byte[] body  = getRequestBody();
      return body != null ? ContentDecoder.decode(body, getRequestContentEncoding()) : null;
    }
  }

  /**
   * Without decoding, this is the stored requestSize. Otherwise the body is decoded just to
   * measure it, so the cost grows with body size, and a decode failure or a missing body yields 0.
   */
  public long getDecodedRequestSize() {
    if (!needsRequestDecoding()) {
      return getRequestSize();
    } else {
      try {
        byte b[] = getDecodedRequestBody();
        return (b == null ? 0 : b.length);
      } catch (IOException ex) {
        return 0;
      }
    }
  }

  /**
   * Streams from the buffer when present, else wraps the array; null when there is no body.
   */
  public InputStream getRequestBodyStream() {
    if (requestBuffer != null) {
      return requestBuffer.getInputStream();
    }
    if (requestBody != null) {
      return new ByteArrayInputStream(requestBody);
    }
    return null;
  }

  /**
   * Wraps the raw stream in a decoding stream under the same rule as needsRequestDecoding.
   */
  public InputStream getDecodedRequestBodyStream() throws IOException {
    String encoding = getRequestContentEncoding();
    if (encoding == null || requestBodyDecoded) {
      return getRequestBodyStream();
    }
    InputStream in = getRequestBodyStream();
    return in != null ?  ContentDecoder.decode(in, encoding) : null;
  }

  /**
   * A buffer counts only if it has content, while a non-null array counts even when empty.
   */
  public boolean hasRequestBody() {
    if (requestBuffer != null) {
      return requestBuffer.hasContent();
    }
    return requestBody != null;
  }

  public byte[] getResponseBody() {
    if (responseBuffer != null) {
      return responseBuffer.getBytes();
    } else {
      return responseBody;
    }
  }

  public String getResponseContentEncoding() {
    return contentEncodingOf(responseHeader);
  }

  private boolean needsResponseDecoding() {
    return getResponseContentEncoding() != null && !responseBodyDecoded;
  }

  /**
   * Same rules as the request side, using the response header and responseBodyDecoded.
   */
  public byte[] getDecodedResponseBody() throws java.io.IOException {
    if (!needsResponseDecoding()) {
      return getResponseBody();
    } else {
      byte[] body = getResponseBody();
      return body != null ? ContentDecoder.decode(body, getResponseContentEncoding()) : null;
    }
  }

  public long getDecodedResponseSize() {
    if (!needsResponseDecoding()) {
      return getResponseSize();
    } else {
      try {
        byte b[] = getDecodedResponseBody();
        return (b == null ? 0 : b.length);
      } catch (IOException ex) {
        return 0;
      }
    }
  }

  public InputStream getResponseBodyStream() {
    if (responseBuffer != null) {
      return responseBuffer.getInputStream();
    }
    if (responseBody != null) {
      return new ByteArrayInputStream(responseBody);
    }
    return null;
  }

  public InputStream getDecodedResponseBodyStream() throws IOException {
    String encoding = getResponseContentEncoding();
    if (encoding == null || responseBodyDecoded) {
      return getResponseBodyStream();
    }
    InputStream in = getResponseBodyStream();
    return in != null ? ContentDecoder.decode(in, encoding) : null;
  }

  public boolean hasResponseBody() {
    if (responseBuffer != null) {
      return responseBuffer.hasContent();
    }
    return responseBody != null;
  }

  /**
   * Finds the last '/' in path but cuts the text from file, so the query stays: file
   * "/a/b.html?x=1" gives "b.html?x=1". A path without '/' gives pos -1 and the whole file.
   */
  public String getFileName() {
    if (path == null || file == null) {
      return file;
    }
    int pos = path.lastIndexOf('/');
    return file.substring(pos + 1);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    if (protocol != null) {
      buf.append(protocol);
      buf.append("://");
    }
    buf.append(host);
    if (port != -1) {
      buf.append(":");
      buf.append(port);
    }
    if (file != null) {
      buf.append(file);
    }
    return buf.toString();
  }

  /**
   * Port -1 leaves the URL on its protocol default, and a null file becomes an empty one; an
   * unknown protocol makes the URL constructor throw MalformedURLException.
   */
  public URL toURL() throws MalformedURLException {
    return new URL(protocol, host, port, file != null ? file : "");
  }

  public URL toURLWithPort() throws MalformedURLException {
    return UrlPortUtil.withExplicitPort(toURL());
  }

  /**
   * Case-sensitive match on "http" or "https"; a null protocol gives false.
   */
  public boolean isHttp() {
    if ((protocol == null) || !(protocol.equals("http") || protocol.equals("https"))) {
      return false;
    }
    return true;
  }

  /**
   * Reads the HTTP status from the response header only when it is HttpFields, and gives 0 in
   * every other case; this differs from getStatus, which holds the progress code.
   */
  public int getResponseStatus() {
    int status = 0;

    if (responseHeader != null) {
      if (responseHeader instanceof HttpFields) {
        status = ((HttpFields)responseHeader).getStatus();
      }
    }

    return status;
  }

  /**
   * super.clone copies fields shallowly, so deepClone then replaces the shared mutable ones.
   */
  public Object clone() {
    Transaction clone = null;
    try {
      clone = (Transaction) super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException("Clone Not Supported");
    }
    clone.deepClone();
    return clone;
  }

  /**
   * Headers and the referee list are copied, but the referee transactions themselves stay shared.
   * Bodies are read through the getters, which still see the original's buffers, then copied into
   * fresh arrays while the buffers are dropped, so the clone holds both bodies in memory.
   */
  protected void deepClone() {
    super.deepClone();
    if (requestHeader != null) {
      requestHeader = (ContentEncoding)requestHeader.clone();
    }
    if (responseHeader != null) {
      responseHeader = (ContentEncoding)responseHeader.clone();
    }
    if (referees != null) {
      referees = new ArrayList(referees);
    }
    requestBody = getRequestBody();
    requestBuffer = null;
    if (requestBody != null) {
      requestBody = (byte[]) requestBody.clone();
    }
    responseBody = getResponseBody();
    responseBuffer = null;
    if (responseBody != null) {
      responseBody = (byte[]) responseBody.clone();
    }
  }

  public long getStartTime() {
    return transactionStart;
  }

  public void setStartTime(long start) {
    this.transactionStart = start;
  }

  public long getEndTime() {
    return transactionEnd;
  }

  public void setEndTime(long end) {
    this.transactionEnd = end;
  }

  public long getResponseTime() {
    return transactionResponse;
  }

  public void setResponseTime(long response) {
    this.transactionResponse = response;
  }

  public ContentEncoding getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(ContentEncoding fields) {
    this.requestHeader = fields;
  }

  /**
   * Sets only the array; while requestBuffer is non-null, getRequestBody keeps returning the
   * buffer's bytes instead.
   */
  public void setRequestBody(byte[] body) {
    this.requestBody = body;
  }

  public ContentEncoding getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ContentEncoding headers) {
    this.responseHeader = headers;
  }

  /**
   * Same as setRequestBody, with responseBuffer taking precedence.
   */
  public void setResponseBody(byte[] body) {
    this.responseBody = body;
  }

  public String getMethod() {
    return scheme;
  }

  public void setMethod(String scheme) {
    this.scheme = scheme;
  }

  public String getProtocol() {
    return protocol;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public int getActualPort() {
    return actualPort;
  }

  public void setActualPort(int actualPort) {
    this.actualPort = actualPort;
  }
  
  public String getPath() {
    return path;
  }

  /**
   * Keeps the current query and rebuilds file around the new path.
   */
  public void setPath(String path) {
    this.path = path;
    rebuildFile();
  }

  /**
   * Examples: path "/a" with query "x=1" gives "/a?x=1", a null path with query "x=1" gives
   * "?x=1", and both null give a null file.
   */
  private void rebuildFile() {
    if (path != null) {
      if (query != null) {
        file = path + "?" + query;
      } else {
        file = path;
      }
    } else if (query != null) {
      file = "?" + query;
    } else {
      file = null;
    }
  }

  public String getFile() {
    return file;
  }

  /**
   * Splits at the first '?': "/a?b?c" gives path "/a" and query "b?c", "/a?" gives query "" so
   * file stays "/a?", and null clears both.
   */
  public void setFile(String file) {
    if (file != null) {
      int pos = file.indexOf('?');
      if (pos != -1) {
        this.path = file.substring(0, pos);
        this.query = file.substring(pos+1);
      } else {
        this.path = file;
        this.query = null;
      }
    } else {
      this.path = null;
      this.query = null;
    }
    rebuildFile();
  }

  public String getQuery() {
    return query;
  }

  /**
   * A null query drops the "?" part from file, while an empty one keeps a trailing "?".
   */
  public void setQuery(String query) {
    this.query = query;
    rebuildFile();
  }

  public Exception getException() {
    return exception;
  }

  public void setException(Exception exception) {
    this.exception = exception;
  }

  public long getRequestSize() {
    return requestSizeLong;
  }

  public void setRequestSize(long requestSize) {
    this.requestSizeLong = requestSize;
  }

  public int getRequestHeaderSize() {
    return requestHeaderSize;
  }

  public void setRequestHeaderSize(int requestHeaderSize) {
    this.requestHeaderSize = requestHeaderSize;
  }

  public long getResponseSize() {
    return responseSizeLong;
  }

  public void setResponseSize(long responseSize) {
    this.responseSizeLong = responseSize;
  }

  public int getResponseHeaderSize() {
    return responseHeaderSize;
  }

  public void setResponseHeaderSize(int responseHeaderSize) {
    this.responseHeaderSize = responseHeaderSize;
  }

  public boolean isRequestBodyDecoded() {
    return requestBodyDecoded;
  }

  public void setRequestBodyDecoded(boolean requestBodyDecoded) {
    this.requestBodyDecoded = requestBodyDecoded;
  }

  public boolean isResponseBodyDecoded() {
    return responseBodyDecoded;
  }

  public void setResponseBodyDecoded(boolean responseBodyDecoded) {
    this.responseBodyDecoded = responseBodyDecoded;
  }

  public InetAddress getRemoteAddress() {
    return remoteAddress;
  }

  public void setRemoteAddress(InetAddress remoteAddress) {
    this.remoteAddress = remoteAddress;
  }

  /**
   * Progress code as named by statusName and set from the proxy event, not the HTTP status.
   */
  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  // convenience methods
  public long getTotalRequestSize() {
    return getRequestSize() + getRequestHeaderSize();
  }

  public long getTotalResponseSize() {
    return getResponseSize() + getResponseHeaderSize();
  }

  /**
   * May decode the whole body through getDecodedRequestSize.
   */
  public long getTotalDecodedRequestSize() {
    return getDecodedRequestSize() + getRequestHeaderSize();
  }

  public long getTotalDecodedResponseSize() {
    return getDecodedResponseSize() + getResponseHeaderSize();
  }

  /**
   * Names the progress codes 0 and 20 to 90 in steps of ten; any other code, including 10, gives
   * "Unknown".
   */
  public static String statusName(int status) {
    switch (status) {
      case 0: return "Initialising";
      case 20: return "Sending request header";
      case 30: return "Sending request body";
      case 40: return "Waiting for response";
      case 50: return "Waiting for response body";
      case 60: return "Receiving response body";
      case 70: return "Received response body";
      case 80: return "Complete";
      case 90: return "Exception";
      default:
        return "Unknown";
    }
  }

  /**
   * Longer texts for the same codes as statusName; 90 reads "Failed" here rather than "Exception".
   */
  public static String statusDescription(int status) {
    switch (status) {
      case 0: return "Initialising...";
      case 20: return "Sending request header...";
      case 30: return "Sending request body...";
      case 40: return "Sent request. Waiting for response...";
      case 50: return "Received response header. Waiting " +
        "for response body...";
      case 60: return "Receiving response body...";
      case 70: return "Received response";
      case 80: return "Complete";
      case 90: return "Failed";
      default:
        return "Unknown";
    }
  }

  /**
   * Returns the live list, so callers see later additions, or the immutable empty list when none
   * were added.
   */
  public synchronized List getReferees() {
    if (referees != null) {
      return referees;
    }
    return Collections.EMPTY_LIST;
  }

  /**
   * Creates the list on first use and allows duplicates; each add fires a change event carrying
   * the referee.
   */
  public synchronized void addReferee(Transaction referee) {
    if (referees == null) {
      referees = new ArrayList();
    }
    referees.add(referee);
    fireModelListenerModelChanged(new ModelEvent(this, referee));
  }

  /**
   * Removes the first equal entry and fires an event only when something was removed.
   */
  public synchronized void removeReferee(Transaction referee) {
    boolean removed = false;
    if (referees != null) {
      removed = referees.remove(referee);
    }
    if (removed) {
      fireModelListenerModelChanged(new ModelEvent(this, referee));
    }
  }

  /**
   * If decoding fails, the raw body is used instead, and no body gives "". The charset comes from
   * the request header, and the platform default is used when there is none or it is unsupported.
   */
  public String getDecodedRequestBodyAsString() {
    byte[] decodedBody;
    try {
      decodedBody = getDecodedRequestBody();
    } catch (IOException ex) {
      decodedBody = getRequestBody();
    }
    if (decodedBody == null) {
      return "";
    }
    String encoding = null;
    if (requestHeader != null) {
      encoding = BodyCodec.getCharset(requestHeader);
    }
    if (encoding != null) {
      try {
        return new String(decodedBody, encoding);
      } catch (UnsupportedEncodingException e) {
        return new String(decodedBody);
      }
    } else {
      return new String(decodedBody);
    }
  }

  /**
   * Same fallbacks as getDecodedRequestBodyAsString, using the response body and header.
   */
  public String getDecodedResponseBodyAsString() {
    byte[] decodedBody;
    try {
      decodedBody = getDecodedResponseBody();
    } catch (IOException ex) {
      decodedBody = getResponseBody();
    }
    if (decodedBody == null) {
      return "";
    }
    String encoding = null;
    if (responseHeader != null) {
      encoding = BodyCodec.getCharset(responseHeader);
    }
    if (encoding != null) {
      try {
        return new String(decodedBody, encoding);
      } catch (UnsupportedEncodingException e) {
        return new String(decodedBody);
      }
    } else {
      return new String(decodedBody);
    }
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public InetAddress getClientAddress() {
    return clientAddress;
  }

  public void setClientAddress(InetAddress clientAddress) {
    this.clientAddress = clientAddress;
  }

  public String getProtocolVersion() {
    return protocolVersion;
  }

  public void setProtocolVersion(String protocolVersion) {
    this.protocolVersion = protocolVersion;
  }

  /**
   * Attribute key under which copyFrom reads the event's notes and then removes them.
   */
  private static String NOTES_KEY = "transaction.notes";
}
