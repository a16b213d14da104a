/*
 * ArrayList subtype that lets AMFMethodListModel recognize the method list.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import java.util.ArrayList;

class AMFSummaryBodyViewer$AMFMethodList extends ArrayList {
}
