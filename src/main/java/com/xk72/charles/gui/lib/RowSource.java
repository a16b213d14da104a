package com.xk72.charles.gui.lib;

import java.util.List;

/**
 * Holds its rows as a list.
 */
public interface RowSource {

    /**
     * The list that holds this source's rows.
     */
    List getRows();
}
