package com.xk72.util;

import com.xk72.lang.NestableException;

/**
 * A string could not be converted to the wanted type; the cause, if any, is kept.
 */
public class ConversionException extends NestableException {
   public ConversionException(String message) {
      super(message);
   }

   /**
    * Keeps the underlying failure, such as the exception thrown by a valueOf.
    */
   public ConversionException(String message, Throwable cause) {
      super(message, cause);
   }
}
