/*
 * Starts the program once for the class, then drives the Windows tray and hotkey code from plain
 * test calls, using the proxy manager captured in startProgram and the ctx and frame fields from
 * the statically imported settings support class. One test checks that with no Windows support the
 * install and hotkey calls return without throwing and leave hotkeys disabled. The other forces a
 * Windows OS name only while installing the tray, then feeds action events straight to the menu
 * and hotkey listeners and checks the recording, throttling and frame state they change.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconPopupCheckItem;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.win32.Win32Platform;
import com.xk72.charles.win32.Win32HotkeyLibrary;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.event.ActionEvent;

import static com.xk72.charles.gui.settings.SettingsTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The Windows tray icon, its menu and the hotkeys in the running program, through the tray icon
 * library's stand-in.
 */
class TrayIconSetupTest {
    /**
     * Set once in startProgram and shared by both tests, so recording and throttling state can
     * carry over from one test to the next.
     */
    static ProxyManager pm;

    @BeforeAll
    static void startProgram() throws Exception {
        start();
        pm = ctx.getProxyManager();
    }

    @Test
    void offWindowsNothingIsInstalledAndTheCallersStillRun() throws Exception {
        assertFalse(Win32Platform.isAvailable());
        assertFalse(Win32HotkeyLibrary.isAvailable());
        Win32Platform.disableProxy();
        assertFalse(Win32Platform.isProxyEnabled());
        onEdt(() -> TrayIconSetup.install(frame));
        Win32HotkeyUtils.initHotkeys();
        UserInterfaceConfiguration ui = ctx.getConfiguration().getUserInterfaceConfiguration();
        boolean before = ui.isEnableHotkeys();
        // Flips the hotkey setting and restores it, so any code watching that setting runs once
        // each way; hotkeysEnabled must still be false afterwards.
        ui.setEnableHotkeys(!before);
        ui.setEnableHotkeys(before);
        assertFalse(Win32HotkeyUtils.hotkeysEnabled);
    }

    @Test
    void trayMenuTogglesRecordingAndThrottlingAndShowsAndHidesTheFrame() throws Exception {
        String os = System.getProperty("os.name");
        // Only os.name changes, and only around install, so install sees a Windows name while
        // later code sees the real name again.
        System.setProperty("os.name", "Windows 10");
        try {
            onEdt(() -> TrayIconSetup.install(frame));
        } finally {
            System.setProperty("os.name", os);
        }
        TrayIconPopupCheckItem recording = new TrayIconPopupCheckItem("&Recording");
        RecordingToggleListener record = new RecordingToggleListener(ctx, recording, frame);
        // With no recording session to start from, the first toggle must create one and make it
        // the selected SessionFrame's session.
        onEdt(() -> pm.setRecordingSession(null));
        onEdt(() -> record.actionPerformed(new ActionEvent(recording, 0, null)));
        assertTrue(frame.getSelectedFrame() instanceof SessionFrame);
        assertSame(((SessionFrame) frame.getSelectedFrame()).getSession(), pm.getRecordingSession());
        // The second toggle stops recording; the third starts it again, and the new session must
        // again belong to the selected frame.
        onEdt(() -> record.actionPerformed(new ActionEvent(recording, 0, null)));
        assertNull(pm.getRecordingSession());
        onEdt(() -> record.actionPerformed(new ActionEvent(recording, 0, null)));
        assertSame(((SessionFrame) frame.getSelectedFrame()).getSession(), pm.getRecordingSession());

        // Compared with its starting value rather than a fixed one, since the shared program may
        // start either way; two toggles must bring it back.
        boolean throttling = pm.isThrottling();
        TrayIconPopupCheckItem throttle = new TrayIconPopupCheckItem("&Throttling");
        onEdt(() -> new ThrottlingToggleListener(ctx, throttle).actionPerformed(null));
        assertEquals(!throttling, pm.isThrottling());
        onEdt(() -> new ThrottlingToggleListener(ctx, throttle).actionPerformed(null));
        assertEquals(throttling, pm.isThrottling());

        onEdt(() -> new HideFrameListener(frame).actionPerformed(null));
        assertFalse(frame.isVisible());
        // The test expects hotkey 2 to bring the hidden frame back, the same effect
        // ShowFrameListener has below.
        onEdt(() -> new HotkeyFrameListener().onHotkey(2));
        assertTrue(frame.isVisible());
        onEdt(() -> new HideFrameListener(frame).actionPerformed(null));
        onEdt(() -> new ShowFrameListener(frame).actionPerformed(null));
        assertTrue(frame.isVisible());
    }
}
