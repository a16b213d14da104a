package com.xk72.charles.tools.lib;

import java.util.EventListener;

/**
 * Told whenever a tool's active state flips.
 */
public interface ToolListener extends EventListener {

    /**
     * The tool has switched on.
     */
    public void toolActivated(Tool tool);

    /**
     * The tool has switched off.
     */
    public void toolDeactivated(Tool tool);

}
