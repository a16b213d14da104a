package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.navigator.TableNavigator;
import com.xk72.charles.model.ModelNode;

public final class SessionSequenceTableView extends TableNavigator {

  public SessionSequenceTableView(final SessionSequenceTableBuilder pBuilder) {
    super(pBuilder);
    // The ModelNode class is resolved once and kept in a static field; it must match what the
    // model reports for column 0, or this renderer will never be used.
    Class nodeClass = modelNodeClass;
    if (nodeClass == null) {
      nodeClass = ((ModelNode[]) new ModelNode[0]).getClass().getComponentType();
      modelNodeClass = nodeClass;
    }
    this.table.setDefaultRenderer(nodeClass, new TransactionIconTableCellRenderer());
  }

  private static Class modelNodeClass = null;
}
