package com.xk72.charles.tools;

import java.util.List;

/**
 * Supplies tools from a plugin; null entries in the list are menu separators.
 */
public interface ToolProvider {

    /**
     * Callers must allow null entries in this list, since they stand for separators.
     */
    public List getTools();

}
