/*
 * Bundles a client socket, a peer ProxySocket, a line-oriented request reader and a response
 * writer for one proxied connection. The constructor captures the peer socket's streams. The pause
 * and resume methods act on those streams only when they are throttleable, and isDataAvailable
 * probes the request reader without blocking for long. close shuts the reader, the writer and
 * socket; peerSocket is closed by it only when it is the same object as socket.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.ClientOutputStream;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.throttle.ThrottleableInputStream;
import com.xk72.throttle.ThrottleableOutputStream;
import com.xk72.throttle.ThrottleableSocket;

import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * RemoteConnection: a connection with its socket, peer socket and request/response streams.
 */
public class RemoteConnection {
	
	/**
	 * Its read timeout is changed briefly by isDataAvailable, and close shuts it.
	 */
	protected Socket socket;
	/**
	 * Source of inputStream and outputStream, and the socket pauseStreams inspects.
	 */
	protected ProxySocket peerSocket;	
    protected LineInputStream requestReader;
    protected ClientOutputStream responseWriter;
    
	protected InputStream inputStream;
    protected OutputStream outputStream;

    /**
     * Leaves every field null.
     */
    protected RemoteConnection() {
    	
    }	
    
    /**
     * Uses the one socket as both socket and peer.
     */
    public RemoteConnection(ProxySocket socket, LineInputStream is, ClientOutputStream os) {
    	this(socket, socket, is, os);
    }
    
	@SneakyThrows
	public RemoteConnection(Socket socket, ProxySocket peerSocket, LineInputStream is, ClientOutputStream os) {
		super();
		this.socket = socket;
		this.peerSocket = peerSocket;
		this.requestReader = is;
		this.responseWriter = os;
		this.inputStream = peerSocket.getInputStream();
		this.outputStream = peerSocket.getOutputStream();
	}		
	
	/**
	 * Closes the reader, then the writer, then the socket, nulling each one so that a second call
	 * skips it. If one close throws, the ones after it are not attempted.
	 */
	public final void close() throws IOException {
		if (requestReader != null) {
			requestReader.close();
			requestReader = null;
		}
		
		if (responseWriter != null) {
			responseWriter.close();
			responseWriter = null;
		}
		
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}
	
	/**
	 * pauseStreams
	 *
	 * Pauses both the output and input streams (in that order) associated with this RemoteConnection.
	 *
	 * @throws IOException      
	 */
	public final void pauseStreams() throws IOException {
		// Streams are fetched from the socket again rather than taken from the cached fields. Each
		// is paused only when both the socket and that stream are throttleable types.
		if (peerSocket instanceof ThrottleableSocket) {
			ThrottleableSocket ts = (ThrottleableSocket)peerSocket;
			OutputStream os = ts.getOutputStream();
			
			if (os instanceof ThrottleableOutputStream) {
				((ThrottleableOutputStream)os).pause();
			}
	
			InputStream is = ts.getInputStream();
			
			if (is instanceof ThrottleableInputStream) {
				((ThrottleableInputStream)is).pause();
			}
		}
	}
	
	/**
	 * resumeStreams
	 *
	 * Resumes both the output and input streams (in that order) associated with this RemoteConnection.
	 *
	 * @throws IOException      
	 */	
	private void resumeStreams() throws IOException {
		if (peerSocket instanceof ThrottleableSocket) {
			ThrottleableSocket ts = (ThrottleableSocket)peerSocket;
			OutputStream os = ts.getOutputStream();
	
			if (os instanceof ThrottleableOutputStream) {
				((ThrottleableOutputStream)os).resume();
			}
			
			InputStream is = ts.getInputStream();
			
			if (is instanceof ThrottleableInputStream) {
				((ThrottleableInputStream)is).resume();
			}
		}
	}	

	/**
	 * These four act on the streams captured in the constructor, not on ones fetched again from
	 * the socket.
	 */
	private void pauseOutput() {		
		if (outputStream instanceof ThrottleableOutputStream) {
			((ThrottleableOutputStream)(outputStream)).pause();
		}
	}
	
	private void resumeOutput() {
		if (outputStream instanceof ThrottleableOutputStream) {
			((ThrottleableOutputStream)(outputStream)).resume();
		}		
	}
	
	private void pauseInput() {		
		if (inputStream instanceof ThrottleableInputStream) {
			((ThrottleableInputStream)(inputStream)).pause();
		}
	}
	
	private void resumeInput() {
		if (inputStream instanceof ThrottleableInputStream) {
			((ThrottleableInputStream)(inputStream)).resume();
		}		
	}
	
	private Socket getSocket() {
		return socket;
	}
	
	public final LineInputStream getRequestReader() {
		return requestReader;
	}
	
	public final ClientOutputStream getResponseWriter() {
		return responseWriter;
	}
	
	@SneakyThrows
	public final boolean isDataAvailable() {
		try {
			// Bytes already buffered in the reader answer at once, without touching the socket.
			if (requestReader.available() > 0) return true;

			int originalTimeoutMillis = socket.getSoTimeout();

			try {
				// A 1 ms timeout turns the blocking read into a short probe. The original timeout
				// is restored in finally, and a SocketException while restoring it is ignored.
				socket.setSoTimeout(1);
								
				int ch = requestReader.read();

				// A byte that was read is pushed back with unread so the next reader still sees
				// it. A result of -1 means end of stream and falls through to false.
				if (ch != -1) {
					requestReader.unread(ch);
					return true;
				}
			} finally {
				try {
					socket.setSoTimeout(originalTimeoutMillis);
				} catch (SocketException e) {
				}
			}
		} catch (InterruptedIOException e) {
			// A timeout means the connection is still open with nothing read yet.
			if (e instanceof SocketTimeoutException) {
				// A 1 ms timeout means the socket is open but silent, and this still returns true.
				// So true here means the connection has not ended, not that a byte is waiting.
				return true;
			} else {
				// Any other InterruptedIOException is rethrown, which @SneakyThrows allows despite
				// the missing throws clause.
				throw e;
			}
		} catch (IOException e) {
		}

		// Reached on end of stream, or when an IOException other than an InterruptedIOException
		// was caught.
		return false;
	}
	
}
