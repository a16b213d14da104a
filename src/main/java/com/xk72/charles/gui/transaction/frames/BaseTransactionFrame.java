/*
 * Sets up the General, Summary and Chart tabs in that order, with the general pane supplied by the
 * subclass, and shows views as arrays of model nodes in the selected tab. The View menu gets one
 * item per tab, using the platform menu shortcut key plus 1, 2 and 3 in tab order.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.gui.transaction.general.GeneralViewerBase;
import com.xk72.charles.model.ModelNode;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Base class for frames with general, summary and chart tabs.
 */
public abstract class BaseTransactionFrame extends AbstractTabbedModelViewFrame {

    public BaseTransactionFrame(NodeSelector modelSelector, CharlesContext ctx) {
        super(modelSelector, ctx);

        // createGeneralPane runs inside this constructor, before the subclass's own field
        // initializers, so an override must not rely on subclass fields.
        addGeneralTab(createGeneralPane());
        addSummaryTab();
        addChartTab();
    }

    /**
     * Creates the "general" view pane specific to the component in question
     *
     * @return The pane, not added to the frame itself
     */
    protected abstract GeneralViewerBase createGeneralPane();

    protected void doView(Object view) {
        // Views must be ModelNode arrays; any other object fails this cast with a
        // ClassCastException.
        ModelNode[] nodes = (ModelNode[]) view;
        viewNodes(nodes);
    }

    protected void addViewMenuItems(SwitchingMenu menu) {
        JMenuItem m;

        m = menu.add(generalAction);
        m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        m = menu.add(summaryAction);
        m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        m = menu.add(chartAction);
        m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

}
