/*
 * Carries the state of one proxied transaction: client and remote endpoints, URL parts, headers
 * and their sizes, timings, a status stage, option flags and free-form attributes. The URL is held
 * as protocol, host, port, path and query; setPath, setQuery and setFile each rebuild file from
 * path and query, so the three always agree. toString and toURL assemble the parts back into URL
 * form. Equality is identity, and clone is shallow, so clones share the attributes map and the
 * receiving buffer.
 */
package com.xk72.proxy;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyEvent extends EventObject implements Cloneable
{
	/** Request/response initiated but no data received yet */
	public static final int STATUS_BEFORE = 0;
	/** First line of request received */
	public static final int STATUS_RECEIVED_REQUEST_FIRST_LINE = 5;
	/** URL of request received */
	public static final int STATUS_RECEIVED_REQUEST_URL = 10;
	/** Request header fully received */
	public static final int STATUS_RECEIVED_REQUEST_HEADER = 20;
	/** Request body data being received */
	public static final int STATUS_RECEIVING_REQUEST_BODY = 30;
	/** Complete request body received */
	public static final int STATUS_RECEIVED_REQUEST_BODY = 40;
	/** Response header fully received */
	public static final int STATUS_RECEIVED_RESPONSE_HEADER = 50;
	/** Response body data being received */
	public static final int STATUS_RECEIVING_RESPONSE_BODY = 60;
	/** Complete response body received */
	public static final int STATUS_RECEIVED_RESPONSE_BODY = 70; 
	/** Transaction complete */
	public static final int STATUS_COMPLETE = 80;
	/** Exception of some type occurred during transaction */
	public static final int STATUS_EXCEPTION = 90;
		
	// When transaction started
	private long startTime;
	// When transaction ended
	private long endTime;
	private long responseTime;
	// Request headers
	private ContentEncoding requestHeader;
	private long requestSize;
	private int requestHeaderSize;
	// Response headers
	private ContentEncoding responseHeader;
	private int responseHeaderSize;
	private long responseSize;
	// Domain in URL, typically. This will be a DNS name but may be a 
	// dotted-quad address
	private String host;
	// Port in URL as specified in request, -1 for default
	private int port=-1;	
	// File path, eg /images/myimages.gif.  If URL included a query, only 
	// the portion before ? is stored here.	
	private String path;
	// Filename including query if present; if no query present, equivalent to path.
	private String file;
	// Query portion of URL.  For a file of "/test?a=b",
	// path="/test" and query="a=b".
	private String query;
	// HTTP method of request
	private String method;
	// Protocol, typically "http" but could be "https".
	private String protocol;
	// Any exception happened
	private Exception exception;
	// Address the client connection came from
	private InetAddress clientAddress;
	private InetAddress clientLocalAddress;
	private int clientPort;
	private int clientLocalPort;
	/**
	 * ReusableConnection.isOtherRemote compares remoteAddress and remotePort against its own to
	 * tell whether this event targets another remote.
	 */
	private int remotePort;
	private String protocolVersion;
	private InetAddress remoteAddress;
	/**
	 * Stays -1 until set; getPortOrDefault falls back to it when port is -1, and
	 * initWithTransaction copies it.
	 */
	private int defaultPort=-1;
	/**
	 * The array and its length have independent setters; nothing here keeps them in step.
	 */
	private byte[] receivingBuffer;
	private int receivingBufferLength;
	/**
	 * Each value is a single object or a List; addToListAttribute turns a single value into a List
	 * when a second one arrives. Clones share this map.
	 */
	private Map attributes=new HashMap();
	
	/**
	 * Starts at 0, which equals STATUS_BEFORE; setStatus stores any int unchecked.
	 */
	private int status;	
	
	private boolean requestBodyDecoded;
	private boolean responseBodyDecoded;
	/**
	 * These three flags only ever turn on: their setters take no argument and nothing here clears
	 * them.
	 */
	private boolean wantResponseBodyDecoded;
	private boolean bufferResponseBody;
	private boolean bufferRequestBody;
    		
	public ProxyEvent(ProxyEventListener source)
	{
		super(source);
	}

	/**
	 * Takes the client's address and port from the socket's remote end, and the address and port
	 * it reached on this host from the socket's local end.
	 */
	public void initWithClientSocket(Socket s)
	{
		setClientAddress(s.getInetAddress());
		setClientPort(s.getPort());
		setClientLocalAddress(s.getLocalAddress());
		setClientLocalPort(s.getLocalPort());
	}

	/**
	 * Copies only the client endpoints and default port from another event; URL, headers, times,
	 * status and attributes stay at their defaults.
	 */
	public void initWithTransaction(ProxyEvent tx)
	{
		setClientAddress(tx.getClientAddress());
		setClientPort(tx.getClientPort());
		setClientLocalAddress(tx.getClientLocalAddress());
		setClientLocalPort(tx.getClientLocalPort());
		setDefaultPort(tx.getDefaultPort());
	}
		
	/**
	 * Identity comparison, consistent with the identity hashCode inherited from Object.
	 */
	public boolean equals(Object obj)
	{
		if(this==obj)
			return true;
		return false;
	}
	
	public String toString()
	{
		StringBuffer buf=new StringBuffer();
		
		if(method!=null)
		{
			buf.append(method);
			buf.append(" ");
		}
		
		if(protocol!=null)
		{
			buf.append(protocol);
			buf.append("://");
		}
		
		buf.append(host);
		
		if(port!=-1)
		{
			buf.append(":");
			buf.append(port);
		}

        if(file != null)
			buf.append(file);
        
		return buf.toString();
	}
	
	/**
	 * Port -1 makes the URL use its protocol's default port and a null file becomes ""; an unknown
	 * protocol raises MalformedURLException.
	 */
	public URL toURL() throws MalformedURLException
	{ return new URL(protocol, host, port, file!=null ? file : ""); }
	
	/**
	 * Object.clone copies fields one by one, so the attributes map, headers, buffer and addresses
	 * are shared rather than duplicated; the catch cannot fire because the class implements
	 * Cloneable.
	 */
	public Object clone()
	{
        try
		{ return super.clone(); }
		catch(CloneNotSupportedException ex)
		{
			throw new RuntimeException("ProxyTransactionEvent could not clone itself: "+ex);
		}
	}
	
	/**
	 * For example port -1 with default port 443 gives 443, port 8080 gives 8080, and both unset
	 * give -1.
	 */
	public int getPortOrDefault()
	{
		int port;
		if((port=getPort())!=-1)
			return port;
		return getDefaultPort();
	}
	
	public long getStartTime() { return startTime; }

	public void setStartTime(long newStartTime)
	{ 
		startTime=newStartTime;
	}
	
	public long getEndTime() { return this.endTime; }
	
	public void setEndTime(long endTime) { this.endTime=endTime; }
	
	/**
	 * An endTime of 0 counts as unset, so the first call wins and later calls are ignored unless
	 * setEndTime puts it back to 0.
	 */
	public void setTransactionEndIfUnset(long endTime)
	{ if(this.endTime==0L) this.endTime=endTime; }
	
	public long getResponseTime() { return responseTime; }
	
	public void setResponseTime(long newResponseTime) { responseTime=newResponseTime; }
		
	public ContentEncoding getRequestHeader() { return requestHeader; }
	
	public void setRequestHeader(ContentEncoding header) { requestHeader=header; }
	
	public ContentEncoding getResponseHeader() { return responseHeader; }
	
	public void setResponseHeader(ContentEncoding header) { responseHeader=header; }
	
	public String getHost() { return host; }
	
	public void setHost(String newHost) { host=newHost; }
	
	public int getPort() { return port; }
	
	public void setPort(int newPort)
	{ 
		port=newPort;
	}
	
	public String getPath() { return path; }
	
	public void setPath(String newPath) { path=newPath; rebuildFile(); }
	
	/**
	 * Derives file from path and query: "/test" and "a=b" give "/test?a=b", a null path with query
	 * "a=b" gives "?a=b", and both null give a null file.
	 */
	private void rebuildFile()
	{
		if(path!=null)
		{
			if(query!=null)
				file=path+"?"+query;
			else
				file=path;
		}
		else if(query!=null)
			file="?"+query;
		else
			file=null;
	}
	
	public String getFile() { return file; }
	
	/**
	 * Splits at the first '?', so "/s?q=a?b" gives path "/s" and query "q=a?b"; "/s?" gives an
	 * empty query, which rebuildFile keeps, so the file stays "/s?".
	 */
	public void setFile(String newFile)
	{
		if(newFile!=null)
		{
			int pos;
			if((pos=newFile.indexOf('?'))!=-1)
			{
				path=newFile.substring(0, pos);
				query=newFile.substring(pos+1);
			}
			else
			{
				path=newFile;
				query=null;
			}
		}
		else
		{
			path=null;
			query=null;
		}
		rebuildFile();
	}
	
	
	
	public String getQuery() { return query; }
	
	public void setQuery(String newQuery)
	{ query=newQuery; rebuildFile(); }
	
	public String getMethod() { return method; }
	
	public void setMethod(String newMethod) { method=newMethod; }
	
	public String getProtocol() { return protocol; }
	
	public void setProtocol(String newProtocol) { protocol=newProtocol; }
	
	public Exception getException() { return exception; }
	
	public void setException(Exception exception) { this.exception=exception; }

	public InetAddress getClientAddress() { return clientAddress; }
	
	public void setClientAddress(InetAddress newClientAddress) { clientAddress=newClientAddress; }
	
	public String getProtocolVersion() { return protocolVersion; }
	
	public void setProtocolVersion(String newProtocolVersion) { protocolVersion=newProtocolVersion; }
	
	public InetAddress getRemoteAddress() { return remoteAddress; }
	
	public void setRemoteAddress(InetAddress remoteAddress) { this.remoteAddress=remoteAddress; }

	public int getDefaultPort() { return defaultPort; }
	
	public void setDefaultPort(int newDefaultPort) { defaultPort=newDefaultPort; }
	
	public long getRequestSize() { return requestSize; }

	public void setRequestSize(long requestSize) { this.requestSize=requestSize; }
	
	public long getResponseSize() { return responseSize; }
	
	public void setResponseSize(long responseSize) { this.responseSize=responseSize; }
	
	public byte[] getReceivingBuffer() { return receivingBuffer; }

	public void setReceivingBuffer(byte[] newReceivingBuffer)
	{
		this.receivingBuffer=newReceivingBuffer;
	}

	public int getReceivingBufferLength() { return receivingBufferLength; }

	public void setReceivingBufferLength(int cnt) { receivingBufferLength=cnt; }

	public Object getAttribute(Object key) { return attributes.get(key); }
	
	public void setAttribute(Object key, Object value) { attributes.put(key, value); }
	
	public void removeAttribute(Object key) { attributes.remove(key); }
	
	/**
	 * Returns the stored List itself, so edits to it change the attribute; a single value comes
	 * back in an immutable one-element list, and a missing key gives null.
	 */
	public List getListAttribute(Object listKey)
	{
		Object value;
		if((value=getAttribute(listKey))!=null)
		{
			if(value instanceof List)
				return (List)value;
			else
				// Transient list of single value
				return Collections.singletonList(value);
		}
		
		return null;
	}
	
	/**
	 * The first value is stored bare, a second replaces it with an ArrayList of both, and later
	 * values append, so adding a, b, c leaves [a, b, c]; if the first value was itself a List,
	 * later values go into that List.
	 */
	public void addToListAttribute(Object listKey, Object listObj)
	{
		Object value;
		if((value=getAttribute(listKey))!=null)
		{
			if(value instanceof List)
				((List)value).add(listObj);
			else
			{
				// Replace single value with a list of the previous value and the new value
				List l=new ArrayList();
				l.add(value);
				l.add(listObj);
				setAttribute(listKey, l);
			}
		}
		else
			setAttribute(listKey, listObj);
	}
	
	public int getResponseHeaderSize() { return responseHeaderSize; }
	
	public void setResponseHeaderSize(int newResponseHeaderSize)
	{ this.responseHeaderSize=newResponseHeaderSize; }
	
	public int getRequestHeaderSize() { return requestHeaderSize; }
	
	public void setRequestHeaderSize(int newRequestHeaderSize)
	{ this.requestHeaderSize=newRequestHeaderSize; }

	public int getStatus() { return status; }
	
	public void setStatus(int status) { this.status=status; }
	
	public boolean isRequestBodyDecoded() { return requestBodyDecoded; }
	
	public void setRequestBodyDecoded(boolean requestBodyDecoded) { this.requestBodyDecoded=requestBodyDecoded; }
	
	public boolean isResponseBodyDecoded() { return responseBodyDecoded; }
	
	public void setResponseBodyDecoded(boolean responseBodyDecoded) { this.responseBodyDecoded=responseBodyDecoded; }
	
	public boolean isWantResponseBodyDecoded() { return wantResponseBodyDecoded; }
	
	public void setWantResponseBodyDecoded() { wantResponseBodyDecoded=true; }	
	
	public boolean isBufferResponseBody() { return bufferResponseBody; }
	
	public void setBufferResponseBody() { bufferResponseBody=true; }
	
	public boolean isBufferRequestBody() { return bufferRequestBody; }
	
	public void setBufferRequestBody() { bufferRequestBody=true; }
	
	public int getClientPort() { return clientPort; }
	
	public void setClientPort(int clientPort) { this.clientPort=clientPort; }
	
	public int getRemotePort() { return remotePort; }
	
	public void setRemotePort(int remotePort) { this.remotePort=remotePort; }	

	public InetAddress getClientLocalAddress() { return clientLocalAddress; }

	public void setClientLocalAddress(InetAddress clientLocalAddress)
	{ this.clientLocalAddress=clientLocalAddress; }

	public int getClientLocalPort() { return clientLocalPort; }

	public void setClientLocalPort(int clientLocalPort)
	{ this.clientLocalPort=clientLocalPort; }
}
