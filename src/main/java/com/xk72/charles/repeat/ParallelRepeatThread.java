/*
 * Starts repeats of a session repeater's transactions, cycling the whole list repeatCount times
 * and waiting on the shared lock whenever threadCount repeats are in flight, until a finished
 * repeat notifies.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.Transaction;

import java.util.Iterator;

final class ParallelRepeatThread extends Thread {
   private SessionRepeater owner;

   ParallelRepeatThread(SessionRepeater owner, String s) {
      super(s);
      this.owner = owner;
   }

   public final void run() {
      // Read once before looping; with 2 transactions and rc 3, six repeats start in the order A,
      // B, A, B, A, B.
      int rc = this.owner.repeatCount;
      int i = 0;

      while (i < rc) {
         Iterator iterator = this.owner.transactions.iterator();

         while (iterator.hasNext()) {
            Transaction t = (Transaction)iterator.next();

            // Wait until fewer than threadCount repeats are in flight
            synchronized (this.owner.lock) {
               while (this.owner.activeCount >= this.owner.threadCount) {
                  try {
                     this.owner.lock.wait();
                  } catch (InterruptedException ignored) {
                  }
               }
            }

            this.owner.repeatTransaction(t, false);
         }

         i++;
      }
   }
}
