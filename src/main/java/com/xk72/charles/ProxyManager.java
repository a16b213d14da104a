package com.xk72.charles;

import com.xk72.charles.config.AccessControlConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.lib.IPRange;
import com.xk72.charles.lib.LocationMatcher;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.charles.model.TransactionStartTimeComparator;
import com.xk72.charles.util.SocketAttributes;
import com.xk72.proxy.OrderedListenerGroup;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.ProxyListenerGroup;
import com.xk72.proxy.server.ProxyServer;
import com.xk72.proxy.socks.SocksProxyServer;
import com.xk72.proxy.ssl.server.SslProxyServer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.lang.ref.Reference;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Owns the proxy listeners and their settings. The listeners ask it for access control, and
 * report every exchange to the tools' filters and to the recorder, which records it into the
 * recording session.
 */
public class ProxyManager {

	/** Socket attribute: a Reference to the Session to record the connection's transactions into. */
	public static final String RECORD_IN_SESSION = "com.xk72.charles.ProxyManager.RECORD_IN_SESSION";
	/** Transaction property set on a repeat the user wants selected. */
	public static final String SELECT_PROPERTY = "Select";
	/** Event attribute: the Transaction that the recorder keeps for an exchange. */
	public static final String TRANSACTION_KEY = "com.xk72.charles.ProxyManager.TRANSACTION";
	/**
	 * Request header with instructions for the recorder. It is removed from the request header
	 * once seen.
	 */
	private static final String META_HEADER = "X-Charles-Meta";
	/**
	 * Placed before the configured transparent ports when the defaults are enabled.
	 */
	private static final int[] DEFAULT_TRANSPARENT_HTTP_PORTS = {80, 443, 8080, 8443};

	private CharlesContext ctx;
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private SslProxyServer httpServer;
	private SocksProxyServer socksServer;
	private List ipRanges = new ArrayList();
	private boolean throttling;
	private Session recordingSession;
	/** The tools' filters, in their order. */
	private final OrderedListenerGroup filters = new OrderedListenerGroup();
	/** What every listener reports to: the filters, then the recorder. */
	private final ProxyListenerGroup connectionContext = new ProxyListenerGroup();
	private final List services = new ArrayList();

	public ProxyManager(CharlesContext ctx) {
		this.ctx = ctx;
		connectionContext.addListener(filters);
		connectionContext.addListener(new Recorder());
	}

	/**
	 * Starts the listeners with the access control, external proxy, the start-up throttling and
	 * the first recording session.
	 * Failures are reported through the context.
	 */
	public void initialize() {
		applyAccessControlSettings();
		// Must be set before reconfigure creates the listeners, because setUp applies it to each
		// new one.
		throttling = ctx.getConfiguration().getStartupConfiguration().isThrottling();
		// the first session records from the listeners' start; the main window shows it
		if (ctx.getConfiguration().getStartupConfiguration().isNewSession())
			recordingSession = new Session();
		reconfigure();
	}

	private void setUp(ProxyServer server) {
		// Runs once for each new listener. Later changes go through updateThrottling and
		// applyExternalProxySettings.
		server.setConfiguration(this);
		server.setConnectionContext(connectionContext);
		ProxyServerConfigurer.applyExternalProxy(server, ctx.getConfiguration().getExternalProxyConfiguration());
		applyThrottling(server);
	}

	private void applyThrottling(ProxyServer server) {
		ProxyServerConfigurer.applyThrottling(server, ctx.getConfiguration().getThrottlingConfiguration());
		server.setThrottled(throttling);
	}

	/**
	 * Binds the listeners to the configured ports and applies the listener options. Returns false,
	 * having reported it, if a listener could not be bound.
	 */
	public boolean reconfigure() {
		ProxyConfiguration pc = ctx.getConfiguration().getProxyConfiguration();
		boolean ok = true;
		if (httpServer == null) {
			httpServer = new SslProxyServer();
			setUp(httpServer);
		}
		httpServer.setSslInterceptEnabled(pc.isDecryptSSL());
		try {
			// Port 0 asks for a dynamic port. getActiveHTTPPort reports the port actually bound.
			httpServer.listen(pc.isDynamicHTTPPort() ? 0 : pc.getPort());
		} catch (IOException e) {
			// A failed bind is reported, and the SOCKS listener is still tried.
			ctx.error("Failed to start the HTTP proxy on port " + pc.getPort() + ": " + e.getMessage());
			ok = false;
		}
		if (pc.isEnableSOCKSProxy()) {
			if (socksServer == null) {
				socksServer = new SocksProxyServer();
				setUp(socksServer);
			}
			socksServer.setSslInterceptEnabled(pc.isDecryptSSL());
			socksServer.setTransparentHttpPorts(transparentHttpPorts(pc));
			try {
				socksServer.listen(pc.isDynamicSOCKSPort() ? 0 : pc.getSOCKSPort());
			} catch (IOException e) {
				ctx.error("Failed to start the SOCKS proxy on port " + pc.getSOCKSPort() + ": " + e.getMessage());
				ok = false;
			}
		} else if (socksServer != null) {
			// With SOCKS off, the listener is stopped and dropped, so enabling it again creates a
			// fresh one through setUp.
			try {
				socksServer.stop();
			} catch (IOException e) {
				ctx.error(e);
			}
			// Dropped even if stop failed.
			socksServer = null;
		}
		// Services get only the SSL setting here.
		for (Iterator it = services(); it.hasNext();) {
			((ProxyService) it.next()).setDecryptSSL(pc.isDecryptSSL());
		}
		return ok;
	}

	private static int[] transparentHttpPorts(ProxyConfiguration pc) {
		if (!pc.isEnableSOCKSTransparentHTTPProxying()) {
			return new int[0];
		}
		// Defaults come first, then the configured ports, and a port given in both appears twice.
		// E.g. defaults plus {8888} give 80, 443, 8080, 8443, 8888.
		int[] own = pc.getSocksTransparentHTTPProxyPorts() != null ? pc.getSocksTransparentHTTPProxyPorts() : new int[0];
		int[] defaults = pc.isDefaultSOCKSTransparentHTTPProxyPorts() ? DEFAULT_TRANSPARENT_HTTP_PORTS : new int[0];
		int[] ports = new int[defaults.length + own.length];
		System.arraycopy(defaults, 0, ports, 0, defaults.length);
		System.arraycopy(own, 0, ports, defaults.length, own.length);
		return ports;
	}

	private static int port(ProxyServer server) {
		return server != null && server.isRunning() ? server.getListenPort() : -1;
	}

	/** The bound HTTP port, or -1 when the listener is not running. */
	public int getActiveHTTPPort() {
		return port(httpServer);
	}

	/** The bound SOCKS port, or -1 when the listener is not running. */
	public int getActiveSOCKSPort() {
		return port(socksServer);
	}

	public void applyAccessControlSettings() {
		AccessControlConfiguration acl = ctx.getConfiguration().getAccessControlConfiguration();
		// A copy, so edits to the settings apply only when this is called again. The field is
		// replaced, not changed, so a check already running keeps its list.
		ipRanges = acl.getIpRanges() != null ? new ArrayList(acl.getIpRanges()) : new ArrayList();
	}

	private Iterator servers() {
		List list = new ArrayList();
		if (httpServer != null) {
			list.add(httpServer);
		}
		if (socksServer != null) {
			list.add(socksServer);
		}
		return list.iterator();
	}

	private synchronized Iterator services() {
		// Copied under the lock, so callers can iterate without the lock while services are added
		// or removed.
		return new ArrayList(services).iterator();
	}

	public void applyExternalProxySettings() {
		for (Iterator it = servers(); it.hasNext();) {
			ProxyServerConfigurer.applyExternalProxy((ProxyServer) it.next(), ctx.getConfiguration().getExternalProxyConfiguration());
		}
		for (Iterator it = services(); it.hasNext();) {
			((ProxyService) it.next()).applyExternalProxy(ctx.getConfiguration().getExternalProxyConfiguration());
		}
	}

	public boolean isThrottling() {
		return throttling;
	}

	public void setThrottling(boolean throttling) {
		boolean old = this.throttling;
		this.throttling = throttling;
		// Listeners are updated before the change event fires.
		updateThrottling();
		// PropertyChangeSupport fires no event when the value has not changed.
		changes.firePropertyChange("throttling", Boolean.valueOf(old), Boolean.valueOf(throttling));
	}

	/**
	 * Applies the current throttling configuration, or none when throttling is off, to every
	 * listener.
	 */
	public void updateThrottling() {
		for (Iterator it = servers(); it.hasNext();) {
			applyThrottling((ProxyServer) it.next());
		}
		// Services get null when throttling is off.
		for (Iterator it = services(); it.hasNext();) {
			((ProxyService) it.next()).applyThrottling(throttling ? ctx.getConfiguration().getThrottlingConfiguration() : null);
		}
	}

	/** The session transactions are recorded into; null when recording is off. */
	public Session getRecordingSession() {
		return recordingSession;
	}

	/** Setting the same session again tells the listeners of it anew. */
	public void setRecordingSession(Session session) {
		Session old = recordingSession;
		recordingSession = session;
		// Passing null as the old value forces the event, because PropertyChangeSupport drops
		// events whose old and new values are equal.
		changes.firePropertyChange("recordingSession", old == session ? null : old, session);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		changes.addPropertyChangeListener(l);
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener l) {
		changes.addPropertyChangeListener(name, l);
	}

	public synchronized void addProxyService(ProxyService service) {
		services.add(service);
	}

	public synchronized void removeProxyService(ProxyService service) {
		services.remove(service);
	}

	/** The listener every proxy listener reports to: the tools' filters, then the recorder. */
	public ProxyListener getConnectionContext() {
		return connectionContext;
	}

	/** Adds a tool's filter; filters run in their order. */
	public void addToolFilter(ProxyListener filter) {
		filters.addListener(filter);
	}

	public void removeToolFilter(ProxyListener filter) {
		filters.removeListener(filter);
	}

	/**
	 * The session to record an exchange into: the one tagged on the client connection, else the
	 * recording session; null for none.
	 */
	private Session sessionFor(final ProxyEvent e) {
		// An unconnected socket that answers only the port, local port and address from the event,
		// used to query SocketAttributes.
		Socket client = new Socket() {
			public int getPort() { return e.getClientPort(); }
			public int getLocalPort() { return e.getClientLocalPort(); }
			public InetAddress getInetAddress() { return e.getClientAddress(); }
		};
		// Without a client address there is no lookup, and the recording session is used.
		Object tagged = e.getClientAddress() != null ? SocketAttributes.getAttribute(client, RECORD_IN_SESSION) : null;
		// A cleared Reference falls back to the recording session.
		if (tagged instanceof Reference && ((Reference) tagged).get() != null) {
			return (Session) ((Reference) tagged).get();
		}
		// May be null, in which case nothing is recorded.
		return recordingSession;
	}

	/**
	 * Adds the transaction; beyond the maximum the oldest go, with the Paths and Host they leave
	 * empty.
	 */
	private void record(Session session, Transaction t) {
		session.addTransaction(t);
		// Zero or less means there is no limit.
		int max = ctx.getConfiguration().getRecordingConfiguration().getMaxTransactions();
		if (max <= 0) {
			return;
		}
		TransactionCollector collector = new TransactionCollector();
		collector.collectNode(session);
		List all = collector.getCollected();
		// Sorted oldest first, so the first size - max are removed. E.g. max 100 with 103
		// transactions removes the three earliest.
		Collections.sort(all, new TransactionStartTimeComparator());
		for (int i = 0; i < all.size() - max; i++) {
			ModelNode node = (ModelNode) all.get(i);
			ModelNode parent = node.getParent();
			node.remove();
			// Remove each parent left empty, working upward and stopping at the session itself.
			while (parent != null && parent != session && parent.isEmpty()) {
				node = parent;
				parent = node.getParent();
				node.remove();
			}
		}
	}

	/**
	 * Records each exchange into a Transaction under its Host and Paths, unless its host is ignored.
	 */
	private class Recorder extends ProxyAdapter {
		private Transaction transaction(ProxyEvent e) {
			return (Transaction) e.getAttribute(TRANSACTION_KEY);
		}

		public void receivedRequestURL(ProxyEvent e) {
			Session session = sessionFor(e);
			RecordingConfiguration rc = ctx.getConfiguration().getRecordingConfiguration();
			// An exchange that already holds a transaction is not recorded again, and ignored
			// hosts get none.
			if (session == null || transaction(e) != null
					|| LocationMatcher.matches(e.getProtocol(), e.getHost(), e.getPortOrDefault(), e.getPath(), rc.getIgnoreHosts().getLocationPatterns())) {
				return;
			}
			Transaction t = new Transaction();
			t.receivedRequestURL(e);
			// Set before record, so every later event finds it. Events without it do nothing.
			e.setAttribute(TRANSACTION_KEY, t);
			record(session, t);
		}

		public void receivedRequestHeader(ProxyEvent e) {
			Transaction t = transaction(e);
			if (t == null) {
				return;
			}
			String meta = e.getRequestHeader() != null ? e.getRequestHeader().getField(META_HEADER) : null;
			if (meta != null) {
				// Removed whether or not it asks for selection.
				e.getRequestHeader().removeField(META_HEADER);
				// A substring test: "select=true" anywhere in the value counts.
				if (meta.indexOf("select=true") != -1) {
					t.putProperty(SELECT_PROPERTY, Boolean.TRUE);
				}
			}
			t.receivedRequestHeader(e);
		}

		public void receivingRequestBody(ProxyEvent e) {
			if (transaction(e) != null) {
				transaction(e).receivingRequestBody(e);
			}
		}

		public void receivedRequest(ProxyEvent e) {
			if (transaction(e) != null) {
				transaction(e).receivedRequest(e);
			}
		}

		public void receivedResponseHeader(ProxyEvent e) {
			if (transaction(e) != null) {
				transaction(e).receivedResponseHeader(e);
			}
		}

		public void receivingResponseBody(ProxyEvent e) {
			if (transaction(e) != null) {
				transaction(e).receivingResponseBody(e);
			}
		}

		public void receivedResponse(ProxyEvent e) {
			if (transaction(e) != null) {
				transaction(e).receivedResponse(e);
			}
		}

		public void transactionComplete(ProxyEvent e) {
			if (transaction(e) != null) {
				transaction(e).afterTransaction(e);
			}
		}

		public void transactionException(ProxyEvent e) {
			if (transaction(e) != null) {
				// A failed exchange is finished the same way as a completed one.
				transaction(e).afterTransaction(e);
			}
		}

		public void cancelTransaction(ProxyEvent e) {
			if (transaction(e) != null) {
				// A cancelled exchange is taken out of the session.
				transaction(e).remove();
			}
		}
	}

	/**
	 * ACL: the local machine is always allowed, other clients when an IPRange of the access
	 * control settings contains them.
	 */
	public boolean isAccessAllowed(InetAddress address) {
		// Loopback and wildcard addresses are allowed without checking the ranges.
		if (address.isLoopbackAddress() || address.isAnyLocalAddress()) {
			return true;
		}
		// Read once, so a single check uses one list even if the settings are applied again
		// meanwhile.
		List ranges = ipRanges;
		for (int i = 0; i < ranges.size(); i++) {
			// Null entries are skipped.
			if (ranges.get(i) != null && ((IPRange) ranges.get(i)).contains(address)) {
				return true;
			}
		}
		return false;
	}
}
