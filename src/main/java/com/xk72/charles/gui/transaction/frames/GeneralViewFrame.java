/*
 * Supplies a new GeneralViewerBase each time the base constructor asks for its general pane, and
 * adds nothing else to BaseTransactionFrame's tabs, menu or view handling.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.gui.transaction.general.GeneralViewerBase;

/**
 * A frame whose general tab uses the plain general pane.
 */
public final class GeneralViewFrame extends BaseTransactionFrame {

    public GeneralViewFrame(NodeSelector modelSelector, CharlesContext ctx) {
        super(modelSelector, ctx);
    }

    protected final GeneralViewerBase createGeneralPane() {
        return new GeneralViewerBase();
    }

}
