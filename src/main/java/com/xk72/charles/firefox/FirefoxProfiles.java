package com.xk72.charles.firefox;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.nativesupport.NativeLibrary;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Points the proxy of the Mozilla Firefox profiles at this program by editing their prefs.js
 * (Firefox reads it at start), and puts back the lines it found there.
 */
public final class FirefoxProfiles {
  /**
   * The source is the class object, as all the state here is static.
   */
  private static final PropertyChangeSupport changes = new PropertyChangeSupport(FirefoxProfiles.class);
  /** prefs.js to (key to the line found before the first enable, or null where there was none). */
  private static final Map<File, Map<String, String>> saved = new LinkedHashMap<>();
  /**
   * True once any enable has written a profile, until restoreProfiles runs.
   */
  private static boolean enabled;

  private FirefoxProfiles() {
  }

  public static boolean isProxyEnabled() {
    return enabled;
  }

  public static void addProxyListener(PropertyChangeListener l) {
    changes.addPropertyChangeListener(l);
  }

  /**
   * A profile folder (holding prefs.js) or a folder of profiles (holding profiles.ini, or profile
   * folders).
   */
  public static boolean isValidProfile(File dir) {
    return !findProfiles(dir).isEmpty();
  }

  /**
   * Sets a manual proxy at host in every profile found, from the path chosen in the settings or
   * else the usual places under the home folder. A port of -1 is left out. False when no profile
   * was found or written and the user was not told (interactive tells the user).
   */
  public static synchronized boolean enableProxy(String host, int httpPort, int socksPort, boolean useHTTP, boolean useSOCKS,
                                                 List bypass, boolean interactive) {
    String manual = CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getFirefoxProfilePath();
    List<File> profiles = new ArrayList<>();
    // A manual path, when set, replaces the usual places rather than adding to them.
    for (File root : manual != null ? Arrays.asList(new File(manual)) : roots()) {
      profiles.addAll(findProfiles(root));
    }
    Map<String, String> prefs = new LinkedHashMap<>();
    prefs.put("network.proxy.type", "1");
    // A port of -1 turns that proxy off: empty host and port 0.
    boolean http = useHTTP && httpPort != -1;
    boolean socks = useSOCKS && socksPort != -1;
    prefs.put("network.proxy.http", http ? quote(host) : "\"\"");
    prefs.put("network.proxy.http_port", http ? "" + httpPort : "0");
    // HTTPS goes through the same host and port as HTTP.
    prefs.put("network.proxy.ssl", http ? quote(host) : "\"\"");
    prefs.put("network.proxy.ssl_port", http ? "" + httpPort : "0");
    prefs.put("network.proxy.socks", socks ? quote(host) : "\"\"");
    prefs.put("network.proxy.socks_port", socks ? "" + socksPort : "0");
    prefs.put("network.proxy.socks_version", "5");
    prefs.put("network.proxy.no_proxies_on", quote(bypass == null ? "" : String.join(", ", bypass)));
    boolean ok = false;
    for (File profile : profiles) {
      File file = new File(profile, "prefs.js");
      try {
        List<String> lines = read(file);
        // Only the first enable records the originals, so a second enable does not save this
        // program's own lines as the ones to put back.
        if (!saved.containsKey(file)) {
          Map<String, String> found = new HashMap<>();
          for (String key : prefs.keySet()) {
            int i = indexOf(lines, key);
            found.put(key, i == -1 ? null : lines.get(i));
          }
          saved.put(file, found);
        }
        for (Map.Entry<String, String> e : prefs.entrySet()) {
          put(lines, e.getKey(), "user_pref(" + quote(e.getKey()) + ", " + e.getValue() + ");");
        }
        write(file, lines);
        ok = true;
      } catch (IOException e) {
        CharlesContext.getInstance().error(e);
      }
    }
    if (!ok && interactive) {
      CharlesContext.getInstance().error("No Mozilla Firefox profile was found to configure. Please check the Mozilla Firefox page of the Proxy Settings.");
    }
    // A failed call does not clear an earlier success.
    setEnabled(ok || enabled);
    // When interactive, the user has already been told, so the caller gets true.
    return ok || interactive;
  }

  /**
   * Puts back, in every profile changed, the lines found before the first enable, and drops the
   * lines that were not there.
   */
  public static synchronized void restoreProfiles() {
    for (Map.Entry<File, Map<String, String>> e : saved.entrySet()) {
      try {
        List<String> lines = read(e.getKey());
        for (Map.Entry<String, String> p : e.getValue().entrySet()) {
          put(lines, p.getKey(), p.getValue());
        }
        write(e.getKey(), lines);
      } catch (IOException ex) {
        CharlesContext.getInstance().error(ex);
      }
    }
    // Cleared even when a file failed, so such a file is not tried again.
    saved.clear();
    setEnabled(false);
  }

  public static void disableProxy() {
    restoreProfiles();
  }

  private static void setEnabled(boolean b) {
    enabled = b;
    // the old value !b makes every call reach the listeners
    changes.firePropertyChange("enabled", !b, b);
  }

  private static List<File> roots() {
    String home = System.getProperty("user.home");
    if (NativeLibrary.isWindows()) {
      return Arrays.asList(new File(System.getenv("APPDATA"), "Mozilla/Firefox"));
    }
    if (System.getProperty("os.name").startsWith("Mac")) {
      return Arrays.asList(new File(home, "Library/Application Support/Firefox"));
    }
    // Besides the plain folder, the snap and Flatpak install locations are searched.
    return Arrays.asList(new File(home, ".mozilla/firefox"), new File(home, "snap/firefox/common/.mozilla/firefox"),
        new File(home, ".var/app/org.mozilla.firefox/.mozilla/firefox"));
  }

  /** The profile folders (holding prefs.js) that dir is, or that its profiles.ini or subfolders name. */
  private static List<File> findProfiles(File dir) {
    List<File> found = new ArrayList<>();
    if (!dir.isDirectory()) {
      return found;
    }
    // A profile folder is returned alone, without looking further inside it.
    if (new File(dir, "prefs.js").isFile()) {
      found.add(dir);
      return found;
    }
    File ini = new File(dir, "profiles.ini");
    List<File> candidates = new ArrayList<>();
    if (ini.isFile()) {
      try {
        String path = null;
        boolean relative = true;
        List<String> lines = new ArrayList<>(read(ini));
        // A sentinel section start, so the last section's Path is added too.
        lines.add("[");
        for (String line : lines) {
          line = line.trim();
          if (line.startsWith("[")) {
            if (path != null) {
              candidates.add(relative ? new File(dir, path) : new File(path));
            }
            path = null;
            relative = true;
          } else if (line.startsWith("Path=")) {
            path = line.substring(5);
          } else if (line.startsWith("IsRelative=")) {
            // Only IsRelative=0 makes the path absolute; a missing or other value keeps it
            // relative to dir.
            relative = !line.substring(11).equals("0");
          }
        }
      } catch (IOException e) {
        // no profiles from an unreadable file
      }
    } else {
      // Without profiles.ini every subfolder holding prefs.js counts; with it, only the folders it
      // names.
      candidates.addAll(Arrays.asList(dir.listFiles()));
    }
    for (File f : candidates) {
      if (new File(f, "prefs.js").isFile() && !found.contains(f)) {
        found.add(f);
      }
    }
    return found;
  }

  private static String quote(String s) {
    // Backslashes first, else those added before quotes would be doubled; e.g. a"b\c becomes
    // "a\"b\\c".
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  /** The index of the line setting key, or -1. */
  private static int indexOf(List<String> lines, String key) {
    // Matches only lines starting exactly so, with no leading spaces; the first match wins.
    String start = "user_pref(" + quote(key) + ",";
    for (int i = 0; i < lines.size(); i++) {
      if (lines.get(i).startsWith(start)) {
        return i;
      }
    }
    return -1;
  }

  /** Replaces the line setting key, or adds it before the final empty line; a null line drops it. */
  private static void put(List<String> lines, String key, String line) {
    int i = indexOf(lines, key);
    if (i != -1 && line == null) {
      lines.remove(i);
    } else if (i != -1) {
      lines.set(i, line);
    } else if (line != null) {
      // Keeps the file's final line end last: ["a", ""] plus x gives ["a", "x", ""]; an empty list
      // takes the line at 0.
      lines.add(lines.isEmpty() || !lines.get(lines.size() - 1).isEmpty() ? lines.size() : lines.size() - 1, line);
    }
  }

  /** The lines split at "\n", with "\r" kept, and an empty last element where the file ends with a line end. */
  private static List<String> read(File f) throws IOException {
    // The -1 limit keeps trailing empty strings, so "a\nb\n" gives ["a", "b", ""] and write puts
    // back the same text.
    return new ArrayList<>(Arrays.asList(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\n", -1)));
  }

  private static void write(File f, List<String> lines) throws IOException {
    Files.write(f.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
  }
}
