/*
 * Fills the Tools menu from the context's user tools in list order. Each tool gets a
 * ToolCheckBoxMenuItem, and each null entry becomes a separator, as ProxyMenu does for proxy
 * tools.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.tools.gui.ToolCheckBoxMenuItem;
import com.xk72.charles.tools.lib.Tool;

import java.util.List;

import javax.swing.JMenu;

public class ToolsMenu extends JMenu {

    public ToolsMenu(String title, final CharlesFrame frame, final CharlesContext context) {
        super(title);

        // a null entry in the tool list marks a separator
        for (Tool tool : (List<Tool>) context.getUserTools()) {
            if (tool != null)
                add(new ToolCheckBoxMenuItem(tool, true));
            else
                addSeparator();
        }
    }
}
