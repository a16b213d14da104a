package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.OrderedProxyListener;

/**
 * A tool's proxy listener: takes the tool's configuration on each update, and runs in its order
 * among the other tool filters.
 */
public interface CharlesToolFilter extends OrderedProxyListener {

    /**
     * Called with the tool's configuration on each update while the tool is enabled.
     */
    public void update(Configuration configuration);

}
