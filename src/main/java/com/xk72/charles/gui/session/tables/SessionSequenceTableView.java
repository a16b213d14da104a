package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.navigator.TableNavigator;
import com.xk72.charles.model.ModelNode;

public final class SessionSequenceTableView extends TableNavigator {

  public SessionSequenceTableView(final SessionSequenceTableBuilder pBuilder) {
    super(pBuilder);
    // The class must match what the model reports for column 0, or this renderer will never be
    // used.
    this.table.setDefaultRenderer(ModelNode.class, new TransactionIconTableCellRenderer());
  }
}
