// Stand-in for the IDE platform's CollectionListModel: a list model over a modifiable list of items.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CollectionListModel<T> extends AbstractListModel<T> {
  private final List<T> myItems;

  public CollectionListModel() {
    myItems = new ArrayList<>();
  }

  public CollectionListModel(@NotNull Collection<? extends T> items) {
    myItems = new ArrayList<>(items);
  }

  @SafeVarargs
  public CollectionListModel(T @NotNull ... items) {
    myItems = new ArrayList<>(Arrays.asList(items));
  }

  @Override
  public int getSize() { return myItems.size(); }

  @Override
  public T getElementAt(int index) { return myItems.get(index); }

  public void add(T element) {
    myItems.add(element);
    fireIntervalAdded(this, myItems.size() - 1, myItems.size() - 1);
  }

  public void add(int index, T element) {
    myItems.add(index, element);
    fireIntervalAdded(this, index, index);
  }

  public void add(@NotNull List<? extends T> elements) {
    if (elements.isEmpty()) return;
    int start = myItems.size();
    myItems.addAll(elements);
    fireIntervalAdded(this, start, myItems.size() - 1);
  }

  public void addElement(T element) { add(element); }

  public T remove(int index) {
    T removed = myItems.remove(index);
    fireIntervalRemoved(this, index, index);
    return removed;
  }

  public void remove(T element) {
    int index = myItems.indexOf(element);
    if (index >= 0) remove(index);
  }

  public void removeAll() {
    int size = myItems.size();
    if (size == 0) return;
    myItems.clear();
    fireIntervalRemoved(this, 0, size - 1);
  }

  public void replaceAll(@NotNull List<? extends T> elements) {
    removeAll();
    add(elements);
  }

  public void setElementAt(T item, int index) {
    myItems.set(index, item);
    fireContentsChanged(this, index, index);
  }

  public void contentsChanged(T element) {
    int index = myItems.indexOf(element);
    if (index >= 0) fireContentsChanged(this, index, index);
  }

  public int getElementIndex(T item) { return myItems.indexOf(item); }

  public boolean contains(T item) { return myItems.contains(item); }

  public boolean isEmpty() { return myItems.isEmpty(); }

  public @NotNull List<T> getItems() { return Collections.unmodifiableList(myItems); }

  public @NotNull List<T> toList() { return new ArrayList<>(myItems); }
}
