/*
 * Routes the macOS application menu's About, Preferences and Quit events to the matching actions
 * on the main frame, and opens files passed in by the system through the frame's file manager.
 * Each handler marks its event handled, except an open that fails with an I/O error.
 */
package com.xk72.charles.macosx;

import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

final class MacAppListener extends ApplicationAdapter {
  private CharlesFrame frame;
  private MacOSXProxyConfigurator proxyManager;

  MacAppListener(MacOSXProxyConfigurator manager, CharlesFrame aFrame) {
    super();
    this.frame = aFrame;
  }

  /**
   * Fires the frame's action with a new ActionEvent whose source is the frame and id is 0;
   * setHandled(true) stops the system's default About handling.
   */
  public final void handleAbout(ApplicationEvent event) {
    frame.aboutCharlesAction.actionPerformed(new ActionEvent(frame, 0, null));
    event.setHandled(true);
  }

  public final void handlePreferences(ApplicationEvent event) {
    frame.preferencesAction.actionPerformed(new ActionEvent(frame, 0, null));
    event.setHandled(true);
  }

  public final void handleQuit(ApplicationEvent event) {
    frame.quitAction.actionPerformed(new ActionEvent(frame, 0, null));
    event.setHandled(true);
  }

  public final void handleOpenFile(ApplicationEvent event) {
    try {
      frame.getFileManager().openFile(new File(event.getFilename()));
      event.setHandled(true);
    } catch (IOException e) {
      e.printStackTrace();
      event.setHandled(false);
    }
  }
}
