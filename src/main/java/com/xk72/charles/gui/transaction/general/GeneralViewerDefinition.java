/*
 * Abstract base for general-information viewers: subclasses build a tree-table model, take the
 * selected model nodes and rebuild on refresh. They share one unit formatter and two helpers that
 * turn size pairs and start dates into display text.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.gui.lib.treetable.TreeTableNode;
import com.xk72.charles.model.ModelNode;

import java.text.DateFormat;
import java.util.Date;

public abstract class GeneralViewerDefinition {

  private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

  protected final UnitFormatter formatter = new UnitFormatter();

  public abstract void refresh();

  public abstract TreeTableNode getTreeTableModel();

  public abstract void setSelectedNodes(ModelNode[] selectedNodes);

  /**
   * A zero or negative before gives "N/A" and avoids a division by zero. Otherwise, after 300 and
   * before 1000 formats 0.7 as a saving, while after 1500 and before 1000 formats 0.5 with "
   * expanded".
   */
  protected final String formatRatio(long after, long before) {
    if (before > 0) {
      if (before >= after) {
        return formatter.formatPercent(1 - ((double) after / before));
      } else {
        return formatter.formatPercent(((double) after / before) - 1) + " expanded";
      }
    } else {
      return "N/A";
    }
  }

  /**
   * The milliseconds are zero-padded to three digits, so a time ending in 5 ms shows ".005" after
   * the medium-length time.
   */
  protected final String formatTime(Date startDate) {
    // time unit 1 shows the milliseconds as well
    if (CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getUnitsTime() == 1) {
      return dateFormat.format(startDate) + "." + String.format("%03d", startDate.getTime() % 1000);
    } else {
      return dateFormat.format(startDate);
    }
  }

}
