package com.xk72.charles.gui.lib;

import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * Layouts, borders and text for panels and dialogs. Panel layouts stack their components in one
 * column that fills the width; constraints are added to the defaults, and a nested layout has
 * no insets of its own.
 */
public final class SwingFactory {

    private SwingFactory() {
    }

    public static LayoutManager createPanelLayout() {
        return createPanelLayout(null, false);
    }

    public static LayoutManager createPanelLayout(String constraints, boolean nested) {
        // Example: createPanelLayout("gap 0", true) gives "wrap,fillx,ins 0,gap 0" with one
        // growing column.
        return new MigLayout(join("wrap,fillx" + (nested ? ",ins 0" : ""), constraints), "[fill,grow]");
    }

    /**
     * The dialog's content above its button bar; the content takes the spare height.
     */
    public static LayoutManager createDialogLayout(String constraints, boolean nested) {
        // Two rows: the first grows to fill the dialog, the second keeps the button bar at its own
        // height. "ins dialog" gives the platform's dialog insets.
        return new MigLayout(join("wrap,fill" + (nested ? ",ins 0" : ",ins dialog"), constraints), "[fill,grow]", "[fill,grow][]");
    }

    /**
     * Buttons placed in the platform's order by their "tag" constraints.
     */
    public static LayoutManager createButtonBarLayout(String constraints, boolean nested) {
        return new MigLayout(join("fillx,ins 0", constraints), "[grow]");
    }

    public static Border createTitledBorder(String title) {
        return BorderFactory.createTitledBorder(title);
    }

    /**
     * Read-only wrapped text in a small font, for explanations in forms.
     */
    public static JTextArea createTextArea(String text) {
        JTextArea area = new SmallTextArea(text);
        area.setEditable(false);
        area.setFocusable(false);
        // Word wrapping makes long explanations follow the form's width. With no border and no
        // background, the text reads as part of the form.
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setOpaque(false);
        area.setBorder(null);
        return area;
    }

    private static String join(String defaults, String constraints) {
        // Null constraints add nothing, so no trailing comma reaches MigLayout.
        return constraints == null ? defaults : defaults + "," + constraints;
    }
}
