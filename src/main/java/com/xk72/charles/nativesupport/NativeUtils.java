/*
 * Reads an environment variable through the native method, but only when NativeLibrary loaded;
 * otherwise getEnv returns null.
 */
package com.xk72.charles.nativesupport;

public class NativeUtils {

    public static String getEnv(String name) {
        if (NativeLibrary.isLoaded()) {
            return getenvX(name);
        }
        else {
            return null;
        }
    }

    /**
     * Calling this directly when the library is not loaded fails with an UnsatisfiedLinkError, so
     * getEnv guards it.
     */
    public native static String getenvX(String name);

}
