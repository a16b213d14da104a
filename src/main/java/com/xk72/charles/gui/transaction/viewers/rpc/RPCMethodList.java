package com.xk72.charles.gui.transaction.viewers.rpc;

import java.util.ArrayList;

/**
 * The calls of one request, in order.
 */
public class RPCMethodList extends ArrayList {
}
