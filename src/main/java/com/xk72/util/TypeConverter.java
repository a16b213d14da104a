package com.xk72.util;

import java.lang.reflect.InvocationTargetException;

/**
 * Converts edited text to a value of a given type: String (or Object), a primitive or its wrapper,
 * or any class with a public static valueOf(String) or a public String constructor, such as
 * BigDecimal.
 */
public final class TypeConverter {
   private TypeConverter() {
   }

   public static Object convert(String value, Class type) throws ConversionException {
      // Also true for Object, CharSequence and the other supertypes of String; they get the text
      // unchanged.
      if (type.isAssignableFrom(String.class)) {
         return value;
      }
      if (type == Character.class || type == char.class) {
         // Exactly one char; the text is not trimmed here.
         if (value.length() != 1) {
            throw new ConversionException("Not a single character: " + value);
         }
         return Character.valueOf(value.charAt(0));
      }
      if (type == Boolean.class || type == boolean.class) {
         // Boolean.valueOf would turn any other text into false.
         if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
            throw new ConversionException("Not true or false: " + value);
         }
         return Boolean.valueOf(value);
      }
      if (type.isPrimitive()) {
         // int.class becomes Integer.class, so the wrapper's valueOf(String) is found.
         type = java.lang.invoke.MethodType.methodType(type).wrap().returnType();
      }
      try {
         try {
            // The text is trimmed, so " 42 " converts to 42.
            return type.getMethod("valueOf", String.class).invoke(null, value.trim());
         } catch (NoSuchMethodException e) {
            return type.getConstructor(String.class).newInstance(value.trim());
         }
      } catch (InvocationTargetException e) {
         // The exception thrown inside valueOf or the constructor becomes the cause.
         throw new ConversionException("Cannot convert \"" + value + "\" to " + type.getName(), e.getTargetException());
      } catch (ReflectiveOperationException e) {
         // No valueOf(String) or String constructor, or it cannot be called.
         throw new ConversionException("Cannot convert to " + type.getName(), e);
      }
   }
}
