/*
 * Defines the Breakpoints tool. Its configuration is a list of Breakpoint rows, each a location
 * pattern with an optional HTTP method and flags for holding requests and responses, and its
 * filter is a BreakpointsFilter given this tool. addBreakpoint hands its work to the Swing event
 * thread. There a single BreakpointsFrame is created on demand, receives the breakpoint and is
 * brought to the front. The frame field is set there and cleared when that same frame reports
 * "closed".
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.LocationPattern;
import com.xk72.charles.tools.AbstractEnabledToolConfiguration;
import com.xk72.charles.tools.AbstractFilterTool;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.tools.gui.BeanFormPanel;
import com.xk72.charles.tools.gui.RulesSettingsPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Breakpoints: a matching request or response is held until it is executed, cancelled or aborted
 * in the Breakpoints window.
 */
public class BreakpointsTool extends AbstractFilterTool {

    /** The window of the held breakpoints; null while none is open. Used on the event thread. */
    BreakpointsFrame frame;

    public BreakpointsTool(CharlesContext ctx) {
        super(ctx.getBundle().getString("tools.Breakpoints.name"), ctx);
    }

    protected Configuration newConfiguration() {
        return new BreakpointsConfiguration();
    }

    /**
     * Each call makes a new filter that holds a reference to this tool.
     */
    protected CharlesToolFilter newFilter() {
        return new BreakpointsFilter(this);
    }

    /**
     * Called on proxy threads: the breakpoint joins the window, which is opened if none is, and the
     * window is brought to the front of the main window.
     */
    void addBreakpoint(final PendingBreakpoint breakpoint) {
        // invokeLater queues the work on the event thread and returns at once, so this call does
        // not wait for the window.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // At most one window is kept: a new one is made only when frame is null, and later
                // breakpoints join the existing window.
                if (frame == null) {
                    final BreakpointsFrame f = new BreakpointsFrame(ctx);
                    f.addPropertyChangeListener("closed", new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent e) {
                            // A "closed" event clears the field only while it still refers to this
                            // window f, so a late event from an earlier window cannot drop a newer
                            // one.
                            if (frame == f) {
                                frame = null;
                            }
                        }
                    });
                    // The listener is attached before the frame is stored and used.
                    frame = f;
                }
                frame.addBreakpoint(breakpoint);
                // This runs for every breakpoint, not only when a window is created, so an
                // existing window comes forward again.
                CharlesFrame.getInstance().bringToFront(frame);
            }
        });
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    public SettingsPanel getSettingsPanel() {
        return new MySettingsPanel(ctx, getName(), (BreakpointsConfiguration) getConfiguration());
    }

    public static class BreakpointsConfiguration extends AbstractEnabledToolConfiguration {

        private List breakpoints = new ArrayList();

        public List getBreakpoints() {
            return breakpoints;
        }

        public void setBreakpoints(List breakpoints) {
            this.breakpoints = breakpoints;
        }

        /**
         * A location pattern whose requests and/or responses are held; scheme is the HTTP method
         * to match, null for any.
         */
        public static class Breakpoint implements LocationPattern {
            /**
             * New breakpoints start enabled and hold both requests and responses, and scheme
             * starts null, which matches any method.
             */
            private boolean enabled = true;
            private String pattern;
            private String scheme;
            private boolean request = true;
            private boolean response = true;

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public String getPattern() {
                return pattern;
            }

            public void setPattern(String pattern) {
                this.pattern = pattern;
            }

            public String getScheme() {
                return scheme;
            }

            public void setScheme(String scheme) {
                this.scheme = scheme;
            }

            public boolean isRequest() {
                return request;
            }

            public void setRequest(boolean request) {
                this.request = request;
            }

            public boolean isResponse() {
                return response;
            }

            public void setResponse(boolean response) {
                this.response = response;
            }

            /**
             * Object.clone makes a shallow copy, and since the fields are primitives and strings
             * the copy shares nothing mutable. If cloning is refused, the checked exception is
             * rethrown unchecked, carrying its toString() text.
             */
            public Object clone() {
                try {
                    return super.clone();
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e.toString());
                }
            }
        }
    }

    public static class MySettingsPanel extends RulesSettingsPanel {

        MySettingsPanel(CharlesContext ctx, String title, BreakpointsConfiguration configuration) {
            // The table has a Method column for scheme, but the generated form leaves scheme out,
            // and BreakpointFormPanel edits it in its own field.
            super(ctx, title, "Breakpoints", configuration, configuration.getBreakpoints(), BreakpointsConfiguration.Breakpoint.class,
                    new String[] {"", "Location", "Method", "Request", "Response"}, new String[] {"enabled", "pattern", "scheme", "request", "response"});
            init();
        }

        protected AbstractSettingsFormPanel createForm() {
            return new BreakpointFormPanel(ctx, this);
        }

        /**
         * The scheme field holds the HTTP method; empty matches any method.
         */
        public static class BreakpointFormPanel extends BeanFormPanel {
            JTextField scheme = new JTextField(8);

            /**
             * The generated rows cover pattern, request, response and enabled, and
             * SchemeFieldPanel then builds the scheme row into this form.
             */
            BreakpointFormPanel(CharlesContext ctx, MySettingsPanel settingsPanel) {
                super(ctx, "Edit Breakpoint", settingsPanel, BreakpointsConfiguration.Breakpoint.class,
                        new String[] {"Location", "Request", "Response", "Enabled"}, new String[] {"pattern", "request", "response", "enabled"});
                new SchemeFieldPanel(this, settingsPanel).buildRow(this);
            }

            /**
             * A null scheme is shown as empty text, so the field never displays "null".
             */
            public void setValue(Object row) {
                super.setValue(row);
                String s = ((BreakpointsConfiguration.Breakpoint) row).getScheme();
                scheme.setText(s != null ? s : "");
            }

            /**
             * Saves the generated fields, then stores the trimmed method text, or null when it is
             * blank; for example " GET " saves "GET" and "   " saves null. The method always
             * returns true.
             */
            public boolean save() {
                super.save();
                String s = scheme.getText().trim();
                ((BreakpointsConfiguration.Breakpoint) getValue()).setScheme(s.length() > 0 ? s : null);
                return true;
            }
        }
    }

}
