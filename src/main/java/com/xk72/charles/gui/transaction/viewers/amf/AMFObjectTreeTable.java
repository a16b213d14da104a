/*
 * Tree table for the AMF object viewer: it keeps the owning viewer, and each layout pass sizes the
 * first two columns through TableUtils and stretches the third.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableNode;

final class AMFObjectTreeTable
	extends JTreeTable
{
	final AMFObjectViewer owner;

	AMFObjectTreeTable(AMFObjectViewer viewer, TreeTableNode model)
	{
		super(model);
		owner = viewer;
	}

	public final void doLayout()
	{
		TableUtils.sizeColumn(this, 0, 5);
		TableUtils.sizeColumn(this, 1, 5);
		TableUtils.fillColumn(this, 2);
		// Column widths are set before the default layout runs so that pass uses them.
		super.doLayout();
	}
}
