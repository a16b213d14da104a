package com.xk72.charles.model;

import java.util.EventListener;

/**
 * Receives the start, completion and failure of a model.
 */
public interface ModelLifecycleListener extends EventListener {
  public void modelStarted(ModelEvent e);
  public void modelCompleted(ModelEvent e);
  public void modelFailed(ModelEvent e);
}
