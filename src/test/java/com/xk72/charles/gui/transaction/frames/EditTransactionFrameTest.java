/*
 * Tests the request editing flow. An EditAction on a recorded transaction adds an editable copy
 * beside it, and EditTransactionFrame shows editor tabs for that copy. Pressing Execute sends the
 * edited request through a running proxy, which records it as a second transaction. The first test
 * drives the tabs on the Swing event thread, then checks on the test thread what was recorded,
 * what the proxy received, and that the copy left the tree. The second test runs a form body
 * editor on its own, against a transaction that has no request header.
 */
package com.xk72.charles.gui.transaction.frames;

import static com.xk72.charles.gui.transaction.ViewTestSupport.find;
import static com.xk72.charles.gui.transaction.ViewTestSupport.select;
import static com.xk72.charles.gui.transaction.ViewTestSupport.titles;
import static org.junit.jupiter.api.Assertions.*;

import com.xk72.charles.gui.transaction.ViewTestSupport;
import com.xk72.charles.gui.transaction.actions.EditAction;
import com.xk72.charles.gui.transaction.editors.URLEncodedBodyEditor;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edit a recorded request the way the session window offers it and execute it through the proxy.
 */
class EditTransactionFrameTest {
    /**
     * JUnit gives each test a fresh directory, which ViewTestSupport uses for the proxy or context
     * it sets up.
     */
    @TempDir
    File dir;

    @Test
    void editedRequestIsSentThroughTheProxyAndRecorded() throws Exception {
        try (ViewTestSupport s = ViewTestSupport.proxy(dir)) {
            s.send("POST", "/form?q=1", "application/x-www-form-urlencoded", "a=1&b=2");
            // Waits for the single recorded transaction; its parent is the node that the editable
            // copy joins.
            Transaction original = ViewTestSupport.complete(s.recording, 1).get(0);
            ModelNode parent = original.getParent();

            new EditAction(original).actionPerformed(null);
            // The action appends the editable copy as the parent's last child, so the test takes
            // it from there and checks that the action set its Select property.
            EditableTransaction edited = (EditableTransaction) parent.getChildren().get(parent.getChildren().size() - 1);
            assertNotNull(edited.getProperty("Select"));

            SwingUtilities.invokeAndWait(() -> {
                EditTransactionFrame frame = new EditTransactionFrame(node -> true, s.ctx);
                frame.view(edited);
                JTabbedPane editors = find(frame.getComponent(), JTabbedPane.class, t -> true);
                assertEquals(List.of("Headers", "URL", "Query String", "Text", "Form"), titles(editors));

                // Headers is the tab selected when the frame opens, so this text area holds the
                // request headers; the added X-Edited value comes back as the yes in the proxy's
                // report below.
                JTextArea headers = find(editors.getSelectedComponent(), JTextArea.class, a -> true);
                headers.setText(headers.getText().trim() + "\nX-Edited: yes\n");

                select(editors, "URL");
                JTable url = find(editors.getSelectedComponent(), JTable.class, t -> true);
                // Row 4 is the URL entry that the assertions below show as the path, changed from
                // /form to /edited.
                url.setValueAt("/edited", 4, 1);

                select(editors, "Query String");
                JTable query = find(editors.getSelectedComponent(), JTable.class, t -> true);
                // Query row 0 is q, changed from 1 to 2.
                query.setValueAt("2", 0, 1);

                select(editors, "Form");
                JTable form = find(editors.getSelectedComponent(), JTable.class, t -> true);
                // Form row 1 is b, changed from 2 to 3, so the sent body becomes a=1&b=3.
                form.setValueAt("3", 1, 1);

                find(frame.getComponent(), AbstractButton.class, b -> b.getText().equals("Execute")).doClick();
            });

            // Read after the event-thread block returns, once two transactions are complete; the
            // edited request is the second.
            List<Transaction> recorded = ViewTestSupport.complete(s.recording, 2);
            assertEquals(2, recorded.size());
            assertEquals("/edited?q=2", recorded.get(1).getFile());
            // The proxy saw the new method line and path, the added header's value and the edited
            // form body.
            assertEquals("POST /edited?q=2|yes|a=1&b=3", s.received.get(1));
            // After execution the editable copy is gone from the tree, and the original keeps its
            // own URL.
            assertFalse(parent.getChildren().contains(edited));
            assertEquals("/form?q=1", original.getFile());
        }
    }

    @Test
    void formEditorSavesARequestWithoutHeader() throws Exception {
        try (ViewTestSupport s = ViewTestSupport.context(dir)) {
            Transaction t = new Transaction();
            t.setMethod("POST");
            t.setRequestBody("a=1".getBytes(StandardCharsets.ISO_8859_1));
            SwingUtilities.invokeAndWait(() -> {
                URLEncodedBodyEditor editor = new URLEncodedBodyEditor();
                // The transaction has a method and a body but no request header; the editor must
                // still accept it and, through setContent and dispose, leave the body as a=1.
                assertTrue(editor.accepts(t, 1));
                editor.setContent(t, 1);
                editor.dispose();
            });
            assertEquals("a=1", new String(t.getRequestBody(), StandardCharsets.ISO_8859_1));
        }
    }
}
