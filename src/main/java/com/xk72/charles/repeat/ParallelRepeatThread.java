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
      // Integer division: with repeatCount 10 and threadCount 3, rc is 3, so each transaction runs
      // 3 × 3 = 9 times, not 10; threadCount 0 throws ArithmeticException here.
      int rc = this.owner.repeatCount / this.owner.threadCount;
      int threadCount = this.owner.threadCount;
      int i = 0;

      while (i < rc) {
         Iterator iterator = this.owner.transactions.iterator();

         while (iterator.hasNext()) {
            Transaction t = (Transaction)iterator.next();

            // Each pass queues the same transaction threadCount times, so concurrency equals
            // threadCount.
            for (int j = 0; j < threadCount; j++) {
               // Wait until fewer than threadCount repeats are in flight
               synchronized (this.owner.lock) {
                  while (this.owner.activeCount >= this.owner.threadCount) {
                     try {
                        this.owner.lock.wait();
                     } catch (InterruptedException ignored) {
                     }
                  }
               }

               // activeCount is incremented inside repeatTransaction, after the lock is released,
               // so this thread is the only one that raises it.
               this.owner.repeatTransaction(t, false);
            }
         }

         i++;
      }
   }
}
