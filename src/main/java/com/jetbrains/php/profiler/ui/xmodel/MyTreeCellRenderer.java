/*
 * Renders profiler tree rows by unwrapping the user object of a DefaultMutableTreeNode and letting
 * ProfilerNodePresenter add the text and icon for a callable or a call.
 */
package com.jetbrains.php.profiler.ui.xmodel;

import com.intellij.ui.ColoredTreeCellRenderer;
import com.jetbrains.php.profiler.ui.xmodel.presenter.ProfilerNodePresenter;
import com.jetbrains.php.profiler.xdebug.model2.XCall;
import com.jetbrains.php.profiler.xdebug.model2.XCallable;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;

public final class MyTreeCellRenderer extends ColoredTreeCellRenderer {
  @Override
  public void customizeCellRenderer(@NotNull JTree tree,
                                    Object value,
                                    boolean selected,
                                    boolean expanded,
                                    boolean leaf,
                                    int row,
                                    boolean hasFocus) {
    // Any other node value, or a user object of another type, gets nothing appended, so the cell
    // stays empty.
    if (value instanceof DefaultMutableTreeNode) {
      Object object = ((DefaultMutableTreeNode)value).getUserObject();

      if (object instanceof XCallable) {
        ProfilerNodePresenter.computePresentation(this, (XCallable)object);
      }
      // A call is rendered through its callable, so a call and its callable look alike.
      if (object instanceof XCall) {
        ProfilerNodePresenter.computePresentation(this, (XCall)object);
      }
    }
  }
}
