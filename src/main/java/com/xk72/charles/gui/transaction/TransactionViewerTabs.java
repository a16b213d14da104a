/*
 * Shows a fixed list of viewers as bottom tabs and keeps a tab only for viewers that accept the
 * current transaction and flags. setContent first saves and releases the viewers opened for the
 * previous transaction. It then rebuilds the tabs in list order, picks a tab, records the
 * accepting viewers for search, and fills only the selected viewer through activateViewer.
 * openedViewers remembers which viewers already hold the current transaction, so activating one
 * again does not reload it unless keepOpen is set. The class is also a TransactionViewer itself,
 * with fixed answers to the viewer queries.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.transaction.viewers.PositionAwareViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTabbedPane;

public final class TransactionViewerTabs implements TransactionViewer {
    // instance variables
    private JTabbedPane tabs;
    /**
     * viewers is the full fixed list in order. visibleViewers is the accepting subset from the
     * latest rebuild and starts empty.
     */
    private List viewers, visibleViewers;
    /*package*/ Transaction transaction;
    /*package*/ int flags;
    /*package*/ boolean updating, initialized;
    /**
     * This is the index into viewers of the fallback tab, used when no accepting viewer reports a
     * positive limit.
     */
    private int defaultIndex;
    /**
     * Holds the viewers that have received the current transaction since the last release.
     */
    private List openedViewers = new ArrayList();
    /**
     * Holds the viewer last activated; it is disposed before another viewer is activated, or on
     * release.
     */
    private TransactionViewer currentViewer;
    /**
     * When true, activateViewer reloads a viewer every time it is activated, even if it has
     * already been filled.
     */
    private boolean keepOpen;

    // constructors
    public TransactionViewerTabs(List viewers) {
        this.viewers       = viewers;
        visibleViewers     = Collections.EMPTY_LIST;
        tabs               = new JTabbedPane(JTabbedPane.BOTTOM);
        tabs.putClientProperty("jgoodies.noContentBorder", Boolean.TRUE);
        tabs.addChangeListener(new ViewerSelectionListener(this));
    }

    // actions
    public Component getComponent() {
        return tabs;
    }

    /**
     * As a viewer in its own right, the tab set accepts everything, reports no limit and no name,
     * claims both sides and scores every search as 0.
     */
    public boolean accepts(Transaction transaction, int flags) {
        return true;
    }

    public int getLimit() {
        return 0;
    }

    public String getName() {
        return null;
    }

    public int getFlags() {
        return REQUEST_FLAG | RESPONSE_FLAG;
    }

    public void addMouseListener(MouseListener listener) {
        for (int i = 0; i < viewers.size(); i++) {
            TransactionViewer viewer = (TransactionViewer)viewers.get(i);
            viewer.addMouseListener(listener);
        }
    }

    public void setContent(Transaction transaction, int flags) {
        // This must run before this.transaction is replaced, because opened viewers save their
        // positions against the transaction they were showing.
        releaseViewers();
        this.transaction = transaction;
        this.flags       = flags;
        synchronized (tabs) {
            // updating stays true while tabs are moved, added and removed, and is cleared just
            // before the block ends.
            updating = true;
            // The viewer selected before the rebuild is remembered here; it is cleared below if it
            // rejects the new transaction.
            TransactionViewer selected = getSelectedViewer();
            List accepting = new ArrayList();
            List rejecting = new ArrayList();
            for (int i = 0; i < viewers.size(); i++) {
                TransactionViewer viewer = (TransactionViewer)viewers.get(i);

                // sort viewers into accepting and rejecting groups
                if (viewer.accepts(transaction, flags)) {
                    accepting.add(viewer);
                } else {
                    if (viewer == selected) {
                        selected = null;
                    }
                    rejecting.add(viewer);
                }
            }
            // sync accepting viewers into tabs
            int n = 0;
            // Each accepting viewer is moved to position n, so the tabs end in list order. For
            // example, tabs [A,B,C] with accepting [B,C]: B is removed and inserted at 0, giving
            // [B,A,C]; C is removed and inserted at 1, giving [B,C,A]; the rejecting loop then
            // drops A.
            for (Iterator iter = accepting.iterator(); iter.hasNext(); n++) {
                TransactionViewer viewer = (TransactionViewer)iter.next();
                if (n < tabs.getTabCount()) { //-- replace tab if possible
                    if (hasTab(viewer)) {
                        // need to move
                        tabs.remove(viewer.getComponent());
                    }
                    tabs.add(viewer.getComponent(), viewer.getName(), n);
                } else { //-- add new tab
                    if (hasTab(viewer)) {
                        // need to move
                        tabs.remove(viewer.getComponent());
                    }
                    addTab(viewer);
                }
            }
            // remove rejecting viewers from tabs
            for (Iterator iter = rejecting.iterator(); iter.hasNext();) {
                TransactionViewer viewer = (TransactionViewer)iter.next();
                // removeView is called on every rejecting viewer, whether or not it had a tab.
                removeTab(viewer);
            }
            // select previous tab if still in new set
            if (selected != null && !initialized) {
                selectViewer(selected);
            } else { // otherwise select viewer with greatest limit
                // Once this branch has run, initialized stays true, since this class never sets it
                // back to false.
                initialized = true;
                TransactionViewer toSelect = null;
                for (int i = 0; i < accepting.size(); i++) {
                    TransactionViewer viewer = (TransactionViewer)accepting.get(i);
                    if (viewer.getLimit() > 0) {
                        // The strict comparison keeps the earliest viewer on ties. For example,
                        // limits 0, 3, 5, 5 select the third viewer; if every limit is 0 or less,
                        // nothing is picked here.
                        if (toSelect == null || (viewer.getLimit() > toSelect.getLimit())) {
                            toSelect = viewer;
                        }
                    }
                }
                if (toSelect == null) {
                    // Falls back to the viewer at defaultIndex, and to the previously selected
                    // viewer if the default has no tab. With an empty viewers list, this get
                    // throws IndexOutOfBoundsException.
                    toSelect = (TransactionViewer)viewers.get(getDefaultIndex());
                    if (!hasTab(toSelect)) { //-- fall back choice
                        toSelect = selected;
                    }
                }
                // toSelect is null only when no viewer wins on limit, the default has no tab and
                // the previous selection was lost; the pane's own selection then stands.
                if (toSelect != null) {
                    selectViewer(toSelect);
                }
            }
            updating       = false;
            // Later highlight calls search only these viewers.
            visibleViewers = accepting;
        }
        // This runs outside the lock and fills only the viewer that ended up selected.
        activateViewer(transaction, flags);
    }

    private void releaseViewers() {
        // Each opened position-aware viewer saves its position for the transaction still held in
        // this.transaction.
        for (int i = 0, n = openedViewers.size(); i < n; i++) {
            TransactionViewer viewer = (TransactionViewer)openedViewers.get(i);
            if (viewer instanceof PositionAwareViewer) {
                PositionAwareViewer paViewer = (PositionAwareViewer)viewer;
                paViewer.savePosition(transaction);
            }
        }
        openedViewers.clear();
        if (currentViewer != null) {
            currentViewer.dispose();
            currentViewer = null;
        }
    }

    public Integer find(SearchHit hit) {
        return new Integer(0);
    }

    public void highlight(SearchHit hit) {
        // Picks the visible viewer with the highest non-null find score, keeping the earliest on
        // ties; a null score means no match. For example, scores null, 2, 7 pick the third viewer.
        // A score equal to Integer.MIN_VALUE never wins, because the comparison is strict.
        TransactionViewer candidateViewer = null;
        int candidateScore = Integer.MIN_VALUE;
        for (Iterator iter = visibleViewers.iterator(); iter.hasNext();) {
            TransactionViewer viewer = (TransactionViewer)iter.next();
            Integer score = viewer.find(hit);
            if (score != null) {
                int rawScore = score.intValue();
                if (rawScore > candidateScore) {
                    candidateScore = rawScore;
                    candidateViewer = viewer;
                }
            }
        }
        if (candidateViewer != null) {
            selectViewer(candidateViewer);
            candidateViewer.highlight(hit);
        }
    }

    public void removeView() {
        // Saves positions and disposes the current viewer, then tells every viewer, visible or
        // not, to drop its view.
        releaseViewers();
        for (int i = 0; i < viewers.size(); i++) {
            TransactionViewer viewer = (TransactionViewer)viewers.get(i);
            viewer.removeView();
        }
    }

    private void addTab(TransactionViewer viewer) {
        // Removing an existing tab first means the viewer always ends up as the last tab.
        if (hasTab(viewer)) {
            tabs.remove(viewer.getComponent());
        }
        tabs.add(viewer.getName(), viewer.getComponent());
    }
   
    private void addTabAt(TransactionViewer viewer, int index) {
        if (hasTab(viewer)) {
            tabs.remove(viewer.getComponent());
        }
        tabs.add(viewer.getComponent(), viewer.getName(), index);
    }

    private boolean hasTab(TransactionViewer viewer) {
        // The lookup is by component identity; -1 means the viewer has no tab.
        return (tabs.indexOfComponent(viewer.getComponent()) != -1);
    }

    private void removeTab(TransactionViewer viewer) {
        tabs.remove(viewer.getComponent());
        viewer.removeView();
    }

    private void selectViewer(TransactionViewer viewer) {
        tabs.setSelectedComponent(viewer.getComponent());
    }

    private TransactionViewer getSelectedViewer() {
        // Maps the selected component back to its viewer by identity. Returns null when nothing is
        // selected or the component belongs to no viewer.
        Component component = tabs.getSelectedComponent();
        for (int i = 0; i < viewers.size(); i++) {
            TransactionViewer viewer = (TransactionViewer)viewers.get(i);
            if (viewer.getComponent() == component) {
                return viewer;
            }
        }
        return null;
    }

    /**
     * Runs the same accept, reorder and select pass as setContent, but leaves the opened viewers,
     * the stored transaction and the active viewer untouched.
     */
    private void updateTabs(Transaction transaction, int flags) {
        synchronized (tabs) {
            updating = true;
            TransactionViewer selected = getSelectedViewer();
            List accepting = new ArrayList();
            List rejecting = new ArrayList();
            for (int i = 0; i < viewers.size(); i++) {
                TransactionViewer viewer = (TransactionViewer)viewers.get(i);

                // sort viewers into accepting and rejecting groups
                if (viewer.accepts(transaction, flags)) {
                    accepting.add(viewer);
                } else {
                    if (viewer == selected) {
                        selected = null;
                    }
                    rejecting.add(viewer);
                }
            }
            // sync accepting viewers into tabs
            int n = 0;
            for (Iterator iter = accepting.iterator(); iter.hasNext(); n++) {
                TransactionViewer viewer = (TransactionViewer)iter.next();
                if (n < tabs.getTabCount()) { //-- replace tab if possible
                    if (hasTab(viewer)) {
                        // need to move
                        tabs.remove(viewer.getComponent());
                    }
                    tabs.add(viewer.getComponent(), viewer.getName(), n);
                } else { //-- add new tab
                    if (hasTab(viewer)) {
                        // need to move
                        tabs.remove(viewer.getComponent());
                    }
                    addTab(viewer);
                }
            }
            // remove rejecting viewers from tabs
            for (Iterator iter = rejecting.iterator(); iter.hasNext();) {
                TransactionViewer viewer = (TransactionViewer)iter.next();
                removeTab(viewer);
            }
            // select previous tab if still in new set
            if (selected != null && !initialized) {
                selectViewer(selected);
            } else { // otherwise select viewer with greatest limit
                initialized = true;
                TransactionViewer toSelect = null;
                for (int i = 0; i < accepting.size(); i++) {
                    TransactionViewer viewer = (TransactionViewer)accepting.get(i);
                    if (viewer.getLimit() > 0) {
                        if (toSelect == null || (viewer.getLimit() > toSelect.getLimit())) {
                            toSelect = viewer;
                        }
                    }
                }
                if (toSelect == null) {
                    toSelect = (TransactionViewer)viewers.get(getDefaultIndex());
                    if (!hasTab(toSelect)) { //-- fall back choice
                        toSelect = selected;
                    }
                }
                if (toSelect != null) {
                    selectViewer(toSelect);
                }
            }
            updating       = false;
            visibleViewers = accepting;
        }
    }

    /*package*/ final TransactionViewer activateViewer(Transaction transaction, int flags) {
        TransactionViewer viewer = getSelectedViewer();
        // When no tab is selected, this returns null and leaves currentViewer as it was.
        if (viewer != null) {
            if (currentViewer != null) {
                // The previous viewer is disposed even when it is the same viewer being activated
                // again.
                currentViewer.dispose();
            }
            // Content is loaded only if keepOpen is set or the viewer has not been filled since
            // the last release; otherwise the viewer keeps what it already shows. The position is
            // restored only after the new content is set.
            if (keepOpen || !openedViewers.contains(viewer)) {
                viewer.setContent(transaction, flags);
                if (viewer instanceof PositionAwareViewer) {
                    PositionAwareViewer positionAwareViewer = (PositionAwareViewer)viewer;
                    positionAwareViewer.restorePosition(transaction);
                }
                // This check keeps openedViewers free of duplicates when keepOpen reloads a
                // viewer.
                if (!openedViewers.contains(viewer)) {
                    openedViewers.add(viewer);
                }
            }
            currentViewer = viewer;
            return viewer;
        }
        return null;
    }

    public void dispose() {
        // Disposes the current viewer but keeps the reference, so a later activation or release
        // disposes it again.
        if (currentViewer != null) {
            currentViewer.dispose();
        }
    }

    // getters;setters
    private int getDefaultIndex() {
        // This is 0, the first viewer in the list, until setDefaultIndex is called.
        return defaultIndex;
    }

    public void setDefaultIndex(int index) {
        // The index must be valid for viewers, or the fallback selection in setContent throws.
        defaultIndex = index;
    }

    public boolean isKeepOpen() {
        return keepOpen;
    }

    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }
}
