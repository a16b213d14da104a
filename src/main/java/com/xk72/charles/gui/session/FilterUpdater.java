/*
 * Runnable that reads the sequence keyword field and installs a matching filter on the sequence
 * navigator's node cache, also showing or hiding the sequenceHelp label to report pattern errors.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.session.cache.NodeCache;
import com.xk72.charles.model.ModelNodeFilter;

import java.util.regex.PatternSyntaxException;

/**
 * Applies the sequence keyword filter.
 */
final class FilterUpdater implements Runnable {
    private SessionFrame frame;

    /**
     * Construct a filter updater for a specific session frame
     * @param frame session
     */
    FilterUpdater(SessionFrame frame) {
        this.frame = frame;
    }

    public final void run() {
        NodeCache cache = ((NodeCache)frame.sequenceNav.getModel());
        // Empty text clears the filter; otherwise the sequenceFilterRegex flag chooses a
        // RegexNodeFilter or a TextNodeFilter.
        String filterText = frame.sequenceKeywordFilter.getText();
        if(filterText.length() > 0) {
            if(frame.sequenceFilterRegex) {
                // An invalid pattern such as "a(" throws before setFilter, so the previous filter
                // stays in place and the exception message appears in the help label; on success
                // the label is only hidden, its text left as it was.
                try {
                    ModelNodeFilter filter = new RegexNodeFilter(filterText);
                    cache.setFilter(filter);
                    frame.sequenceHelp.setVisible(false);
                } catch(PatternSyntaxException ex) {
                    frame.sequenceHelp.setText(ex.getMessage());
                    frame.sequenceHelp.setVisible(true);
                }
            } else {
                ModelNodeFilter filter = new TextNodeFilter(filterText);
                cache.setFilter(filter);
                // The plain text path cannot fail, so it clears any earlier error text as well as
                // hiding the label.
                frame.sequenceHelp.setText(null);
                frame.sequenceHelp.setVisible(false);
            }
        } else {
            cache.setFilter(null);
            frame.sequenceHelp.setText(null);
            frame.sequenceHelp.setVisible(false);
        }
    }
}
