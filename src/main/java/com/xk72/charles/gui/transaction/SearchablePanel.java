/*
 * Extends the transaction panel contract with highlighting of a search hit.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.SearchHit;

public interface SearchablePanel extends TransactionPanel {
    void search(SearchHit hit);
}
