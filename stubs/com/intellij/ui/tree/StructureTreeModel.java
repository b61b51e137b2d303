// Stand-in for the IDE platform's StructureTreeModel: a Swing tree model over an AbstractTreeStructure, whose nodes hold the
// structure's node descriptors (built on first use, sorted by the comparator, rebuilt after invalidate).
package com.intellij.ui.tree;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Everything here runs on the caller's thread, and events fire there. The platform's model does
 * its work on its own invoker and notifies the tree on the UI thread.
 */
public class StructureTreeModel<S extends AbstractTreeStructure> implements TreeModel, Disposable {
  private final S myStructure;
  private final Comparator<? super NodeDescriptor<?>> myComparator;
  private final EventListenerList myListeners = new EventListenerList();
  private final Set<DefaultMutableTreeNode> myBuilt = new HashSet<>();
  private DefaultMutableTreeNode myRoot;

  public StructureTreeModel(@NotNull S structure, @Nullable Comparator<? super NodeDescriptor<?>> comparator, @NotNull Disposable parent) {
    myStructure = structure;
    myComparator = comparator;
    Disposer.register(parent, this);
  }

  private static Object element(@NotNull Object node) {
    Object user = ((DefaultMutableTreeNode)node).getUserObject();
    return user instanceof NodeDescriptor<?> descriptor ? descriptor.getElement() : user;
  }

  @Override
  public synchronized Object getRoot() {
    if (myRoot == null) {
      NodeDescriptor<?> descriptor = myStructure.createDescriptor(myStructure.getRootElement(), null);
      descriptor.update();
      myRoot = new DefaultMutableTreeNode(descriptor);
    }
    return myRoot;
  }

  private synchronized void ensureChildren(@NotNull DefaultMutableTreeNode node) {
    if (!myBuilt.add(node)) return;
    NodeDescriptor<?> parentDescriptor = (NodeDescriptor<?>)node.getUserObject();
    List<NodeDescriptor<?>> descriptors = new ArrayList<>();
    Object[] children = myStructure.getChildElements(element(node));
    for (int i = 0; i < children.length; i++) {
      NodeDescriptor<?> descriptor = myStructure.createDescriptor(children[i], parentDescriptor);
      descriptor.setIndex(i);
      descriptor.update();
      descriptors.add(descriptor);
    }
    if (myComparator != null) descriptors.sort(myComparator);
    for (NodeDescriptor<?> descriptor : descriptors) {
      node.add(new DefaultMutableTreeNode(descriptor));
    }
  }

  @Override
  public Object getChild(Object parent, int index) {
    ensureChildren((DefaultMutableTreeNode)parent);
    return ((DefaultMutableTreeNode)parent).getChildAt(index);
  }

  @Override
  public int getChildCount(Object parent) {
    ensureChildren((DefaultMutableTreeNode)parent);
    return ((DefaultMutableTreeNode)parent).getChildCount();
  }

  @Override
  public boolean isLeaf(Object node) {
    return myStructure.isAlwaysLeaf(element(node)) || getChildCount(node) == 0;
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) { }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    ensureChildren((DefaultMutableTreeNode)parent);
    return ((DefaultMutableTreeNode)parent).getIndex((DefaultMutableTreeNode)child);
  }

  /** Drops every node; the tree is built again from the structure. */
  public void invalidate() {
    synchronized (this) {
      myRoot = null;
      myBuilt.clear();
    }
    fireStructureChanged(new TreePath(getRoot()));
  }

  /** Drops the children of the node at the path (when structure is set) and tells the listeners. */
  public void invalidate(@NotNull TreePath path, boolean structure) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
    if (structure) {
      synchronized (this) {
        node.removeAllChildren();
        myBuilt.remove(node);
      }
    }
    ((NodeDescriptor<?>)node.getUserObject()).update();
    fireStructureChanged(path);
  }

  private void fireStructureChanged(@NotNull TreePath path) {
    TreeModelEvent event = new TreeModelEvent(this, path);
    for (TreeModelListener listener : myListeners.getListeners(TreeModelListener.class)) {
      listener.treeStructureChanged(event);
    }
  }

  @Override
  public void addTreeModelListener(TreeModelListener l) { myListeners.add(TreeModelListener.class, l); }

  @Override
  public void removeTreeModelListener(TreeModelListener l) { myListeners.remove(TreeModelListener.class, l); }

  @Override
  public void dispose() {
    synchronized (this) {
      myRoot = null;
      myBuilt.clear();
    }
  }
}
