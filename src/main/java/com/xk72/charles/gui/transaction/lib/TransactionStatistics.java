/*
 * Gathers counts, size, timing and rate figures over a selection of model nodes, walking paths
 * down to their transactions. Each transaction is counted once, however many selected nodes reach
 * it. Request sizes and start and end times come from every transaction. Response sizes, durations
 * and rates come only from completed transactions with non-zero end and response times. The
 * figures are fixed once the constructor returns, since the adding methods are private.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class TransactionStatistics {

  // ============================================================
  // private instance variables
  // ============================================================
  private Set seen = new HashSet();

  private int totalCount = 0;
  private int completedCount = 0;
  private int otherCount = 0;
  private int abortedCount = 0;

  /**
   * Minimums start at a large sentinel (Integer.MAX_VALUE for sizes, Long.MAX_VALUE for times,
   * Float.MAX_VALUE for rates) and maximums start at 0. With nothing counted, the min getters
   * return those sentinels, so callers should check the counts first.
   */
  private long minRequestSize = Integer.MAX_VALUE;
  private long maxRequestSize = 0;
  private long minResponseSize = Integer.MAX_VALUE;
  private long maxResponseSize = 0;

  private long minTotalSize = Integer.MAX_VALUE;
  private long maxTotalSize = 0;

  private long totalRequestSize = 0;
  private long totalResponseSize = 0;
  private long completedResponseSize = 0;

  private long totalDecodedRequestSize = 0;
  private long totalDecodedResponseSize = 0;

  private long totalDuration = 0;
  private long totalResponseTime = 0;
  private long totalTransferTime = 0;

  private long minDuration = Long.MAX_VALUE;
  private long maxDuration = 0;

  private long minResponseTime = Long.MAX_VALUE;
  private long maxResponseTime = 0;

  private long earliestStartTime = Long.MAX_VALUE;
  private long latestEndTime = 0;

  private float minTransferRate = Float.MAX_VALUE;
  private float maxTransferRate = 0;

  private float minThroughput = Float.MAX_VALUE;
  private float maxThroughput = 0;

  // ============================================================
  // constructors
  // ============================================================
  public TransactionStatistics() {
  }

  /**
   * A null array throws, and an empty one leaves every field at its starting value.
   */
  public TransactionStatistics(ModelNode[] nodes) {
    this();
    addNodes(nodes);
  }

  // ============================================================
  // private instance methods
  // ============================================================
  private void addNodes(ModelNode[] selectedNodes) {
    for (int i = 0; i < selectedNodes.length; i++) {
      ModelNode selectedNode = selectedNodes[i];
      addNode(selectedNode);
    }
  }

  /**
   * Nodes that are neither paths nor transactions are skipped.
   */
  private void addNode(ModelNode node) {
    if (node instanceof Path) {
      addPath((Path) node);
    }
    else if (node instanceof Transaction) {
      addTransaction((Transaction) node);
    }
  }

  private void addPath(Path path) {
    // The path's lock is held while its children are walked, and each nested path's lock is taken
    // in turn while its ancestors stay locked. This only keeps out code that also synchronizes on
    // those paths.
    synchronized (path) {
      List children = path.getChildren();
      for (Iterator iterator = children.iterator(); iterator.hasNext();) {
        ModelNode child = (ModelNode) iterator.next();
        if (child instanceof Path) {
          addPath((Path) child);
        }
        else if (child instanceof Transaction) {
          addTransaction((Transaction) child);
        }
      }
    }
  }

  private void addTransaction(Transaction transaction) {
    if (seen.contains(transaction)) {
      return;
    }
    seen.add(transaction);

    // Each counted transaction lands in exactly one of completed, aborted or other, so totalCount
    // always equals their sum.
    totalCount++;

    if (transaction.getStartTime() < earliestStartTime) {
      earliestStartTime = transaction.getStartTime();
    }
    if (transaction.getEndTime() > latestEndTime) {
      latestEndTime = transaction.getEndTime();
    }

    // The request size counts toward the minimum, maximum and total for every transaction,
    // whatever its status.
    long requestSize = transaction.getTotalRequestSize();

    if (requestSize < minRequestSize) {
      minRequestSize = requestSize;
    }

    if (requestSize > maxRequestSize) {
      maxRequestSize = requestSize;
    }

    totalRequestSize += requestSize;
    totalDecodedRequestSize += transaction.getTotalDecodedRequestSize();

    // totalResponseSize sums all transactions, whereas completedResponseSize below sums only the
    // completed ones.
    long responseSize = transaction.getTotalResponseSize();
    totalResponseSize += responseSize;

    // status 80 is a completed transaction, 90 an aborted one
    if (transaction.getStatus() == ProxyEvent.STATUS_COMPLETE && transaction.getEndTime() != 0 && transaction.getResponseTime() != 0) {

      if (responseSize < minResponseSize) {
        minResponseSize = responseSize;
      }
      if (responseSize > maxResponseSize) {
        maxResponseSize = responseSize;
      }

      if ((requestSize + responseSize) < minTotalSize) {
        minTotalSize = requestSize + responseSize;
      }
      if ((requestSize + responseSize) > maxTotalSize) {
        maxTotalSize = requestSize + responseSize;
      }

      completedResponseSize += responseSize;
      totalDecodedResponseSize += transaction.getTotalDecodedResponseSize();

      // With start 1000, response 1200 and end 1500 ms, the duration is 500, the response time 200
      // and the transfer time 300.
      long duration = transaction.getEndTime() - transaction.getStartTime();
      long responseTime = transaction.getResponseTime() - transaction.getStartTime();
      long transferTime = transaction.getEndTime() - transaction.getResponseTime();

      totalDuration += duration;
      totalResponseTime += responseTime;
      totalTransferTime += transferTime;

      if (duration < minDuration) {
        minDuration = duration;
      }
      if (duration > maxDuration) {
        maxDuration = duration;
      }

      if (responseTime < minResponseTime) {
        minResponseTime = responseTime;
      }
      if (responseTime > maxResponseTime) {
        maxResponseTime = responseTime;
      }

      // Bytes per second over the whole exchange, e.g. 200 request plus 800 response bytes over
      // 500 ms gives 2000.
      // A duration of 0 ms gives no rate and is left out.
      float throughput = (requestSize + responseSize) / (duration / 1000f);

      // The division is done in float, so a zero duration gives Infinity or NaN rather than an
      // exception; the duration check keeps those values out of the minimum and maximum.
      if (duration > 0 && throughput < minThroughput) {
        minThroughput = throughput;
      }
      if (duration > 0 && throughput > maxThroughput) {
        maxThroughput = throughput;
      }

      // Response bytes per second over the transfer phase only, e.g. 800 bytes over 300 ms gives
      // about 2666.7; a transfer time of 0 ms gives no rate and is left out.
      float transferRate = responseSize / (transferTime / 1000f);

      if (transferTime > 0 && transferRate < minTransferRate) {
        minTransferRate = transferRate;
      }
      if (transferTime > 0 && transferRate > maxTransferRate) {
        maxTransferRate = transferRate;
      }

      completedCount++;
    }
    else if (transaction.getStatus() == ProxyEvent.STATUS_EXCEPTION) {
      // Transactions with the exception status count as aborted. Any other status, or a completed
      // one lacking an end or response time, counts as other.
      abortedCount++;
    }
    else {
      otherCount++;
    }
  }

  // ============================================================
  // public methods
  // ============================================================
  public final long getMaxDuration() {
    return maxDuration;
  }

  public final long getMaxResponseTime() {
    return maxResponseTime;
  }

  public final long getMaxRequestSize() {
    return maxRequestSize;
  }

  public final long getMaxResponseSize() {
    return maxResponseSize;
  }

  public final float getMaxTransferRate() {
    return maxTransferRate;
  }

  public final long getMaxTotalSize() {
    return maxTotalSize;
  }

  public final float getMaxThroughput() {
    return maxThroughput;
  }

  public final long getLatestEndTime() {
    return latestEndTime;
  }

  /**
   * Stays at Long.MAX_VALUE until a completed transaction has been counted.
   */
  public final long getMinDuration() {
    return minDuration;
  }

  public final long getMinResponseTime() {
    return minResponseTime;
  }

  public final long getMinRequestSize() {
    // Stays at Integer.MAX_VALUE until some transaction has been counted.
    return minRequestSize;
  }

  public final long getMinResponseSize() {
    // Stays at Integer.MAX_VALUE unless a completed transaction was counted, even when totalCount
    // is above zero.
    return minResponseSize;
  }

  public final float getMinTransferRate() {
    // Stays at Float.MAX_VALUE unless some completed transaction had a transfer time above 0 ms.
    return minTransferRate;
  }

  public final long getMinTotalSize() {
    return minTotalSize;
  }

  public final float getMinThroughput() {
    // Stays at Float.MAX_VALUE unless some completed transaction had a duration above 0 ms.
    return minThroughput;
  }

  public final long getEarliestStartTime() {
    // Is Long.MAX_VALUE when no transaction was counted, and getLatestEndTime stays 0 in that
    // case.
    return earliestStartTime;
  }

  public final int getTotalCount() {
    return totalCount;
  }

  public final int getCompletedCount() {
    return completedCount;
  }

  public final int getAbortedCount() {
    return abortedCount;
  }

  public final int getOtherCount() {
    return otherCount;
  }

  public final long getTotalDuration() {
    // Summed over completed transactions only, so divide by getCompletedCount, not getTotalCount,
    // to get a mean.
    return totalDuration;
  }

  public final long getTotalResponseTime() {
    return totalResponseTime;
  }

  public final long getTotalRequestSize() {
    return totalRequestSize;
  }

  public final long getTotalTransferTime() {
    return totalTransferTime;
  }

  public final long getTotalResponseSize() {
    return totalResponseSize;
  }

  public final long getTotalDecodedRequestSize() {
    return totalDecodedRequestSize;
  }

  public final long getTotalDecodedResponseSize() {
    // Summed over completed transactions only, unlike getTotalDecodedRequestSize, which covers
    // them all.
    return totalDecodedResponseSize;
  }

  public final long getCompletedResponseSize() {
    // Equals getTotalResponseSize when every counted transaction completed.
    return completedResponseSize;
  }

}
