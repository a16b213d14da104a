/*
 * Adapts a generic event invocation to a ModelListener by casting both arguments and calling
 * modelChildRemoved.
 */
package com.xk72.charles.model;

import com.xk72.lib.EventInvoker;

import java.util.EventListener;
import java.util.EventObject;

final class ModelChildRemovedDispatcher implements EventInvoker {
  public final void invoke(EventListener el, EventObject e) {
    ((ModelListener)el).modelChildRemoved((ModelEvent)e);
  }
}
