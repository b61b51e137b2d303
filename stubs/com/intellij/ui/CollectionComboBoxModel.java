// Stand-in for the IDE platform's CollectionComboBoxModel: a combo box model over a list, first item selected.
package com.intellij.ui;

import javax.swing.*;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {
  private final List<T> myItems;
  private Object mySelection;

  public CollectionComboBoxModel() { this(new ArrayList<>()); }

  public CollectionComboBoxModel(List<T> items) {
    myItems = items;
    mySelection = items.isEmpty() ? null : items.get(0);
  }

  public CollectionComboBoxModel(List<T> items, T selection) {
    myItems = items;
    mySelection = selection;
  }

  @Override public int getSize() { return myItems.size(); }

  @Override public T getElementAt(int index) { return myItems.get(index); }

  @Override public void setSelectedItem(Object anItem) {
    mySelection = anItem;
    fireContentsChanged(this, -1, -1);
  }

  @Override public Object getSelectedItem() { return mySelection; }

  public List<T> getItems() { return myItems; }

  @SuppressWarnings("unchecked")
  public T getSelected() { return (T)mySelection; }

  public void add(List<? extends T> items) {
    if (items.isEmpty()) return;
    int start = myItems.size();
    myItems.addAll(items);
    fireIntervalAdded(this, start, myItems.size() - 1);
  }

  public void allContentsChanged() { fireContentsChanged(this, 0, Math.max(0, myItems.size() - 1)); }

  public void add(T item) {
    myItems.add(item);
    fireIntervalAdded(this, myItems.size() - 1, myItems.size() - 1);
  }

  public void addAll(int index, Collection<? extends T> items) {
    myItems.addAll(index, items);
    fireIntervalAdded(this, index, index + items.size() - 1);
  }

  public void removeAll() {
    int size = myItems.size();
    myItems.clear();
    if (size > 0) fireIntervalRemoved(this, 0, size - 1);
  }
}
