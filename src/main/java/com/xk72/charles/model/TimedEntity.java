/*
 * Declares start and end time accessors for entities that span a time interval.
 */
package com.xk72.charles.model;

public interface TimedEntity {
  public long getStartTime();
  public long getEndTime();
}
