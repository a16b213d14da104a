package com.xk72.charles.win32;

import com.xk72.charles.nativesupport.NativeLibrary;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Points the per-user Windows system proxy (Internet Options) at this program and puts back the
 * values it found, through reg.exe. Off Windows it is unavailable and every call does nothing.
 */
public final class Win32Platform {
  private static final String KEY = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
  private static final String[] NAMES = { "ProxyEnable", "ProxyServer", "ProxyOverride" };
  private static final PropertyChangeSupport changes = new PropertyChangeSupport(Win32Platform.class);
  /** Name to "type value" as found before the first enable; null for a value that was absent. */
  private static Map<String, String[]> saved;
  private static boolean enabled;

  private Win32Platform() {
  }

  public static boolean isAvailable() {
    return NativeLibrary.isWindows();
  }

  public static boolean isProxyEnabled() {
    return enabled;
  }

  public static void addProxyListener(PropertyChangeListener l) {
    changes.addPropertyChangeListener(l);
  }

  /**
   * The values found are saved on the first enable only, so a restore goes back to the state
   * before any enabling. A port of -1 is left out.
   */
  public static synchronized boolean enableProxy(int httpPort, int socksPort, boolean useHTTP, boolean useSOCKS, List bypassHosts) {
    if (!isAvailable()) {
      return false;
    }
    boolean ok;
    try {
      // Saved once only, so a second enable with other ports never saves this program's own values
      // as the ones to restore.
      if (saved == null) {
        // Insertion order follows NAMES, and disableProxy writes the values back in that order.
        Map<String, String[]> found = new LinkedHashMap<>();
        for (String name : NAMES) {
          found.put(name, query(name));
        }
        saved = found;
      }
      List<String> servers = new ArrayList<>();
      if (useHTTP && httpPort != -1) {
        servers.add("http=127.0.0.1:" + httpPort);
        servers.add("https=127.0.0.1:" + httpPort);
      }
      if (useSOCKS && socksPort != -1) {
        servers.add("socks=127.0.0.1:" + socksPort);
      }
      // ProxyEnable is written last, after the server and bypass list. The && stops at the first
      // reg call that fails.
      ok = reg("add", "ProxyServer", "REG_SZ", String.join(";", servers))
          && reg("add", "ProxyOverride", "REG_SZ", bypassHosts == null ? "" : String.join(";", bypassHosts))
          && reg("add", "ProxyEnable", "REG_DWORD", "1");
    } catch (IOException | InterruptedException e) {
      e.printStackTrace();
      ok = false;
    }
    // A failed call never clears an earlier successful enable, so disableProxy still restores the
    // saved values.
    setEnabled(ok || enabled);
    return ok;
  }

  /**
   * Puts back the values saved at enable time. Does nothing when unavailable or not enabled.
   */
  public static synchronized void disableProxy() {
    // enabled only becomes true after saved has been filled, so saved is not null below.
    if (!isAvailable() || !enabled) {
      return;
    }
    try {
      boolean ok = true;
      for (Map.Entry<String, String[]> e : saved.entrySet()) {
        String[] v = e.getValue();
        // A value that was absent is deleted rather than written. The &= goes on through every
        // name even after a failure.
        ok &= v == null ? reg("delete", e.getKey(), null, null) : reg("add", e.getKey(), v[0], v[1]);
      }
      // After any failed restore, enabled stays true so that a later call tries again.
      if (ok) {
        setEnabled(false);
      }
    } catch (IOException | InterruptedException e) {
      e.printStackTrace();
    }
  }

  private static void setEnabled(boolean b) {
    enabled = b;
    // the old value !b makes every call reach the listeners
    changes.firePropertyChange("enabled", !b, b);
  }

  /** Type and data of a value, from a line like "    ProxyServer    REG_SZ    data". */
  private static String[] query(String name) throws IOException, InterruptedException {
    // Errors go to the same stream, so reg's message for a missing value is read and skipped like
    // any other line.
    Process p = new ProcessBuilder("reg", "query", KEY, "/v", name).redirectErrorStream(true).start();
    String[] found = null;
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String line; (line = r.readLine()) != null; ) {
        // Splits on runs of two or more spaces or on a tab, into at most 3 parts, so data
        // containing single spaces stays whole.
        String[] parts = line.trim().split("\\s{2,}|\\t", 3);
        if (parts.length >= 2 && parts[0].equalsIgnoreCase(name)) {
          // A value with no data column gets an empty string.
          found = new String[] { parts[1], parts.length == 3 ? parts[2] : "" };
        }
      }
    }
    // A non-zero exit counts as absent, whatever lines were read.
    return p.waitFor() == 0 ? found : null;
  }

  private static boolean reg(String verb, String name, String type, String data) throws IOException, InterruptedException {
    // /f stops reg from asking for confirmation, which would wait on input.
    List<String> cmd = new ArrayList<>(Arrays.asList("reg", verb, KEY, "/v", name, "/f"));
    if (type != null) {
      cmd.addAll(Arrays.asList("/t", type, "/d", data));
    }
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // Output is drained so the process cannot block on a full pipe before it exits.
    p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
    return p.waitFor() == 0;
  }
}
