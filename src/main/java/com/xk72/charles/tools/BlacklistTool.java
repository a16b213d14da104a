/*
 * Blacklist tool built on the selected-locations base class: its name, blurb and help come from
 * the resource bundle, and its filter is a BlacklistFilter given this tool.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;

/**
 * Blacklist: requests to the listed locations are aborted.
 */
public class BlacklistTool extends AbstractSimpleFilterTool {

    public BlacklistTool(CharlesContext ctx) {
        super(ctx.getBundle().getString("tools.Blacklist.name"), ctx);
    }

    protected CharlesToolFilter newFilter() {
        return new BlacklistFilter(this);
    }

    protected String getBlurb() {
        return ctx.getBundle().getString("tools.Blacklist.blurb");
    }

    protected String getHelp() {
        return ctx.getBundle().getString("tools.Blacklist.help");
    }

}
