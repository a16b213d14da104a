/*
 * Orders model nodes by their string form, ignoring case, and sorts null nodes first.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.model.ModelNode;

import java.util.Comparator;

final class NameComparator implements Comparator {
  private static int compareNames(ModelNode n1, ModelNode n2) {
    String name1 = (n1 != null) ? n1.toString() : null;
    String name2 = (n2 != null) ? n2.toString() : null;
    if (name1 == null && name2 == null) return 0;
    if (name1 == null) return -1;
    if (name2 == null) return 1;
    return name1.compareToIgnoreCase(name2);
  }

  /**
   * A null node and a node whose toString returns null both count as null, and two nulls compare
   * equal. For example, "beta" sorts before "Gamma" because compareToIgnoreCase ignores case.
   */
  public final int compare(Object o1, Object o2) {
    ModelNode n1 = (ModelNode) o1;
    ModelNode n2 = (ModelNode) o2;
    String name1 = (n1 != null) ? n1.toString() : null;
    String name2 = (n2 != null) ? n2.toString() : null;
    if (name1 == null && name2 == null) return 0;
    if (name1 == null) return -1;
    if (name2 == null) return 1;
    return name1.compareToIgnoreCase(name2);
  }
}
