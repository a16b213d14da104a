/*
 * Reacts to the Ignore checkbox by adding or removing this menu's ignore key in the recording
 * configuration's ignore-host patterns.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.lib.DefaultLocationPattern;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class IgnoreToggleListener implements ItemListener {
  private AbstractModelNodePopupMenu menu;

  IgnoreToggleListener(AbstractModelNodePopupMenu menu) {
    this.menu = menu;
  }

  public void itemStateChanged(ItemEvent ev) {
    if (ev.getStateChange() == ItemEvent.SELECTED) {
      // inclusion

      final LocationPatternConfiguration ignoreHosts = menu.ctx.getConfiguration().getRecordingConfiguration().getIgnoreHosts();

      // The pattern comes from the menu's key, so equality checks below compare against that exact
      // text.
      final DefaultLocationPattern lp = new DefaultLocationPattern(menu.getIgnoreKey());
      if (!ignoreHosts.contains(lp)) {
        // drop any disabled copy of the pattern before adding it enabled
        lp.setEnabled(false);
        ignoreHosts.getLocationPatterns().remove(lp);
        lp.setEnabled(true);
        ignoreHosts.add(lp);
      }

      return;
    }

    // exclusion
    if (menu.isIgnored()) {
      final LocationPatternConfiguration ignoreHosts = menu.ctx.getConfiguration().getRecordingConfiguration().getIgnoreHosts();

      final DefaultLocationPattern lp = new DefaultLocationPattern(menu.getIgnoreKey());
      // Removes enabled copies until none remain, then the same for disabled copies, so no
      // duplicate of either kind survives.
      while (ignoreHosts.getLocationPatterns().remove(lp)) {
      }
      lp.setEnabled(false);
      while (ignoreHosts.getLocationPatterns().remove(lp)) {
      }
    }
  }
}
