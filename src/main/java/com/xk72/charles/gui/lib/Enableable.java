package com.xk72.charles.gui.lib;

/**
 * Something a settings switch can turn on and off.
 */
public interface Enableable {

    /**
     * Has the signature of Component.setEnabled, so any Swing component that declares this
     * interface already implements it.
     */
    void setEnabled(boolean enabled);
}
