/*
 * Declares an empty package-private class with no members.
 */
package com.xk72.charles.gui.session.actions;

final class SessionActions {
}
