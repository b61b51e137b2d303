// Stand-in for the IDE platform's MutableCollectionComboBoxModel: a list combo box model whose items can be replaced.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class MutableCollectionComboBoxModel<T> extends CollectionComboBoxModel<T> {
  public MutableCollectionComboBoxModel() { super(new ArrayList<>()); }

  public MutableCollectionComboBoxModel(@NotNull List<T> items) { super(new ArrayList<>(items)); }

  public MutableCollectionComboBoxModel(@NotNull List<T> items, T selection) { super(new ArrayList<>(items), selection); }

  /** Replaces the items; the selection stays as it is. */
  public void update(@NotNull List<? extends T> items) {
    removeAll();
    add(items);
  }
}
