/*
 * Builds an editable table over a row model, with Add and Remove buttons beneath it, and wraps
 * both in a panel. The label, title, row height, insert index and row editor are read only once,
 * when the first getPanel call builds the panel, so they must be set before that call. setEnabled
 * passes the enabled state to the table, its selection and the label. The buttons follow the table
 * through the listeners that createButtons attaches.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class AddRemoveTableHelper implements Enableable {

    /**
     * Used in buildPanel as the table row's height in MigLayout logical pixels ("150lp"). It is
     * not a JTable row height.
     */
    private static final int DEFAULT_ROW_HEIGHT = 150;

    public JTable table;
    public RowTableModel model;
    private String title;
    private String label;
    private int rowHeight = DEFAULT_ROW_HEIGHT;
    /**
     * Passed to AddRowAction only when the buttons are built, so later changes don't reach an
     * existing panel.
     */
    protected int insertIndex;
    private JPanel panel;
    private JPanel buttonPanel;
    private JTextArea labelArea;
    protected RowEditor rowEditor;

    public AddRemoveTableHelper(RowTableModel model) {
        this(model, null);
    }

    public AddRemoveTableHelper(RowModel model) {
        this(model, null);
    }

    /**
     * Creates a plain JTable with no header mouse listener, unlike the public RowModel constructor
     * below.
     */
    private AddRemoveTableHelper(RowTableModel model, TableCustomiser customiser) {
        this.model = model;
        this.table = new JTable(model);
    }

    /**
     * Creates a table using the model and customiser when necessary
     */
    public AddRemoveTableHelper(RowModel model, TableCustomiser customiser) {
        this.model = model;
        table = new FixedFirstColumnTable(this, model, customiser);
        // Only this constructor attaches the header mouse listener.
        table.getTableHeader().addMouseListener(new HeaderMouseListener(this, model));
    }

    /**
     * Set the enabled property, but also update other tightly coupled elements : deselect rows and enable label
     */
    public final void setEnabled(boolean enabled) {
        table.setEnabled(enabled);
        // Selection is cleared on every call, whether the table is being enabled or disabled.
        table.getSelectionModel().clearSelection();
        // labelArea stays null until buildPanel runs with a non-empty label.
        if (labelArea != null) {
            labelArea.setEnabled(enabled);
        }
    }

    private void buildPanel() {
        // A label such as "Hosts" gives the row constraints "[][150lp,grow][]". A null or empty
        // label gives "[150lp,grow][]". Either way the scroll pane lands in the growing row.
        String labelLayoutConstraint = (label != null && label.length() > 0) ? "[]" : "";
        // With "wrap" and a single "[fill,grow]" column, each added component takes its own
        // full-width row.
        panel = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]", labelLayoutConstraint + "[" + rowHeight + "lp,grow][]"));
        // Setup top row for label
        if (label != null && label.length() > 0) {
            labelArea = SwingFactory.createTextArea(label);
            // setEnabled calls made before the build could not reach the label, so its starting
            // state is copied from the table here.
            labelArea.setEnabled(table.isEnabled());
            panel.add(labelArea);
        }
        // Setup middle row for table that's responsible for vertical growing
        TableUtils.configureTable(table);
        TableUtils.setFillWidth(table, true);
        // Wraps whatever default renderers the table holds at this point, so String, Boolean and
        // Integer cells follow the table's enabled state.
        EnabledAwareCellRenderer.installRenderer(table, String.class);
        EnabledAwareCellRenderer.installRenderer(table, Boolean.class);
        EnabledAwareCellRenderer.installRenderer(table, Integer.class);
        EnabledAwareCellRenderer.installHeaderRenderer(table);
        // The row listener is added only if setRowEditor was called before the first getPanel.
        if (rowEditor != null)
            table.addMouseListener(new RowMouseListener(this));

        // Runs once per helper, because getPanel builds only while panel is null.
        model.addTableModelListener(new ModelChangeListener(this));

        JScrollPane scrollPane = new JScrollPane(table);
        // The minimum width is the table's preferred width at build time, and the preferred width
        // is the full container width.
        panel.add(scrollPane, "grow, width " + table.getPreferredSize().width + "px:100%");
        // Setup bottom row for buttons
        buttonPanel = createButtonPanel();
        panel.add(buttonPanel);

        // With a title, getPanel returns this titled wrapper, which holds the inner panel.
        if (title != null) {
            JPanel titlePanel = new JPanel(SwingFactory.createPanelLayout(null, false));
            Border border = SwingFactory.createTitledBorder(title);
            titlePanel.setBorder(border);
            titlePanel.add(panel);
            this.panel = titlePanel;
        }
    }

    /**
     * Overridable hook. By default it uses the rowEditor and insertIndex in place when the panel
     * is built.
     */
    protected JPanel createButtonPanel() {
        return createButtons(table, rowEditor, insertIndex);
    }

    /**
     * Reads only its arguments and none of the helper's fields, so it can add buttons to any
     * JTable.
     */
    public static JPanel createButtons(final JTable table, final RowEditor rowEditor, final int insertIndex) {
        // add buttons
        JButton add = new JButton("Add");
        add.addActionListener(new AddRowAction(table, rowEditor, insertIndex));
        JButton remove = new JButton("Remove");
        remove.addActionListener(new RemoveRowAction(table));
        // set initial enabled state
        if (!table.isEnabled())
            add.setEnabled(false);
        // Remove starts disabled whatever the current selection is. Add is disabled only if the
        // table starts disabled.
        remove.setEnabled(false);
        // keep remove button in correct enabled state
        table.getSelectionModel().addListSelectionListener(new SelectionButtonListener(table, remove));
        // if table enabled state changes, make sure add and remove match it
        table.addPropertyChangeListener("enabled", new EnabledButtonSync(add, table, remove));
        JPanel buttonPanel = new JPanel(new MigLayout("fill,ins 0", "[center]"));
        // "split" puts both buttons in one centred cell, and "wmin button" sets their minimum
        // width.
        buttonPanel.add(add, "split,wmin button");
        buttonPanel.add(remove, "wmin button");
        return buttonPanel;
    }

    public final JTable getTable() {
        return table;
    }

    private String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    private String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    private int getRowHeight() {
        return rowHeight;
    }

    public final void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    private int getInsertIndex() {
        return insertIndex;
    }

    public final void setInsertIndex(int insertIndex) {
        this.insertIndex = insertIndex;
    }

    public final RowTableModel getModel() {
        return model;
    }

    /**
     * The first call fixes the panel's configuration, and later calls return the same instance.
     */
    public final JPanel getPanel() {
        if (panel == null) {
            buildPanel();
        }
        return panel;
    }

    private RowEditor getRowEditor() {
        return rowEditor;
    }

    public final void setRowEditor(RowEditor rowEditor) {
        this.rowEditor = rowEditor;
    }
}
