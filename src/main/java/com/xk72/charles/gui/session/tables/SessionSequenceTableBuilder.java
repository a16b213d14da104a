/*
 * Keeps a Swing table model in step with the NodeCache's sorted node list. The cache calls
 * createEntry, entryRemoved and refreshEntry as nodes come, go or change, and each call fires the
 * matching single-row table event. The table model reads its rows straight from the inherited
 * sortedNodes list, so a row index is the node's index in the cache.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.navigator.TableNavigatorModel;
import com.xk72.charles.gui.session.cache.NodeCache;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import javax.swing.table.TableModel;

public final class SessionSequenceTableBuilder extends NodeCache implements TableNavigatorModel {
  private SessionSequenceTableModel tableModel;

  public SessionSequenceTableBuilder(Session pSession, NodeSelector pSelector) {
    super(pSession, pSelector);
  }

  protected final void initialize() {
    // The model shares the cache's own list rather than a copy. The methods below dereference
    // tableModel, so this must run before any of them.
    tableModel = new SessionSequenceTableModel(sortedNodes);
  }

  protected final Object createEntry(ModelNode pNode, int pIndex) {
    // The builder itself is returned as the entry, because rows are read from the shared list and
    // need no per-node object.
    tableModel.fireTableRowsInserted(pIndex, pIndex);
    return this;
  }

  protected final void entryRemoved(int pIndex, Object pNode) {
    tableModel.fireTableRowsDeleted(pIndex, pIndex);
  }

  public final TableModel getTableModel() {
    return tableModel;
  }

  public final int indexOfValue(Object pNode) {
    return super.indexOf(pNode);
  }

  protected final void refreshEntry(ModelNode pModelNode, Object pEntry) {
    // The row is found from the node's current position in the cache, not from a stored index.
    int rowIndex = indexOf(pModelNode);
    tableModel.fireTableRowsUpdated(rowIndex, rowIndex);
  }
}
