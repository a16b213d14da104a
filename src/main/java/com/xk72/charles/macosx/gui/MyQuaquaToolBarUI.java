package com.xk72.charles.macosx.gui;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * The toolbar UI put in place for the Quaqua look and feel: every button on the toolbar gets the
 * ToolBarButtonBorder, which draws only the selected state.
 */
public class MyQuaquaToolBarUI extends BasicToolBarUI {
    /**
     * One border instance shared by every button on this toolbar.
     */
    private final Border buttonBorder = new ToolBarButtonBorder();

    public static ComponentUI createUI(JComponent c) {
        return new MyQuaquaToolBarUI();
    }

    protected void setBorderToRollover(Component c) {
        super.setBorderToRollover(c);
        // Runs after super, so our border replaces the one super has just installed, in both
        // rollover modes.
        setButtonBorder(c);
    }

    protected void setBorderToNonRollover(Component c) {
        super.setBorderToNonRollover(c);
        setButtonBorder(c);
    }

    private void setButtonBorder(Component c) {
        // Only buttons get the border; other toolbar components keep what super set.
        if (c instanceof AbstractButton) {
            ((AbstractButton) c).setBorder(buttonBorder);
        }
    }
}
