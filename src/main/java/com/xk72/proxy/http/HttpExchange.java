package com.xk72.proxy.http;

/**
 * Marks the classes that carry HTTP exchanges between a client and a remote.
 */
public interface HttpExchange {
}
