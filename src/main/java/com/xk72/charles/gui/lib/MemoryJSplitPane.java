/*
 * Provides a JSplitPane that restores its divider position from the user-interface configuration
 * under the given key, falling back to the default when the key is absent.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import javax.swing.JSplitPane;

public class MemoryJSplitPane extends JSplitPane
{

    public MemoryJSplitPane(int orientation, String key, int defaultDividerLocation)
    {
        super(orientation);
        int dividerLocation = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getIntProperty(key, defaultDividerLocation);
        setDividerLocation(dividerLocation);
        // Added after setDividerLocation, so the initial restore does not reach this listener.
        addPropertyChangeListener("dividerLocation", new SplitPaneDividerListener(this, key));
    }
}
