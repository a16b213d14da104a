/*
 * Turns the system network proxy settings on and off by running an external helper executable, and
 * reports the on/off state to property-change listeners. Before enabling, the helper is run with
 * --test, and the current settings are captured once by running it with no arguments. The captured
 * output lines are kept and later written back to the helper's standard input under --restore. The
 * helper's location is chosen once, when the class loads, from an installed path or a build path.
 * The class also hooks up the application menu and swaps in a toolbar UI for one look and feel.
 */
package com.xk72.charles.macosx;

import ch.randelshofer.quaqua.util.Preferences;

import com.apple.eawt.Application;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.DialogParents;
import com.xk72.proxy.io.LogSink;
import com.xk72.proxy.io.StreamPump;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Configures the Mac OS X network proxy settings through the
 * Charles Proxy Settings helper program.
 */
public class MacOSXProxyConfigurator implements ProxyConfigurator {
  private boolean initialized = false;
  /**
   * Output lines from the helper run with no arguments; null until the first successful capture,
   * and kept after a restore.
   */
  private List savedProxies;
  private boolean proxyEnabled;

  private static String helperPath;
  private static final String installedHelperPath = "../../MacOS/Charles Proxy Settings";
  private static final String buildHelperPath = "src/macosx/native/Charles Proxy Settings/build/Charles Proxy Settings";
  private PropertyChangeSupport changeSupport;

  /**
   * Reads the AppleLocale preference, e.g. "en_US", and sets the JVM default locale to language
   * "en" and country "US"; a value without an underscore leaves the default unchanged.
   */
  public MacOSXProxyConfigurator() {
    // Events report the class object as their source, not this instance.
    changeSupport = new PropertyChangeSupport(MacOSXProxyConfigurator.class);

    // Guess system locale
    String locale = Preferences.getString("AppleLocale");
    int split;
    if ((locale != null) && ((split = locale.indexOf('_')) != -1)) {
      Locale.setDefault(new Locale(locale.substring(0, split), locale.substring(split + 1)));
    }
  }

  public final synchronized void addChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  public final synchronized void addChangeListener(String s, PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(s, listener);
  }

  public final boolean isProxyEnabled() {
    return proxyEnabled;
  }

  /**
   * The old value is always !b, so the old and new values always differ and every call notifies
   * listeners, even if the state did not change.
   */
  private void setProxyEnabled(boolean b) {
    proxyEnabled = b;
    changeSupport.firePropertyChange("proxyEnabled", !b, b);
  }

  /**
   * True when the Apple Application singleton is available.
   */
  public final boolean isSupported() {
    return Application.getApplication() != null;
  }

  public final void installMenuItems(CharlesFrame aFrame) {
    Application app = Application.getApplication();
    app.addAboutMenuItem();
    app.addPreferencesMenuItem();
    app.setEnabledPreferencesMenu(true);
    app.addApplicationListener(new MacAppListener(this, aFrame));
  }

  /**
   * Exit code 0 means the helper is ready. Code 1 means it needs privileges, so the user is asked;
   * choosing to grant returns true. Declining returns false and, if enable-at-startup was on,
   * turns it off and saves the configuration. Any other code or exception returns false.
   */
  private boolean testHelper() {
    try {
      String[] cmd = new String[] {
        helperPath,
        "--test"
      };
      Process process = Runtime.getRuntime().exec(cmd);
      // Both output streams are drained so the child process cannot block on a full pipe before
      // waitFor returns.
      new StreamPump(process.getInputStream(), new LogSink());
      new StreamPump(process.getErrorStream(), new LogSink());
      int r = process.waitFor();
      process.destroy();
      if (r == 1) {
        String[] buttons = new String[] {
          "Grant Privileges",
          "Not Yet"
        };
        r = JOptionPane.showOptionDialog(
                DialogParents.getParentComponent(),
                "Charles can automatically configure your Network Settings for use with Charles. This requires that you grant privileges to the Charles Proxy Settings application. You only need to do this once. Would you like to do this now?",
                "Automatic Mac OS X Proxy Configuration",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                buttons,
                buttons[0]
        );
        // Index 0 is "Grant Privileges"; closing the dialog returns -1 and counts as declining.
        if (r == 0) {
          return true;
        }
        if (CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getMacOSXConfiguration().isEnableAtStartup()) {
          JOptionPane.showMessageDialog(
                  DialogParents.getParentComponent(),
                  "Automatic Mac OS X proxy configuration has now been turned off. You can turn this back on in the Proxy Menu -> Proxy Settings.",
                  "Automatic Mac OS X Proxy Configuration",
                  JOptionPane.INFORMATION_MESSAGE
          );
          CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getMacOSXConfiguration().setEnableAtStartup(false);
          CharlesContext.getInstance().saveConfig();
        }
        return false;
      } else if (r != 0) {
        System.err.println("MacOSX.testProxyHelper failed: " + r);
        return false;
      } else {
        return true;
      }
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } catch (InterruptedException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Joins the entries into one argument separated by single spaces, e.g. ["localhost", "*.local"]
   * becomes "localhost *.local"; the trailing space is cut off. A null or empty list gives "".
   */
  private static String joinArguments(List exceptions) {
    if (exceptions == null || exceptions.isEmpty()) {
      return "";
    }
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < exceptions.size(); i++) {
      String s = (String)exceptions.get(i);
      buffer.append(s).append(' ');
    }
    return buffer.substring(0, buffer.length() - 1);
  }

  /**
   * The helper is tested first, then the settings are captured, then --enable runs with the ports
   * and the joined exceptions as separate arguments. Listeners hear true only on exit code 0. If
   * the capture fails, the method returns without firing any change.
   */
  public final void enableProxies(int httpPort, int sslPort, List exceptions) {
    if (!testHelper()) {
      setProxyEnabled(false);
      return;
    }
    // Settings are captured only on the first enable, so a later enable does not replace them with
    // the proxied settings that restore writes back.
    if (savedProxies == null) {
      if (!loadSavedProxies()) {
        return;
      }
    }
    try {
      String[] cmd = new String[] {
        helperPath,
        "--enable",
        "" + httpPort,
        "" + sslPort,
        joinArguments(exceptions)
      };
      Process process = Runtime.getRuntime().exec(cmd);
      new StreamPump(process.getInputStream(), new LogSink());
      new StreamPump(process.getErrorStream(), new LogSink());
      int r = process.waitFor();
      process.destroy();
      if (r != 0) {
        System.err.println("MacOSX.enableProxies failed: " + r);
        setProxyEnabled(false);
      } else {
        setProxyEnabled(true);
      }
    } catch (IOException e) {
      e.printStackTrace();
      setProxyEnabled(false);
    } catch (InterruptedException e) {
      e.printStackTrace();
      setProxyEnabled(false);
    }
  }

  private boolean loadSavedProxies() {
    try {
      String[] cmd = new String[] {
        helperPath
      };
      Process process = Runtime.getRuntime().exec(cmd);
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      new StreamPump(process.getErrorStream(), new LogSink());
      List lines = new ArrayList();
      // Reads stdout to the end before waitFor, so the child is not stuck writing to a full pipe.
      // The lines are stored only when the exit code is 0.
      String line = reader.readLine();
      while (line != null) {
        lines.add(line);
        line = reader.readLine();
      }
      reader.close();
      int r = process.waitFor();
      process.destroy();
      if (r != 0) {
        System.err.println("MacOSX.saveProxies failed: " + r);
        return false;
      } else {
        savedProxies = lines;
        return true;
      }
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } catch (InterruptedException e) {
      e.printStackTrace();
      return false;
    }
  }

  public final void restoreProxies() {
    // Does nothing unless settings were captured and the proxy is currently marked enabled.
    if ((savedProxies == null) || (!proxyEnabled)) {
      return;
    }
    try {
      String[] cmd = new String[] {
        helperPath,
        "--restore",
      };
      Process process = Runtime.getRuntime().exec(cmd);
      new StreamPump(process.getInputStream(), new LogSink());
      new StreamPump(process.getErrorStream(), new LogSink());
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(process.getOutputStream()));
      for (Iterator i = savedProxies.iterator(); i.hasNext();) {
        writer.println((String)i.next());
      }
      // Closing the writer sends end-of-input, so the helper can finish reading the saved lines
      // before waitFor returns.
      writer.close();
      int r = process.waitFor();
      if (r != 0) {
        System.err.println("MacOSX.restoreProxies failed: " + r);
      } else {
        // The state changes only on exit code 0; savedProxies stays set for later enables.
        setProxyEnabled(false);
      }
      process.destroy();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  static {
    // These relative paths resolve against the working directory. If neither exists, the installed
    // path is still used, and later exec calls fail with an IOException.
    if (new File(installedHelperPath).exists()) {
      helperPath = installedHelperPath;
    } else if (new File(buildHelperPath).exists()) {
      helperPath = buildHelperPath;
    } else {
      helperPath = installedHelperPath;
    }
  }

  /**
   * Only the Quaqua look and feel gets the custom toolbar UI class; lnf must not be null.
   */
  public final void applyLookAndFeel(String lnf) {
    if (lnf.equals("ch.randelshofer.quaqua.QuaquaLookAndFeel")) {
      UIManager.put("ToolBarUI", "com.xk72.charles.macosx.gui.MyQuaquaToolBarUI");
    }
  }
}
