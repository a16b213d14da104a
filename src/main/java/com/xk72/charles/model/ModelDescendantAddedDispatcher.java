package com.xk72.charles.model;

import com.xk72.lib.EventInvoker;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Routes an event to modelDescendantAdded; the listener must be a ModelDescendantListener.
 */
final class ModelDescendantAddedDispatcher implements EventInvoker {
  /**
   * A listener or event of another type fails here with ClassCastException.
   */
  public final void invoke(EventListener el, EventObject e) {
    ((ModelDescendantListener)el).modelDescendantAdded((ModelEvent)e);
  }
}
