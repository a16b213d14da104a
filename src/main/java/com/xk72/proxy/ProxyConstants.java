/*
 * Declares an empty, final, package-private class with no members.
 */
package com.xk72.proxy;

final class ProxyConstants {
	
}
