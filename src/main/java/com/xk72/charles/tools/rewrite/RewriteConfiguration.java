/*
 * Bean-style rewrite configuration: the inherited enabled flag, a debugging switch, and the list
 * of rewrite sets that RewriteFilter.update reads.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.tools.AbstractEnabledToolConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewrite sets, and whether applied rewrites are logged.
 */
public class RewriteConfiguration extends AbstractEnabledToolConfiguration {

    private boolean debugging;
    /**
     * Holds RewriteSet objects; the filter casts each element and compiles only the active ones.
     */
    private List sets = new ArrayList();

    public boolean isDebugging() {
        return debugging;
    }

    public void setDebugging(boolean debugging) {
        this.debugging = debugging;
    }

    public List getSets() {
        return sets;
    }

    public void setSets(List sets) {
        this.sets = sets;
    }
}
