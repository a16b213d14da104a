package com.xk72.charles.gui.lib;

import javax.swing.JPanel;

/**
 * One labelled row of a form; the subclass adds its label and fields to the form's panel.
 */
public abstract class FormRow {

    /**
     * Called with the form's panel; the row adds its components to it directly.
     */
    protected abstract void buildRow(JPanel panel);
}
