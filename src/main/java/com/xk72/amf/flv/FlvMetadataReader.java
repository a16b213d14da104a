/*
 * Parses an FLV script-data payload as two AMF values read one after the other: a scalar naming
 * the method, then a mixed array of parameters, which are returned together as a ScriptCall. Each
 * stream call replaces the inherited input and calls reset before reading, so an instance can be
 * reused for one payload after another.
 */
package com.xk72.amf.flv;

import com.xk72.amf.AMFDeserializer;
import com.xk72.amf.AMFInputStream;
import com.xk72.amf.AMFMixedArray;
import com.xk72.amf.AMFScalar;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the method name and parameters of FLV metadata.
 */
public final class FlvMetadataReader extends AMFDeserializer
{
  public final ScriptCall deserializeFLVMetadata(byte[] bytes) throws IOException
  {
    return deserializeFLVMetadata(new ByteArrayInputStream(bytes));
  }

  public final ScriptCall deserializeFLVMetadata(InputStream in) throws IOException
  {
    input = new AMFInputStream(in);
    reset();
    AMFScalar method = (AMFScalar) readValue();
    // A first value that is not an AMFScalar, or a second that is not an AMFMixedArray, fails here
    // with a ClassCastException.
    AMFMixedArray parameters = (AMFMixedArray) readValue();
    return new ScriptCall(method.getValue(), parameters);
  }

  @Override
  protected final AMFMixedArray readMixedArray(AMFMixedArray dest) throws IOException
  {
    try
    {
      // If the stream ends before the array is terminated, dest is returned instead of the
      // EOFException, so a truncated payload still yields a ScriptCall.
      return super.readMixedArray(dest);
    }
    catch (EOFException e)
    {
      // the data may end before the array is terminated
    }

    return dest;
  }
}
