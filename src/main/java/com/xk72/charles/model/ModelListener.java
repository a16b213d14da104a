/*
 * Declares the three ModelEvent callbacks that the dispatcher classes invoke on listeners.
 */
package com.xk72.charles.model;

import java.util.EventListener;

public interface ModelListener extends EventListener {
  public void modelChildAdded(ModelEvent e);
  public void modelChildRemoved(ModelEvent e);
  public void modelChanged(ModelEvent e);
}
