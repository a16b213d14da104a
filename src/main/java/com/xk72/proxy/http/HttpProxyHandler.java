/*
 * Serves one client socket as an HTTP proxy, reading request headers in a loop so a keep-alive
 * client can send several requests over it. Each request line is parsed: CONNECT requests become a
 * tunnel relayed in both directions, and other http requests are forwarded over an upstream
 * connection through ProxyHttpExchange. The remote connection left by one iteration is passed into
 * the next so it can be reused, and each new ProxyEvent is seeded from the finished one. Failures
 * become 503 error pages and transaction-exception events, while reset and broken-pipe errors are
 * reported as completed transactions.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ErrorPageWriter;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.RemoteConnection;
import com.xk72.proxy.io.ClientOutputStream;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.io.StreamPump;
import com.xk72.proxy.io.TimedInputReader;
import com.xk72.proxy.server.AbstractProxyHandler;
import com.xk72.proxy.server.ExternalProxyAware;
import com.xk72.proxy.server.RequestBodyPipe;
import com.xk72.proxy.server.ResponseBodyPipe;
import com.xk72.proxy.util.HostResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class HttpProxyHandler extends AbstractProxyHandler implements HttpExchange {
	private static String hostNameIsRawKey = "HttpProxyHandler.HOST_NAME_IS_RAW";

	public HttpProxyHandler(ExternalProxyAware server) {
		super(server);
	}

	/**
	 * The loop ends when the client stops sending (EOF while reading a header) or when a handler
	 * returns no connection to keep; the last connection is closed on both normal exit and
	 * failure, and the catches below turn exceptions into error responses.
	 */
	public final void handle(Socket socket) {
		ProxyEvent event = new ProxyEvent(this.server);
		// Carried between iterations so consecutive requests to the same remote can share one
		// connection.
		RemoteConnection connection = null;
		ClientOutputStream clientOut = null;

		try {
			event.initWithClientSocket(socket);
			LineInputStream clientIn = new LineInputStream(new BufferedInputStream(socket.getInputStream()));
			clientOut = new ClientOutputStream(new BufferedOutputStream(socket.getOutputStream()));

			try {
				while (true) {
					String target;
					try {
						this.readRequestHeader(event, clientIn);
						target = this.parseRequestLine(event);
					} catch (EOFException e) {
						break;
					}

					if (event.getMethod().equals("CONNECT")) {
						// lastIndexOf splits on the final colon, so "example.com:443" gives host
						// "example.com" and port 443.
						int colonIndex = target.lastIndexOf(':');
						if (colonIndex == -1) {
							throw new ProxyException("CONNECT request didn't include a port: " + target);
						}

						String host = target.substring(0, colonIndex);
						int port;
						try {
							port = Integer.parseInt(target.substring(colonIndex + 1));
						} catch (NumberFormatException e) {
							throw new ProxyException("CONNECT request didn't include a valid port: " + target);
						}
						event.setHost(host);
						event.setPort(port);
						event.setDefaultPort(port);
						this.server.fireReceivedRequestAddress(event);
						connection = this.handleConnect(event, connection, clientIn, clientOut, socket);
					} else {
						this.parseRequestUrl(event, target);
						this.server.fireReceivedRequestAddress(event);
						this.onRequestParsed(event);
						this.server.fireReceivedRequestURL(event);
						this.server.fireReceivedRequestHeader(event);
						// A resolved address and port are needed only for a direct connection; for
						// hosts routed through the external proxy they stay unset here.
						if (!this.server.matchesHost(event.getHost(), event.getProtocol())) {
							if (event.getRemoteAddress() == null) {
								// Resolution can throw UnknownHostException, which the outer catch
								// turns into the "unknownhost" page.
								event.setRemoteAddress(HostResolver.resolve(event.getHost()));
							}

							if (event.getRemotePort() == 0) {
								event.setRemotePort(event.getPortOrDefault());
							}
						}

						// Checked only after listeners have seen the URL and header, so an
						// unsupported scheme is still reported before failing.
						if (!event.getProtocol().equals("http")) {
							throw new ProxyException("Unsupported protocol \"" + event.getProtocol() + "\" in request \"" + target + "\"");
						}

						// Needed because the fill-in above is skipped for hosts routed through the
						// external proxy.
						if (event.getRemotePort() == 0) {
							event.setRemotePort(event.getPortOrDefault());
						}

						connection = this.handlePlainRequest(event, connection, clientIn, clientOut);
					}

					// A null connection means the exchange should not stay open, so the client
					// loop stops.
					if (connection == null) {
						break;
					}

					ProxyEvent previousEvent = event;
					// A fresh event for the next request, initialized from the previous event.
					event = new ProxyEvent(this.server);
					event.initWithTransaction(previousEvent);
				}
			} catch (Throwable failure) {
				// The remote connection is closed before rethrowing, so the outer catches only
				// need to report the error.
				if (connection != null) {
					try {
						connection.close();
					} catch (IOException closeError) {
						System.err.println("HttpProxyHandler: failed to close remote connection: " + closeError);
					}
				}

				throw failure;
			}

			if (connection != null) {
				try {
					connection.close();
				} catch (IOException closeError) {
					System.err.println("HttpProxyHandler: failed to close remote connection: " + closeError);
				}
			}
		} catch (UnknownHostException e) {
			// The error key depends on whether the host was routed through the external proxy,
			// letting the page point at the proxy instead of the target.
			this.sendErrorResponse(event, clientOut, e, this.server.matchesHost(event.getHost(), event.getProtocol()) ? "unknownhost.externalproxy" : "unknownhost");
		} catch (ConnectException e) {
			this.sendErrorResponse(event, clientOut, e, this.server.matchesHost(event.getHost(), event.getProtocol()) ? "connect.externalproxy" : "connect");
		} catch (NoRouteToHostException e) {
			this.sendErrorResponse(event, clientOut, e, this.server.matchesHost(event.getHost(), event.getProtocol()) ? "connect.externalproxy" : "connect");
		} catch (ProxyAbortException e) {
			// A null stream records the exception and fires the event without writing an error
			// page to the client.
			this.sendErrorResponse(event, null, e);
		} catch (ProxyException e) {
			this.sendErrorResponse(event, clientOut, e);
		} catch (RemoteServerClosedConnectionException e) {
			this.sendErrorResponse(event, null, e);
		} catch (SocketException e) {
			try {
				// the handler rethrows without declaring it; this lets the catch below compile
				if (false) {
					throw (SocketException) null;
				}
				// A reset is reported as a completed transaction; any other socket error comes
				// back here and gets an error page.
				this.handleSocketException(event, e);
			} catch (SocketException unhandled) {
				this.sendErrorResponse(event, clientOut, unhandled);
			}
		} catch (IOException e) {
			try {
				// the handler rethrows without declaring it; this lets the catch below compile
				if (false) {
					throw (IOException) null;
				}
				this.handleIOException(event, e);
			} catch (IOException unhandled) {
				this.sendErrorResponse(event, clientOut, e);
			}
		}

	}

	private void sendErrorResponse(ProxyEvent event, ClientOutputStream clientOut, Exception error) {
		this.sendErrorResponse(event, clientOut, error, null);
	}

	/**
	 * Does nothing unless a request header was read and gave the event a nonzero start time, so a
	 * client that disconnects before sending anything produces no page and no event; otherwise it
	 * stamps the end time if unset, writes a 503 page when a stream is given, and fires the
	 * exception.
	 */
	private void sendErrorResponse(ProxyEvent event, ClientOutputStream clientOut, Exception error, String errorKey) {
		if (event.getStartTime() != 0L) {
			event.setTransactionEndIfUnset(System.currentTimeMillis());
			if (clientOut != null) {
				ErrorPageWriter.writeErrorResponse(503, errorKey, error, clientOut);
			}

			event.setException(error);
			this.server.fireTransactionException(event);
		}
	}

	/**
	 * Keeps the previous connection only if it is an UpstreamConnection, closing it first when it
	 * points at another remote; any other kind of connection, such as a tunnel, is closed and
	 * replaced by a new UpstreamConnection.
	 */
	private RemoteConnection handlePlainRequest(ProxyEvent event, RemoteConnection previous, LineInputStream clientIn, ClientOutputStream clientOut) throws ProxyException, IOException {
		boolean reused = false;
		UpstreamConnection connection;
		if (previous instanceof UpstreamConnection) {
			reused = true;
			connection = (UpstreamConnection)previous;
			if (connection.isOtherRemote(event)) {
				connection.close();
			}
		} else {
			if (previous != null) {
				previous.close();
			}

			connection = new UpstreamConnection(this.server);
		}

		try {
			// A new or closed connection is opened for this event; a live, matching one is used as
			// is.
			if (!connection.isActive()) {
				connection.handle(event);
			}

			((HttpFields)event.getRequestHeader()).setFirstLine(event.getMethod() + " " + event.getFile() + " " + event.getProtocolVersion());
			connection.pauseStreams();
			int result = (new ProxyHttpExchange(this.server, event, reused, clientIn, clientOut, connection, this.server.matchesHost(event.getHost(), event.getProtocol()), this.server.isEnabled())).processRequest();
			// Result 1 means the connection may be kept for the next request, so it is returned;
			// any other result closes it and returns null.
			if (result == 1) {
				return connection;
			}

			connection.close();
		} catch (SocketException e) {
			// Each failure closes the connection before propagating, so no open socket escapes
			// this method.
			connection.close();
			throw e;
		} catch (IOException e) {
			connection.close();
			throw e;
		} catch (ProxyException e) {
			connection.close();
			throw e;
		}

		return null;
	}

	/**
	 * Opens a tunnel for a CONNECT request and relays bytes both ways until one side stops, then
	 * reports the whole tunnel as one transaction with an empty response header. The connection is
	 * returned only after the external proxy's negotiation reply has been passed to the client;
	 * otherwise it is closed and null ends the client loop.
	 */
	protected RemoteConnection handleConnect(ProxyEvent event, RemoteConnection previous, LineInputStream clientIn, ClientOutputStream clientOut, Socket socket) throws IOException, ProxyException {
		try {
			event.setProtocol("https");
			this.server.fireReceivedRequestURL(event);
			this.server.fireReceivedRequestHeader(event);
			if (!this.server.matchesHost(event.getHost(), event.getProtocol())) {
				if (event.getRemoteAddress() == null) {
					event.setRemoteAddress(InetAddress.getByName(event.getHost()));
				}

				if (event.getRemotePort() == 0) {
					// Uses the port from the CONNECT target, which has no separate default.
					event.setRemotePort(event.getPort());
				}
			}

			ConnectRemoteConnection connection;
			if (previous instanceof ConnectRemoteConnection) {
				connection = (ConnectRemoteConnection)previous;
				if (connection.isOtherRemote(event)) {
					connection.close();
				}
			} else {
				if (previous != null) {
					previous.close();
				}

				connection = new ConnectRemoteConnection(this.server);
			}

			try {
				connection.handle(event);
			} catch (ConnectRemoteConnection.ExternalProxyNegotiationException e) {
				// The negotiation reply is relayed to the client and the connection kept open, so
				// the next request on this socket can continue on it.
				clientOut.write(e.getBuffer());
				clientOut.flush();
				return connection;
			}

			try {
				// The 200 reply is written here only when the server is disabled.
				if (!this.server.isEnabled()) {
					clientOut.writeString("HTTP/1.0 200 Connection established\r\n\r\n");
					clientOut.flush();
				}

				OutputStream remoteOut = connection.getResponseWriter();
				LineInputStream remoteIn = connection.getRequestReader();
				StreamPump requestPump = new RequestBodyPipe(clientIn, remoteOut, this.server, event);
				StreamPump responsePump = new ResponseBodyPipe(remoteIn, clientOut, this.server, event);
				// The loop waits 100 ms on each pump in turn and rechecks both, so it ends within
				// roughly 200 ms of either pump stopping, even without a notify.
				synchronized(responsePump) {
					synchronized(requestPump) {
						// tunnel until either direction stops
						while(responsePump.isActive() && requestPump.isActive()) {
							try {
								responsePump.wait(100L);
							} catch (InterruptedException e) {
							}

							try {
								requestPump.wait(100L);
							} catch (InterruptedException e) {
							}
						}
					}
				}

				// A response-side error is rethrown only when no response bytes were counted; once
				// data has flowed it is just logged and the tunnel still completes.
				if (responsePump.getError() != null) {
					if (event.getResponseSize() == 0L) {
						throw responsePump.getError();
					}

					System.err.println(event + ": " + responsePump.getError());
				}

				event.setReceivingBuffer(null);
				event.setReceivingBufferLength(0);
				this.server.fireReceivedRequest(event);
				remoteOut.flush();
				// A tunnel has no parsed response, so listeners receive an empty field set.
				event.setResponseHeader(new HttpFields());
				this.server.fireReceivedResponseHeader(event);
				event.setEndTime(System.currentTimeMillis());
				event.setReceivingBuffer(null);
				event.setReceivingBufferLength(0);
				this.server.fireReceivedResponse(event);
				this.server.fireTransactionComplete(event);
				clientOut.flush();
			} catch (IOException e) {
				throw e;
			} finally {
				// The tunnel connection is closed whether relaying succeeds or fails.
				connection.close();
			}

			return null;
		} catch (Throwable thrown) {
			// Checked exceptions propagate unchanged, without wrapping.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * A reset by peer or a broken pipe means one side went away, so the transaction is ended and
	 * reported as complete; any other error is rethrown to the caller's catch.
	 */
	protected final void handleIOException(ProxyEvent event, IOException error) {
		try {
			String message;
			if ((message = error.getMessage()) != null && message.indexOf("Connection reset by peer") != -1) {
				event.setTransactionEndIfUnset(System.currentTimeMillis());
				this.server.fireTransactionComplete(event);
			} else {
				if (message != null && message.indexOf("Broken pipe") != -1) {
					event.setTransactionEndIfUnset(System.currentTimeMillis());
					this.server.fireTransactionComplete(event);
				} else {
					throw error;
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	protected final void handleSocketException(ProxyEvent event, SocketException error) {
		try {
			String message;
			if ((message = error.getMessage()) != null && message.indexOf("Connection reset by peer") != -1) {
				event.setTransactionEndIfUnset(System.currentTimeMillis());
				this.server.fireTransactionComplete(event);
			} else {
				// This also covers the "Connection reset by peer" text, since that message
				// contains "Connection reset".
				if (message != null && message.indexOf("Connection reset") != -1) {
					event.setTransactionEndIfUnset(System.currentTimeMillis());
					this.server.fireTransactionComplete(event);
				} else {
					throw error;
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	private static void markTransactionEnd(ProxyEvent event) {
		event.setTransactionEndIfUnset(System.currentTimeMillis());
	}

	/**
	 * Reads one request header, skipping blank first lines such as a stray CRLF between requests;
	 * counters are reset before each retry so the recorded size and start time cover only the real
	 * header.
	 */
	private void readRequestHeader(ProxyEvent event, LineInputStream clientIn) throws IOException {
		HttpFields fields = new HttpFields();
		TimedInputReader reader = new TimedInputReader(clientIn);
		fields.read(reader);

		while(fields.getFirstLine() != null && fields.getFirstLine().length() == 0) {
			System.out.println("GOT BLANK FIRST LINE, TRYING AGAIN");
			reader.resetByteCount();
			reader.resetStartTime();
			fields.read(reader);
		}

		// Set before listeners fire; sendErrorResponse relies on this start time being nonzero.
		event.setStartTime(reader.getStartTime());
		this.server.fireTransactionConnect(event);
		event.setRequestHeader(fields);
		event.setRequestHeaderSize((int)reader.getByteCount());
	}

	/**
	 * Splits the first line on whitespace and returns the target. A two-token line is read as
	 * method plus version with an empty target, e.g. "GET HTTP/1.0" gives target "". Fewer than
	 * two tokens throws, and tokens after the third are ignored.
	 */
	protected String parseRequestLine(ProxyEvent event) throws ProxyException {
		String firstLine;
		if ((firstLine = ((HttpFields)event.getRequestHeader()).getFirstLine()) == null) {
			throw new ProxyException("Invalid first line in request");
		} else {
			StringTokenizer tokenizer = new StringTokenizer(firstLine);

			String version;
			String method;
			String target;
			try {
				method = tokenizer.nextToken();
				target = tokenizer.nextToken();
				if (tokenizer.hasMoreTokens()) {
					version = tokenizer.nextToken();
				} else {
					version = target;
					target = "";
				}
			} catch (NoSuchElementException e) {
				throw new ProxyException("Invalid first line in request: " + firstLine);
			}

			event.setMethod(method);
			event.setProtocolVersion(version);
			return target;
		}
	}

	protected void parseRequestUrl(ProxyEvent event, String target) throws ProxyException {
		URL url;
		try {
			// The target must be an absolute URL; a bare path such as "/index.html" is rejected as
			// malformed.
			url = new URL(target);
		} catch (MalformedURLException e) {
			throw new ProxyException("Malformed request URL \"" + target + "\"");
		}

		String protocol = url.getProtocol();
		event.setHost(url.getHost());
		// URL.getPort gives -1 when the URL omits a port, which is why the scheme default is
		// stored separately.
		event.setPort(url.getPort());
		event.setFile(url.getFile());
		event.setProtocol(protocol);

		try {
			event.setDefaultPort(url.getDefaultPort());
		} catch (NoSuchMethodError e) {
			// Without getDefaultPort, only http gets a default of 80.
			if (protocol.equals("http")) {
				event.setDefaultPort(80);
			}
		}

		if (url.getFile().length() == 0) {
			event.setPath("/");
		}

	}

	/**
	 * Hook for subclasses, called after the URL is parsed and the address listeners have fired,
	 * but before the URL and header listeners fire.
	 */
	protected void onRequestParsed(ProxyEvent event) {
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
