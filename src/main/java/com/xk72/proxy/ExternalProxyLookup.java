package com.xk72.proxy;

import com.xk72.charles.config.ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl;

/**
 * Finds an appropriate external proxy server for any given host.
 */
public interface ExternalProxyLookup {
	
	/**
	 * Returns the external proxy for the protocol, from the registry given to setConfiguration.
	 */
	public MutableExternalProxyConfigurationImpl getExternalProxy(String protocol);
	
	public void setConfiguration(ExternalProxyRegistry registry);
	
	public boolean matchesHost(String host, String protocol);
	
}
