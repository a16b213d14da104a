/*
 * Holds a script method name with its AMF mixed-array parameters, as built by FlvMetadataReader;
 * both fields are set only in the constructor.
 */
package com.xk72.amf.flv;

import com.xk72.amf.AMFMixedArray;

public final class ScriptCall
{
  private String method;
  private AMFMixedArray parameters;

  public ScriptCall(String method, AMFMixedArray parameters)
  {
    this.method = method;
    this.parameters = parameters;
  }

  public final String getMethod()
  {
    return method;
  }

  public final AMFMixedArray getParameters()
  {
    return parameters;
  }

  /**
   * Renders "method: parameters"; a null field appears as "null" through StringBuffer.append.
   */
  public final String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(method);
    sb.append(": ");
    sb.append(parameters);
    return sb.toString();
  }
}
