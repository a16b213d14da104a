/*
 * Simple filter tool that installs a RefererFilter, with its name, blurb and help from the
 * tools.RefererEnhancement bundle keys.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;

public class RefererEnhancementTool extends AbstractSimpleFilterTool {

    private static int PRIORITY = 100;

    public RefererEnhancementTool(CharlesContext ctx) {
        super(ctx.getBundle().getString("tools.RefererEnhancement.name"), ctx);
    }

    protected CharlesToolFilter newFilter() {
        return new RefererFilter(this);
    }

    protected String getBlurb() {
        return ctx.getBundle().getString("tools.RefererEnhancement.blurb");
    }

    protected String getHelp() {
        return ctx.getBundle().getString("tools.RefererEnhancement.help");
    }

}
