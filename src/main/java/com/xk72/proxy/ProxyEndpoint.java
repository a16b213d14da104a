/*
 * Describes a proxy endpoint: host, port, optional credentials and an active flag. It also
 * provides scheme name constants, and getMutable gives the changeable configuration.
 */
package com.xk72.proxy;

import com.xk72.charles.config.ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * ProxyEndpoint
 */
public interface ProxyEndpoint {

	public static final String HTTP_SCHEME = "http";
	public static final String HTTPS_SCHEME = "https";
	public static final String SOCKS_SCHEME = "socks";

	public boolean isActive();

	public String getHost();

	/**
	 * Resolving the host may fail with UnknownHostException.
	 */
	public InetAddress getInetAddress() throws UnknownHostException;

	public String getPassword();

	public int getPort();

	public boolean isRequiresAuthentication();

	public String getUsername();

	public MutableExternalProxyConfigurationImpl getMutable();
	
}
