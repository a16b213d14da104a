package com.xk72.charles.model;

/**
 * The top Path of the recorded URLs of one protocol://host[:port].
 */
public class Host extends Path {
	private static final long serialVersionUID = 1L;

	private String protocol;
	private String hostName;
	/** -1 when the URL gave no port. */
	private int port;
	private int actualPort;

	public Host(String protocol, String hostName, int port, int actualPort) {
		// getFullPathName stops before a Host and toString is overridden here, so this null name
		// is never used.
		super(null);
		this.protocol = protocol;
		this.hostName = hostName;
		this.port = port;
		this.actualPort = actualPort;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPort() {
		return port;
	}

	public int getActualPort() {
		return actualPort;
	}

	public String toString() {
		return protocol + "://" + hostName + (port != -1 ? ":" + port : "");
	}
}
