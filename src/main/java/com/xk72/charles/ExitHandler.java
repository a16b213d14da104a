package com.xk72.charles;

/**
 * Asked when the platform requests that the application quit; true if it exits.
 */
public interface ExitHandler
{
  /**
   * Returning false keeps the application running.
   */
  boolean confirmExit();
}
