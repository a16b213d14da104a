package com.xk72.charles.gui.lib;

import javax.swing.JMenu;

/**
 * Menu whose items are replaced by whichever pane is selected.
 */
public class SwitchingMenu extends JMenu {

    /**
     * The name becomes the menu's label; items are added later, not here.
     */
    public SwitchingMenu(String name) {
        super(name);
    }
}
