package com.xk72.charles.tools.lib;

/**
 * Something a toggle can switch on and off.
 */
public interface Activatable {

    /**
     * True switches on, false switches off.
     */
    public void activate(boolean active);

}
