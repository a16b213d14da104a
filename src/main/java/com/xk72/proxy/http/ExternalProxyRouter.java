/*
 * Adds a Basic Proxy-Authorization field to outgoing headers when the external proxy configured
 * for the given protocol requires authentication, built from the configured username and password
 * joined by a colon.
 */
package com.xk72.proxy.http;

import com.xk72.charles.config.ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl;
import com.xk72.proxy.ContentEncoding;
import com.xk72.proxy.server.ExternalProxyAware;
import com.xk72.proxy.util.Base64Encoder;

public final class ExternalProxyRouter {
	public static void addProxyAuthorization(ExternalProxyAware server, String protocol, ContentEncoding fields) {
		MutableExternalProxyConfigurationImpl config;
		if ((config = server.getExternalProxy(protocol)).isRequiresAuthentication()) {
			String credentials = config.getUsername() + ":" + config.getPassword();
			// getBytes uses the platform default charset, so non-ASCII credentials encode
			// differently across platforms.
			String encoded = Base64Encoder.encode(credentials.getBytes());
			fields.addField("Proxy-Authorization", "Basic " + encoded);
		}

	}
}
