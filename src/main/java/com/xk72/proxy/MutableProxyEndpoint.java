package com.xk72.proxy;

/**
 * MutableProxyEndpoint: a ProxyEndpoint whose settings can be changed.
 */
public interface MutableProxyEndpoint extends ProxyEndpoint {
			
	/**
	 * Each setter pairs with a getter declared in ProxyEndpoint.
	 */
	public void setActive(boolean active);

	public void setHost(String host);
		
	public void setPassword(String password);	
		
	public void setPort(int port);
		
	public void setRequiresAuthentication(boolean requires);
		
	public void setUsername(String username);
		
}
