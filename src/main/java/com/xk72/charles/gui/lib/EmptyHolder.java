package com.xk72.charles.gui.lib;

/**
 * Declares no members and holds no state or behaviour.
 */
final class EmptyHolder {}
