/*
 * Builds and runs the main window as one shared instance. The constructor lays out the tab pane
 * and status line. buildUI runs after the proxy manager has started and adds the menus, the
 * toolbar, the platform hooks and a tab for any session already recording. Tab selection drives
 * the rest: each change of selected pane switches the switchboard's actions, rewrites the window
 * title and fires a selectedFrame property change. Panes enter through addFrame, which also
 * subscribes the title listener. exit closes the tabs, puts back the system and browser proxy
 * settings, saves the configuration and ends the JVM.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxySystemSync;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.firefox.FirefoxProfiles;
import com.xk72.charles.gui.frames.ActiveConnectionsFrame;
import com.xk72.charles.gui.frames.ErrorLogFrame;
import com.xk72.charles.gui.frames.RegisterFrame;
import com.xk72.charles.gui.lib.TabController;
import com.xk72.charles.gui.lib.TabPane;
import com.xk72.charles.gui.menus.EditMenu;
import com.xk72.charles.gui.menus.FileMenu;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.gui.menus.ToolsMenu;
import com.xk72.charles.gui.menus.WindowMenu;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.gui.settings.ACLSettingsPanel;
import com.xk72.charles.gui.settings.ExternalProxySettingsPanel;
import com.xk72.charles.gui.settings.PromptsSettingsPanel;
import com.xk72.charles.gui.settings.ProxySettingsPanel;
import com.xk72.charles.gui.settings.RecordingSettingsPanel;
import com.xk72.charles.gui.settings.RemoteControlSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.settings.StartupSettingsPanel;
import com.xk72.charles.gui.settings.UserInterfaceSettingsPanel;
import com.xk72.charles.gui.settings.ViewersSettingsPanel;
import com.xk72.charles.macosx.MacOSXPlatform;
import com.xk72.charles.model.Session;
import com.xk72.charles.win32.Win32Platform;
import com.xk72.charles.win32.gui.TrayIconSetup;
import com.xk72.charles.win32.gui.Win32HotkeyUtils;
import com.xk72.proxy.ProxyListenerGroup;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The main window: one tab per session or tool pane, the menus, the toolbar and a status line.
 */
public class CharlesFrame extends JFrame {

    /**
     * Base window title; propertyChanged appends the selected tab's title after it, and the About
     * dialog shows it above the version.
     */
    private static final String TITLE = "HTTP Debugging Proxy";

    /**
     * Set by the constructor so static callers can reach the window; null until a frame is built,
     * and a later frame would replace it.
     */
    private static CharlesFrame instance;

    private final CharlesContext ctx;
    private final ActionSwitchboard actionSwitchboard = new ActionSwitchboard();
    private final FileManager fileManager = new FileManager(this);
    /**
     * Package-visible so code elsewhere in the package can reach it; selectionChanged and exit
     * cast every component in it to TabPane, so only TabPane instances belong here.
     */
    final JTabbedPane tabs = new JTabbedPane();
    private final TabController tabController = new TabController(tabs);
    private final JLabel statusBar = new JLabel(" ");
    private final FrameChangeListener frameChangeListener = new FrameChangeListener(this);
    /**
     * Mirror of the tab pane's selection, kept so selectionChanged can tell a real change from a
     * repeated event and report the old value.
     */
    private TabPane selectedFrame;
    /**
     * Set by the start-up code while the splash is up and cleared when it closes; showStatus
     * forwards text to it only while it is non-null.
     */
    SplashWindow splash;
    final ErrorLogFrame errorLogFrame = new ErrorLogFrame();
    /**
     * Null until buildUI creates it; bringToFront dereferences its argument, so
     * activeConnectionsAction depends on buildUI having run.
     */
    ActiveConnectionsFrame activeConnectionsFrame;

    public Action newSessionAction = new AbstractAction("New Session") {
        public void actionPerformed(ActionEvent e) {
            SessionFrame frame = new SessionFrame(new Session());
            addFrame(frame);
            // The new session both becomes a tab and takes over recording, so further traffic goes
            // to it.
            ctx.getProxyManager().setRecordingSession(frame.getSession());
        }
    };

    public Action quitAction = new AbstractAction("Quit") {
        public void actionPerformed(ActionEvent e) {
            // Same path as the window close button: confirm is true, so a tab with unsaved changes
            // can still cancel the quit.
            exit(0, true);
        }
    };

    public Action preferencesAction = new AbstractAction("Preferences...") {
        public void actionPerformed(ActionEvent e) {
            // Each settings action builds new panel objects on every invocation and passes them to
            // showSettings along with a dialog title.
            showSettings("Preferences", new SettingsPanel[]{new StartupSettingsPanel(ctx), new PromptsSettingsPanel(ctx), new ViewersSettingsPanel(ctx), new UserInterfaceSettingsPanel(ctx)});
        }
    };

    public Action aboutCharlesAction = new AbstractAction("About") {
        public void actionPerformed(ActionEvent e) {
            JOptionPane.showMessageDialog(CharlesFrame.this, TITLE + "\nVersion " + ctx.getVersionName(), "About", JOptionPane.INFORMATION_MESSAGE);
        }
    };

    public Action recordingSettingsAction = new AbstractAction("Recording Settings...") {
        public void actionPerformed(ActionEvent e) {
            showSettings("Recording Settings", new SettingsPanel[]{new RecordingSettingsPanel(ctx)});
        }
    };

    public Action proxySettingsAction = new AbstractAction("Proxy Settings...") {
        public void actionPerformed(ActionEvent e) {
            // Unlike the other settings actions, this one takes its panel array from
            // ProxySettingsPanel.getPanels rather than wrapping a single panel.
            showSettings("Proxy Settings", new ProxySettingsPanel(ctx).getPanels());
        }
    };

    public Action accessControlSettingsAction = new AbstractAction("Access Control Settings...") {
        public void actionPerformed(ActionEvent e) {
            showSettings("Access Control Settings", new SettingsPanel[]{new ACLSettingsPanel(ctx)});
        }
    };

    public Action externalProxySettingsAction = new AbstractAction("External Proxy Settings...") {
        public void actionPerformed(ActionEvent e) {
            showSettings("External Proxy Settings", new SettingsPanel[]{new ExternalProxySettingsPanel(ctx)});
        }
    };

    public Action remoteControlSettingsAction = new AbstractAction("Web Interface Settings...") {
        public void actionPerformed(ActionEvent e) {
            showSettings("Web Interface Settings", new SettingsPanel[]{new RemoteControlSettingsPanel(ctx)});
        }
    };

    public Action errorLogAction = new AbstractAction("Error Log") {
        public void actionPerformed(ActionEvent e) {
            bringToFront(errorLogFrame);
        }
    };

    public Action activeConnectionsAction = new AbstractAction("Active Connections") {
        public void actionPerformed(ActionEvent e) {
            bringToFront(activeConnectionsFrame);
        }
    };

    Action registerAction = new AbstractAction("Register...") {
        public void actionPerformed(ActionEvent e) {
            // The register window is created with this frame as its owner; no reference to it is
            // kept here.
            new RegisterFrame(CharlesFrame.this);
        }
    };

    CharlesFrame(CharlesContext ctx) {
        super(TITLE);
        this.ctx = ctx;
        instance = this;
        setIconImage(Toolkit.getDefaultToolkit().getImage(CharlesFrame.class.getResource("/charles_16x16.gif")));
        // Closing goes through the listener below so it can be cancelled: with DO_NOTHING_ON_CLOSE
        // the window stays open when exit returns false.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit(0, true);
            }
        });
        // Every selection change goes through selectionChanged, which ignores events that leave
        // the same pane selected.
        tabs.addChangeListener(e -> selectionChanged());
        statusBar.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        setSize(1000, 700);
        // A null argument centres the window on the screen.
        setLocationRelativeTo(null);
    }

    public static CharlesFrame getInstance() {
        return instance;
    }

    /**
     * Builds the menus, the toolbar and the connection list; needs the tools and the proxy manager,
     * so it runs after start().
     */
    void buildUI() {
        // Created here rather than with the fields because it must register on the proxy manager's
        // connection context, which is cast to ProxyListenerGroup for that.
        activeConnectionsFrame = new ActiveConnectionsFrame();
        ((ProxyListenerGroup) ctx.getProxyManager().getConnectionContext()).addListener(activeConnectionsFrame);

        JMenuBar bar = new JMenuBar();
        bar.add(new FileMenu("File", this)).setMnemonic('f');
        bar.add(new EditMenu("Edit", this)).setMnemonic('e');
        // The View menu comes from the switchboard rather than a menu class of its own.
        bar.add(actionSwitchboard.getMenu("view")).setMnemonic('v');
        bar.add(new ProxyMenu("Proxy", this, ctx)).setMnemonic('p');
        bar.add(new ToolsMenu("Tools", this, ctx)).setMnemonic('t');
        WindowMenu windowMenu = new WindowMenu("Window", this);
        // As a container listener on the tab pane, the Window menu hears of each tab being added
        // or removed.
        tabs.addContainerListener(windowMenu);
        bar.add(windowMenu).setMnemonic('w');
        JMenu help = new JMenu("Help");
        help.setMnemonic('h');
        // About is added to Help only when the macOS platform is not available.
        if (!MacOSXPlatform.isAvailable())
            help.add(aboutCharlesAction);
        help.add(registerAction);
        bar.add(help);
        setJMenuBar(bar);
        getContentPane().add(new CharlesToolbar(this, ctx), BorderLayout.NORTH);

        if (MacOSXPlatform.isAvailable())
            MacOSXPlatform.getProxyManager().installMenuItems(this);
        if (Win32Platform.isAvailable()) {
            TrayIconSetup.install(this);
            Win32HotkeyUtils.initHotkeys();
        }
        // On each change of recording session every session tab refreshes its name, covering both
        // the session that stopped and the one that started.
        ctx.getProxyManager().addPropertyChangeListener("recordingSession", e -> {
            for (int i = 0; i < tabs.getTabCount(); i++)
                if (tabs.getComponentAt(i) instanceof SessionFrame)
                    ((SessionFrame) tabs.getComponentAt(i)).updateName();
        });
        // Null when nothing is recording at this point, in which case no tab is opened.
        Session first = ctx.getProxyManager().getRecordingSession();
        if (first != null) {
            // the first session records since the proxy started; the menus learn of it now
            addFrame(new SessionFrame(first));
            ctx.getProxyManager().setRecordingSession(first);
        }
        // The start-up integrations run on their own thread, so buildUI returns to the event
        // thread without waiting for them.
        new FrameThread(this, "Startup integrations").start();
    }

    /**
     * Points the system and browser proxies at this proxy where the settings ask for it at start.
     */
    void runBackgroundTask() {
        // The three checks are independent, so any combination of the system and browser proxies
        // can be switched on at start.
        ProxyConfiguration pc = ctx.getConfiguration().getProxyConfiguration();
        if (pc.getWindowsConfiguration().isEnableAtStartup())
            ProxySystemSync.applyWindowsProxy();
        if (pc.getMacOSXConfiguration().isEnableAtStartup())
            ProxySystemSync.applyMacOSXProxy();
        if (pc.getMozillaFirefoxConfiguration().isEnableAtStartup())
            ProxySystemSync.applyFirefoxProxy(false);
    }

    private void showSettings(String title, SettingsPanel[] panels) {
        new SettingsDialog(this, title, panels, ctx).setVisible(true);
    }

    public void addFrame(TabPane pane) {
        // The title listener keeps the window title current while the pane stays selected; it is
        // added on every call, including when bringToFront re-adds a closed pane.
        pane.addPropertyChangeListener("title", frameChangeListener);
        tabController.add(pane);
    }

    private void selectionChanged() {
        TabPane old = selectedFrame;
        // With no tabs getSelectedComponent returns null and selectedFrame becomes null; any
        // non-TabPane component would fail the cast.
        selectedFrame = (TabPane) tabs.getSelectedComponent();
        if (old != selectedFrame) {
            actionSwitchboard.switchActions(selectedFrame);
            // The title is set before the property change fires, so listeners of selectedFrame
            // already see the new title.
            propertyChanged();
            firePropertyChange("selectedFrame", old, selectedFrame);
        }
    }

    /**
     * Puts the selected tab's title in the window title.
     */
    void propertyChanged() {
        // Example: a tab titled Session 1 gives "HTTP Debugging Proxy - Session 1"; no tab, or a
        // tab with a null title, gives the bare title.
        setTitle(selectedFrame != null && selectedFrame.getTitle() != null ? TITLE + " - " + selectedFrame.getTitle() : TITLE);
    }

    public ActionSwitchboard getActionSwitchboard() {
        return actionSwitchboard;
    }

    public FileManager getFileManager() {
        return fileManager;
    }

    public TabPane getSelectedFrame() {
        return selectedFrame;
    }

    public SessionFrame findSessionFrame(Session session) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Matches by identity (==), not equals, so only the tab holding this exact Session
            // object is returned; null when no tab does.
            if (tabs.getComponentAt(i) instanceof SessionFrame && ((SessionFrame) tabs.getComponentAt(i)).getSession() == session)
                return (SessionFrame) tabs.getComponentAt(i);
        }
        return null;
    }

    /**
     * Selects the pane, adding it again if it was closed.
     */
    public void bringToFront(TabPane pane) {
        // A pane whose parent is not the tab pane is closed or was never added, so it is reopened
        // and added instead of selected.
        if (pane.getParent() != tabs) {
            try {
                pane.setClosed(false);
            } catch (PropertyVetoException e) {
                // If the pane vetoes reopening it stays out of the tabs and the selection is
                // unchanged.
                return;
            }
            addFrame(pane);
        } else {
            tabs.setSelectedComponent(pane);
        }
    }

    public void bringToFront() {
        setVisible(true);
        // Clears only the ICONIFIED bit, so a maximized window comes back maximized:
        // MAXIMIZED_BOTH plus ICONIFIED is 6 | 1 = 7, and 7 & ~1 = 6.
        setExtendedState(getExtendedState() & ~Frame.ICONIFIED);
        toFront();
    }

    /**
     * Shows the text in the status line, and on the splash while it is up.
     */
    public void showStatus(final String message) {
        // Queued on the event thread so any thread may call this; messages are applied in the
        // order they were posted.
        SwingUtilities.invokeLater(() -> {
            statusBar.setText(message);
            if (splash != null)
                splash.showStatus(message);
        });
    }

    /**
     * Closes every tab (asking about unsaved changes when confirm is set), restores the system and
     * browser proxies, saves the configuration and exits. False if the user cancelled.
     */
    public boolean exit(int status, boolean confirm) {
        // With confirm false no pane is asked, so nothing can cancel the exit.
        if (confirm) {
            // Snapshot taken before anything closes, so the loop is unaffected if closing a pane
            // removes its tab.
            TabPane[] panes = new TabPane[tabs.getTabCount()];
            for (int i = 0; i < panes.length; i++)
                panes[i] = (TabPane) tabs.getComponentAt(i);
            for (int i = 0; i < panes.length; i++) {
                try {
                    panes[i].setClosed(true);
                } catch (PropertyVetoException e) {
                    // One veto stops the exit; panes already closed in this loop stay closed, and
                    // the proxy settings and configuration are left untouched.
                    return false;
                }
            }
        }
        // Proxy settings are put back before the configuration is saved and the JVM stops; each
        // platform step runs only where that platform is available.
        if (Win32Platform.isAvailable())
            Win32Platform.disableProxy();
        if (MacOSXPlatform.isAvailable())
            MacOSXPlatform.getProxyManager().restoreProxies();
        FirefoxProfiles.restoreProfiles();
        ctx.saveConfig();
        if (Win32Platform.isAvailable())
            TrayIconSetup.uninstall();
        System.exit(status);
        return true;
    }
}
