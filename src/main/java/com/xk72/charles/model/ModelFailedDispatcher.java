package com.xk72.charles.model;

import com.xk72.lib.EventInvoker;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Routes an event to modelFailed; the listener must be a ModelLifecycleListener.
 */
final class ModelFailedDispatcher implements EventInvoker {
  public final void invoke(EventListener el, EventObject e) {
    ((ModelLifecycleListener)el).modelFailed((ModelEvent)e);
  }
}
