package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.ActionSwitchboard;

/**
 * Fills the switchboard's slots and menus while its pane is the selected one.
 */
public interface SwitchingMenuProvider {

    /**
     * Receives the shared switchboard and fills its slots and menus for this pane.
     */
    void switchActions(ActionSwitchboard switchboard);
}
