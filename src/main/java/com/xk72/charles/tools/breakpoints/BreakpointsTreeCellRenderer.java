/*
 * Renders breakpoint tree rows. Leaf nodes hold a PendingBreakpoint and get an icon, label and
 * tooltip from it, while other nodes keep what the base renderer set.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.TransactionIcons;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.Icons;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class BreakpointsTreeCellRenderer extends CharlesTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        if (leaf) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            PendingBreakpoint breakpoint = (PendingBreakpoint) node.getUserObject();
            String iconFilename = null;
            // Pending breakpoints show an upload or download icon by type; released ones take the
            // icon chosen for their transaction.
            if (!breakpoint.isReleased()) {
                if (breakpoint.getType() == 1) { // request breakpoint
                    iconFilename = "breakpoint_upload";
                } else {
                    iconFilename = "breakpoint_download";
                }
            } else {
                iconFilename = TransactionIcons.getIconName(breakpoint.getTransaction());
            }
            if (iconFilename != null) {
                setIcon(Icons.getIcon(iconFilename, "tree"));
            }
            if (breakpoint.getTransaction() != null) {
                setText(breakpoint.getTransaction().toString());
            }
            // The tooltip falls back to Unknown when there is no transaction.
            setToolTipText(breakpoint.toString());
        }

        return this;
    }
}
