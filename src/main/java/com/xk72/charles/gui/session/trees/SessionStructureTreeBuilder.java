/*
 * Builds and maintains a Swing tree model that mirrors a session: a root node stands for the
 * session and has one child node per host, and the tree follows hosts and their descendants as
 * they are added, removed or changed. The constructor registers the builder as both a model
 * listener and a descendant listener on the session, then adds a node for each existing host.
 * Listener callbacks do not edit the tree directly. Each one looks up the affected tree node under
 * the nodeMap lock and passes the edit to a task queued with SwingUtilities.invokeLater. nodeMap
 * links model objects to their tree nodes and is the shared state used for lookups, path finding,
 * sorting and host removal.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.TreeNavigatorModel;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class SessionStructureTreeBuilder implements TreeNavigatorModel, ModelDescendantListener, ModelListener
{
    /**
     * Tree model given to navigators; host nodes are inserted and removed through it so that its
     * listeners receive the matching events.
     */
    DefaultTreeModel treeModel;
    /**
     * Maps model objects to their tree nodes. Each node holds its model object, so the weak keys
     * free nothing: an entry goes when its node is removed.
     */
    Map nodeMap = new WeakHashMap();
    /**
     * Node standing for the session; host nodes are appended to it as children.
     */
    private DefaultMutableTreeNode rootNode;

    /**
     * The tree model is created before addHosts runs, because addHostNode inserts through
     * treeModel and would fail without it.
     */
    public SessionStructureTreeBuilder(Session session)
    {
        rootNode = new SessionRootTreeNode(this, session);
        rootNode.setAllowsChildren(true);
        nodeMap.put(session, rootNode);
        session.addModelListener(this);
        session.addModelDescendantListener(this);
        treeModel = new DefaultTreeModel(rootNode, false);
        addHosts(session);
    }

    /**
     * Reorders the children of parent's tree node with a PathFirstComparator wrapping sortOrder,
     * then fires nodeStructureChanged so views reload that subtree. A parent with no mapped node,
     * or whose node is not a ReorderableMutableTreeNode, is left unchanged.
     */
    public final void sortChildren(Object parent, Comparator sortOrder)
    {
        TreeNode treeNode = null;
        synchronized(nodeMap)
        {
            treeNode = (TreeNode)nodeMap.get(parent);
        }
        if(treeNode != null && treeNode instanceof ReorderableMutableTreeNode)
        {
            ((ReorderableMutableTreeNode)treeNode).reorder(new PathFirstComparator(sortOrder));
            treeModel.nodeStructureChanged(treeNode);
        }
    }

    public final TreeModel getTreeModel()
    {
        return treeModel;
    }

    private void setTreeModel(DefaultTreeModel newModel)
    {
        treeModel = newModel;
    }

    /**
     * Returns the path from the root to node's tree node, or null when node has no mapped node. On
     * a first miss it collects node's model ancestors, visits each mapped one root-first, and then
     * looks node up once more.
     */
    private TreePath findTreePath(ModelNode node)
    {
        DefaultMutableTreeNode treeNode;
        synchronized(nodeMap)
        {
            treeNode = (DefaultMutableTreeNode)nodeMap.get(node);
        }
        if(treeNode != null)
        {
            return new TreePath(treeNode.getPath());
        }
        List ancestors = new ArrayList();
        for(ModelNode ancestor = node.getParent(); ancestor != null; ancestor = ancestor.getParent())
        {
            ancestors.add(ancestor);
        }
        // Ancestors are collected nearest-first, so reversing puts the topmost first; parents
        // collected as [parent, grandparent] are visited as grandparent, then parent.
        Collections.reverse(ancestors);
        // visit each known ancestor from the top down; the isLeaf() result is not used
        for(int i = 0; i < ancestors.size(); i++)
        {
            ModelNode nextNode = (ModelNode)ancestors.get(i);
            DefaultMutableTreeNode nextTreeNode;
            synchronized(nodeMap)
            {
                nextTreeNode = (DefaultMutableTreeNode)nodeMap.get(nextNode);
            }
            if(nextTreeNode != null)
            {
                nextTreeNode.isLeaf();
            }
        }
        // This second lookup finds a node that was mapped while the ancestors were visited.
        synchronized(nodeMap)
        {
            treeNode = (DefaultMutableTreeNode)nodeMap.get(node);
        }
        if(treeNode != null)
        {
            return new TreePath(treeNode.getPath());
        }else
        {
            return null;
        }
    }

    /**
     * Changes to the session's own children are applied later on the event dispatch thread by
     * HostAddTask and HostRemoveTask.
     */
    public final void modelChildAdded(ModelEvent ev)
    {
        SwingUtilities.invokeLater(new HostAddTask(this, ev));
    }

    public final void modelChildRemoved(ModelEvent ev)
    {
        SwingUtilities.invokeLater(new HostRemoveTask(this, ev));
    }

    /**
     * Changes to the session object itself leave the tree unchanged.
     */
    public final void modelChanged(ModelEvent event)
    {
    }

    /**
     * Drops the event when its source has no mapped node, or when that node is not yet initted;
     * otherwise it queues insertion of the subject under that node on the event dispatch thread.
     */
    public final void modelDescendantAdded(ModelEvent event)
    {
        SessionStructureTreeBuilder$MyTreeNode parent;
        synchronized(nodeMap)
        {
            parent = (SessionStructureTreeBuilder$MyTreeNode)nodeMap.get(event.getSource());
        }
        if(parent == null)
            return;
        if(!parent.isInitted())
            return;
        ModelNode node = event.getSubject();
        SwingUtilities.invokeLater(new NodeAddTask(this, parent, node));
    }

    public final void modelDescendantChanged(ModelEvent event)
    {
        SessionStructureTreeBuilder$MyTreeNode parent;
        synchronized(nodeMap)
        {
            parent = (SessionStructureTreeBuilder$MyTreeNode)nodeMap.get(event.getSource());
        }
        // Unlike an addition or removal, a change still refreshes a parent even when it is not
        // initted.
        if(parent == null)
            return;
        SwingUtilities.invokeLater(new NodeChangedTask(this, parent));
    }

    /**
     * Uses the same skip rules as modelDescendantAdded, then queues removal of the subject from
     * under the parent node.
     */
    public final void modelDescendantRemoved(ModelEvent event)
    {
        SessionStructureTreeBuilder$MyTreeNode parent;
        synchronized(nodeMap)
        {
            parent = (SessionStructureTreeBuilder$MyTreeNode)nodeMap.get(event.getSource());
        }
        if(parent == null)
            return;
        if(!parent.isInitted())
            return;
        ModelNode node = event.getSubject();
        SwingUtilities.invokeLater(new NodeRemoveTask(this, parent, node));
    }

    /**
     * Iterates while holding the session's lock, so code that also synchronizes on the session
     * cannot change the child list during the loop. Each child is cast to Host, so the session's
     * children must all be hosts.
     */
    private void addHosts(Session session)
    {
        synchronized(session)
        {
            java.util.List hostList = session.getChildren();
            Host h;
            // The loop's update clause adds the host just read, so each host is added once, in
            // list order.
            for(Iterator hosts = hostList.iterator(); hosts.hasNext(); addHostNode(h))
            {
                h = (Host)hosts.next();
            }

        }
    }

    /**
     * Appends a node for host as the last child of the root and maps it. Locks are taken host
     * first, then nodeMap, the same order removeHostNode uses.
     */
    private void addHostNode(Host host)
    {
        synchronized(host){
            SessionStructureTreeBuilder$MyTreeNode node = new SessionStructureTreeBuilder$MyTreeNode(this, host);
            synchronized(nodeMap)
            {
                // Insertion and mapping happen under one nodeMap lock, so a lookup never finds the
                // node in the tree without its map entry.
                treeModel.insertNodeInto(node, rootNode, rootNode.getChildCount());
                nodeMap.put(host, node);
            }        
        }
    }

    /**
     * Unmaps host first and then removes its node from the tree. A host with no node is ignored,
     * so a repeated removal does nothing.
     */
    private void removeHostNode(Host host)
    {
        synchronized(host){
            SessionStructureTreeBuilder$MyTreeNode node;
            synchronized(nodeMap)
            {
                node = (SessionStructureTreeBuilder$MyTreeNode)nodeMap.remove(host);
            }
            if(node != null)
                treeModel.removeNodeFromParent(node);        
        }
    }

    /**
     * o must be a ModelNode, or the cast throws ClassCastException.
     */
    public final TreePath getPathFor(Object o)
    {
        return findTreePath((ModelNode)o);
    }

    /**
     * Static entry point that forwards to the private addHostNode.
     */
    static void addHostNode(SessionStructureTreeBuilder builder, Session session, Host host)
    {
        builder.addHostNode(host);
    }

    /**
     * Static entry point that forwards to the private removeHostNode.
     */
    static void removeHostNode(SessionStructureTreeBuilder builder, Session session, Host host)
    {
        builder.removeHostNode(host);
    }
}
