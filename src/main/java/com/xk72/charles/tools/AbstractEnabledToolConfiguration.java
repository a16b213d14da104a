/*
 * Holds one enabled flag. setActive, setEnabled and setToolEnabled all write it through
 * setToolEnabled, so a subclass overriding setToolEnabled intercepts all three.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.AbstractConfiguration;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

public class AbstractEnabledToolConfiguration extends AbstractConfiguration implements EnabledToolConfiguration {

    private boolean _toolEnabled;

    public void setActive(boolean enabled) {
        setToolEnabled(enabled);
    }

    public boolean isToolEnabled() {
        return _toolEnabled;
    }

    public void setToolEnabled(boolean enabled) {
        _toolEnabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        setToolEnabled(enabled);
    }
}
