package com.xk72.proxy.ssl;

/**
 * Empty class with no members or behaviour.
 */
final class PlaceholderMarker {
}
