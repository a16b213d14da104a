/*
 * Panel that registers an EnabledPanelListener on its own "enabled" property from each of its four
 * constructors, so every change to its enabled state reaches that listener.
 */
package com.xk72.charles.gui.lib;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel that listens for changes to its own "enabled" property.
 */
public class EnableAwareJPanel extends JPanel {

  public EnableAwareJPanel() {
    listenForEnabled();
  }

  public EnableAwareJPanel(boolean isDoubleBuffered) {
    super(isDoubleBuffered);
    listenForEnabled();
  }

  public EnableAwareJPanel(LayoutManager layout, boolean isDoubleBuffered) {
    super(layout, isDoubleBuffered);
    listenForEnabled();
  }

  public EnableAwareJPanel(LayoutManager layout) {
    super(layout);
    listenForEnabled();
  }

  /**
   * Called exactly once per constructor, so each panel carries one such listener.
   */
  private void listenForEnabled() {
    addPropertyChangeListener("enabled", new EnabledPanelListener(this));
  }

}
