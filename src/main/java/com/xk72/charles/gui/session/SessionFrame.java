/*
 * Shows one recorded session as a Swing panel: a tabbed pair of navigators (a structure tree and a
 * sequence tree or table) on the left, and on the right whichever view panel fits the current
 * selection. Listener and action classes in this package call the static helpers at the end to
 * show a transaction, path or summary, and each of those ends in setCurrentViewPanel. Split
 * orientation and divider positions are read from UserInterfaceConfiguration in updateSplitLayout,
 * which fires "orientation" so the transaction view can relayout. switchActions must run before
 * updateViewMenu or updateTransactionActions, since both read the switchboard it stores. close()
 * detaches the configuration listeners that buildLayout and createSequencePanel registered.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.ActionSwitchboard;
import com.xk72.charles.gui.lib.DelegatingAction;
import com.xk72.charles.gui.lib.ColumnToolTipListener;
import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.lib.ExportFileFilter;
import com.xk72.charles.gui.lib.SwingFactory;
import com.xk72.charles.gui.session.actions.ExportSessionAction;
import com.xk72.charles.gui.session.actions.FindSessionAction;
import com.xk72.charles.gui.transaction.frames.AbstractViewFrame;
import com.xk72.charles.gui.transaction.frames.EditTransactionFrame;
import com.xk72.charles.gui.transaction.frames.GeneralViewFrame;
import com.xk72.charles.gui.transaction.frames.PathViewFrame;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.gui.navigator.NavigatorPanel;
import com.xk72.charles.gui.session.cache.NodeCache;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.gui.session.tables.SessionSequenceTableBuilder;
import com.xk72.charles.gui.session.tables.SessionSequenceTableView;
import com.xk72.charles.gui.session.trees.SessionSequenceTreeBuilder;
import com.xk72.charles.gui.session.trees.SessionSequenceTreeView;
import com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder;
import com.xk72.charles.gui.session.trees.SessionStructureTreeView;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Implements NodeSelector, so select picks a node in whichever navigator tab is currently showing.
 */
public class SessionFrame extends SavableJPanel implements NodeSelector {
  private static final String sequenceTabTitle = "Sequence";
  private static final String structureTabTitle = "Structure";

  /**
   * Used by approveFile to add a missing extension and by fileChooser for its filter.
   */
  private static String sessionFileExtension = "chls";
  private static String sessionFileDescription = "Charles Session Files";

  /**
   * Each orientation keeps its own stored divider location, so switching between horizontal and
   * vertical restores the position that belongs to that orientation.
   */
  private static final String splitDividerHorizontalKey =
      "SessionFrame.splitPlane.dividerLocation.horizontal";
  private static final String splitDividerVerticalKey =
      "SessionFrame.splitPlane.dividerLocation.vertical";

  /**
   * Holds "Structure" or "Sequence"; buildLayout reads it to choose the starting tab.
   */
  private static final String navTabsModeKey = "SessionFrame.navTabs.mode";

  /**
   * Both keys are read in createSequencePanel; the transaction limit defaults to 0 when unset.
   */
  private static String sequenceFilterRegexKey = "sequence.filterRegex";
  private static String sequenceMaxTransactionsKey = "sequence.maxTransactions";

  private static String selectLabel = "Select";

  /**
   * Package-private and set from configuration in createSequencePanel, so other classes in this
   * package can read them.
   */
  boolean autoScrollSequence;
  boolean sequenceFilterRegex;

  /**
   * Shared by all frames, so each unsaved session takes the next number: the second one opened is
   * named "Session 2".
   */
  private static int sessionCounter = 1;

  CharlesContext ctx;
  private String name;

  /**
   * The one of the four view panels now placed in rightPanel; null before the first selection and
   * after clearViewPanels.
   */
  private AbstractViewFrame currentViewPanel;

  TransactionViewFrame transactionViewPanel;
  EditTransactionFrame editableTransactionViewPanel;
  PathViewFrame pathViewPanel;
  GeneralViewFrame summaryViewPanel;

  private Session session;

  private NavigatorPanel structureNav;
  NavigatorPanel sequenceNav;

  JTabbedPane navTabs;

  /**
   * 0 means a horizontal split and any other value a vertical one; updateSplitLayout sets it.
   */
  private int orientation;

  private JPanel rightPanel;
  JSplitPane splitPane;

  private ActionSwitchboard actionSwitchboard;
  /**
   * Count of view-menu items that belong to this frame; items past this index were added by the
   * current view panel.
   */
  private int viewMenuItemCount;

  JTextField sequenceKeywordFilter;
  JTextArea sequenceHelp;

  /**
   * The actions and input listeners are created once and attached to both navigators, including
   * each sequence navigator that refreshSequenceNav rebuilds.
   */
  private Action repeatTransactionAction = new RepeatSelectionAction(this, "Repeat");

  private Action editTransactionAction = new EditSelectionAction(this, "Edit");

  private final MouseAdapter doubleClickMouseAdapter = new DoubleClickListener(this);

  private final MouseAdapter popupMouseAdapter = new PopupTriggerListener(this);

  private final KeyAdapter keyAdapter = new DeleteKeyListener(this);

  private JScrollPane sequenceNavPanel;

  private ModelDescendantListener selectionListener = new NodeSelectionListener(this);

  /**
   * Kept as fields so close() can remove exactly the instances that were added to the
   * configuration.
   */
  private final FrameRefreshListener refreshListener = new FrameRefreshListener(this);

  private final SessionSettingsListener settingsListener = new SessionSettingsListener(this);

  /**
   * A saved session must have a file; its name comes from the file name through setFile.
   */
  public SessionFrame(Session session, File file) {
    super("Session");
    if (file == null) {
      throw new NullPointerException("File is null");
    }
    this.ctx = CharlesContext.getInstance();
    this.session = session;
    // setFile runs before buildLayout, so the save action does not exist yet and its label update
    // is skipped; buildLayout then labels it "Save" because a file is set.
    setFile(file);
    buildLayout();
  }

  public SessionFrame(Session session) {
    super("Session");
    this.ctx = CharlesContext.getInstance();
    this.session = session;
    // Unsaved sessions get a numbered name instead of one derived from a file.
    setName("Session " + sessionCounter++);
    buildLayout();
  }

  /**
   * Order matters here: navTabs must exist before updateSplitLayout reads its selected tab, and
   * createSequenceNav must run before createSequencePanel, which wraps the navigator's component
   * and casts its model to NodeCache.
   */
  private void buildLayout() {
    session.addModelDescendantListener(selectionListener);
    transactionViewPanel = new TransactionViewFrame(this, ctx);
    editableTransactionViewPanel = new EditTransactionFrame(this, ctx);
    pathViewPanel = new PathViewFrame(this, ctx);
    summaryViewPanel = new GeneralViewFrame(this, ctx);

    UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
    // A change to either layout setting reaches refreshListener; close() removes both
    // registrations.
    config.addPropertyChangeListener("sessionNavSequenceLayout", refreshListener);
    config.addPropertyChangeListener("sessionNavStructureLayout", refreshListener);

    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    add(splitPane, BorderLayout.CENTER);

    SessionStructureTreeBuilder structureBuilder = new SessionStructureTreeBuilder(session);
    structureNav = new SessionStructureTreeView(structureBuilder);
    structureNav.addChangeListener(new SelectionChangeListener(this));
    structureNav.getComponent().addMouseListener(doubleClickMouseAdapter);
    structureNav.getComponent().addMouseListener(popupMouseAdapter);
    structureNav.getComponent().addKeyListener(keyAdapter);

    createSequenceNav();
    JPanel sequenceNavPanel = createSequencePanel(config);

    navTabs = new JTabbedPane(JTabbedPane.TOP);

    JScrollPane structureNavPanel = new JScrollPane(structureNav.getComponent());
    navTabs.add(structureTabTitle, structureNavPanel);
    navTabs.add(sequenceTabTitle, sequenceNavPanel);

    splitPane.add(navTabs);

    // Any other stored value leaves the first tab, Structure, selected.
    String mode = (String) config.getProperty(navTabsModeKey);
    if (mode != null) {
      if (mode.equals("Structure")) {
        navTabs.setSelectedIndex(0);
      } else if (mode.equals("Sequence")) {
        navTabs.setSelectedIndex(1);
      }
    }

    rightPanel = new JPanel();
    rightPanel.setLayout(new BorderLayout());
    splitPane.add(rightPanel);

    // Needs splitPane, navTabs and the sequence scroll pane, all created above.
    updateSplitLayout();

    splitPane.validate();
    // The divider listener is added after updateSplitLayout has placed the divider, so that
    // initial placement does not reach it.
    splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
        new DividerLocationListener(this,
            config));

    navTabs.addChangeListener(new NavTabsChangeListener(this, config));

    // The label shows "Save..." when there is no file yet, because saving will first ask for one.
    setSaveAction(new SaveSessionAction(this, getFile() != null ? "Save" : "Save..."));

    setSaveAsAction(new SaveSessionAsAction(this, "Save As..."));

    setCloseAction(new CloseSessionAction(this, "Close"));

    // updateSplitLayout already fired its first "orientation" change before this listener existed,
    // so the next line applies the starting orientation directly.
    addPropertyChangeListener("orientation",
        new TransactionViewTabListener(this));

    transactionViewPanel.updateHeaderBodyLayout(getOrientation());
  }

  protected boolean isPromptToSave() {
    UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
    return config.isPromptToSaveSessions();
  }

  protected boolean close() {
    // If the proxy is recording into this session, recording is cleared so it does not keep a
    // closed session as its target.
    if (ctx.getProxyManager().getRecordingSession() == session) {
      ctx.getProxyManager().setRecordingSession(null);
    }
    UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
    // The configuration outlives this frame, so its listeners are removed here, before
    // super.close() decides the result.
    config.removePropertyChangeListener("sessionNavSequenceLayout", refreshListener);
    config.removePropertyChangeListener("sessionNavStructureLayout", refreshListener);
    config.removePropertyChangeListener(settingsListener);
    return super.close();
  }

  /**
   * Points the shared clear, export and find actions at this frame, then adds the two tab
   * shortcuts (menu key with 9 and with 0) and a separator to the View menu.
   */
  public void switchActions(ActionSwitchboard switchboard) {
    super.switchActions(switchboard);
    switchboard.getAction("clear").setDelegate(new FrameClearSessionAction(this));
    switchboard.getAction("export").setDelegate(new ExportSessionAction(session));
    switchboard.getAction("find").setDelegate(new FindSessionAction());

    SwitchingMenu menu = switchboard.getMenu("view");

    JMenuItem structureItem = menu.add(new ShowStructureTabAction(this, "Structure"));
    structureItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_9, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    JMenuItem sequenceItem = menu.add(new ShowSequenceTabAction(this, "Sequence"));
    sequenceItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_0, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    menu.addSeparator();

    actionSwitchboard = switchboard;
    // Recorded after the separator, so everything past it belongs to the current view panel.
    viewMenuItemCount = menu.getItemCount();
    updateViewMenu();
    updateTransactionActions();
  }

  /**
   * Trims the menu back to this frame's items and lets the current view panel add its own.
   * Example: with a count of 5 and a view panel that added 3 items, the menu holds 8 and index 5
   * is removed three times.
   */
  private void updateViewMenu() {
    if (!actionSwitchboard.isCurrent(this)) {
      return;
    }

    SwitchingMenu menu = actionSwitchboard.getMenu("view");
    while (menu.getItemCount() > viewMenuItemCount) {
      menu.remove(viewMenuItemCount);
    }

    AbstractViewFrame viewPanel = getCurrentViewPanel();
    if (viewPanel != null) {
      viewPanel.switchActions(actionSwitchboard);
    }

  }

  /**
   * The list is untyped, so an element that is not a ModelNode makes toArray throw
   * ArrayStoreException.
   */
  public static ModelNode[] toModelNodes(List nodes) {
    return (ModelNode[]) nodes.toArray(new ModelNode[nodes.size()]);
  }

  /**
   * Repeat is enabled for any non-null selection, even an empty one; Edit also needs at least one
   * Transaction in it. A null selection disables both.
   */
  final void updateTransactionActions() {
    if (!actionSwitchboard.isCurrent(this)) {
      return;
    }

    DelegatingAction repeatTransactionSlot = actionSwitchboard.getAction("repeatTransactionAction");
    DelegatingAction editTransactionSlot = actionSwitchboard.getAction("editTransactionAction");

    List sel = activeNavigator().getSelectedValues();
    if (sel != null) {
      repeatTransactionSlot.setDelegate(repeatTransactionAction);
      // check if any of the selected nodes are actually transactions
      boolean foundTransactions = false;
      for (int i = 0; i < sel.size(); i++) {
        if (sel.get(i) instanceof Transaction) {
          foundTransactions = true;
          break;
        }
      }
      if (foundTransactions) {
        editTransactionSlot.setDelegate(editTransactionAction);
      } else {
        editTransactionSlot.setDelegate(null);
      }
    } else {
      repeatTransactionSlot.setDelegate(null);
      editTransactionSlot.setDelegate(null);
    }
  }

  /**
   * The dirty flag lives on the session, not on the frame.
   */
  public boolean isDirty() {
    return session.isDirty();
  }

  public void setDirty(boolean dirty) {
    session.setDirty(dirty);
  }

  /**
   * The name becomes the file name without its last extension: "capture.v2.chls" gives
   * "capture.v2", and a name with no dot is kept whole. A null file leaves the name unchanged.
   */
  public void setFile(File file) {
    super.setFile(file);
    if (file != null) {
      String fileName = file.getName();
      int dotIndex = fileName.lastIndexOf(".");
      if (dotIndex != -1) {
        setName(fileName.substring(0, dotIndex));
      } else {
        setName(fileName);
      }
    }
    if (getSaveAction() != null) {
      getSaveAction().putValue(Action.NAME, file != null ? "Save Session" : "Save Session...");
    }
  }

  public String getName() {
    return name;
  }

  /**
   * The title carries " *" while this session is the proxy's recording session.
   */
  public void setName(String n) {
    String old = name;
    name = n;
    if (old != name || old == null || n == null || !old.equals(n)) {
      firePropertyChange("name", old, n);
    }
    if (name != null) {
      boolean active = (ctx.getProxyManager().getRecordingSession() == session);
      setTitle(name + (active ? " *" : ""));
    } else {
      setTitle(null);
    }
  }

  /**
   * Re-applies the same name so the title's " *" marker follows a change in recording state.
   */
  public void updateName() {
    setName(name);
  }

  /**
   * Only a name with no dot at all gets the extension: "trace" becomes "trace.chls", while
   * "trace.txt" is kept as typed.
   */
  protected File approveFile(File selectedFile) {
    String filename = selectedFile.getName();
    int dotIndex = filename.lastIndexOf(".");

    // no extension provided, so add one
    if (dotIndex == -1) {
      return new File(selectedFile.getParentFile(),
          filename + "." + sessionFileExtension);
    }
    return selectedFile;
  }

  protected JFileChooser fileChooser() {
    JFileChooser chooser = FileChoosers.create();
    ExportFileFilter filter = new ExportFileFilter();
    filter.setExtension(sessionFileExtension);
    filter.setDescription(sessionFileDescription);
    chooser.addChoosableFileFilter(filter);
    return chooser;
  }

  private void buildNavigation() {
    UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();

    FrameRefreshListener listener = new FrameRefreshListener(this);
    config.addPropertyChangeListener("sessionNavSequenceLayout", listener);
    config.addPropertyChangeListener("sessionNavStructureLayout", listener);

    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    add(splitPane, BorderLayout.CENTER);

    SessionStructureTreeBuilder structureBuilder = new SessionStructureTreeBuilder(session);
    structureNav = new SessionStructureTreeView(structureBuilder);
    structureNav.addChangeListener(new SelectionChangeListener(this));
    structureNav.getComponent().addMouseListener(doubleClickMouseAdapter);
    structureNav.getComponent().addMouseListener(popupMouseAdapter);
    structureNav.getComponent().addKeyListener(keyAdapter);

    createSequenceNav();
    JPanel sequenceNavPanel = createSequencePanel(config);

    navTabs = new JTabbedPane(JTabbedPane.TOP);

    JScrollPane structureNavPanel = new JScrollPane(structureNav.getComponent());
    navTabs.add(structureTabTitle, structureNavPanel);
    navTabs.add(sequenceTabTitle, sequenceNavPanel);

    splitPane.add(navTabs);

    String mode = (String) config.getProperty(navTabsModeKey);
    if (mode != null) {
      if (mode.equals("Structure")) {
        navTabs.setSelectedIndex(0);
      } else if (mode.equals("Sequence")) {
        navTabs.setSelectedIndex(1);
      }
    }

    rightPanel = new JPanel();
    rightPanel.setLayout(new BorderLayout());
    splitPane.add(rightPanel);

    updateSplitLayout();

    splitPane.validate();
    splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
        new DividerLocationListener(this,
            config));

    navTabs.addChangeListener(new NavTabsChangeListener(this, config));
  }

  /**
   * Rebuilds the sequence navigator only when its kind no longer matches the setting: layout 0
   * wants a tree and any other value a table. The new component is swapped into the existing
   * scroll pane.
   */
  private void refreshSequenceNav() {
    boolean refresh = false;
    UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
    if (config.getSessionNavSequenceLayout() == 0) {
      refresh = !(sequenceNav instanceof SessionSequenceTreeView);
    } else {
      refresh = !(sequenceNav instanceof SessionSequenceTableView);
    }
    if (refresh) {
      createSequenceNav();
      sequenceNavPanel.setViewportView(sequenceNav.getComponent());
    }
  }

  /**
   * A fresh AutoScrollSelector is passed to each builder. In table layout, the "Info" column's
   * model index is handed to a tooltip listener; JTable.getColumn throws IllegalArgumentException
   * if no such column exists.
   */
  private void createSequenceNav() {
    AutoScrollSelector layoutListener = new AutoScrollSelector(this);
    UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
    if (config.getSessionNavSequenceLayout() == 0) {
      SessionSequenceTreeBuilder sequenceBuilder = new SessionSequenceTreeBuilder(session,
          layoutListener);
      sequenceNav = new SessionSequenceTreeView(sequenceBuilder);
    } else {
      SessionSequenceTableBuilder sequenceBuilder = new SessionSequenceTableBuilder(session,
          layoutListener);
      sequenceNav = new SessionSequenceTableView(sequenceBuilder);
      JTable table = (JTable) sequenceNav.getComponent();
      int infoColIndex = table.getColumn("Info").getModelIndex();
      table.addMouseListener(new ColumnToolTipListener(infoColIndex));
    }
    sequenceNav.addChangeListener(new SelectionChangeListener(this));
    sequenceNav.getComponent().addMouseListener(doubleClickMouseAdapter);
    sequenceNav.getComponent().addMouseListener(popupMouseAdapter);
    sequenceNav.getComponent().addKeyListener(keyAdapter);
  }

  private void createStructureNav() {
    SessionStructureTreeBuilder structureBuilder = new SessionStructureTreeBuilder(session);
    structureNav = new SessionStructureTreeView(structureBuilder);
    structureNav.addChangeListener(new SelectionChangeListener(this));
    structureNav.getComponent().addMouseListener(doubleClickMouseAdapter);
    structureNav.getComponent().addMouseListener(popupMouseAdapter);
    structureNav.getComponent().addKeyListener(keyAdapter);
  }

  /**
   * Configures the layout based on the navigation panel which is currently selected.
   */
  final void updateSplitLayout() {
    // Example: on the Sequence tab with a sequence layout of 1, the split turns vertical and the
    // divider goes to the stored vertical location, or 200 if none is stored.
    UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();

    int oldOrientation = orientation;

    int newOrientation;
    // Tab 0 follows the structure layout and tab 1 the sequence layout; with no selected tab the
    // split is horizontal.
    switch (navTabs.getSelectedIndex()) {
      case 0:
        newOrientation = config.getSessionNavStructureLayout();
        break;
      case 1:
        newOrientation = config.getSessionNavSequenceLayout();
        break;
      default:
        newOrientation = 0;
        break;
    }

    splitPane.setOrientation(newOrientation == 0 ?
        JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);

    if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
      splitPane.setDividerLocation(config.getIntProperty(splitDividerHorizontalKey, 300));
    } else {
      splitPane.setDividerLocation(config.getIntProperty(splitDividerVerticalKey, 200));
    }

    // Changing the layout setting can also change the kind of sequence navigator, so it is checked
    // on every relayout.
    refreshSequenceNav();

    orientation = newOrientation;

    // Component.firePropertyChange with equal int values sends nothing, so listeners hear only
    // real orientation changes.
    firePropertyChange("orientation", oldOrientation, orientation);
  }

  private JPanel createSequencePanel(UserInterfaceConfiguration config) {
    // Reads the auto-scroll, regex and limit settings once; settingsListener is registered for
    // later changes.
    this.autoScrollSequence = config.isAutoScroll();
    this.sequenceFilterRegex = config.getBooleanProperty(sequenceFilterRegexKey, false);
    ((NodeCache)sequenceNav.getModel()).setLimit(config.getIntProperty(sequenceMaxTransactionsKey, 0));
    // This listener is added for every property; close() removes it, so the config does not keep
    // this frame reachable after it closes.
    config.addPropertyChangeListener(settingsListener);

    JPanel sequenceNavPanel = new JPanel();
    sequenceNavPanel.setLayout(new BorderLayout());

    JScrollPane jsp = new JScrollPane(sequenceNav.getComponent());
    this.sequenceNavPanel = jsp;
    sequenceNavPanel.add(jsp, BorderLayout.CENTER);

    JPanel southPanel = new JPanel();
    southPanel.setLayout(new BorderLayout());

    Box filteringPanel = Box.createHorizontalBox();
    try {
      filteringPanel.setBorder(new EmptyBorder(0, 5, 0, 5));
    } catch (NoSuchMethodError e) {
      // Nothing in particular we can do here except drop the border.
    }
    // The filter field gets a document listener, so every edit of its text is reported.
    sequenceKeywordFilter = new FilterTextField(this, 3);
    sequenceKeywordFilter.getDocument().addDocumentListener(new FilterDocumentListener(this));
    filteringPanel.add(new JLabel("Filter: "));
    filteringPanel.add(sequenceKeywordFilter);
    filteringPanel.add(Box.createHorizontalStrut(10));
    JButton button = new JButton("Settings");
    button.addActionListener(new SequenceSettingsListener(this));
    filteringPanel.add(button);

    // Red help text below the filter row; it starts empty and hidden.
    sequenceHelp = SwingFactory.createTextArea("");
    sequenceHelp.setForeground(Color.red);
    sequenceHelp.setVisible(false);

    southPanel.add(filteringPanel, BorderLayout.NORTH);
    southPanel.add(sequenceHelp, BorderLayout.SOUTH);
    sequenceNavPanel.add(southPanel, BorderLayout.SOUTH);
    return sequenceNavPanel;
  }

  /**
   * Post an event to refresh the filter.
   */
  private void layoutLater() {
    // invokeLater runs FilterUpdater on the event thread after the events already queued.
    SwingUtilities.invokeLater(new FilterUpdater(this));
  }

  /**
   * Each show method loads content into its panel before making that panel current, so it is
   * already filled when it appears.
   */
  private void showTransaction(Transaction transaction) {
    transactionViewPanel.view(transaction);
    setCurrentViewPanel(transactionViewPanel);
  }

  private void showEditableTransaction(EditableTransaction transaction) {
    editableTransactionViewPanel.view(transaction);
    setCurrentViewPanel(editableTransactionViewPanel);
  }

  private void showPath(Path path) {
    pathViewPanel.viewPath(path);
    setCurrentViewPanel(pathViewPanel);
  }

  private void showSummary(List nodes) {
    summaryViewPanel.view(toModelNodes(nodes));
    setCurrentViewPanel(summaryViewPanel);
  }

  /**
   * Clears this view of all its content, including views.
   */
  public void clear() {
    // Empties the session model first, then the view panels.
    session.clear();
    clearViewPanels();
  }

  private void clearViewPanels() {
    // validate and repaint make the emptied area redraw. currentViewPanel is set to null, so the
    // next setCurrentViewPanel always swaps a panel in.
    rightPanel.removeAll();
    rightPanel.validate();
    rightPanel.repaint();

    transactionViewPanel.clear();
    editableTransactionViewPanel.clear();
    pathViewPanel.clear();
    summaryViewPanel.clear();
    currentViewPanel = null;
  }

  public AbstractViewFrame getCurrentViewPanel() {
    return currentViewPanel;
  }

  /**
   * Does nothing if the panel is already current. Otherwise the old panel is finished, the View
   * menu is rebuilt for the new one, and its component replaces the right-hand content. The
   * argument must not be null, since its component is read.
   */
  public void setCurrentViewPanel(AbstractViewFrame viewFrame) {
    AbstractViewFrame oldViewPanel = this.currentViewPanel;
    if (oldViewPanel != viewFrame) {
      this.currentViewPanel = viewFrame;
      if (oldViewPanel != null) {
        oldViewPanel.finish();
      }
      updateViewMenu();
      rightPanel.removeAll();
      rightPanel.add(viewFrame.getComponent(), BorderLayout.CENTER);
      rightPanel.validate();
      rightPanel.repaint();
    }
  }

  /**
   * Any IOException from the session propagates to the caller; a completed write returns true.
   */
  protected boolean saveToFile(File file) throws IOException {
    session.save(file);
    return true;
  }

  public Session getSession() {
    return session;
  }

  public void setSession(Session session) {
    // Only the field changes; the navigators built in buildLayout keep the session they were
    // given.
    this.session = session;
  }

  public boolean select(ModelNode modelNode) {
    return activeNavigator().selectValue(modelNode);
  }

  /**
   * The hit's transaction is selected first, then the find result is passed to the transaction
   * view panel.
   */
  public void select(SearchHit hit) {
    select(hit.getTransaction());
    transactionViewPanel.showFindResult(hit);
  }

  public NavigatorPanel activeNavigator() {
    // Index 0 gives the structure navigator; any other index, including -1 when no tab is
    // selected, gives the sequence navigator.
    if (navTabs.getSelectedIndex() == 0) {
      return structureNav;
    }
    return sequenceNav;
  }

  private void toggleNavTab() {
    if (navTabs.getSelectedIndex() == 0) {
      navTabs.setSelectedIndex(1);
    } else {
      navTabs.setSelectedIndex(0);
    }
  }

  public ModelNode getSelectedModelNode() {
    // Returns the first selected node, or null when the selection is null or empty.
    List nodes = activeNavigator().getSelectedValues();
    if (nodes != null && !nodes.isEmpty()) {
      return (ModelNode) nodes.get(0);
    }
    return null;
  }

  public void updateUI() {
    // Only the current view panel sits in the component tree, so a look-and-feel change has to
    // reach the others directly. The null checks cover calls made before buildLayout creates the
    // panels.
    super.updateUI();
    if (transactionViewPanel != null) {
      SwingUtilities.updateComponentTreeUI(transactionViewPanel.getComponent());
    }
    if (editableTransactionViewPanel != null) {
      SwingUtilities.updateComponentTreeUI(editableTransactionViewPanel.getComponent());
    }
    if (pathViewPanel != null) {
      SwingUtilities.updateComponentTreeUI(pathViewPanel.getComponent());
    }
    if (summaryViewPanel != null) {
      SwingUtilities.updateComponentTreeUI(summaryViewPanel.getComponent());
    }
  }

  public int getOrientation() {
    return orientation;
  }

  /**
   * These static helpers let the listener and action classes of this package reach private
   * members.
   */
  static boolean saveSession(SessionFrame frame, boolean ignored) {
    // The two save helpers differ only in the flag passed to save.
    return frame.save(false);
  }

  static boolean saveSessionAs(SessionFrame frame, boolean ignored) {
    return frame.save(true);
  }

  static void layoutLater(SessionFrame frame) {
    // These helpers only forward to the private method of the same name.
    frame.layoutLater();
  }

  static void showTransaction(SessionFrame frame, Transaction transaction) {
    frame.showTransaction(transaction);
  }

  static void showEditableTransaction(SessionFrame frame, EditableTransaction transaction) {
    frame.showEditableTransaction(transaction);
  }

  static void showPath(SessionFrame frame, Path path) {
    frame.showPath(path);
  }

  static void showSummary(SessionFrame frame, List nodes) {
    frame.showSummary(nodes);
  }

  static void toggleNavTab(SessionFrame frame) {
    frame.toggleNavTab();
  }
}
