/*
 * Orders timed nodes by start time, earliest first, and on equal times puts transactions before
 * other timed nodes. Both arguments must be TimedEntity instances, or the cast throws
 * ClassCastException. NodeCache inserts only timed nodes.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.TimedEntity;
import com.xk72.charles.model.Transaction;

import java.util.Comparator;

public final class StartTimeComparator implements Comparator {
  private static int compareStartTime(ModelNode n1, ModelNode n2) {
    long a = ((TimedEntity) n1).getStartTime();
    long b = ((TimedEntity) n2).getStartTime();
    // The long times are compared with < and > rather than subtracted, since a difference could
    // overflow the int result.
    if (a < b) return -1;
    if (a > b) return 1;
// on equal start times, transactions sort before other nodes
    if (n1 instanceof Transaction) {
      // Two transactions starting at 1000 compare as 0.
      if (n2 instanceof Transaction) {
        return 0;
      }

      return -1;
    }

    if (n2 instanceof Transaction) {
      return 1;
    }

    return 0;
  }

  public final int compare(Object o1, Object o2) {
    ModelNode n1 = (ModelNode) o1;
    ModelNode n2 = (ModelNode) o2;
    long a = ((TimedEntity) n1).getStartTime();
    long b = ((TimedEntity) n2).getStartTime();
    // For example, start times 500 and 1000 give -1 here, so the earlier node comes first.
    if (a < b) return -1;
    if (a > b) return 1;
// on equal start times, transactions sort before other nodes
    if (n1 instanceof Transaction) {
      // A transaction and another timed node, both starting at 1000, give -1, so the transaction
      // is placed first.
      if (n2 instanceof Transaction) {
        return 0;
      }

      return -1;
    }

    if (n2 instanceof Transaction) {
      return 1;
    }

    return 0;
  }
}
