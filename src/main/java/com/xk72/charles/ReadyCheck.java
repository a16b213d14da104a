/*
 * Single-method check that reports, through isReady, whether an object is ready.
 */
package com.xk72.charles;

public interface ReadyCheck
{
  boolean isReady();
}
