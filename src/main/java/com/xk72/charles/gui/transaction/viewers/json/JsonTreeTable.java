/*
 * Tree table for JSON-RPC views that keeps its owning viewer in a package-visible field and reruns
 * the shared column sizing helpers before each Swing layout pass.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableNode;

final class JsonTreeTable extends JTreeTable {

    final JSONRPCBodyViewer viewer;

    JsonTreeTable(JSONRPCBodyViewer viewer, TreeTableNode model) {
        super(model);
        this.viewer = viewer;
    }

    public final void doLayout() {
        TableUtils.sizeColumn(this, 0, 5);
        TableUtils.fillColumn(this, 2);
        super.doLayout();
    }

}
