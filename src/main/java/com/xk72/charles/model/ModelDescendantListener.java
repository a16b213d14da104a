package com.xk72.charles.model;

import java.util.EventListener;

/**
 * Receives child additions, child removals and changes anywhere below a node.
 */
public interface ModelDescendantListener extends EventListener {
  /**
   * Each method gets a ModelEvent, as the dispatchers cast the event to one.
   */
  public void modelDescendantAdded(ModelEvent e);
  public void modelDescendantRemoved(ModelEvent e);
  public void modelDescendantChanged(ModelEvent e);
}
