package com.xk72.proxy.server;

import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.ProxySocket;
import com.xk72.proxy.http.HttpProxyHandler;
import com.xk72.throttle.ThrottleableSocket;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plain HTTP proxy listener. While throttled, its upstream connections are slowed.
 */
public class ProxyServer extends ExternalProxyAware {

	/**
	 * Volatile because connectDirect reads it without holding the lock.
	 */
	private volatile boolean throttled;
	/** Host pattern ("*" wildcards; null for every host) to {bandwidthDown, bandwidthUp, utilisationDown, utilisationUp, latency, mtu}. */
	private final Map throttles = new LinkedHashMap();
	private ProxyListener connectionContext;

	protected ConnectionHandler createHandler() {
		return new HttpProxyHandler(this);
	}

	public boolean isThrottled() {
		return throttled;
	}

	public void setThrottled(boolean throttled) {
		this.throttled = throttled;
	}

	/**
	 * Sets the throttle for hosts matching the pattern, or for every other host when it is null.
	 * Bandwidths are in kbit/s, utilisations in %, latency in ms, mtu in bytes.
	 */
	public synchronized void setThrottle(String hostPattern, double bandwidthDown, double bandwidthUp, int utilisationDown, int utilisationUp, int latency, int mtu) {
		// Putting an existing pattern again replaces its values but keeps its place in the
		// matching order.
		throttles.put(hostPattern, new double[] { bandwidthDown, bandwidthUp, utilisationDown, utilisationUp, latency, mtu });
	}

	public synchronized void clearThrottles() {
		throttles.clear();
	}

	/**
	 * The listener shared with the other listeners of the application (its recorder and tools); it
	 * replaces the one set before.
	 */
	public synchronized void setConnectionContext(ProxyListener context) {
		// The old listener is removed first, so it stops getting events before the new one is
		// added.
		if (connectionContext != null) {
			removeListener(connectionContext);
		}
		connectionContext = context;
		if (context != null) {
			addListener(context);
		}
	}

	/**
	 * The first matching pattern in insertion order wins; the null entry is the fallback, and when
	 * that is missing there is no throttle.
	 */
	private synchronized double[] findThrottle(String host) {
		for (Iterator i = throttles.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry)i.next();
			String pattern = (String)entry.getKey();
			// Case-insensitive match on the whole host: "*.test" becomes ".*\.test", which matches
			// "a.test" but not "test".
			if (pattern != null && host != null && host.toLowerCase().matches(pattern.toLowerCase().replace(".", "\\.").replace("*", ".*"))) {
				return (double[])entry.getValue();
			}
		}
		return (double[])throttles.get(null);
	}

	protected ProxySocket connectDirect(String protocol, InetAddress address, String host, int port) {
		// Throttles are looked up only while throttled; with no matching entry the connection is a
		// plain one.
		double[] t = throttled ? findThrottle(host) : null;
		if (t == null) {
			return super.connectDirect(protocol, address, host, port);
		}
		try {
			// Values are stored as doubles, so the integer settings are cast back here.
			return new ThrottleableSocket(address, port, t[0], t[1], (int)t[2], (int)t[3], (int)t[4], (int)t[5]);
		} catch (Throwable e) {
			// The constructor's checked IOException goes up without being declared.
			throw ProxyServer.<RuntimeException>sneakyThrow(e);
		}
	}

	// passes checked exceptions on without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
