package com.xk72.charles;

import java.beans.XMLEncoder;
import java.io.OutputStream;

/**
 * Writes the configuration file with the codec's persistence delegates.
 */
public class ConfigXmlEncoder extends XMLEncoder
{
  public ConfigXmlEncoder(XmlConfigCodec codec, OutputStream out)
  {
    super(out);
    // Delegates are set in the constructor, before anything is written.
    codec.configure(this);
  }
}
