// Stand-in for the IDE platform's ListUtil: helpers for Swing lists.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import java.util.ArrayList;
import java.util.List;

public final class ListUtil {
  private ListUtil() {
  }

  /** Removes the selected items from the list's model (a DefaultListModel or a CollectionListModel) and gives them back. */
  public static <T> @NotNull List<T> removeSelectedItems(@NotNull JList<T> list) {
    int[] indices = list.getSelectedIndices();
    List<T> removed = new ArrayList<>();
    ListModel<T> model = list.getModel();
    for (int i = indices.length - 1; i >= 0; i--) {
      int index = indices[i];
      removed.add(0, model.getElementAt(index));
      if (model instanceof DefaultListModel) ((DefaultListModel<T>)model).remove(index);
      else if (model instanceof CollectionListModel) ((CollectionListModel<T>)model).remove(index);
      else throw new IllegalArgumentException("The list's model cannot remove items: " + model.getClass().getName());
    }
    if (model.getSize() > 0 && indices.length > 0) {
      int next = Math.min(indices[0], model.getSize() - 1);
      list.setSelectedIndex(next);
    }
    return removed;
  }
}
