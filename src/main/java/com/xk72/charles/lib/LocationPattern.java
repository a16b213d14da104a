package com.xk72.charles.lib;

import java.io.Serializable;

/**
 * A location written as "[protocol://]host[:port][/path]", where host and path may hold the
 * wildcards '*' and '?'. Disabled patterns match nothing.
 */
public interface LocationPattern extends Cloneable, Serializable {
    String getPattern();

    boolean isEnabled();

    /**
     * Redeclared public so a pattern can be copied through the interface, since Object.clone is
     * protected.
     */
    Object clone();
}
