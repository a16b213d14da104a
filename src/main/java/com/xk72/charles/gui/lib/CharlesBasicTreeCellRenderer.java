/*
 * A tree cell renderer that shows expanded branch nodes in bold and all other nodes in the normal
 * font. It removes the default icons and adds a one-pixel left border. Both fonts are derived
 * lazily, once, from the renderer's own font.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CharlesBasicTreeCellRenderer extends DefaultTreeCellRenderer {

    private Font normalFont;
    private Font emphasisedFont;
    protected Border border = new EmptyBorder(0, 1, 0, 0);

    /**
     * If the renderer has no font yet, the fallback is Dialog, plain, size 10. The normal and bold
     * fonts keep the same family and size.
     */
    private void initFonts() {
        Font font = getFont();
        if (font == null) font = new Font("Dialog", Font.PLAIN, 10);
        normalFont = new Font(font.getFamily(), font.getStyle(), font.getSize());
        emphasisedFont = new Font(font.getFamily(), Font.BOLD, font.getSize());
    }

    protected Font normalFont() {
        if (normalFont == null) initFonts();
        return normalFont;
    }

    protected Font emphasisedFont() {
        if (emphasisedFont == null) initFonts();
        return emphasisedFont;
    }

    /**
     * The same component is configured and returned for every cell, so apply must set the font,
     * icon and border on each call.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focused) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
        apply(expanded, leaf);
        return this;
    }

    protected void apply(boolean expanded, boolean leaf) {
        // Only non-leaf, expanded nodes are bold; leaves and collapsed branches use the normal
        // font.
        if (!leaf && expanded) {
            setFont(emphasisedFont());
        } else {
            setFont(normalFont());
        }
        setIcon(null);
        setBorder(border);
    }
}
