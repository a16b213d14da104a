/*
 * Saves the proxy manager's recording session into a configured folder every few minutes while the
 * tool is enabled. newFilter returns null, so the base update only follows the enabled flag. The
 * override then cancels any old timer and, while the tool is active, schedules an AutoSaveTask
 * built with this tool on a new timer. The settings panel edits the interval and the folder of the
 * stored AutoSaveConfiguration and checks both before writing them back.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.model.Session;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Auto Save: while enabled, the recording session is saved into the folder every interval.
 */
public class AutoSaveTool extends AbstractFilterTool {

    /**
     * This is replaced on every update and is null while the tool is inactive.
     */
    private Timer timer;

    public AutoSaveTool(CharlesContext ctx) {
        super(ctx.getBundle().getString("tools.AutoSave.name"), ctx);
    }

    protected Configuration newConfiguration() {
        return new AutoSaveConfiguration();
    }

    protected CharlesToolFilter newFilter() {
        return null;
    }

    /**
     * Cancelling and recreating the timer on every update applies a changed interval, but it also
     * restarts the countdown even when nothing changed.
     */
    public void update() {
        super.update();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (isActive()) {
            // Minutes become milliseconds in long arithmetic, so the default of 5 gives 300000 ms;
            // the first save comes one full period after scheduling, not at once.
            long period = ((AutoSaveConfiguration) getConfiguration()).getInterval() * 60000L;
            // A daemon timer thread does not keep the JVM running on its own.
            timer = new Timer("Auto Save", true);
            timer.schedule(new AutoSaveTask(this), period, period);
        }
    }

    /**
     * Saves the recording session, if there is one, to a file named by the time.
     */
    private void save() {
        Session session = ctx.getProxyManager().getRecordingSession();
        String directory = ((AutoSaveConfiguration) getConfiguration()).getDirectory();
        // With no session or no folder set, this round saves nothing, and the timer keeps running
        // for the next one.
        if (session == null || directory == null) {
            return;
        }
        // The name holds the current local time to the second with a .chls extension, and
        // Session.save writes the serialized session and clears its dirty flag.
        File file = new File(directory, "Session_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".chls");
        try {
            session.save(file);
        } catch (IOException e) {
            // A failed save is reported through the context, and later rounds still run.
            ctx.error("Auto Save failed to save " + file + ": " + e);
        }
    }

    /**
     * This package-level static entry point gives code outside the class access to the private
     * save.
     */
    static void autoSave(AutoSaveTool tool) {
        tool.save();
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    public SettingsPanel getSettingsPanel() {
        return new MySettingsPanel(ctx, getName(), (AutoSaveConfiguration) getConfiguration());
    }

    public static class AutoSaveConfiguration extends AbstractEnabledToolConfiguration {

        /**
         * The default is 5 minutes.
         */
        private int interval = 5;
        private String directory;

        /** Minutes between saves; at least 1. */
        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public String getDirectory() {
            return directory;
        }

        public void setDirectory(String directory) {
            this.directory = directory;
        }
    }

    static class MySettingsPanel extends EnabledToolSettingsPanel {
        private final AutoSaveConfiguration configuration;
        private JTextField interval;
        private JTextField directory;

        MySettingsPanel(CharlesContext ctx, String title, AutoSaveConfiguration configuration) {
            super(ctx, title, ctx.getBundle().getString("tools.AutoSave.blurb"));
            setHelp(ctx.getBundle().getString("tools.AutoSave.help"));
            this.configuration = configuration;
            init();
        }

        protected EnabledToolConfiguration getConfiguration() {
            return configuration;
        }

        protected void afterModePanel() {
            JPanel p = new JPanel(new MigLayout("wrap 2,ins 0", "[right][fill,grow]"));
            interval = new JTextField(String.valueOf(configuration.getInterval()), 5);
            // Each field starts from the configuration values at the moment the panel is built.
            directory = new JTextField(configuration.getDirectory(), 30);
            p.add(new JLabel("Save every (minutes):"));
            p.add(interval, "growx 0");
            p.add(new JLabel("Save to folder:"));
            p.add(directory);
            pMode.tether(p, false);
            add(p);
        }

        /**
         * The interval must be at least 1. The folder must exist only while the mode control is
         * enabled, so a disabled tool may keep an empty or missing folder.
         */
        public boolean preSave() throws SettingsException {
            if (prefToInt("Interval", interval.getText()) < 1) {
                throw new SettingsException("Interval", "Please enter at least 1 minute.");
            }
            if (pMode.isEnabled() && !new File(directory.getText()).isDirectory()) {
                throw new SettingsException("Folder", "Please choose an existing folder.");
            }
            return super.preSave();
        }

        public boolean save() {
            // parseInt relies on preSave having accepted the text. An empty folder field is stored
            // as null, which makes save skip every round.
            configuration.setInterval(Integer.parseInt(interval.getText()));
            configuration.setDirectory(directory.getText().length() > 0 ? directory.getText() : null);
            return super.save();
        }
    }

}
