/*
 * Chooses and installs the Swing look-and-feel from a display name, then adjusts fonts and
 * MigLayout spacing to suit it. applyLookAndFeel resolves the name to a class: an installed
 * look-and-feel with that name, the cross-platform one for names starting with "Charles", or else
 * the system one. It swaps Aqua and Windows for Quaqua and JGoodies, installs the class, and
 * copies its defaults into UIManager's table. It then sets base fonts for the "Charles" sizes,
 * notifies the Mac OS X platform, tightens gaps under Quaqua, and sets the text area and text pane
 * fonts. Every step writes UIManager's global defaults, which components pick up when they are
 * created.
 */
package com.xk72.charles.gui.lib;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JTextArea;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import com.xk72.charles.macosx.MacOSXPlatform;

import net.miginfocom.layout.PlatformDefaults;
import net.miginfocom.layout.UnitValue;

/**
 * Installs the Swing Look-and-Feel and applies font and layout overrides
 * to it.
 */
public final class LookAndFeelSetup {
  /**
   * Look-and-feel class names compared by exact string equality; mapToModernLookAndFeel and
   * mapToNativeLookAndFeel translate between the Aqua/Quaqua and Windows/JGoodies pairs.
   */
  private static String jgoodiesWindowsLaf = "com.jgoodies.looks.windows.WindowsLookAndFeel";
  private static String sunWindowsLaf = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
  private static String aquaLaf = "apple.laf.AquaLookAndFeel";
  private static String quaquaLaf = "ch.randelshofer.quaqua.QuaquaLookAndFeel";

  /**
   * Replaces every default whose value is a FontUIResource with newFont; fonts the application set
   * as plain Font values and non-font entries keep their values.
   */
  private static void setAllFonts(FontUIResource newFont) {
    Object key;
    Object value;
    for (Enumeration keys = UIManager.getDefaults().keys(); keys.hasMoreElements(); ) {
      key = keys.nextElement();
      value = UIManager.get(key);
      if (value instanceof FontUIResource) {
        UIManager.put(key, newFont);
      }
    }
  }

  /**
   * Multiplies each FontUIResource size by factor while keeping family and style, so 1.25 turns
   * 12pt into 15pt; the results stay FontUIResource, so later passes still match them.
   */
  private static void scaleAllFonts(float factor) {
    Object key;
    Object value;
    for (Enumeration keys = UIManager.getDefaults().keys(); keys.hasMoreElements(); ) {
      key = keys.nextElement();
      value = UIManager.get(key);
      if (value instanceof FontUIResource) {
        FontUIResource fui = (FontUIResource)value;
        UIManager.put(key, new FontUIResource(fui.deriveFont(fui.getSize2D() * factor)));
      }
    }
  }

  /**
   * Sets each FontUIResource default to the given point size, keeping its family and style.
   */
  private static void setAllFontSizes(float size) {
    Object key;
    Object value;
    for (Enumeration keys = UIManager.getDefaults().keys(); keys.hasMoreElements(); ) {
      key = keys.nextElement();
      value = UIManager.get(key);
      if (value instanceof FontUIResource) {
        FontUIResource fui = (FontUIResource)value;
        UIManager.put(key, new FontUIResource(fui.deriveFont(size)));
      }
    }
  }

  /**
   * name is a look-and-feel display name or null. forceFontName null or "Default" means text areas
   * use the label font's family, and a null forceFontSize keeps the derived size. An install
   * failure is printed and ignored.
   */
  public static void applyLookAndFeel(String name, String forceFontName, Integer forceFontSize) {
    // Map name to a class
    String className = null;
    boolean useDefaultFonts = false;

    // A null name goes straight to the system look-and-feel.
    if (name != null) {
      // Look for a matching look-and-feel by name
      UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
      for (int i = 0; i < lafs.length; i++) {
        // Exact, case-sensitive match on the display name; the first match wins.
        if (lafs[i].getName().equals(name)) {
          try {
            className = lafs[i].getClassName();
            break;
          } catch (Exception ignored) {
            ignored.printStackTrace();
          }
        }
      }

      // Couldn't find a matching look-and-feel, so look for one of Charles' own ones
      if (className == null) {
        // Unknown names starting with "Charles", such as "Charles Small", get the cross-platform
        // look-and-feel with replaced fonts; any other unknown name falls through to the system
        // one.
        if (name.startsWith("Charles")) {
          className = UIManager.getCrossPlatformLookAndFeelClassName();
          useDefaultFonts = true;
        }
      }
    }

    // Otherwise, apply the default system look-and-feel
    if (className == null) {
      className = UIManager.getSystemLookAndFeelClassName();
    }

    // Applied after resolution, so both named and system choices can be swapped for Quaqua or
    // JGoodies.
    className = mapToModernLookAndFeel(className);

    // Install the look-and-feel
    try {
      UIManager.setLookAndFeel(className);
      UIDefaults laf = UIManager.getLookAndFeelDefaults();
      // Copies the installed look-and-feel's defaults into UIManager's defaults table, which the
      // font steps below read and write.
      UIManager.getDefaults().putAll(laf);
    } catch (Exception ignored) {
      ignored.printStackTrace();
    }

    // Set only for "Charles" names. The base size is 12 unless the name is exactly "Charles Small"
    // (11), "Charles Medium" (14) or "Charles Large" (16), so "Charles Huge" gets 12.
    if (useDefaultFonts) {
      int baseFontSize = 12;

      if (name.equals("Charles Small")) {
        baseFontSize = 11;
      } else if (name.equals("Charles Medium")) {
        baseFontSize = 14;
      } else if (name.equals("Charles Large")) {
        baseFontSize = 16;
      }

      setAllFonts(new FontUIResource("SansSerif", Font.PLAIN, baseFontSize));
      // The label and text area settings come after the blanket setAllFonts, so they override it:
      // bold Dialog for labels and plain SansSerif for text areas, both at the base size.
      UIManager.put("Label.font", new FontUIResource("Dialog", Font.BOLD, baseFontSize));
      UIManager.put("TextArea.font", new FontUIResource("SansSerif", Font.PLAIN, baseFontSize));
    }

    if (MacOSXPlatform.isAvailable()) {
      // Receives the installed class name, which may already be the substituted Quaqua name.
      MacOSXPlatform.getProxyManager().applyLookAndFeel(className);

      if (className.equals(quaquaLaf)) {
        // Under Quaqua, MigLayout gaps shrink by 3 horizontally and 6 vertically and each panel
        // inset by 3, all in each value's own unit; a related gap of 7 by 8 becomes 4 by 2.
        final float OFFSET = -3f;
        PlatformDefaults.setRelatedGap(offsetUnitValue(PlatformDefaults.getUnitValueX("related"), OFFSET), offsetUnitValue(PlatformDefaults.getUnitValueY("related"), OFFSET * 2));
        PlatformDefaults.setUnrelatedGap(offsetUnitValue(PlatformDefaults.getUnitValueX("unrelated"), OFFSET), offsetUnitValue(PlatformDefaults.getUnitValueY("unrelated"), OFFSET * 2));
        PlatformDefaults.setGridCellGap(offsetUnitValue(PlatformDefaults.getGridGapX().getPreferred(), OFFSET), offsetUnitValue(PlatformDefaults.getGridGapY().getPreferred(), OFFSET * 2));
        PlatformDefaults.setPanelInsets(offsetUnitValue(PlatformDefaults.getPanelInsets(0), OFFSET),
                                        offsetUnitValue(PlatformDefaults.getPanelInsets(1), OFFSET),
                                        offsetUnitValue(PlatformDefaults.getPanelInsets(2), OFFSET),
                                        offsetUnitValue(PlatformDefaults.getPanelInsets(3), OFFSET));
      }
    }

    // A named font other than "Default" replaces the text area and text pane family. Style and
    // size come from the current TextArea font if there is one, otherwise plain at 11, and
    // forceFontSize overrides the size in both cases.
    if (forceFontName != null && !forceFontName.equals("Default")) {
      Font taFont = UIManager.getDefaults().getFont("TextArea.font");
      if (taFont != null) {
        int size = taFont.getSize();

        if (forceFontSize != null) {
          size = forceFontSize.intValue();
        }

        UIManager.put("TextArea.font", new FontUIResource(forceFontName, taFont.getStyle(), size));
        UIManager.put("TextPane.font", new FontUIResource(forceFontName, taFont.getStyle(), size));
      } else {
        int size = 11;
        if (forceFontSize != null) {
          size = forceFontSize.intValue();
        }
        UIManager.put("TextArea.font", new FontUIResource(forceFontName, Font.PLAIN, size));
        UIManager.put("TextPane.font", new FontUIResource(forceFontName, Font.PLAIN, size));
      }
    } else {
      // With no forced family, text areas and text panes use the label font's family, plain, at
      // the label size or at forceFontSize.
      Font labelFont = UIManager.getDefaults().getFont("Label.font");
      int size = labelFont.getSize();
      if (forceFontSize != null) {
        size = forceFontSize.intValue();
      }
      FontUIResource consoleFont = new FontUIResource(labelFont.getName(), Font.PLAIN, size);
      UIManager.put("TextArea.font", consoleFont);
      UIManager.put("TextPane.font", consoleFont);
    }

    // Text areas keep the same background when inactive as when active.
    UIManager.put("TextArea.inactiveBackground", UIManager.getDefaults().get("TextArea.background"));

    // Disable the use of narrow buttons
    UIManager.put("jgoodies.useNarrowButtons", Boolean.FALSE);
  }

  // Applies the look-and-feel without the forced text fonts
  private static void applyLookAndFeelOnly(String name) {
    // Map name to a class
    String className = null;
    // Resolves, installs, applies the "Charles" fonts and runs the Mac OS X steps just as
    // applyLookAndFeel does, but leaves the text fonts, the inactive background and the
    // narrow-button setting unchanged.
    boolean useDefaultFonts = false;

    if (name != null) {
      // Look for a matching look-and-feel by name
      UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
      for (int i = 0; i < lafs.length; i++) {
        if (lafs[i].getName().equals(name)) {
          try {
            className = lafs[i].getClassName();
            break;
          } catch (Exception ignored) {
            ignored.printStackTrace();
          }
        }
      }

      // Couldn't find a matching look-and-feel, so look for one of Charles' own ones
      if (className == null) {
        if (name.startsWith("Charles")) {
          className = UIManager.getCrossPlatformLookAndFeelClassName();
          useDefaultFonts = true;
        }
      }
    }

    // Otherwise, apply the default system look-and-feel
    if (className == null) {
      className = UIManager.getSystemLookAndFeelClassName();
    }
    className = mapToModernLookAndFeel(className);

    // Install the look-and-feel
    try {
      UIManager.setLookAndFeel(className);
      UIDefaults laf = UIManager.getLookAndFeelDefaults();
      UIManager.getDefaults().putAll(laf);
    } catch (Exception ignored) {
      ignored.printStackTrace();
    }

    if (useDefaultFonts) {
      int baseFontSize = 12;

      if (name.equals("Charles Small")) {
        baseFontSize = 11;
      } else if (name.equals("Charles Medium")) {
        baseFontSize = 14;
      } else if (name.equals("Charles Large")) {
        baseFontSize = 16;
      }

      setAllFonts(new FontUIResource("SansSerif", Font.PLAIN, baseFontSize));
      UIManager.put("Label.font", new FontUIResource("Dialog", Font.BOLD, baseFontSize));
      UIManager.put("TextArea.font", new FontUIResource("SansSerif", Font.PLAIN, baseFontSize));
    }

    if (MacOSXPlatform.isAvailable()) {
      MacOSXPlatform.getProxyManager().applyLookAndFeel(className);

      if (className.equals(quaquaLaf)) {
        final float OFFSET = -3f;
        PlatformDefaults.setRelatedGap(offsetUnitValue(PlatformDefaults.getUnitValueX("related"), OFFSET), offsetUnitValue(PlatformDefaults.getUnitValueY("related"), OFFSET * 2));
        PlatformDefaults.setUnrelatedGap(offsetUnitValue(PlatformDefaults.getUnitValueX("unrelated"), OFFSET), offsetUnitValue(PlatformDefaults.getUnitValueY("unrelated"), OFFSET * 2));
        PlatformDefaults.setGridCellGap(offsetUnitValue(PlatformDefaults.getGridGapX().getPreferred(), OFFSET), offsetUnitValue(PlatformDefaults.getGridGapY().getPreferred(), OFFSET * 2));
        PlatformDefaults.setPanelInsets(offsetUnitValue(PlatformDefaults.getPanelInsets(0), OFFSET),
                                        offsetUnitValue(PlatformDefaults.getPanelInsets(1), OFFSET),
                                        offsetUnitValue(PlatformDefaults.getPanelInsets(2), OFFSET),
                                        offsetUnitValue(PlatformDefaults.getPanelInsets(3), OFFSET));
      }
    }
  }

  /**
   * Shifts the numeric value by offset and keeps the unit and constraint string, so 7 with an
   * offset of -3 gives 4.
   */
  private static UnitValue offsetUnitValue(UnitValue uv, float offset) {
    return new UnitValue(uv.getValue() + offset, uv.getUnit(), uv.getConstraintString());
  }

  private static String mapToModernLookAndFeel(String className) {
    // Unless running on Java 1.3, replace the Aqua and Windows look-and-feels with Quaqua and JGoodies
    if (className.equals(aquaLaf) && !System.getProperty("java.version").startsWith("1.3")) {
      className = quaquaLaf;
    } else if (className.equals(sunWindowsLaf) && !System.getProperty("java.version").startsWith("1.3")) {
      className = jgoodiesWindowsLaf;
    }
    return className;
  }

  /**
   * Inverse of mapToModernLookAndFeel: Quaqua maps back to Aqua and JGoodies Windows to the Sun
   * Windows class.
   */
  public static String mapToNativeLookAndFeel(String className) {
    if (className.equals(quaquaLaf)) {
      return aquaLaf;
    } else if (className.equals(jgoodiesWindowsLaf)) {
      return sunWindowsLaf;
    }
    return className;
  }

  public static void setTabSize(JTextArea ta) {
    // Tab stops every 4 columns.
    final int TAB_SIZE = 4;
    ta.setTabSize(TAB_SIZE);
  }

}
