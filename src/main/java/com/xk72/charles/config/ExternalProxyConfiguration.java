/*
 * Holds the on/off switch for upstream proxying, a bypass domain list, and one endpoint per
 * protocol in a HashMap. ProxyServerConfigurer copies that map into the listener's registry only
 * when enabled is true, but passes the bypass list in either case. getConfiguration creates
 * endpoints on demand, so it never returns null; the raw map holds only protocols that were looked
 * up or set.
 */
package com.xk72.charles.config;

import com.xk72.proxy.MutableProxyEndpoint;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Upstream (external) proxy settings.
 */
public class ExternalProxyConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts false, so a fresh configuration gives the listener no upstream endpoints.
	 */
	private boolean enabled;
	private List bypassDomains = new ArrayList();
	/** Protocol ("http", "https", "socks") to endpoint. */
	private HashMap configurations = new HashMap();

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public List getBypassDomains() { return bypassDomains; }
	public void setBypassDomains(List bypassDomains) { this.bypassDomains = bypassDomains; }
	public HashMap getConfigurations() { return configurations; }
	public void setConfigurations(HashMap configurations) { this.configurations = configurations; }

	/**
	 * The endpoint for the protocol; an empty one is created for a protocol not yet set.
	 */
	public MutableExternalProxyConfigurationImpl getConfiguration(String protocol) {
		MutableExternalProxyConfigurationImpl c = (MutableExternalProxyConfigurationImpl) configurations.get(protocol);
		// The new endpoint is stored, not just returned, so edits made to it are kept. A plain
		// lookup therefore adds an entry: getConfiguration("https") on an empty map gives an
		// endpoint with active false, host null and port 0, and the map size becomes 1.
		if (c == null) {
			c = new MutableExternalProxyConfigurationImpl();
			configurations.put(protocol, c);
		}
		return c;
	}

	/**
	 * Replaces any endpoint already stored for the protocol.
	 */
	public void setConfiguration(String protocol, MutableExternalProxyConfigurationImpl c) {
		configurations.put(protocol, c);
	}

	/**
	 * One upstream proxy endpoint; port 0 means unset.
	 */
	public static class MutableExternalProxyConfigurationImpl implements MutableProxyEndpoint, Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Per-endpoint flag, separate from the enabled switch of the outer configuration.
		 */
		private boolean active;
		private String host;
		private int port;
		private boolean requiresAuthentication;
		private String username;
		private String password;

		public boolean isActive() { return active; }
		public void setActive(boolean active) { this.active = active; }
		public String getHost() { return host; }
		public void setHost(String host) { this.host = host; }
		public int getPort() { return port; }
		public void setPort(int port) { this.port = port; }
		public boolean isRequiresAuthentication() { return requiresAuthentication; }
		public void setRequiresAuthentication(boolean requires) { this.requiresAuthentication = requires; }
		public String getUsername() { return username; }
		public void setUsername(String username) { this.username = username; }
		public String getPassword() { return password; }
		public void setPassword(String password) { this.password = password; }

		/**
		 * Resolves the host again on every call and throws UnknownHostException when the name
		 * cannot be resolved.
		 */
		public InetAddress getInetAddress() throws UnknownHostException {
			return InetAddress.getByName(host);
		}

		/**
		 * An editable copy.
		 */
		public MutableExternalProxyConfigurationImpl getMutable() {
			// Copies every field one by one, so later setter calls on the copy leave this endpoint
			// unchanged.
			MutableExternalProxyConfigurationImpl copy = new MutableExternalProxyConfigurationImpl();
			copy.setActive(active);
			copy.setHost(host);
			copy.setPort(port);
			copy.setRequiresAuthentication(requiresAuthentication);
			copy.setUsername(username);
			copy.setPassword(password);
			return copy;
		}
	}
}
