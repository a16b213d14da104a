package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.lib.IPRange;

import java.beans.Encoder;
import java.beans.ExceptionListener;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Reads the XML configuration file, and sets up ConfigXmlEncoder to write it.
 */
public class XmlConfigCodec implements ExceptionListener
{
  public XmlConfigCodec(CharlesContext ctx)
  {
  }

  /**
   * Returns null if the file is missing or cannot be read as a configuration.
   */
  public CharlesConfiguration decode(String path)
  {
    // A missing file gives null without logging, unlike a file that fails to read.
    if (!new File(path).exists())
    {
      return null;
    }
    try
    {
      // Problems XMLDecoder recovers from go to exceptionThrown, which only logs them.
      XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(path)), null, this,
          Thread.currentThread().getContextClassLoader());
      Object o = decoder.readObject();
      decoder.close();
      // A file whose root object is of another type is treated as unreadable.
      return o instanceof CharlesConfiguration ? (CharlesConfiguration) o : null;
    }
    catch (Exception e)
    {
      System.err.println("Failed to read configuration " + path + ": " + e);
      return null;
    }
  }

  void configure(Encoder encoder)
  {
    encoder.setExceptionListener(this);
    // an IPRange is written as its text
    encoder.setPersistenceDelegate(IPRange.class, new PersistenceDelegate()
    {
      protected Expression instantiate(Object old, Encoder out)
      {
        // On reading, IPRange's String constructor is called with this text, so toString and that
        // constructor must round-trip.
        return new Expression(old, IPRange.class, "new", new Object[] {old.toString()});
      }
    });
  }

  public void exceptionThrown(Exception e)
  {
    System.err.println("Configuration: " + e);
  }
}
