/*
 * Puts Host and Path rows ahead of the inherited statistics when the first selected node is a
 * Path, and otherwise shows only the statistics.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.model.Path;

/**
 * The statistics of one path, under its host and path name.
 */
public class PathGeneralViewer extends GeneralViewerBase {

    protected void addRows(DefaultTreeTableNode root) {
        if (nodes.length > 0 && nodes[0] instanceof Path) {
            Path path = (Path) nodes[0];
            // String.valueOf prints a null host as "null" instead of throwing.
            root.add(new DefaultTreeTableNode("Host", String.valueOf(path.getHost())));
            // The trailing slash marks the row as a path prefix covering everything beneath it.
            root.add(new DefaultTreeTableNode("Path", path.getFullPathName() + "/"));
        }
        super.addRows(root);
    }
}
