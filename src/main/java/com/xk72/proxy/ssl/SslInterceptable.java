package com.xk72.proxy.ssl;

/**
 * Implemented by a proxy so that SslHttpProxyHandler can decide, per proxy, whether CONNECT
 * tunnels are decrypted.
 */
public interface SslInterceptable {

    public boolean isSslInterceptEnabled();
    
    public void setSslInterceptEnabled(boolean sslInterceptEnabled);
    
}
