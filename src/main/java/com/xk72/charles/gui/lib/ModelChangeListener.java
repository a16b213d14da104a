/*
 * On any change to the model it is registered with, lays out and repaints the helper's table,
 * whatever rows the event names.
 */
package com.xk72.charles.gui.lib;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Lays the table out again when its rows change.
 */
final class ModelChangeListener implements TableModelListener {

    private AddRemoveTableHelper helper;

    ModelChangeListener(AddRemoveTableHelper helper) {
        this.helper = helper;
    }

    public final void tableChanged(TableModelEvent event) {
        helper.table.revalidate();
        helper.table.repaint();
    }
}
