// Stand-in for the outside Quaqua look and feel (ch.randelshofer.quaqua), which no package
// registry serves: only the members the program calls. Reads no macOS global preferences.
package ch.randelshofer.quaqua.util;

public class Preferences {
    /** The macOS global preference, or null when it is not known. */
    public static String getString(String key) {
        return null;
    }
}
