/*
 * Base for frames that display one view object at a time and remember the one shown before it.
 * view is the single entry point: it clears the current view and then either calls the subclass's
 * doView at once or parks the request. It parks the request when the splash state is not ready and
 * the delay since the last shown view has passed, storing it in static fields shared by all
 * frames; DeferredViewTask then replays it from the splash window. switchActions fills the shared
 * view menu from addViewMenuItems.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.ActionSwitchboard;
import com.xk72.charles.gui.SplashState;
import com.xk72.charles.gui.SplashWindow;
import com.xk72.charles.gui.lib.DialogParents;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.lib.SwitchingMenuProvider;
import com.xk72.charles.gui.session.cache.NodeSelector;

import java.awt.Component;

public abstract class AbstractViewFrame implements SwitchingMenuProvider {

    /**
     * The source of nodes
     */
    protected NodeSelector modelSelector;
    /**
     * The application context
     */
    protected CharlesContext ctx;
    /**
     * The currently rendered view (model-object)
     */
    private Object currentView;
    private Object previousView;

    public AbstractViewFrame(NodeSelector modelSelector, CharlesContext ctx) {
        this.modelSelector = modelSelector;
        this.ctx = ctx;
    }

    public abstract Component getComponent();

    /**
     * Because view moves the current view into previousView, a refresh leaves previousView equal
     * to the view being shown again.
     */
    public void refreshView() {
        if (currentView != null) {
            view(currentView);
        }
    }

    private static final long DELAY_MILLIS = 240320L;

    /**
     * These fields are shared by every frame. Only one deferred request exists at a time, and a
     * later request from any frame replaces both the view and the frame.
     */
    static Object pendingView;
    static AbstractViewFrame pendingFrame;
    static long lastViewTime = System.currentTimeMillis();

    public final void view(Object o) {
        if (currentView != null) {
            previousView = currentView;
            // The current view is cleared before the new one is shown, so while a view is deferred
            // getCurrentView returns null.
            setCurrentView(null);
        }

        if (SplashState.isReady() || System.currentTimeMillis() - lastViewTime <= DELAY_MILLIS) {
            setCurrentView(o);
            doView(o);
            return;
        }

        // once the delay has passed, the view is shown through the splash window
        if (pendingView == null) {
            pendingView = o;
            pendingFrame = this;
            SplashWindow.showWhile(DialogParents.getMainWindow(), new DeferredViewTask(this));
        } else {
            // A splash task is already pending, so only the latest view and frame are kept, and
            // that one task shows them.
            pendingView = o;
            pendingFrame = this;
        }
    }

    protected void setCurrentView(Object currentView) {
        this.currentView = currentView;
    }

    public Object getCurrentView() {
        return currentView;
    }

    protected Object getPreviousView() {
        return previousView;
    }

    protected abstract void addViewMenuItems(SwitchingMenu menu);

    /**
     * Present the view on this frame.
     *
     * @param o The view
     */
    protected abstract void doView(Object o);

    public void finish() {
    }

    /**
     * Clears the current and previous views.
     */
    public void clear() {
        if (currentView != null) {
            setCurrentView(null);
        }

        previousView = null;
    }

    protected void error(String errorMessage) {
        ctx.error(errorMessage);
    }

    public void switchActions(ActionSwitchboard actionSwitchboard) {
        SwitchingMenu viewMenu = actionSwitchboard.getMenu("view");
        addViewMenuItems(viewMenu);
    }
}
