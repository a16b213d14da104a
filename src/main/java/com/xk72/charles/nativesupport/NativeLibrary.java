/*
 * Tries to load the native library once, when the class initializes. isLoaded reports whether that
 * worked, and any Throwable, such as a missing library, just leaves it false.
 */
package com.xk72.charles.nativesupport;

public final class NativeLibrary {

    private static boolean _loaded = false;

    public static boolean isLoaded() {
        return _loaded;
    }

    public static boolean isWindows() {
        // Matches only on the os.name prefix.
        return System.getProperty("os.name").startsWith("Windows");
    }

    static {
        try {
            System.loadLibrary("lib/charles");
            _loaded = true;
        }
        catch (Throwable t) {
            _loaded = false;
        }
    }

}
