/*
 * Wraps a Transaction as a model node and keeps two of them: the source it was built from, and a
 * clone that serves as the editable transaction. The clone's parent is set to this node, but it is
 * not added to the children list. Start and end times come from the source, while the text form
 * comes from the copy.
 */
package com.xk72.charles.model;

public class EditableTransaction extends ModelNode implements TimedEntity {
  private static final long serialVersionUID = 1;
  
  private Transaction source;
  private Transaction transaction;
  
  public EditableTransaction() {
  }
  
  public EditableTransaction(Transaction iSource) {
    source = iSource;
    // The clone, not iSource, becomes the editable transaction and takes this node as its parent.
    setTransaction((Transaction) iSource.clone());
  }
  
  public Transaction getSource() {
    return source;
  }
  
  public void setSource(Transaction iSource) {
    source = iSource;
  }
  
  public Transaction getTransaction() {
    return transaction;
  }

  public void setTransaction(Transaction iTransaction) {
    // The old transaction is released first, because ModelNode.setParent throws if a node already
    // has a parent.
    if (transaction != null) {
      transaction.setParent(null);
    }
    transaction = iTransaction;
    if (iTransaction != null) {
      // detach from any previous parent before adopting it
      iTransaction.setParent(null);
      iTransaction.setParent(this);
    }
  }
  
  @Override
  public long getEndTime() {
    // Built with the no-argument constructor and no source set, both time getters throw
    // NullPointerException.
    return source.getEndTime();
  }
  
  @Override
  public long getStartTime() {
    return source.getStartTime();
  }
  
  @Override
  public String toString() {
    if (transaction != null) {
      return transaction.toString();
    } else {
      return null;
    }
  }
  
}
