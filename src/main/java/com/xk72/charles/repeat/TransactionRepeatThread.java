/*
 * Runs one repeat on its own thread, choosing the HTTPS or plain HTTP path from the transaction's
 * protocol, and releases its slot in the repeater's count in a finally, even when the repeat
 * throws.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.Transaction;

final class TransactionRepeatThread extends Thread {
   private Transaction transaction;
   private boolean selected;
   private TransactionRepeater repeater;

   TransactionRepeatThread(TransactionRepeater repeater, String s, Transaction t, boolean selected) {
      super(s);
      this.repeater = repeater;
      this.transaction = t;
      this.selected = selected;
   }

   public final void run() {
      try {
         // Case-sensitive match; a null or any other protocol takes the plain HTTP path.
         if (this.transaction.getProtocol() != null && this.transaction.getProtocol().equals("https")) {
            this.repeater.repeatHttps(this.transaction, this.selected);
         } else {
            this.repeater.repeatHttp(this.transaction, this.selected);
         }
      } finally {
         synchronized (this.repeater.lock) {
            // Pairs with the increment in repeatTransaction; notify wakes one thread waiting on
            // the lock.
            this.repeater.activeCount--;
            this.repeater.lock.notify();
         }
      }
   }
}
