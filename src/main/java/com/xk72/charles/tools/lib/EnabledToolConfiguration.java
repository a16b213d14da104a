package com.xk72.charles.tools.lib;

/**
 * A tool configuration with an on/off flag.
 */
public interface EnabledToolConfiguration {

    /**
     * True when the tool is switched on.
     */
    public boolean isToolEnabled();

    public void setToolEnabled(boolean enabled);

}
