/*
 * A BaseTransactionFrame whose General tab is a PathGeneralViewer. viewPath wraps one Path in a
 * single-element ModelNode array, the form BaseTransactionFrame.doView casts views to, and sends
 * it through the usual view path, including any deferral.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.gui.transaction.general.GeneralViewerBase;
import com.xk72.charles.gui.transaction.general.PathGeneralViewer;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;

public final class PathViewFrame extends BaseTransactionFrame {

    public PathViewFrame(NodeSelector selector, CharlesContext ctx) {
        super(selector, ctx);
    }

    protected final GeneralViewerBase createGeneralPane() {
        return new PathGeneralViewer();
    }

    public final void viewPath(Path path) {
        super.view(new ModelNode[]{path});
    }

}
