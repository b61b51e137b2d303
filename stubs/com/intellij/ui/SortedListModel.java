// Stand-in for the IDE platform's SortedListModel: a list model that keeps its items sorted.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortedListModel<T> extends AbstractListModel<T> {
  private final List<T> myItems = new ArrayList<>();
  private final Comparator<? super T> myComparator;

  public SortedListModel(@NotNull Comparator<? super T> comparator) {
    myComparator = comparator;
  }

  @Override
  public int getSize() { return myItems.size(); }

  @Override
  public T getElementAt(int index) { return myItems.get(index); }

  /** Adds the item at its sorted place and gives that place. */
  public int add(T item) {
    int index = Collections.binarySearch(myItems, item, myComparator);
    if (index < 0) index = -index - 1;
    else while (index < myItems.size() && myComparator.compare(myItems.get(index), item) == 0) index++;
    myItems.add(index, item);
    fireIntervalAdded(this, index, index);
    return index;
  }

  public void addAll(@NotNull Collection<? extends T> items) {
    for (T item : items) add(item);
  }

  public void remove(int index) {
    myItems.remove(index);
    fireIntervalRemoved(this, index, index);
  }

  public void clear() {
    int size = myItems.size();
    if (size == 0) return;
    myItems.clear();
    fireIntervalRemoved(this, 0, size - 1);
  }

  public @NotNull List<T> getItems() { return Collections.unmodifiableList(myItems); }

  public int indexOf(T item) { return myItems.indexOf(item); }

  public boolean contains(T item) { return myItems.contains(item); }
}
