// Stand-in for the IDE platform's AsyncTreeModel: hands a tree model to a JTree; the model is asked directly here (no background loading).
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class AsyncTreeModel implements TreeModel, Disposable {
  private final TreeModel myModel;

  public AsyncTreeModel(@NotNull TreeModel model, @NotNull Disposable parent) {
    myModel = model;
    Disposer.register(parent, this);
  }

  @Override public Object getRoot() { return myModel.getRoot(); }
  @Override public Object getChild(Object parent, int index) { return myModel.getChild(parent, index); }
  @Override public int getChildCount(Object parent) { return myModel.getChildCount(parent); }
  @Override public boolean isLeaf(Object node) { return myModel.isLeaf(node); }
  @Override public void valueForPathChanged(TreePath path, Object newValue) { myModel.valueForPathChanged(path, newValue); }
  @Override public int getIndexOfChild(Object parent, Object child) { return myModel.getIndexOfChild(parent, child); }
  @Override public void addTreeModelListener(TreeModelListener l) { myModel.addTreeModelListener(l); }
  @Override public void removeTreeModelListener(TreeModelListener l) { myModel.removeTreeModelListener(l); }
  @Override public void dispose() { }
}
