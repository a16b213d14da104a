/*
 * Shows TabController keeping a JTabbedPane and its TabPanes in step. Adding a pane selects its
 * tab, and a selection made on either side is reflected on the other. Titles follow the pane, and
 * closing removes the tab unless a listener vetoes it.
 */
package com.xk72.charles.gui.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class TabControllerTest {

    @Test
    void tabsFollowSelectionAndClosingUnlessVetoed() throws Exception {
        JTabbedPane tabs = new JTabbedPane();
        TabController controller = new TabController(tabs);
        TabPane log = new TabPane("Log");
        TabPane session = new TabPane("Session 1");
        List<String> events = new ArrayList<>();
        log.addPropertyChangeListener("selected", e -> events.add("log " + e.getNewValue()));

        controller.add(log);
        controller.add(session);
        assertEquals(1, tabs.getSelectedIndex());
        // Adding log selects it (true). Adding the session then selects that tab and deselects log
        // (false).
        assertEquals(List.of("log true", "log false"), events);

        log.setSelected(true);
        assertEquals(0, tabs.getSelectedIndex());
        tabs.setSelectedIndex(1);
        // log.setSelected(true) moved the tab selection to index 0, and selecting index 1 on the
        // tabbed pane set log back to false.
        assertEquals(List.of("log true", "log false", "log true", "log false"), events);

        session.setTitle("Session 2");
        assertEquals("Session 2", tabs.getTitleAt(1));

        session.addVetoableChangeListener(e -> {
            throw new PropertyVetoException("Cancelled", e);
        });
        // The veto propagates out of setClosed, and the session tab stays.
        assertThrows(PropertyVetoException.class, () -> session.setClosed(true));
        assertEquals(2, tabs.getTabCount());
        log.setClosed(true);
        assertEquals(1, tabs.getTabCount());
        // With log removed, the session tab is now at index 0 and is the selected one.
        assertEquals(session, tabs.getSelectedComponent());
    }
}
