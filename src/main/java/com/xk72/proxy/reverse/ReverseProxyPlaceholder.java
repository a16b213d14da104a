/*
 * Empty package-private class with no members; no code in it runs.
 */
package com.xk72.proxy.reverse;

final class ReverseProxyPlaceholder {
}
