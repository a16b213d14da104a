/*
 * Serves one SOCKS 4, 4a or 5 client: it parses a CONNECT request, then either hands the socket to
 * a nested HTTP handler aimed at the target, when its port is transparent, or dials the target and
 * relays both ways with two StreamPump threads until either direction ends.
 */
package com.xk72.proxy.socks;

import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxySocket;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.StreamPump;
import com.xk72.proxy.server.ExternalProxyAware;
import com.xk72.proxy.ssl.SslHttpProxyHandler;
import com.xk72.proxy.util.HostResolver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Serves one SOCKS client: reads the CONNECT request, then either handles the connection as HTTP
 * or relays it to the target.
 */
final class SocksProxyHandler implements ConnectionHandler {

	private final SocksProxyServer server;

	SocksProxyHandler(SocksProxyServer server) {
		this.server = server;
	}

	public void handle(Socket socket) throws IOException, ProxyException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		InetAddress address = null;
		String host;
		int version = in.readUnsignedByte();
		int command;
		int port;
		if (version == 5) {
			boolean noAuth = false;
			// Each offered method byte is read; only method 0 (no authentication) is accepted, so
			// a client that does not offer it gets 0xFF and the connection ends.
			for (int n = in.readUnsignedByte(); n > 0; n--) {
				noAuth |= in.readUnsignedByte() == 0;
			}
			out.write(new byte[] { 5, (byte)(noAuth ? 0 : 0xFF) });
			out.flush();
			if (!noAuth) {
				return;
			}
			in.readUnsignedByte();
			command = in.readUnsignedByte();
			in.readUnsignedByte();
			int type = in.readUnsignedByte();
			if (type == 3) {
				byte[] name = new byte[in.readUnsignedByte()];
				in.readFully(name);
				host = new String(name, "ISO-8859-1");
			} else if (type == 1 || type == 4) {
				byte[] raw = new byte[type == 1 ? 4 : 16];
				in.readFully(raw);
				address = InetAddress.getByAddress(raw);
				host = address.getHostAddress();
			} else {
				reply(out, 5, 8);
				return;
			}
			port = in.readUnsignedShort();
		} else if (version == 4) {
			command = in.readUnsignedByte();
			port = in.readUnsignedShort();
			byte[] raw = new byte[4];
			in.readFully(raw);
			readString(in);
			// SOCKS 4a: an address 0.0.0.x means the host name follows the user id
			if (raw[0] == 0 && raw[1] == 0 && raw[2] == 0 && raw[3] != 0) {
				host = readString(in);
			} else {
				address = InetAddress.getByAddress(raw);
				host = address.getHostAddress();
			}
		} else {
			return;
		}
		// Only command 1 (CONNECT) is served; any other gets code 7, which SOCKS 4 reports as
		// rejected.
		if (command != 1) {
			reply(out, version, 7);
			return;
		}

		// Success must go out before the nested handler takes over the socket, since the client
		// waits for it before sending its HTTP.
		if (server.isTransparentHttpPort(port)) {
			reply(out, version, 0);
			new TransparentHttpHandler(server, host, port).handle(socket);
			return;
		}

		ProxySocket remote;
		try {
			// Name requests are resolved here; an UnknownHostException is an IOException but not a
			// ConnectException, so it is answered with code 4, while a refused connection gets 5.
			remote = server.connect("socks", address != null ? address : HostResolver.resolve(host), host, port);
		} catch (IOException e) {
			reply(out, version, e instanceof ConnectException ? 5 : 4);
			return;
		}
		try {
			reply(out, version, 0);
			StreamPump up = new StreamPump(socket.getInputStream(), remote.getOutputStream());
			StreamPump down = new StreamPump(remote.getInputStream(), out);
			// Holding down's monitor lets the notifyAll that down sends when it ends wake this
			// loop at once; the end of up is only seen at the next 100 ms timeout.
			synchronized (down) {
				while (up.isActive() && down.isActive()) {
					try {
						down.wait(100L);
					} catch (InterruptedException e) {
					}
				}
			}
		} finally {
			remote.close();
		}
	}

	/**
	 * Code 0 is success; SOCKS 4 knows only granted and rejected.
	 */
	private static void reply(OutputStream out, int version, int code) throws IOException {
		// SOCKS 5 replies take 10 bytes with address type 1 and a zero address and port; SOCKS 4
		// replies take 8, with 0x5A for code 0 and 0x5B for any other code.
		if (version == 5) {
			out.write(new byte[] { 5, (byte)code, 0, 1, 0, 0, 0, 0, 0, 0 });
		} else {
			out.write(new byte[] { 0, (byte)(code == 0 ? 0x5A : 0x5B), 0, 0, 0, 0, 0, 0 });
		}
		out.flush();
	}

	private static String readString(DataInputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Consumes the zero terminator without keeping it; end of stream before it throws
		// EOFException.
		for (int b = in.readUnsignedByte(); b != 0; b = in.readUnsignedByte()) {
			buf.write(b);
		}
		return buf.toString("ISO-8859-1");
	}

	/**
	 * HTTP without proxy framing: origin-form requests go to the SOCKS target, and TLS becomes a
	 * CONNECT to it.
	 */
	private static final class TransparentHttpHandler extends SslHttpProxyHandler {
		private final String host;
		private final int port;

		TransparentHttpHandler(ExternalProxyAware server, String host, int port) {
			super(server);
			this.host = host;
			this.port = port;
		}

		protected String parseRequestLine(ProxyEvent event) throws ProxyException {
			HttpFields requestHeader = (HttpFields)event.getRequestHeader();
			if (requestHeader.getFirstLine() == null) {
				// With no request line read, the request becomes a CONNECT to the SOCKS target so
				// the superclass tunnels it.
				requestHeader.setFirstLine("CONNECT " + host + ":" + port + " HTTP/1.0");
				// no header line was read, so nothing timed the request's start
				event.setStartTime(System.currentTimeMillis());
			}
			return super.parseRequestLine(event);
		}

		protected void parseRequestUrl(ProxyEvent event, String url) throws ProxyException {
			super.parseRequestUrl(event, url.startsWith("/") ? "http://" + (host.indexOf(':') != -1 ? "[" + host + "]" : host) + (port != 80 ? ":" + port : "") + url : url);
		}
	}
}
