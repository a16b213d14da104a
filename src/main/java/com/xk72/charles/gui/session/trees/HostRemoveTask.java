/*
 * Runnable that holds a model event until it runs, then removes the event's host from the owner's
 * structure tree. The event source must be a Session and the subject a Host, or the casts throw.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.Session;

final class HostRemoveTask implements Runnable {
  // close over these
  private ModelEvent event;
  private SessionStructureTreeBuilder owner;

  HostRemoveTask(SessionStructureTreeBuilder owner, ModelEvent event) {
    this.owner = owner;
    this.event = event;
  }

  public final void run() {
    SessionStructureTreeBuilder.removeHostNode(owner, (Session) event.getSource(), (Host) event.getSubject());
  }
}
