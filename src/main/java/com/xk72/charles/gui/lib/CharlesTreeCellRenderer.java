/*
 * A tree cell renderer that uses icons from the "tree" icon set: "generic" for leaves,
 * "folderopen" for expanded branches and "folderclosed" for collapsed ones.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CharlesTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * The superclass sets the text and colours first, and then the default icon is replaced.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focused) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
        if (leaf) {
            setIcon(Icons.getIcon("generic", "tree"));
        } else if (expanded) {
            setIcon(Icons.getIcon("folderopen", "tree"));
        } else {
            setIcon(Icons.getIcon("folderclosed", "tree"));
        }
        return this;
    }
}
