package com.xk72.proxy.http;

import com.xk72.proxy.ContentEncoding;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxySocket;
import com.xk72.proxy.io.ClientOutputStream;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.server.ExternalProxyAware;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A reusable upstream connection that can also be opened as a tunnel (CONNECT), directly or
 * through the external HTTPS proxy.
 */
public abstract class HttpRemoteConnection extends UpstreamConnection {

	public HttpRemoteConnection(ExternalProxyAware proxyConfig) {
		super(proxyConfig);
	}

	public boolean needsNewConnection(ProxyEvent event) {
		// A connection is reused only for the same remote, and only while it is still active.
		return isOtherRemote(event) || !isActive();
	}

	public void handle(ProxyEvent event) throws ProxyException, IOException {
		connect(event);
	}

	public void connect(ProxyEvent event) throws IOException, ProxyException {
		super.handle(event);
	}

	/**
	 * Drops the connection so that it is not used again.
	 */
	public void invalidate() throws IOException {
		close();
	}

	/**
	 * Opens a plain tunnel to the event's host. Through an external proxy it sends CONNECT, with
	 * the client's Proxy-Authorization from the master event or else the configured credentials; a
	 * refusal is thrown with the proxy's reply for the client.
	 */
	protected void openTunnel(ProxyEvent event, ProxyEvent master) throws IOException, ProxyException {
		ProxySocket s;
		LineInputStream in;
		if (proxyConfig.matchesHost(event.getHost(), "https")) {
			// Cleared because the socket goes to the external proxy, not to the remote itself.
			address = null;
			port = 0;
			s = proxyConfig.connectViaExternalProxy("https");
			in = new LineInputStream(s.getInputStream());
			HttpFields request = new HttpFields();
			request.setFirstLine("CONNECT " + event.getHost() + ":" + event.getPortOrDefault() + " HTTP/1.0");
			ContentEncoding masterHeader = master != null ? master.getRequestHeader() : null;
			if (masterHeader != null && masterHeader.getField("Proxy-Authorization") != null) {
				request.addField("Proxy-Authorization", masterHeader.getField("Proxy-Authorization"));
			} else {
				ExternalProxyRouter.addProxyAuthorization(proxyConfig, "https", request);
			}
			request.write(s.getOutputStream());
			HttpFields reply = new HttpFields();
			// Blank lines before the status line are skipped.
			while (!reply.read(in)) {
			}
			// Any status but 200 counts as a refusal, including other 2xx codes.
			if (reply.getStatus() != 200) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				reply.write(buf);
				// Up to Content-Length body bytes are copied after the head so the client gets the
				// proxy's whole reply. A body cut short ends at end of stream.
				for (long n = reply.getLongField("Content-Length", 0L); n > 0; n--) {
					int b = in.read();
					if (b == -1) {
						break;
					}
					buf.write(b);
				}
				// Closed before the throw, since no field holds this socket yet.
				s.close();
				throw new ConnectRemoteConnection.ExternalProxyNegotiationException(buf.toByteArray());
			}
		} else {
			address = event.getRemoteAddress();
			port = event.getRemotePort();
			s = proxyConfig.connect("https", address, event.getHost(), port);
			in = new LineInputStream(s.getInputStream());
		}
		// The stream fields are set only once a tunnel is open. A refusal throws before reaching
		// here.
		peerSocket = s;
		socket = s;
		inputStream = s.getInputStream();
		outputStream = s.getOutputStream();
		requestReader = in;
		responseWriter = new ClientOutputStream(outputStream);
	}
}
