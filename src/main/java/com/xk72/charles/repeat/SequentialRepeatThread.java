/*
 * Starts the repeater's transactions in list order, one thread each, letting at most
 * MAX_CONCURRENT run at once by waiting on the shared lock until a finished repeat lowers
 * activeCount and notifies.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.Transaction;

import java.util.Iterator;

final class SequentialRepeatThread extends Thread {
   private TransactionRepeater repeater;

   SequentialRepeatThread(TransactionRepeater repeater, String s) {
      super(s);
      this.repeater = repeater;
   }

   public final void run() {
      Iterator iterator = this.repeater.transactions.iterator();

      while (iterator.hasNext()) {
         Transaction t = (Transaction)iterator.next();
         // At most four repeats in flight at a time
         synchronized(this.repeater.lock) {
            while(this.repeater.activeCount >= TransactionRepeater.MAX_CONCURRENT) {
               try {
                  this.repeater.lock.wait();
               } catch (InterruptedException ignored) {
               }
            }
         }

         // Passes false, so none of these repeats asks for selection.
         this.repeater.repeatTransaction(t, false);
      }

   }
}
