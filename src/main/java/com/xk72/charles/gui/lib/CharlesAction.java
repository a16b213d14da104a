package com.xk72.charles.gui.lib;

import javax.swing.AbstractAction;

/**
 * Action with a name and a tooltip.
 */
public abstract class CharlesAction extends AbstractAction {

    public CharlesAction(String name, String shortDescription) {
        super(name);
        // Buttons and menu items built from the action show this as their tooltip.
        putValue(SHORT_DESCRIPTION, shortDescription);
    }
}
