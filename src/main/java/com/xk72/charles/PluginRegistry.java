package com.xk72.charles;

import java.util.Collections;
import java.util.List;

/**
 * Tools and classes from plugins. The program defines no plugin location, so there are none.
 */
public final class PluginRegistry
{
  private PluginRegistry()
  {
  }

  /**
   * The ToolProviders of the plugins; never null.
   */
  public static List getToolProviders()
  {
    // A shared immutable list, so callers cannot add to it.
    return Collections.EMPTY_LIST;
  }

  /**
   * The class loader over the plugins, or null when there are none.
   */
  public static ClassLoader getPluginClassLoader()
  {
    // Null makes configuration reading fall back to the default class resolution.
    return null;
  }
}
