/*
 * Extends the transaction repeater with a repeat count, a concurrency limit and a target session;
 * repeatAll hands the whole list to a ParallelRepeatThread, which reads repeatCount and
 * threadCount directly, and each repeat's socket is tagged with the session when one is set.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.util.SocketAttributes;

import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.List;

public final class SessionRepeater extends TransactionRepeater {
   /**
    * Package-private so ParallelRepeatThread reads it directly; the defaults of 1 repeat each
    * transaction once, one at a time.
    */
   int repeatCount = 1;
   int threadCount = 1;
   private Session session;

   private SessionRepeater(List transactions) {
      super(transactions);
   }

   private SessionRepeater(Transaction transaction) {
      super(transaction);
   }

   public SessionRepeater(ModelNode[] nodes) {
      super(nodes);
   }

   public final void setSession(Session session) {
      this.session = session;
   }

   /**
    * Unlike the parent, even a single transaction goes through the dispatcher thread without
    * selection; an empty list starts nothing.
    */
   public final void repeatAll() {
      if (!this.transactions.isEmpty()) {
         ParallelRepeatThread t = new ParallelRepeatThread(this, "Repeat of " + this.transactions.size() + " transactions");
         t.start();
      }

   }

   protected final void onSocketConnected(Transaction t, Socket s) {
      super.onSocketConnected(t, s);
      if (this.session != null) {
         // Stored as a WeakReference, so the socket attribute alone does not keep the session
         // reachable.
         SocketAttributes.setAttribute(s, ProxyManager.RECORD_IN_SESSION, new WeakReference<>(this.session));
      }

   }

   private int getThreadCount() {
      return this.threadCount;
   }

   public final void setThreadCount(int threadCount) {
      this.threadCount = threadCount;
   }

   private int getRepeatCount() {
      return this.repeatCount;
   }

   public final void setRepeatCount(int repeatCount) {
      this.repeatCount = repeatCount;
   }
}
