package com.xk72.charles.model;

import com.xk72.lib.EventDispatcher;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Routes an event to modelCompleted; the listener must be a ModelLifecycleListener.
 */
final class ModelCompletedDispatcher implements EventDispatcher {
  public final void dispatch(EventListener el, EventObject e) {
    ((ModelLifecycleListener)el).modelCompleted((ModelEvent)e);
  }
}
