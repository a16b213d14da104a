package com.xk72.charles;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads a serialized configuration, resolving classes through the plugin class loader when there is one.
 */
public class ConfigObjectInputStream extends ObjectInputStream
{
  public ConfigObjectInputStream(CharlesContext ctx, InputStream in) throws IOException
  {
    super(in);
  }

  protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
  {
    // Without plugins the loader is null and the default resolution applies.
    ClassLoader loader = PluginRegistry.getPluginClassLoader();
    if (loader != null)
    {
      // With initialize false, static initializers do not run when a class is resolved.
      return Class.forName(desc.getName(), false, loader);
    }
    return super.resolveClass(desc);
  }
}
